/*
 * Lists report filters with checkboxes and lets the user search them and switch them on or off in
 * bulk. filterAndSelect rebuilds the visible items from the inherited full list and sets the
 * enabled flag of each filter it shows. countEnabled counts across all filters, whether shown or
 * not. A single filter is toggled from its checkbox or by tapping its row, and each toggle
 * notifies the change listener.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvanix.beans.ReportFilter;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

public class ReportFilterAdapter extends ArrayRecyclerAdapter<ReportFilter> {
	private FilterChangeListener changeListener;

	public ReportFilterAdapter(Activity activity, ReportFilter[] filters) {
		super(R.layout.item_reports_filter, activity, filters);
	}

	@Override
	protected void bindViews(View view, RecyclerHolder holder) {
		FilterViewHolder filterHolder = (FilterViewHolder) holder;
		filterHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
		filterHolder.checkBox = (CheckBox) view.findViewById(R.id.cb_reports);
		filterHolder.rowLayout = (RelativeLayout) view.findViewById(R.id.rl_parent);
	}

	public ArrayList<ReportFilter> filterAndSelect(String text, boolean enable) {
		// The visible list is rebuilt from allItems on every call, so an earlier search does not
		// narrow the next one.
		items.clear();
		// Blank text enables or disables every filter and shows them all. Otherwise only filters
		// whose name contains the text, ignoring case, are shown and given the new flag. For
		// example, "over" with enable true shows and enables "Overspeed", while filters that do
		// not match keep their flags and are hidden.
		if (AppUtils.isEmptyString(text, true)) {
			for (ReportFilter reportFilter : allItems)
				reportFilter.setEnable(enable);
			items.addAll(allItems);
		} else {
			text = text.toLowerCase(Locale.getDefault());
			for (ReportFilter reportFilter : allItems) {
				String[] itemTexts = getSearchableStrings(reportFilter);
				for(String itemText: itemTexts) {
					if (itemText.toLowerCase().contains(text)) {
						reportFilter.setEnable(enable);
						items.add(reportFilter);
					}
				}
			}
		}
		notifyDataSetChanged();

		if (changeListener != null)
			changeListener.onFilterChanged();

		return items;
	}

	/**
	 * Counts over allItems, so a filter hidden by a search still counts if it is enabled.
	 */
	public int countEnabled() {
		int count = 0;
		for (ReportFilter reportFilter : allItems) {
			if (reportFilter.isEnable())
				count++;
		}

		return count;
	}

	@Override
	public String[] getSearchableStrings(ReportFilter reportFilter) {
		return new String[]{reportFilter.getName()};
	}

	@Override
	protected void bindItem(final ReportFilter reportFilter, RecyclerHolder holder, int position) {
		final FilterViewHolder viewHolder = (FilterViewHolder) holder;
		viewHolder.titleView.setText(reportFilter.getName());
		viewHolder.checkBox.setChecked(reportFilter.isEnable());
		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				// isPressed is true only when the user touches the checkbox itself. The setChecked
				// calls from binding and from the row tap below therefore don't trigger this code,
				// and the row tap updates the flag and notifies the listener on its own.
				if (compoundButton.isPressed()) {
					reportFilter.setEnable(checked);
					if (changeListener != null)
						changeListener.onFilterChanged();
				}
			}
		});
		viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// The row tap toggles the checkbox first and then copies its new state into the
				// filter, so the two stay equal.
				viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
				reportFilter.setEnable(viewHolder.checkBox.isChecked());
				if (changeListener != null)
					changeListener.onFilterChanged();
			}
		});
	}

	public void setChangeListener(FilterChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	@Override
	protected RecyclerHolder createViewHolder(View view) {
		return new FilterViewHolder(view);
	}

	public interface FilterChangeListener {
		void onFilterChanged();
	}

	public class FilterViewHolder extends RecyclerHolder {
		public TextView titleView;
		public CheckBox checkBox;
		public RelativeLayout rowLayout;

		public FilterViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Taps on the holder's root view report the current adapter position and the
					// root view's id.
					if (itemClickListener != null)
						itemClickListener
								.onItemClick(getAdapterPosition(), view.getId());
				}
			});
		}
	}
}
