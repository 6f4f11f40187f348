/*
 * Binds menu entries, each an icon resource and a name, into rows of the shared array-backed
 * recycler adapter. bindViews caches a row's views in a MenuViewHolder once, and bindItem fills
 * them for each position. Row taps go to the inherited item click listener.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.beans.MenuItem;
import com.dalvanix.snipergmtccgps.R;

import java.util.ArrayList;

public class MenuAdapter extends ArrayRecyclerAdapter<MenuItem> {
	public MenuAdapter(ArrayList<MenuItem> dataList, Activity activity) {
		super(R.layout.item_menu, activity, dataList);
	}

	@Override
	protected void bindViews(View view, RecyclerHolder holder) {
		MenuViewHolder menuViewHolder = (MenuViewHolder) holder;
		menuViewHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
		menuViewHolder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
	}

	@Override
	public String[] getSearchableStrings(MenuItem item) {
		// The name is the only text matched when the list is searched.
		return new String[] { item.getName() };
	}

	@Override
	protected void bindItem(MenuItem item, RecyclerHolder holder, int position) {
		MenuViewHolder menuViewHolder = (MenuViewHolder) holder;
		menuViewHolder.iconView.setImageResource(item.getIcon());
		menuViewHolder.titleView.setText(item.getName());
	}

	@Override
	protected RecyclerHolder createViewHolder(View view) {
		// Each row gets a MenuViewHolder, which the casts in bindViews and bindItem depend on.
		return new MenuViewHolder(view);
	}

	public class MenuViewHolder extends RecyclerHolder {
		public TextView titleView;
		public ImageView iconView;

		public MenuViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// getAdapterPosition gives the holder's current position, so a tap still maps
					// to the right item after the list has shifted. The id passed is that of the
					// row view itself.
					if (itemClickListener != null)
						itemClickListener
								.onItemClick(getAdapterPosition(), view.getId());
				}
			});
		}
	}
}
