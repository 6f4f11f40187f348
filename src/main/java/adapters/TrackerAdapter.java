/*
 * Lists trackers under sticky group headers. Row views are built and filled by a
 * TrackerItemBinder. Header grouping comes from the static groupStarts and groupTitles lists,
 * which every instance shares. filterTrackers searches by name and sets the hidden flag on each
 * matched tracker, both on the bean and on App's tracker map entry for its IMEI.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sticky.header.HeaderAdapter;

import com.dalvanix.beans.Tracker;
import com.dalvanix.extentions.views.TrackerItemBinder;
import com.dalvanix.extentions.views.TrackerItemBinder.TrackerViewHolder;
import com.dalvanix.gps.App;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for holding a list of Trackers
 */
public class TrackerAdapter extends ArrayRecyclerAdapter<Tracker> implements HeaderAdapter<TrackerAdapter.GroupHeaderViewHolder> {

	//group starts start index of every header, e.i [3,5,9] means that first header starts from index 0,
	// next header from index 3, third from index 5 and so on
	public static ArrayList<Integer> groupStarts = new ArrayList<>();
	/**
	 * Indexed by the header id that getHeaderId() returns, so it needs one title per entry in groupStarts.
	 * Both lists are static and shared by every TrackerAdapter.
	 */
	public static ArrayList<String> groupTitles = new ArrayList<>();
	/**
	 * Shared by every row. Creation and binding of row views are delegated to it, and
	 * getItemBinder exposes it to callers.
	 */
	private final TrackerItemBinder itemBinder;

	public TrackerAdapter(Activity activity, final ArrayList<Tracker> dataList) {
		super(R.layout.item_tracker, activity, dataList);
		// The binder receives this adapter as well as the activity.
		itemBinder = new TrackerItemBinder(activity, true, this);
	}

	@Override
	protected void bindViews(View view, RecyclerHolder holder) {
		TrackerViewHolder trackerViewHolder = (TrackerViewHolder) holder;
		itemBinder.initViews(trackerViewHolder, view);
	}

	public ArrayList<Tracker> filterTrackers(String text, boolean hidden) {
		// convert the user input into lower case
		text = text.toLowerCase(Locale.getDefault());
		items.clear();
		if (text.length() == 0) {
			for(Tracker tracker: allItems) {
				// Each tracker's IMEI must be a key in App's tracker map, because the hidden flag
				// is set on that entry as well as on this list's bean. Empty text applies the flag
				// to every tracker and shows them all.
				App.getTrackerMap().get(tracker.getImei()).setHidden(hidden);
				tracker.setHidden(hidden);
			}
			items.addAll(allItems);
		} else {
			for (Tracker iTrackerItem : allItems) {
				String[] itemTexts = getSearchableStrings(iTrackerItem);
				for(String itemText: itemTexts) {
					if (itemText.toLowerCase().contains(text)) {
						// Only matching trackers are shown and get the new flag. The others keep
						// their flags and drop out of items.
						App.getTrackerMap().get(iTrackerItem.getImei()).setHidden(hidden);
						iTrackerItem.setHidden(hidden);
						items.add(iTrackerItem);
					}
				}
			}
		}

		return items;
	}

	@Override
	public String[] getSearchableStrings(Tracker tracker) {
		return new String[] { tracker.getName() };
	}

	public TrackerItemBinder getItemBinder() {
		return itemBinder;
	}

	@Override
	public void onBindHeaderViewHolder(TrackerAdapter.GroupHeaderViewHolder holder, final int position) {
		// A header id of -1 means the position is at or after the last group start. In that case
		// the header text is left unchanged.
		if(getHeaderId(position) != -1) {
			holder.headerTitle.setText(groupTitles.get((int)getHeaderId(position)));
		}
	}

	@Override
	protected void bindItem(Tracker tracker, RecyclerHolder holder, int position) {
		// Populate the fields
		TrackerViewHolder trackerViewHolder = (TrackerViewHolder) holder;
		itemBinder.bind(trackerViewHolder, tracker, position);
	}

	@Override
	public GroupHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		View v = LayoutInflater.from(activity).inflate(R.layout.divider_group, parent, false);
		return new GroupHeaderViewHolder(v, activity);
	}

	@Override
	public long getHeaderId(int position) {
		// Returns the index of the first group start greater than the position. With [3,5,9],
		// position 2 gives 0, 4 gives 1, 8 gives 2, and 9 or more gives -1.
		for(int i = 0; i < groupStarts.size(); i++){
			if(position < groupStarts.get(i)){
				return i;
			}
		}
		return -1;
	}

	@Override
	protected RecyclerHolder createViewHolder(View view) {
		return new TrackerViewHolder(view);
	}

	static class GroupHeaderViewHolder extends RecyclerView.ViewHolder{
		public TextView headerTitle;

		public GroupHeaderViewHolder(View itemView, Activity activity) {
			super(itemView);
			// The divider_group layout's root must be a TextView, because it is used directly as
			// the title.
			this.headerTitle = (TextView) itemView;
			TypefaceUtils.applyTypefaceToTextView(activity, headerTitle);
		}
	}

	public interface TrackerClickListener {
		void onTrackerClicked(TrackerAdapter adapter, int position, int viewId);
	}
}
