/*
 * Shows a tracker's movement history one day at a time, drawing it on the map and playing it back
 * through the shared TrackingFragment controller. Picking a date from a 366-entry bar loads that
 * day's route, from an in-memory cache or a "userTrackers/history" request. It then lists the
 * route's sorted stops, drives and events. Clicking a list item or the route summary cancels any
 * running playback, picks the points to play and starts an address lookup. Its result reaches
 * successResponse, which uses addressMode to decide whether to show one stop, one event, or the
 * whole route. The play/pause state is kept in menuResId and switched by togglePlay.
 */
package com.dalvanix.gps.fragments;

import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvanix.beans.Drive;
import com.dalvanix.beans.Event;
import com.dalvanix.beans.Route;
import com.dalvanix.beans.RouteItem;
import com.dalvanix.beans.RouteStop;
import com.dalvanix.beans.Tracker;
import com.dalvanix.extentions.views.DateTextView;
import com.dalvanix.extentions.views.RecyclerView.SupportSwipeRefreshLayout;
import com.dalvanix.gps.App;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.services.request.TrackerHistoryRequest;
import com.dalvanix.services.response.AddressResponse;
import com.dalvanix.services.response.RouteResponse;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.DateUtils;
import com.dalvanix.utils.DialogUtils;
import com.dalvanix.utils.LanguageUtils;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.TrackingMapDrawer;
import com.dalvanix.utils.TypefaceUtils;
import com.wang.avi.AVLoadingIndicatorView;

import adapters.ArrayRecyclerAdapter;
import adapters.HistoryAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements the swipe-refresh listener so a pull-down forces a fresh request for the selected day
 * instead of using the cache.
 */
public class TrackingHistoryFragment extends SearchListFragment implements androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    private TextView totalStopsView, totalDistanceView, totalDriveView;
    private LinearLayout routeInfoLayout, loadingLayout, noResultLayout;
    private AVLoadingIndicatorView loadingIndicator;
    private SupportSwipeRefreshLayout refreshLayout;

    /**
     * Route currently displayed. Set only by showRoute, and read later when drawing a drive or the
     * full route.
     */
    private Route route;
    /**
     * Day routes keyed by the date label text ("yyyy-MM-dd"). Filled only on successful responses
     * and skipped when a reload is forced.
     */
    private HashMap<String, Route> routeCache;
    private TrackingMapDrawer routeHelper;

    private Tracker tracker;
    private TrackingFragment controller;

    private ArrayList<TextView> dateViews;
    private HorizontalScrollView dateScrollView;
    private SimpleDateFormat dateFormat;
    /**
     * Sorted mix of RouteStop, Drive and Event objects. Indexes match adapter positions, which
     * onItemClick relies on.
     */
    private Object[] items;
    /**
     * True once a drive or full route has been chosen for playback; updatePlayButton turns it into
     * the action-bar icon.
     */
    private boolean playing = false;

    /**
     * Raw point rows handed to controller.startPlayback, taken either from one drive or from the
     * whole route.
     */
    private Object[][] routeItems;
    /**
     * Index into dateViews. It equals the selected view's id because ids are assigned 0 through
     * 365 in list order.
     */
    private int selectedIndex;

    /**
     * Which pending address lookup successResponse should finish: 0 for a single stop, 1 for a
     * single event, 2 for the whole route.
     */
    private int addressMode;
    private RouteStop selectedStop;
    private Event selectedEvent;

    /**
     * Filled together with events for addressMode 2, in the same order their coordinates were sent
     * for lookup.
     */
    private ArrayList<RouteStop> stops;
    private ArrayList<Event> events;

    public TrackingHistoryFragment() {}

    /**
     * Looks up the tracker by IMEI in the app-wide map and switches off live tracking on the
     * controller while history is shown.
     */
    public TrackingHistoryFragment(TrackingFragment trackingFragment, String imei) {
        super(R.layout.frg_tracking_history, R.string.tracking_details_title, R.drawable.back,
                -1, -1);

        controller = trackingFragment;
        dateViews = new ArrayList<>();
        tracker = App.getTrackerMap().get(imei);
        controller.setTrackingEnabled(false);
    }

    @Override
    protected void setupViews() {
        // Locale.ENGLISH keeps ASCII digits in the labels, which are reused as request date
        // prefixes and cache keys.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        routeCache = new HashMap<>();
        // Draws stops, events and routes onto the controller's map for this tracker.
        routeHelper = new TrackingMapDrawer(getActivity(), controller, tracker);


        totalStopsView = (TextView) findView(R.id.tv_total_stop);
        totalDistanceView = (TextView) findView(R.id.tv_total_distance);
        totalDriveView = (TextView) findView(R.id.tv_total_drive);

        routeInfoLayout = (LinearLayout) findView(R.id.route_info_layout);
        loadingLayout = (LinearLayout) findView(R.id.ll_loading);
        loadingIndicator = (AVLoadingIndicatorView) findView(R.id.avl_loading_indicator);
        noResultLayout = (LinearLayout) findView(R.id.ll_no_result);

        routeInfoLayout.setVisibility(View.GONE);
        routeInfoLayout.setOnClickListener(this);

        // setupDateBar calls loadRoute straight away, so the layouts loadRoute hides must be
        // looked up before this call.
        setupDateBar();

        refreshLayout = (SupportSwipeRefreshLayout) findView(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setInternalRecyclerView(recyclerView);
    }

    void setupDateBar() {
        LinearLayout dateLayout = (LinearLayout) findView(R.id.date_layout);
        dateScrollView = (HorizontalScrollView) findView(R.id.sv_date);

        // The calendar is reset to now on every pass because add() is relative; reusing it would
        // pile up the offsets.
        Calendar calendar = Calendar.getInstance();
        // one entry per day for the last 365 days, today last
        for (int i = 365; i >= 0; i--) {
            TextView dateView = new DateTextView(getActivity());
            // The id equals the position in dateViews: i=365 (a year ago) gets id 0, and i=0
            // (today) gets id 365. This lets the click handler use v.getId() as an index.
            dateView.setId(365 - i);
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_YEAR, -i);
            dateView.setText(dateFormat.format(calendar.getTime()));

            dateLayout.addView(dateView);
            dateViews.add(dateView);

            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Un-highlights the previously selected day before moving the selection.
                    dateViews.get(selectedIndex).setBackgroundResource(R.color.white);

                    selectedIndex = v.getId();
                    dateViews.get(selectedIndex).setBackgroundResource(R.color.gray);

                    loadRoute(false);
                }
            });
        }

        // Today, the last entry, starts selected and its route is loaded at once.
        dateViews.get(dateViews.size() - 1).setBackgroundResource(R.color.gray);
        selectedIndex = dateViews.get(dateViews.size() - 1).getId();
        loadRoute(false);

        // Posted so the scroll runs after layout, when the bar's width is known, leaving today
        // visible at the right edge.
        dateScrollView.post(new Runnable() {
            @Override
            public void run() {
                dateScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Passing true skips the cache and keeps the full loading overlay hidden, since the swipe
        // spinner is already showing.
        loadRoute(true);
    }

    @Override
    public void onItemClick(int position, int viewId) {
        super.onItemClick(position, viewId);

        // Any list click cancels running playback and resets its index before a new selection is
        // handled.
        stopTimers();
        playing = false;

        if (items[position] instanceof RouteStop) {
            selectedStop = (RouteStop) items[position];
            // Fills in the tracker's last known address and name as placeholders. The lookup
            // result replaces the address in successResponse.
            selectedStop.setAddress(tracker.getLastUpdate().getOnLocation().getAdd());
            selectedStop.setTrackerName(tracker.getName());

            addressMode = 0;

            ArrayList<double[]> locations = new ArrayList<>();
            locations.add(new double[]{((RouteStop) items[position]).getLat(), ((RouteStop) items[position]).getLng()});
            Tracker.getUnitAddresses(getActivity(), this, activityHelper, locations);
        }

        else if (items[position] instanceof Drive) {
            // Draws only this drive and extracts its points, so the play button then plays that
            // drive alone.
            routeHelper.drawHistoryRoute(route, (Drive) items[position]);
            playing = true;
            routeItems = Route.getDrive(route, (Drive) items[position]);
        }

        else if (items[position] instanceof Event) {
            selectedEvent = (Event) items[position];
            addressMode = 1;
            selectedEvent.getTracker().setName(tracker.getName());
            selectedEvent.getTracker().getFiredUpdate().getOnLocation()
                    .setAdd(tracker.getLastUpdate().getOnLocation().getAdd());

            ArrayList<double[]> locations = new ArrayList<>();
            locations.add(new double[]{((Event) items[position]).getTracker().getFiredUpdate().getOnLocation().getLat(),
                    ((Event) items[position]).getTracker().getFiredUpdate().getOnLocation().getLng()});
            Tracker.getUnitAddresses(getActivity(), this, activityHelper, locations);
        }

        // Refreshes the action-bar icon from the playing flag set by whichever branch ran. With no
        // branch matched, playing stays false.
        updatePlayButton();
    }

    void loadRoute(boolean reload) {
        routeInfoLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);

        // Uses the cached route unless a reload was asked for or the day has not been fetched yet.
        if (!reload && (routeCache.get(dateViews.get(selectedIndex).getText()) != null)) {
            showRoute(routeCache.get(dateViews.get(selectedIndex).getText()));
        } else {
            TrackerHistoryRequest request = new TrackerHistoryRequest(getActivity());
            request.setImei(tracker.getImei());

            // Covers the whole selected day by adding start-of-day and end-of-day times to the
            // date label.
            String dateFrom = dateViews.get(selectedIndex).getText() + " 00:00:00";
            String dateTo = dateViews.get(selectedIndex).getText() + " 23:59:59";

            request.setDateFrom(dateFrom);
            request.setDateTo(dateTo);

            sendRequest("userTrackers/history", RouteResponse.class, this, request);
            activityHelper.updateLayoutState(false, RouteResponse.class);

            // Clears the list while the request is pending; showRoute fills it again.
            setAdapter(null);
            if (reload) {
                loadingLayout.setVisibility(View.GONE);
            } else {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingIndicator.show();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // The image buttons swap roles in Arabic: play sits on the left and navigation on the
        // right. The two cases mirror each other.
        switch (v.getId()) {
            case R.id.left_img:
                if (LanguageUtils.isArabic(getActivity())) {
                    togglePlay();
                } else {
                    // When the activity was started with an "imei" extra, the navigation image
                    // opens the menu (onResume shows a drawer icon then); otherwise it navigates
                    // back.
                    if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null &&
                            getActivity().getIntent().getExtras().containsKey("imei")) {
                        getContainerActivity().toggleMenuDelayed();
                    } else {
                        ((MainContainerActivity) getActivity()).handleBackNavigation();
                    }
                }
                break;
            case R.id.right_img:
                if (LanguageUtils.isArabic(getActivity())) {
                    if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null &&
                            getActivity().getIntent().getExtras().containsKey("imei")) {
                        getContainerActivity().toggleMenuDelayed();
                    } else {
                        ((MainContainerActivity) getActivity()).handleBackNavigation();
                    }
                } else {
                    togglePlay();
                }
                break;
            case R.id.route_info_layout:
                stopTimers();
                playing = true;
                // Summary click: prepares the full route for playback and requests addresses for
                // every stop and event at once.
                routeItems = route.getRoute();

                addressMode = 2;

                stops = new ArrayList<>();
                events = new ArrayList<>();
                ArrayList<double[]> locations = new ArrayList<>();

                // Two separate passes put all stop coordinates before all event coordinates.
                // successResponse depends on this when it reads event addresses starting at
                // addresses[stops.size()].
                for (int i = 0; i < items.length; i++) {
                    if (items[i] instanceof RouteStop) {
                        RouteStop stop = ((RouteStop) items[i]);
                        locations.add(new double[]{stop.getLat(), stop.getLng()});
                        stops.add(stop);
                    }
                }

                for (int i = 0; i < items.length; i++) {
                    if (items[i] instanceof Event) {
                        Event event = ((Event) items[i]);
                        locations.add(new double[]{event.getTracker().getFiredUpdate().getOnLocation().getLat(),
                                event.getTracker().getFiredUpdate().getOnLocation().getLng()});
                        events.add(event);
                    }
                }

                Tracker.getUnitAddresses(getActivity(), this, activityHelper, locations);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null &&
                getActivity().getIntent().getExtras().containsKey("imei"))
            getContainerActivity().setIconBackground(R.drawable.ic_drawer);
    }

    private void showRoute(Route route) {
        this.route = route;

        // An empty route shows the no-result panel and disables clicks on the refresh layout.
        if (route.getRoute().length == 0) {
            refreshLayout.setClickable(false);
            routeInfoLayout.setVisibility(View.GONE);
            setAdapter(null);
            noResultLayout.setVisibility(View.VISIBLE);

            TextView title = (TextView) findView(R.id.tv_title);
            TextView desc = (TextView) findView(R.id.tv_desc);

            if (title != null)
                TypefaceUtils.applyTypefaceToTextView(getActivity(), title);

            if (desc != null)
                TypefaceUtils.applyTypefaceToTextView(getActivity(), desc);
        } else {
            // The sorted array becomes both the adapter data and the items used for click lookups.
            items = Route.sortRoute(getActivity(), route);

            ArrayRecyclerAdapter<Object> adapter = new HistoryAdapter(items, getActivity());
            adapter.setOnItemClickListener(this);
            setAdapter(adapter);

            String text = route.getRouteLength() + "km";
            SpannableString ss = new SpannableString(text);
            // Shrinks the two-character "km" suffix to 80%; for "12.5km" the span covers indexes 4
            // to 6.
            ss.setSpan(new RelativeSizeSpan(0.8f), text.length()-2, text.length(), 0);// set size
            totalDistanceView.setText(ss);

            text = DateUtils.formatSeconds(route.getStopsDuration());
            // Shrinks each non-digit character of the formatted duration to 80% with a
            // one-character span, so the numbers stand out.
            ArrayList<Integer> indexes = AppUtils.nonDigitIndexes(text);
            ss = new SpannableString(text);
            for (int i = 0; i < indexes.size(); i++)
                ss.setSpan(new RelativeSizeSpan(0.8f), indexes.get(i), indexes.get(i)+1, 0);// set size
            totalStopsView.setText(ss);

            text = DateUtils.formatSeconds(route.getEngineWork());
            indexes = AppUtils.nonDigitIndexes(text);
            ss = new SpannableString(text);
            for (int i = 0; i < indexes.size(); i++)
                ss.setSpan(new RelativeSizeSpan(0.8f), indexes.get(i), indexes.get(i)+1, 0);// set size
            totalDriveView.setText(ss);

            refreshLayout.setClickable(true);
            noResultLayout.setVisibility(View.GONE);
            routeInfoLayout.setVisibility(View.VISIBLE);
        }

        // Ends the swipe spinner after both empty and non-empty results.
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
    }

    private void updatePlayButton() {
        // Only a ready-to-play state gets the play icon. Any other value, here -1, makes
        // togglePlay do nothing but refresh the icons.
        if (playing)
            menuResId = R.drawable.ic_play;
        else
            menuResId = -1;

        activityHelper.configureActionBar(titleResId, iconResId, -1, menuResId);
    }

    private void stopTimers() {
        // Brings back the controller's centre layout when its slide position is -1.
        if (controller.slidePosition == -1)
            controller.restoreCenterLayout();

        if (controller.playbackTimer != null)
            controller.playbackTimer.cancel();
        if (controller.playbackHandler != null && controller.playbackRunnable != null)
            controller.playbackHandler.removeCallbacks(controller.playbackRunnable);
        // Resets the playback position so the next start begins at the first point.
        controller.playbackIndex = 0;
    }

    /**
     * Drops long stationary runs: up to 10 points in a row with speed at or below zero are kept,
     * and later ones are skipped until a moving point resets the count. For 15 stopped points,
     * points 11 to 15 are removed.
     */
    private void removeStoppedItems() {
        ArrayList<Object[]> keptItems = new ArrayList<>();

        int stopped = 0;
        for (int i = 0; i < routeItems.length; i++) {
            RouteItem item = RouteItem.getRouteItem(routeItems[i]);
            if (item.getSpeed() <= 0) stopped++;
            else stopped = 0;

            if (stopped > 10) continue;

            keptItems.add(routeItems[i]);
        }

        // Copies the kept rows back into routeItems, so the trim also applies to every later
        // playback of the same selection.
        routeItems = new Object[keptItems.size()][];
        for (int i = 0; i < keptItems.size(); i++)
            routeItems[i] = keptItems.get(i);
    }

    @Override
    public void successResponse(Object response, String requestTag, Class<?> responseClazz) {
        super.successResponse(response, requestTag, responseClazz);
        // Stops here when the base class reports access denied, before any response is handled.
        if (isAccessDenied()) return;

        try {
            if (response instanceof RouteResponse) {
                RouteResponse routeResponse = (RouteResponse) response;
                if (routeResponse.getMessage().equals("success")) {
                    activityHelper.updateLayoutState(false, RouteResponse.class);

                    Route route = routeResponse.getData();
                    // Stores the route under the label of the date selected when the response
                    // arrives.
                    routeCache.put(dateViews.get(selectedIndex).getText().toString(), route);
                    showRoute(route);

                    activityHelper.updateLayoutState(false, RouteResponse.class);
                } else {
                    DialogUtils.showMessage(getActivity(), getString(R.string.tracking_history_fail));
                }

                // The loading overlay is hidden after both success and failure messages.
                loadingLayout.setVisibility(View.GONE);
            } else if (response instanceof AddressResponse) {
                AddressResponse addressResponse = (AddressResponse) response;
                String[] addresses = addressResponse.getData();

                // Modes 0 and 1 use only the first address and do nothing if the response is
                // empty.
                if (addressMode == 0) {
                    if (addresses.length > 0) {
                        selectedStop.setAddress(addresses[0]);
                        routeHelper.showStop(selectedStop);
                    }
                } else if (addressMode == 1) {
                    if (addresses.length > 0) {
                        selectedEvent.getTracker().getFiredUpdate().getOnLocation().setAdd(addresses[0]);
                        routeHelper.showEvent(selectedEvent);
                    }
                } else if (addressMode == 2) {
                    // Mode 2 reads addresses in request order, stops first and then events, and
                    // expects one entry per coordinate sent.
                    for (int i = 0; i < stops.size(); i++)
                        stops.get(i).setAddress(addresses[i]);

                    // event addresses follow the stop addresses in the response
                    for (int i = 0; i < events.size(); i++)
                        events.get(i).getTracker().getFiredUpdate().getOnLocation()
                                .setAdd(addresses[stops.size() + i]);

                    // Draws the full route with its addressed stops and events, then shows the
                    // play icon because playing was set when the summary was clicked.
                    routeHelper.drawRouteWithEventsAndStops(route, events, stops);

                    updatePlayButton();
                }
            }
        } catch (Exception ex) {
            // Failures while handling a response are logged and not rethrown, so the views keep
            // whatever was updated before the error.
            Logger.logException(ex);
        }
    }

    /**
     * menuResId doubles as the playback state: ic_play means ready to start, ic_pause means
     * running. Any other value changes nothing except refreshing the icons.
     */
    private void togglePlay() {
        if (menuResId == R.drawable.ic_play) {
            // Trims stationary stretches just before playback starts, so the play icon always
            // plays the trimmed points.
            removeStoppedItems();
            controller.startPlayback(routeItems);
            menuResId = R.drawable.ic_pause;
        } else if (menuResId == R.drawable.ic_pause) {
            controller.stopPlayback();
            menuResId = R.drawable.ic_play;
        }

        // Runs in every case, so the action bar always matches the current menuResId.
        activityHelper.configureActionBar(titleResId, iconResId, -1, menuResId);
    }
}
