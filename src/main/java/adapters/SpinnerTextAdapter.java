/*
 * A spinner adapter that shows each item's toString in a TextView inflated from the given layouts,
 * using the app typeface. getView builds the view for the closed spinner and getDropDownView
 * builds each entry of the open list. Both inflate a new view on every call, and the root of each
 * layout must be a TextView because of the cast.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dalvanix.utils.TypefaceUtils;

public class SpinnerTextAdapter extends BaseAdapter implements SpinnerAdapter {

	private Activity activity = null;
	private Object[] items;
	private int layoutId;
	private int dropDownLayoutId;

	public SpinnerTextAdapter(Activity activity, Object[] items, int layoutId, int dropDownLayoutId) {
		this.activity = activity;
		this.items = items;
		this.layoutId = layoutId;
		this.dropDownLayoutId = dropDownLayoutId;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public long getItemId(int i) {
		// Every item has the id 0, so ids can't tell items apart.
		return 0;
	}

	@Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView text = (TextView) activity.getLayoutInflater().inflate(dropDownLayoutId, null);
		text.setText(items[position].toString());
		text.setTypeface(TypefaceUtils.loadTypeface(activity));

		// setPadding takes pixels, so the visible spacing changes with screen density. Drop-down
		// entries get 16 pixels on every side.
		text.setPadding(16, 16, 16, 16);
		return text;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = (TextView) activity.getLayoutInflater().inflate(layoutId, null);
		text.setText(items[position].toString());
		text.setTypeface(TypefaceUtils.loadTypeface(activity));
		// The closed spinner view has no top padding, unlike the drop-down entries.
		text.setPadding( 16,  0,  16,  16);
		return text;
	}
}
