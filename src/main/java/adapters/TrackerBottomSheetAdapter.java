/*
 * Shows trackers as rows with a name and a downloaded icon bitmap, built on the shared
 * array-backed recycler adapter. bindViews caches the title and icon views in the holder once, and
 * bindItem fills them for each position. Row taps go to the inherited item click listener with the
 * holder's current position.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.beans.Tracker;
import com.dalvanix.snipergmtccgps.R;

import java.util.ArrayList;

public class TrackerBottomSheetAdapter extends ArrayRecyclerAdapter<Tracker> {
	public TrackerBottomSheetAdapter(ArrayList<Tracker> dataList,
			Activity activity) {
		super(R.layout.item_tracker_bottom_sheet, activity, dataList);
	}

	@Override
	protected void bindViews(View view, RecyclerHolder holder) {
		TrackerBottomSheetViewHolder trackerBottomSheetViewHolder = (TrackerBottomSheetViewHolder) holder;
		trackerBottomSheetViewHolder.titleView = (TextView) view
				.findViewById(R.id.tv_title);
		trackerBottomSheetViewHolder.iconView = (ImageView) view
				.findViewById(R.id.iv_icon);
	}

	@Override
	public String[] getSearchableStrings(Tracker tracker) {
		// Only the tracker's name is matched when the list is searched.
		return new String[] { tracker.getName() };
	}

	@Override
	protected void bindItem(Tracker tracker, RecyclerHolder holder, int position) {
		TrackerBottomSheetViewHolder trackerBottomSheetViewHolder = (TrackerBottomSheetViewHolder) holder;
		trackerBottomSheetViewHolder.titleView.setText(tracker.getName());
		// The icon is the bitmap already held by the tracker. Nothing is loaded here.
		trackerBottomSheetViewHolder.iconView.setImageBitmap(tracker
				.getDownloadedIcon());
	}

	@Override
	protected RecyclerHolder createViewHolder(View view) {
		// The holder type created here is the one bindViews and bindItem cast to.
		return new TrackerBottomSheetViewHolder(view);
	}

	public class TrackerBottomSheetViewHolder extends RecyclerHolder {
		public TextView titleView;
		public ImageView iconView;

		public TrackerBottomSheetViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// getAdapterPosition is read at tap time, so the reported position follows any
					// change to the list since binding.
					if (itemClickListener != null)
						itemClickListener
								.onItemClick(getAdapterPosition(), view.getId());
				}
			});
		}
	}
}
