/*
 * A selectable list of report filters that the user confirms or cancels. The constructor stores
 * the enabled state of each filter. Confirming reports a summary label and the enabled count to
 * the listener. Cancelling, by the back image or the BACK key, restores the stored states and
 * reports the original count. The select-all button's icon follows the adapter's enabled count.
 */
package com.dalvanix.gps.fragments;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dalvanix.beans.ReportFilter;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;

import adapters.ReportFilterAdapter;

public class ReportFilterFragment extends SearchListFragment
{
	private FilterSelectionListener listener;
	private ReportFilterAdapter filterAdapter;
	private Button selectAllButton;
	private ReportFilter[] filters;
	/**
	 * Enabled count supplied by the caller. It sets the first icon state and is the count reported
	 * on cancel.
	 */
	private int selectedCount;
	private boolean allSelected = true;
	/**
	 * Snapshot of each filter's isEnable() when the screen was created, used by restoreSelection.
	 */
	private boolean[] selectedStates;
	public ReportFilterFragment(ReportFilter[] filters, int selectedCount)
	{
		super(R.layout.frg_reports_filter, R.string.reports_filter, R.drawable.back, R.string.reports_filter_done_title, -1);
		this.filters=filters;
		this.selectedCount = selectedCount;
		// Remember the initial states so they can be restored when leaving without confirming
		selectedStates = new boolean[filters.length];
		for (int i = 0; i < filters.length; i++) {
			selectedStates[i] = filters[i].isEnable();
		}
	}

	private void restoreSelection() {
		AppUtils.hideKeyboard(getActivity());
		for (int i = 0; i < filters.length; i++) {
			filters[i].setEnable(selectedStates[i]);
		}
		if (listener != null)
			listener.onSelectionChanged(null, selectedCount);
		getContainerActivity().handleBackNavigation();
	}

	private void sendSelectionSummary() {
		AppUtils.hideKeyboard(getActivity());
		if (listener != null) {
			String requiredString = getString(R.string.report_none_selected);
			int num = filterAdapter.countEnabled();
			// With 5 filters: 5 enabled gives the "all selected" label, 3 gives the numbered label
			// with "3", and 0 gives "none selected". An empty filter array also gives "none
			// selected" because num > 0 fails.
			if (num == filters.length && num > 0) {
				requiredString = getString(R.string.reports_all_selected);
			} else if (num> 0){
				requiredString = getString(R.string.report_number_of_selected, num + "");
			}
			listener.onSelectionChanged(requiredString, num);
		}
		getContainerActivity().handleBackNavigation();
	}

	public void updateSelectAllButton(int count) {
		// "All" means the count equals the number of filters, so with no filters a count of 0
		// shows the select-all icon.
		allSelected = filters.length == count;
		if (allSelected) {
			selectAllButton.setBackgroundResource(R.drawable.ic_filter_select_all);
		} else {
			selectAllButton.setBackgroundResource(R.drawable.ic_filter_unselect_all);
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btn_select_all:
				// Flips the state before applying it, so the tap selects all when the icon showed
				// unselected, and the reverse. The current search text is passed to
				// filterAndSelect.
				allSelected= !allSelected;
				updateSelectAllButton(allSelected ? filters.length : 0);
				filterAdapter.filterAndSelect(searchField.getText().toString(), allSelected);
				break;
			case R.id.left_img:
			// Both back images cancel and both titles confirm, whatever the language.
			case R.id.right_img:
				restoreSelection();
				break;
			case R.id.left_title:
			case R.id.right_title:
				sendSelectionSummary();
				break;
		}
	}

	public void setListener(FilterSelectionListener listener) {
		this.listener = listener;
	}

	public interface FilterSelectionListener {
		void onSelectionChanged(String text, int count);
	}

	@Override
	public void setupViews()
	{
		getContainerActivity().getSlidingMenu().setSlidingEnabled(true);
		// The view must hold focus for the key listener below to receive BACK, which restores the
		// snapshot the same way the back image does once the key is released. The search field,
		// which takes the focus when tapped, gets the same listener.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();

		View.OnKeyListener backListener = new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
				{
					restoreSelection();
					return true;
				}
				return false;
			}
		};
		getView().setOnKeyListener(backListener);
		searchField.setOnKeyListener(backListener);
		selectAllButton = findView(R.id.btn_select_all);
		selectAllButton.setOnClickListener(this);
		filterAdapter= new ReportFilterAdapter(getActivity(), filters);
		setAdapter(filterAdapter);
		// The first icon state uses the caller's count. Afterwards the change listener recounts
		// from the adapter on each toggle.
		updateSelectAllButton(selectedCount);
		filterAdapter.setChangeListener(new ReportFilterAdapter.FilterChangeListener() {
			@Override
			public void onFilterChanged() {
				updateSelectAllButton(filterAdapter.countEnabled());
			}
		});
	}
}
