/*
 * Shows reports as swipeable rows with a title, a date range and a completion percentage, and
 * passes delete taps to a listener. generateView builds a row and sets its swipe direction by
 * language, and fillValues writes one report's values into it. The reports are copied into a
 * resizable list at construction. getReports returns that list, so entries can be removed from it
 * and the list then refreshed.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvanix.beans.ReportList;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.DateUtils;
import com.dalvanix.utils.LanguageUtils;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportAdapter extends BaseSwipeAdapter {

	private List<ReportList> reports;
	private Activity activity;
	private ReportDeleteListener deleteListener;

	public ReportAdapter(ReportList[] reportLists, Activity activity) {

		this.activity = activity;
		// Arrays.asList gives a fixed-size list. Copying it into an ArrayList lets entries be
		// removed later.
		reports = new ArrayList<>(Arrays.asList(reportLists));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return reports.get(position);
	}

	@Override
	public int getCount() {
		return reports.size();
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(R.layout.item_report, null);
		final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
		// For Arabic only a left swipe is allowed, with ll_swipe dragged in from the left edge.
		// Every other language uses a right swipe.
		if (LanguageUtils.isArabic(activity)) {
			swipeLayout.setLeftSwipeEnabled(true);
			swipeLayout.setRightSwipeEnabled(false);
			swipeLayout.addDrag(SwipeLayout.DragEdge.Left, view.findViewById(R.id.ll_swipe));

		} else {
			swipeLayout.setLeftSwipeEnabled(false);
			swipeLayout.setRightSwipeEnabled(true);
		}

		view.findViewById(R.id.ll_swipe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion is left to the listener. The adapter only passes the row position and
				// does not remove anything itself. Rows are reused for other positions as the list
				// scrolls, so the position is the row's at the time of the tap.
				if (deleteListener != null) {
					// The cast requires the list's parent to be an AdapterView, such as a
					// ListView. getPositionForView returns the position the tapped row holds now,
					// not the one it was created for.
					deleteListener.onDeleteClicked(((AdapterView<?>) parent).getPositionForView(v));
				}
				swipeLayout.close();
			}
		});
		return view;
	}

	@Override
	public void fillValues(int position, View view) {
		((TextView) view.findViewById(R.id.tv_title)).setText(reports.get(position).getTitle());
		((TextView) view.findViewById(R.id.tv_date)).setText(DateUtils.formatDateDmy(reports.get(position).getFrom()) + " / " + DateUtils.formatDateDmy(reports.get(position).getTo()));
		// The status is treated as a percentage. For example, 40 shows "40%" with the bar at 40,
		// while 100 or more hides the whole progress block.
		int status = reports.get(position).getStatus();
		RelativeLayout rlProgress = (RelativeLayout) view.findViewById(R.id.rl_progress);
		TextView progress = (TextView) view.findViewById(R.id.tv_progress);
		RoundCornerProgressBar customProgressBar = (RoundCornerProgressBar) view.findViewById(R.id.pb_report);
		progress.setText(status + "%");
		customProgressBar.setProgress(status);

		if (status >= 100) {
			rlProgress.setVisibility(View.GONE);

		} else {
			rlProgress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Returns the live list, not a copy. Changes made through it appear after
	 * notifyDataSetChanged.
	 */
	public List<ReportList> getReports() {
		return reports;
	}

	public void setDeleteListener(ReportDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public interface ReportDeleteListener {
		void onDeleteClicked(int position);
	}
}
