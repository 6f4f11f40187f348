/*
 * Fleet dashboard. refreshStats walks App.getTrackerList(), gives each tracker a type code (1
 * offline; 0 online; 2 to 5 online by engine state and speed) and counts them. It then fills four
 * arc gauges, their count labels and an online/offline pie chart. Tapping a pie slice or a gauge
 * row sets filterType and opens a bottom-sheet list of the matching trackers; tapping a row closes
 * the sheet and opens TrackingFragment for that tracker's IMEI. The fragment registers in
 * App.getUpdateListeners() in initViews and leaves in onDestroy, and each update reruns
 * refreshStats on the UI thread.
 */
package com.dalvanix.gps.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.beans.Tracker;
import com.dalvanix.extentions.views.ArcProgress;
import com.dalvanix.extentions.views.ChartValueFormatter;
import com.dalvanix.gps.App;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.socketio.IOUpdates;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.LanguageUtils;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.TypefaceUtils;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import adapters.TrackerBottomSheetAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class DashboardFragment extends BaseFragment implements IOUpdates, com.dalvanix.extentions.views.RecyclerView.ItemClickListener {

    private PieChart pieChart;

    private Locale locale;

    /**
     * Set by refreshStats. onlineCount plus offlineCount equals the size of the counted tracker
     * list and is the denominator of every percent getter.
     */
    private int stopEngineOnCount, stopEngineOffCount, movingEngineOnCount, movingEngineOffCount, onlineCount, offlineCount;

    private TextView tvMoveOn, tvMoveOff, tvStopOn, tvStopOff;

    private ArcProgress stopEngineOnLayout, stopEngineOffLayout, movingEngineOnLayout, movingEngineOffLayout;

    private LinearLayout stopEngineOnTextLayout, stopEngineOffTextLayout, movingEngineOnTextLayout, movingEngineOffTextLayout;

    private TextView unitsTitle;

    /**
     * -1 means no filter; 0 means online (any type but 1); 1 to 5 match the tracker type codes
     * that refreshStats assigns. showUnitsDialog reads it, and cancelling the sheet resets it to
     * -1.
     */
    private int filterType = -1;

    private Dialog detailDialog;

    /**
     * Adapter of the sheet opened most recently; onItemClick reads its items after the dialog has
     * closed.
     */
    private TrackerBottomSheetAdapter trackerAdapter;

    public DashboardFragment() {
        super(R.layout.frg_dashboard, R.string.dashboard_title, R.drawable.ic_drawer, -1, R.drawable.ic_map_white);
    }

    /**
     * Builds a pie of at most two slices: online (green) first, then offline (red). A zero share
     * adds no slice, so when every tracker is online the single slice is index 0. Example: 2
     * online and 2 offline give entries 50 and 50. With no trackers, both shares are NaN (0f/0),
     * neither test passes, and the chart gets an empty data set.
     */
    private void updateChart() {
        try {
            ArrayList<PieEntry> mResultEntries = new ArrayList<>();
            ArrayList<Integer> colors = new ArrayList<>();
            float onlinePercent = getOnlinePercent();
            float offlinePercent = getOfflinePercent();

            if (onlinePercent > 0) {
                colors.add(ContextCompat.getColor(getActivity(), R.color.green));
                mResultEntries.add(new PieEntry(onlinePercent));
            }
            if (offlinePercent > 0) {
                colors.add(ContextCompat.getColor(getActivity(), R.color.red));
                mResultEntries.add(new PieEntry(offlinePercent));
            }

            PieDataSet set = new PieDataSet(mResultEntries, getString(R.string.units_title));
            set.setSliceSpace(2f);
            set.setSelectionShift(5f);
            set.setColors(colors);
            // The pixel dimension divided by screen density gives dp; for example, 28 px at
            // density 2 gives 14. That value is used for both the slice labels and the center
            // text.
            int textSize = (int) (getResources().getDimension(R.dimen.dashboard_pie_chart_text_size) / getResources().getDisplayMetrics().density);
            PieData pieData = new PieData(set);
            pieData.setValueFormatter(new ChartValueFormatter(getActivity()));
            pieData.setValueTextSize(textSize);
            pieData.setDrawValues(true);
            pieData.setValueTextColor(Color.WHITE);

            pieChart.setData(pieData);
            pieChart.invalidate();

            pieChart.setCenterTextSize(textSize);
            // The center text follows filterType. No filter or 0 shows the online share, and 1
            // shows the offline share. For gauge filters 2 to 5 the center text is left as it was.
            if (filterType == -1) {
                pieChart.setCenterText(String.format(locale, "%.1f", getOnlinePercent()) + "%\n" + getString(R.string.dashboard_active));
                pieChart.invalidate();
            } else if (filterType == 0) {
                pieChart.setCenterText(String.format(locale, "%.1f", getOnlinePercent()) + "%\n" + getString(R.string.dashboard_active));
                pieChart.invalidate();
            } else if (filterType == 1) {
                pieChart.setCenterText(String.format(locale, "%.1f", getOfflinePercent()) + "%\n" + getString(R.string.dashboard_inactive));
                pieChart.invalidate();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Configures the chart once. initViews calls it before refreshStats, and refreshStats is what
     * first gives the chart data through updateChart.
     */
    private void setupChart() {
        // On Android N and later, the chart block is hidden in multi-window mode. pieChart is
        // still looked up and configured either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getActivity().isInMultiWindowMode()) {
                findView(R.id.ll_pie_chart).setVisibility(View.GONE);
            } else {
                findView(R.id.ll_pie_chart).setVisibility(View.VISIBLE);
            }
        }
        pieChart = (PieChart) findView(R.id.pie_chart);

        // The entries already hold percents that sum to 100, so the chart's own percent conversion
        // yields the same numbers.
        pieChart.setUsePercentValues(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleRadius(50f);
        pieChart.setTransparentCircleRadius(0f);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.getLegend().setEnabled(false);
        // Passing null clears any slice highlight, so nothing starts selected.
        pieChart.highlightValues(null);
        pieChart.setExtraOffsets(5f, 10f, 5f, 10f);
        pieChart.getDescription().setEnabled(false);
        pieChart.setCenterText(getString(R.string.dashboard_easy_monitoring));
        pieChart.setDrawCenterText(true);
        pieChart.setCenterTextTypeface(TypefaceUtils.loadTypeface(getActivity()));
        pieChart.animateY(300, Easing.EasingOption.EaseInOutQuad);
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                final float value = e.getY();
                // The slice is matched by value and, for the online one, by being first, so two
                // 50% shares still tell apart. Example: 3 online and 1 offline give 75 and 25.
                if (h.getX() == 0 && value == getOnlinePercent()) {
                    filterType = 0;
                    pieChart.setCenterText(String.format(locale, "%.1f", getOnlinePercent()) + "%\n" + getString(R.string.dashboard_active));
                    showUnitsDialog(getString(R.string.dashboard_active));
                } else if (value == getOfflinePercent()) {
                    filterType = 1;
                    pieChart.setCenterText(String.format(locale, "%.1f", getOfflinePercent()) + "%\n" + getString(R.string.dashboard_inactive));
                    showUnitsDialog(getString(R.string.dashboard_inactive));
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Creates a new bottom-aligned sheet dialog on each call and stores it in detailDialog. It
     * reads filterType, so every caller sets filterType before calling.
     */
    private void showUnitsDialog(String titleStr) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_dashboard_unit, null);
        detailDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);

        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(titleStr);
        TypefaceUtils.applyTypefaceToTextView(getActivity(), title);
        title.setVisibility(View.VISIBLE);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.addItemDecoration(new com.dalvanix.extentions.views.RecyclerView.DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ArrayList<Tracker> filteredList = new ArrayList<>();

        ArrayList<Tracker> originalList = App.getTrackerList();

        // Filtering uses the type codes written by the latest refreshStats pass, not the raw
        // tracker data.
        for (int i = 0; i < originalList.size(); i++) {
            Tracker tracker = originalList.get(i);
            // filter 0 means every unit that is not offline
            if (filterType == 0) {
                if (tracker.getTrackerType() != 1) {
                    filteredList.add(tracker);
                }
            } else {
                // For filters 1 to 5, the tracker's type must equal filterType exactly. With -1
                // nothing matches here, and the unfiltered list is used below instead.
                if (tracker.getTrackerType() == filterType) {
                    filteredList.add(tracker);
                }
            }

        }

        // With no filter, the adapter gets the shared list itself rather than a copy.
        // trackerAdapter is kept so onItemClick can look up the tapped row.
        if (filterType == -1) {
            trackerAdapter = new TrackerBottomSheetAdapter(originalList, getActivity());
        } else {
            trackerAdapter = new TrackerBottomSheetAdapter(filteredList, getActivity());
        }
        recyclerView.setAdapter(trackerAdapter);

        // Row taps go to this fragment's onItemClick, with the row position in trackerAdapter's
        // list.
        trackerAdapter.setOnItemClickListener(this);

        // The sheet can be dismissed with back or with a touch outside it; both run the cancel
        // listener below.
        detailDialog.setCanceledOnTouchOutside(true);
        detailDialog.setContentView(view);
        detailDialog.setCancelable(true);
        detailDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        detailDialog.getWindow().setGravity(Gravity.BOTTOM);
        detailDialog.show();

        detailDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            // Clears the filter and the slice highlight, and puts back the default
                            // online center text.
                            filterType = -1;
                            pieChart.setCenterText(String.format(locale, "%.1f", getOnlinePercent()) + "%\n" + getString(R.string.dashboard_active));
                            pieChart.highlightValues(null);
                        } catch (Exception ev) {
                            Logger.logException(ev);
                        }
                    }
                });
    }

    public void refreshStats() {
        // Not yet attached (MainContainerActivity calls it as the screen is placed): initViews
        // refreshes it once the views exist.
        if (!isAdded()) return;
        try {
            // Counters are zeroed before each pass, because the method reruns on every tracker
            // update and would otherwise keep adding.
            onlineCount = 0;
            offlineCount = 0;
            stopEngineOnCount = 0;
            stopEngineOffCount = 0;
            movingEngineOnCount = 0;
            movingEngineOffCount = 0;
            ArrayList<Tracker> originalList = App.getTrackerList();
            for (int i = 0; i < originalList.size(); i++) {
                Tracker tracker = originalList.get(i);
                // Only getOnVC() == 1 counts as online; any other value makes the tracker offline
                // with type 1.
                boolean online = tracker.getLastUpdate().getOnVC() == 1;
                if (online) {
                    // An online tracker whose acc value is neither 0 nor 1 still counts as online,
                    // but no moving or stopped count is raised; its type is 0, active.
                    tracker.setTrackerType(0);
                    if (tracker.getLastUpdate().getOnAcc() == 0) {
                        // EngineStateOffValue
                        if (tracker.getLastUpdate().getOnSpeed() < 6) {
                            // VelocityValue
                            tracker.setTrackerType(3);
                            stopEngineOffCount++;
                        } else {
                            tracker.setTrackerType(5);
                            movingEngineOffCount++;
                        }
                    } else if (tracker.getLastUpdate().getOnAcc() == 1) {
                        // For either engine state, a speed below 6 counts as stopped and 6 or more
                        // as moving. For example, acc 1 with speed 10 gives type 4 (moving, engine
                        // on), and acc 0 with speed 3 gives type 3.
                        if (tracker.getLastUpdate().getOnSpeed() < 6) {
                            tracker.setTrackerType(2);
                            stopEngineOnCount++;
                        } else {
                            tracker.setTrackerType(4);
                            movingEngineOnCount++;
                        }
                    }
                    // Raised for every online tracker, whichever acc branch ran or if neither did.
                    onlineCount++;
                } else {
                    tracker.setTrackerType(1);
                    offlineCount++;
                }
            }
            // The total label counts the entries of App.getTrackerMap(), while the percents below
            // are taken over the list just counted.
            int totalUnits = App.getTrackerMap().size();

            // Update units title
            unitsTitle.setText(getString(R.string.dashboard_total_unit, "" + totalUnits));
            // Each gauge percent is taken over all trackers, online and offline, so the four
            // gauges need not add up to 100. For example, 2 moving with engine on among 8 trackers
            // give 25.
            float movingEngineOffPercents = getMovingOffPercent();
            float movingEngineOnPercents = getMovingOnPercent();
            float stopEngineOffPercents = getStopOffPercent();
            float stopEngineOnPercents = getStopOnPercent();
            //update data set
            movingEngineOffLayout.setProgress(movingEngineOffPercents);
            movingEngineOnLayout.setProgress(movingEngineOnPercents);
            stopEngineOffLayout.setProgress(stopEngineOffPercents);
            stopEngineOnLayout.setProgress(stopEngineOnPercents);
            tvMoveOff.setText("" + movingEngineOffCount);
            tvMoveOn.setText("" + movingEngineOnCount);
            tvStopOff.setText("" + stopEngineOffCount);
            tvStopOn.setText("" + stopEngineOnCount);
        } catch (Exception ex) {
            // A failure here is only logged, and updateChart still runs with whatever counts had
            // been reached.
            Logger.logException(ex);
        }
        updateChart();
    }

    /**
     * Every percent getter divides in float by online plus offline. When both counts are zero the
     * result is NaN rather than an exception.
     */
    public float getOnlinePercent() {
        return (float) (onlineCount * 100) / (onlineCount + offlineCount);
    }

    public float getOfflinePercent() {
        return (float) (offlineCount * 100) / (onlineCount + offlineCount);
    }

    public float getMovingOffPercent() {
        return (float) (movingEngineOffCount * 100) / (onlineCount + offlineCount);
    }

    public float getMovingOnPercent() {
        return (float) (movingEngineOnCount * 100) / (onlineCount + offlineCount);
    }

    public float getStopOffPercent() {
        return (float) (stopEngineOffCount * 100) / (onlineCount + offlineCount);
    }

    public float getStopOnPercent() {
        return (float) (stopEngineOnCount * 100) / (onlineCount + offlineCount);
    }

    @Override
    public void onItemClick(final int position, int viewId) {
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.cancel();
        }
        Handler h = new Handler();
        // Execute the task after given delay
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<Tracker> list = trackerAdapter.getItems();
                if (position < list.size()) {
                    getContainer().replaceFragment(new TrackingFragment(list.get(position).getImei()));
                }
            }
        }, 250L);
    }

    @Override
    public void ioUpdateTracker(String imei) {
        try {
            getContainer().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshStats();
                }
            });
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_img:
                if (LanguageUtils.isArabic(getActivity())) {
                    getContainer().toggleMenuDelayed();
                } else {
                    MainContainerActivity activity = (MainContainerActivity) getActivity();
                    activity.replaceFragment(activity.getMapFragment());
                }
                break;
            case R.id.left_img:
                if (LanguageUtils.isArabic(getActivity())) {
                    MainContainerActivity activity = (MainContainerActivity) getActivity();
                    activity.replaceFragment(activity.getMapFragment());
                } else {
                    getContainer().toggleMenuDelayed();
                }
                break;
            case R.id.ll_moving_engine_on:
                if (movingEngineOnCount > 0) {
                    filterType = 4;
                    showUnitsDialog(getString(R.string.dashboard_moving_engine_on));
                }
                break;
            case R.id.ll_moving_engine_off:
                if (movingEngineOffCount > 0) {
                    filterType = 5;
                    showUnitsDialog(getString(R.string.dashboard_moving_engine_off));
                }
                break;
            case R.id.ll_stop_engine_off:
                if (stopEngineOffCount > 0) {
                    filterType = 3;
                    showUnitsDialog(getString(R.string.dashboard_stop_engine_off));
                }
                break;
            case R.id.ll_stop_engine_on:
                if (stopEngineOnCount > 0) {
                    filterType = 2;
                    showUnitsDialog(getString(R.string.dashboard_stop_engine_on));
                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Removes the listener added in initViews, so tracker updates stop calling refreshStats on
        // this fragment.
        super.onDestroy();
        App.getUpdateListeners().remove(this);
    }

    @Override
    public void initViews() {
        // Registers for updates, caches the locale used to format percents, binds the views, and
        // sets the gauge labels and sizes. It then calls setupChart before refreshStats, because
        // refreshStats ends in updateChart, which needs pieChart.
        getContainer().getSlidingMenu().setSlidingEnabled(true);
        AppUtils.hideKeyboard(getActivity());
        App.getUpdateListeners().add(this);
        // Cached once here; every center-text percent is formatted with this locale.
        locale = getResources().getConfiguration().locale;
        unitsTitle = (TextView) findView(R.id.tv_total_unit);
        tvMoveOn = (TextView) findView(R.id.tv_move_on);
        tvMoveOff = (TextView) findView(R.id.tv_move_off);
        tvStopOn = (TextView) findView(R.id.tv_stop_on);
        tvStopOff = (TextView) findView(R.id.tv_stop_off);
        movingEngineOnTextLayout = (LinearLayout) findView(R.id.ll_moving_engine_on);
        movingEngineOffTextLayout = (LinearLayout) findView(R.id.ll_moving_engine_off);
        stopEngineOnTextLayout = (LinearLayout) findView(R.id.ll_stop_engine_on);
        stopEngineOffTextLayout = (LinearLayout) findView(R.id.ll_stop_engine_off);
        movingEngineOnLayout = (ArcProgress) findView(R.id.ap_move_on);
        movingEngineOffLayout = (ArcProgress) findView(R.id.ap_move_off);
        stopEngineOnLayout = (ArcProgress) findView(R.id.ap_stop_on);
        stopEngineOffLayout = (ArcProgress) findView(R.id.ap_stop_off);
        // In Arabic, bottom text 1 holds the motion word and bottom text 2 the engine state; other
        // languages swap the two lines.
        if (LanguageUtils.isArabic(getActivity())) {
            movingEngineOffLayout.setBottomText1(getString(R.string.dashboard_moving));
            movingEngineOffLayout.setBottomText2(getString(R.string.dashboard_engine_off));
            stopEngineOnLayout.setBottomText1(getString(R.string.dashboard_stop));
            stopEngineOnLayout.setBottomText2(getString(R.string.dashboard_engine_on));
            stopEngineOffLayout.setBottomText1(getString(R.string.dashboard_stop));
            stopEngineOffLayout.setBottomText2(getString(R.string.dashboard_engine_off));
            movingEngineOnLayout.setBottomText1(getString(R.string.dashboard_moving));
            movingEngineOnLayout.setBottomText2(getString(R.string.dashboard_engine_on));
        } else {
            movingEngineOnLayout.setBottomText2(getString(R.string.dashboard_moving));
            movingEngineOnLayout.setBottomText1(getString(R.string.dashboard_engine_on));
            movingEngineOffLayout.setBottomText2(getString(R.string.dashboard_moving));
            movingEngineOffLayout.setBottomText1(getString(R.string.dashboard_engine_off));
            stopEngineOnLayout.setBottomText2(getString(R.string.dashboard_stop));
            stopEngineOnLayout.setBottomText1(getString(R.string.dashboard_engine_on));
            stopEngineOffLayout.setBottomText2(getString(R.string.dashboard_stop));
            stopEngineOffLayout.setBottomText1(getString(R.string.dashboard_engine_off));
        }
        // As for the chart, each pixel dimension is divided by density to give dp before it is
        // passed to the gauges.
        int textSize = (int) (getResources().getDimension(R.dimen.dashboard_arc_text_size) / getResources().getDisplayMetrics().density);
        movingEngineOnLayout.setTextSize(textSize);
        movingEngineOffLayout.setTextSize(textSize);
        stopEngineOnLayout.setTextSize(textSize);
        stopEngineOffLayout.setTextSize(textSize);
        int textPadding = (int) (getResources().getDimension(R.dimen.dashboard_arc_bottom_padding) / getResources().getDisplayMetrics().density);
        movingEngineOffLayout.setBottomPadding(textPadding);
        movingEngineOnLayout.setBottomPadding(textPadding);
        stopEngineOnLayout.setBottomPadding(textPadding);
        stopEngineOffLayout.setBottomPadding(textPadding);
        movingEngineOnLayout.setStyle(5);
        movingEngineOffLayout.setStyle(5);
        stopEngineOnLayout.setStyle(5);
        stopEngineOffLayout.setStyle(5);
        // The gauge rows use this fragment as their click listener, so taps reach the ll_ cases in
        // onClick.
        movingEngineOnTextLayout.setOnClickListener(this);
        movingEngineOffTextLayout.setOnClickListener(this);
        stopEngineOnTextLayout.setOnClickListener(this);
        stopEngineOffTextLayout.setOnClickListener(this);

        setupChart();
        // Runs the first count and draw. Later recounts come from ioUpdateTracker.
        refreshStats();
    }
}
