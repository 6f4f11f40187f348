/*
 * Shows the user's units as a searchable list split into a Favorites section, then either one flat
 * section or an Ungrouped section plus one section per report group, each backed by its own
 * TrackerAdapter joined in a ConcatAdapter. setupViews registers for live updates, wires
 * pull-to-refresh, scrolling and search, then requests the report groups. The groups reply builds
 * the adapters and starts a five-second timer that queues changed locations for reverse geocoding.
 * A fresh unit list rebuilds the adapters only after every icon load has finished or failed.
 * Section headers come from TrackerAdapter's static groupTitles and groupStarts lists, which
 * setupAdapters, addGroupSections and the search watcher each clear and refill in section order.
 */
package com.dalvanix.gps.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.beans.ReportGroup;
import com.dalvanix.beans.Tracker;
import com.dalvanix.gps.App;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.services.request.ApiKeyRequest;
import com.dalvanix.services.response.AddressResponse;
import com.dalvanix.services.response.ReportGroupsResponse;
import com.dalvanix.services.response.TrackersListResponse;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.socketio.IOUpdates;
import com.dalvanix.utils.DialogUtils;
import com.dalvanix.utils.LanguageUtils;
import com.dalvanix.utils.Logger;
import com.baoyz.widget.PullRefreshLayout;

import adapters.TrackerAdapter;
import app.sticky.header.StickyHeaderDecoration;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives live unit changes through IOUpdates and row taps through TrackerClickListener; it stays
 * in App's update listeners from setupViews until onDestroyView.
 */
@SuppressWarnings({"unchecked"})
public class DevicesListFragment extends SearchListFragment implements IOUpdates, TrackerAdapter.TrackerClickListener {
    // One Picasso target per unit of the latest reply; the array keeps them strongly reachable
    // while loads run, since Picasso holds a Target only weakly.
    private Target[] iconTargets;
    private Timer refreshTimer;
    private PullRefreshLayout refreshLayout;
    private Button hideAllButton;
    private StickyHeaderDecoration headerDecoration;
    // Maps each IMEI to its position in trackers, so ioUpdateTracker can swap in the newer object
    // without a search; after a new unit list arrives it is refilled one entry per finished icon
    // load.
    private HashMap<String, Integer> trackerIndexes;
    private ArrayList<Tracker> trackers;
    // Parallel with pendingLocations: entry i of each describes the same unit, and the address
    // reply is matched back by that index.
    private final ArrayList<String> pendingImeis = new ArrayList<String>();
    private final ArrayList<double[]>pendingLocations = new ArrayList<double[]>();
    // False while an address request is in flight, so the timer does not refill the pending lists
    // under it; set true again by the address reply and on resume.
    private boolean addressRequestIdle = true;
    private boolean allHidden = false;
    // Counts finished icon loads, success or failure, for the current reply; reset before each
    // unit request.
    private int iconsLoaded = 0;
    // Set once the touch listener sees a scroll action; from then on any scroll motion clears
    // autoUpdate.
    private boolean userScrolling = false;
    // While false, the timer and ioUpdateTracker leave the list alone; it turns true again when
    // scrolling stops.
    private boolean autoUpdate = true;
    private final ArrayList<TrackerAdapter> listAdapters = new ArrayList<>();
    // Keys are report group names plus the literal keys Favorites and Ungrouped; iteration follows
    // the order each key was first put, but the code places Favorites and Ungrouped itself and
    // skips them when walking the keys.
    private final LinkedHashMap<String, ArrayList<Tracker>> groupedTrackers=new LinkedHashMap<>();
    // Null until a successful groups reply; a reply without success keeps the previous value.
    private ReportGroup[] reportGroups;


    public DevicesListFragment() {
        super(R.layout.frg_devices_list, R.string.units_title, R.drawable.ic_drawer, -1, R.drawable.ic_map_white);
    }
    // Installs a single search watcher, removing the previous one first so repeated calls do not
    // stack listeners.
    private void setupSearchFilter() {
        searchField.removeTextChangedListener(searchWatcher);
        searchWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is a case-insensitive substring test on the unit name, so empty text
                // matches every unit.
                final String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                TrackerAdapter.groupTitles.clear();
                TrackerAdapter.groupStarts.clear();
                int groupSize=0;


                // groupSize holds the running count of matching rows so far, so each groupStarts
                // entry is the row where that section ends; for example 2 matching favorites and 3
                // matching ungrouped units give entries 2 and 5.
                if(groupedTrackers.get("Favorites")!=null){
                    for(int i=0; i<groupedTrackers.get("Favorites").size();i++){
                        if (groupedTrackers.get("Favorites").get(i).getName().toLowerCase(Locale.getDefault()).contains(text)) {
                            groupSize++;
                        }
                    }
                    TrackerAdapter.groupTitles.add(getString(R.string.units_favorite));
                    TrackerAdapter.groupStarts.add(groupSize);
                }
                if(isFlatList()){
                    TrackerAdapter.groupTitles.add(getString(R.string.units_title));
                    // In flat mode the section end is the whole unit count plus the favorite
                    // matches.
                    TrackerAdapter.groupStarts.add(trackers.size()+groupSize);
                }else{
                    if(groupedTrackers.get("Ungrouped")!=null){
                        for(int i=0; i<groupedTrackers.get("Ungrouped").size();i++){
                            if (groupedTrackers.get("Ungrouped").get(i).getName().toLowerCase(Locale.getDefault()).contains(text)) {
                                groupSize++;
                            }
                        }
                        // Ungrouped gets a header even with zero matches, unlike the report groups
                        // below.
                        TrackerAdapter.groupTitles.add(getString(R.string.units_ungrouped));
                        TrackerAdapter.groupStarts.add(groupSize);
                    }
                    // temChildSize sums matches over report groups only; adding groupSize makes
                    // their end positions continue after the favorite and ungrouped rows.
                    int temChildSize=0;

                    for(String key : groupedTrackers.keySet()){
                        if(!key.equals("Ungrouped")) {
                            if(!key.equals("Favorites")) {
                                int childSize = 0;
                                for (int i = 0; i < groupedTrackers.get(key).size(); i++) {
                                    if (groupedTrackers.get(key).get(i).getName().toLowerCase(Locale.getDefault()).contains(text)) {
                                        childSize++;
                                    }
                                }

                                // A group with no matches gets no title or entry, so the header
                                // lists can be shorter than the adapter list.
                                if (childSize > 0) {
                                    temChildSize = temChildSize + childSize;
                                    TrackerAdapter.groupTitles.add(key);
                                    TrackerAdapter.groupStarts.add(temChildSize+groupSize);
                                }
                            }
                        }
                    }
                }
                // The decoration keeps each header as first drawn, so a new one draws the new titles.
                if (headerDecoration != null) {
                    recyclerView.removeItemDecoration(headerDecoration);
                    headerDecoration = new StickyHeaderDecoration(listAdapters.get(0));
                    recyclerView.addItemDecoration(headerDecoration);
                }

                // Filtering runs after the headers are rebuilt, each adapter narrowing its own
                // units by the same text.
                for (int i = 0; i < listAdapters.size(); i++) {
                    if(listAdapters.get(i)!=null){
                        listAdapters.get(i).filter(text);
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        searchField.addTextChangedListener(searchWatcher);
    }

    // Large unit lists and accounts without unit groups are shown as one flat list
    private boolean isFlatList(){
        // Exactly 1000 units still allows groups; 1001 forces the flat list.
        if(trackers.size()>1000||!App.getSettings().isUnitGroups()){
            return true;
        }
        return false;
    }
    // The reply arrives in successResponse, which builds the adapters and starts the timer.
    private void requestGroups() {
        final ApiKeyRequest keyRequest = new ApiKeyRequest(getActivity());
        keyRequest.setLang(App.getLanguage(getActivity()));
        sendRequest("UserTrackerGroups/list", ReportGroupsResponse.class, this, keyRequest);
    }
    // Rebuilds every section from scratch: the adapter list, grouping map and static header lists
    // are emptied first so sections from an earlier build cannot remain.
    private void setupAdapters() {
        listAdapters.clear();
        groupedTrackers.clear();
        TrackerAdapter.groupStarts.clear();
        TrackerAdapter.groupTitles.clear();

        ConcatAdapter mergeAdapter = new ConcatAdapter();
        // The all-units adapter is made even when it is not shown, because the sticky header
        // decoration is attached to it.
        final TrackerAdapter allTrackersAdapter = new TrackerAdapter(getActivity(), trackers);
        allTrackersAdapter.getItemBinder().setItemListener(this);


        if (headerDecoration != null) {
            recyclerView.removeItemDecoration(headerDecoration);
        }
        headerDecoration = new StickyHeaderDecoration(allTrackersAdapter);
        recyclerView.addItemDecoration(headerDecoration);

        ArrayList<Tracker> favList=null;
        // Favorites are stored per username in the app-wide favorites object.
        favList = App.getFavoriteUser(getActivity()).getUserFavorites().get(getUser().getUsername());
        if (favList!=null&&favList.size()>0) {
            ArrayList<Tracker>favTrackers=new ArrayList<>();
            // Favorites are looked up by IMEI, so each row uses the tracker object now in the
            // app-wide map rather than the one kept with the favorites; a unit no longer there
            // is left out.
            for(Tracker favTracker:favList){
                String imei=favTracker.getImei();
                Tracker tracker=App.getTrackerMap().get(imei);
                if (tracker != null)
                    favTrackers.add(tracker);
            }
            TrackerAdapter.groupTitles.add(getString(R.string.units_favorite));
            // Favorites end where their own count does, e.g. 4 favorites give an entry of 4.
            TrackerAdapter.groupStarts.add(favTrackers.size());
            groupedTrackers.put("Favorites",favTrackers);
            final TrackerAdapter favoritesAdapter = new TrackerAdapter(getActivity(), favTrackers);
            favoritesAdapter.getItemBinder().setItemListener(this);
            listAdapters.add(favoritesAdapter);
            mergeAdapter.addAdapter(favoritesAdapter);
            if(isFlatList()){
                TrackerAdapter.groupTitles.add(getString(R.string.units_title));
                // Flat section end: e.g. 4 favorites and 20 units give 24.
                TrackerAdapter.groupStarts.add(trackers.size()+groupedTrackers.get("Favorites").size());

                listAdapters.add(allTrackersAdapter);
                mergeAdapter.addAdapter(allTrackersAdapter);
            }else{
                // With favorites and no flat list, groups are built even without report groups, in
                // which case every unit falls into Ungrouped.
                addGroupSections(mergeAdapter);
            }
            applyAdapter(mergeAdapter);

        } else {
            // With no favorites and nothing to group, the list is a single adapter set directly,
            // with no header titles.
            if(isFlatList()||reportGroups==null||reportGroups.length<1){
                listAdapters.add(allTrackersAdapter);
                setAdapter(allTrackersAdapter);
            }else{
                addGroupSections(mergeAdapter);
                applyAdapter(mergeAdapter);
            }

        }

    }
    // Sorts every unit into report-group lists and an Ungrouped list, then appends one adapter per
    // section with matching header entries. A unit in several groups is added to each of them and
    // one in none goes to Ungrouped; with reportGroups null every unit is ungrouped.
    private void addGroupSections(ConcatAdapter mergeAdapter){
        for(int i=0; i<trackers.size(); i++){
            boolean isTrackerGrouped=false;
            if(reportGroups!=null){
                for(int p=0; p<reportGroups.length; p++){
                    ReportGroup reportGroup=reportGroups[p];
                    // A unit belongs to a group when its group ids include that group's id.
                    if(Arrays.asList(trackers.get(i).getGroupIds()).contains(reportGroup.getId())){
                        ArrayList<Tracker>trackerList;
                        if(groupedTrackers.get(reportGroup.getName())==null){
                            trackerList=new ArrayList<>();
                        }else{
                            trackerList=groupedTrackers.get(reportGroup.getName());
                        }
                        trackerList.add(trackers.get(i));
                        groupedTrackers.put(reportGroup.getName(),trackerList);
                        isTrackerGrouped=true;
                    }
                }
            }

            if(!isTrackerGrouped){
                ArrayList<Tracker>trackerList;
                if(groupedTrackers.get("Ungrouped")==null){
                    trackerList=new ArrayList<>();
                }else{
                    trackerList=groupedTrackers.get("Ungrouped");
                }
                trackerList.add(trackers.get(i));
                groupedTrackers.put("Ungrouped",trackerList);
            }
        }

        // groupSize accumulates only report-group sizes; favorite and ungrouped counts are added
        // per entry below.
        int groupSize=0;
        if(groupedTrackers.get("Ungrouped")!=null){
            TrackerAdapter.groupTitles.add(getString(R.string.units_ungrouped));
           int favSize=groupedTrackers.get("Favorites")!=null?groupedTrackers.get("Favorites").size():0;
            int ungroupedSize=groupedTrackers.get("Ungrouped")!=null?groupedTrackers.get("Ungrouped").size():0;
            // Example: 4 favorites and 6 ungrouped units give 10.
            TrackerAdapter.groupStarts.add(favSize+ungroupedSize);
            final TrackerAdapter rest = new TrackerAdapter(getActivity(), groupedTrackers.get("Ungrouped"));
            rest.getItemBinder().setItemListener(this);
            listAdapters.add(rest);
            mergeAdapter.addAdapter(rest);
        }

        // Sections follow the map's key order; Favorites and Ungrouped were placed already and are
        // skipped.
        for(String key : groupedTrackers.keySet()){
            if(!key.equals("Ungrouped")) {
                if(!key.equals("Favorites")) {
                    TrackerAdapter.groupTitles.add(key);
                    groupSize=groupSize+groupedTrackers.get(key).size();
                    Logger.logDebug("groupSize"+key+groupSize);
                    int previousSize=groupedTrackers.get("Favorites")!=null?groupedTrackers.get("Favorites").size():0;
                    if(groupedTrackers.get("Ungrouped")!=null){
                        previousSize+=groupedTrackers.get("Ungrouped").size();
                    }
                    // Continuing the example, groups of 3 and 5 units give entries 13 and 18.
                    TrackerAdapter.groupStarts.add(previousSize+groupSize);
                    final TrackerAdapter adapter = new TrackerAdapter(getActivity(), groupedTrackers.get(key));
                    adapter.getItemBinder().setItemListener(this);
                    listAdapters.add(adapter);
                    mergeAdapter.addAdapter(adapter);
                }
            }
        }
    }


    // After a five-second delay and then every five seconds, works on the UI thread: when online
    // and not scrolling, it either starts an address request for units whose location changed or,
    // while one is in flight, just redraws.
    private void startLocationUpdates() {
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (DialogUtils.isNetworkAvailable(getActivity()) && autoUpdate) {
                                // The pending lists may be refilled only when no address request
                                // is pending, since the reply is matched to them by index.
                                if (addressRequestIdle) {
                                    addressRequestIdle = false;
                                    pendingImeis.clear();
                                    pendingLocations.clear();
                                    for (int i = 0; i < trackers.size(); i++) {
                                        Tracker temp = trackers.get(i);
                                        if (temp.getLastUpdate().getOnLocation().isUnitUpdatedLocation()) {
                                            pendingImeis.add(temp.getImei());
                                            double[] loc = {temp.getLastUpdate().getOnLocation().getLat(), temp.getLastUpdate().getOnLocation().getLng()};
                                            pendingLocations.add(loc);
                                            // Clearing the flag stops the unit being queued again
                                            // next tick; because this pass clears the flags it
                                            // reads, a unit object held both here and in a section
                                            // list is queued once.
                                            temp.getLastUpdate().getOnLocation().setUnitUpdatedLocation(false);
                                        }
                                    }
                                    // Section lists are scanned as well, catching flagged units
                                    // held there.
                                    for(String key:groupedTrackers.keySet()){
                                        ArrayList<Tracker> temp=groupedTrackers.get(key);
                                        for (int i = 0; i < temp.size(); i++) {
                                            Tracker tempTracker = temp.get(i);
                                            if(tempTracker!=null){
                                                if (tempTracker.getLastUpdate().getOnLocation().isUnitUpdatedLocation()) {
                                                    pendingImeis.add(tempTracker.getImei());
                                                    double[] loc = {tempTracker.getLastUpdate().getOnLocation().getLat(), tempTracker.getLastUpdate().getOnLocation().getLng()};
                                                    pendingLocations.add(loc);
                                                    tempTracker.getLastUpdate().getOnLocation().setUnitUpdatedLocation(false);
                                                }
                                            }
                                        }
                                    }

                                    // The address reply comes back through successResponse, which
                                    // sets addressRequestIdle again.
                                    if (pendingLocations.size() > 0) {
                                        Tracker.getUnitAddresses(getActivity(), DevicesListFragment.this, activityHelper, pendingLocations);
                                    } else {
                                        for(int i=0; i<listAdapters.size(); i++){
                                            if(listAdapters.get(i)!=null){
                                                listAdapters.get(i).notifyDataSetChanged();
                                            }

                                        }
                                        // Nothing was sent, so the flag is released at once.
                                        addressRequestIdle = true;
                                    }
                                }else {
                                    for(int i=0; i<listAdapters.size(); i++){
                                        if(listAdapters.get(i)!=null){
                                            listAdapters.get(i).notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // This catch covers only posting the runnable, e.g. when getActivity() returns
                    // null after the fragment is detached; the runnable itself runs later.
                    Logger.logException(e);
                }
            }
        }, 5000, 5000);
    }

    // Called with ic_visible while units are shown and ic_hidden2 while they are hidden.
    public void setHideButtonBackground(int resId) {
        hideAllButton.setBackgroundResource(resId);
    }

    @Override
    public void ioUpdateTracker(final String imei) {
        try {
            getContainerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Skipped while the user scrolls; the change shows at the next redraw.
                        if (autoUpdate) {
                            trackers.set(trackerIndexes.get(imei), App.getTrackerMap().get(imei));

                            for (int i = 0; i < listAdapters.size(); i++) {
                                if(listAdapters.get(i)!=null){
                                    listAdapters.get(i).notifyDataSetChanged();
                                }
                            }
                        }

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    @Override
    public void onTrackerClicked(TrackerAdapter adapter, int selection, int viewId) {
        if (selection >= 0) {
            String imei = adapter.getItems().get(selection).getImei();
            clearSearch();
            getContainerActivity().replaceFragment(new TrackingFragment(imei));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Every section applies the current search text with the new hidden state, the inverse
            // of allHidden before it flips.
            case R.id.btn_hide_all:
                for(int i=0; i<listAdapters.size(); i++){
                    if(listAdapters.get(i)!=null){
                        listAdapters.get(i).filterTrackers(searchField.getText().toString().toLowerCase(Locale.getDefault()), !allHidden);
                        listAdapters.get(i).notifyDataSetChanged();
                    }
                }
                allHidden = !allHidden;
                MainContainerActivity mainActivity = (MainContainerActivity) getActivity();
                // Showing all asks the map to reload and hiding all asks it only to refresh;
                // pending add and remove are cleared either way.
                if (!allHidden) {
                    setHideButtonBackground(R.drawable.ic_visible);
                    mainActivity.getMapFragment().setMapReloadPending(true);
                    mainActivity.getMapFragment().setMapRefreshPending(false);
                } else {
                    setHideButtonBackground(R.drawable.ic_hidden2);
                    mainActivity.getMapFragment().setMapRefreshPending(true);
                    mainActivity.getMapFragment().setMapReloadPending(false);
                }
                mainActivity.getMapFragment().setAddPending(false);
                mainActivity.getMapFragment().setRemovePending(false);
                break;
            // The two header images swap roles for Arabic: there the left one opens the map and
            // the right one the menu.
            case R.id.left_img:
                if (LanguageUtils.isArabic(getActivity())) {
                    MainContainerActivity activity = (MainContainerActivity) getActivity();
                    if (activity != null) {
                        activity.replaceFragment(activity.getMapFragment());
                    }
                } else {
                    getContainerActivity().toggleMenuDelayed();
                }
                break;
            case R.id.right_img:
                if (LanguageUtils.isArabic(getActivity())) {
                    getContainerActivity().toggleMenuDelayed();
                } else {
                    MainContainerActivity activity = (MainContainerActivity) getActivity();
                    if (activity != null) {
                        activity.replaceFragment(activity.getMapFragment());
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            for (int i = 0; i < iconsLoaded; i++) {
                Picasso.with(getActivity()).cancelRequest(iconTargets[i]);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        App.getUpdateListeners().remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        addressRequestIdle = true;
        if (getContainerActivity() != null && getContainerActivity().socketClient != null) {
            if (!getContainerActivity().socketClient.isConnected()) {
                getContainerActivity().connectSocket();
                iconsLoaded = 0;
                Tracker.getUnits(getActivity(), this, activityHelper);
            }
        }
    }

    @Override
    public void successResponse(Object response, String requestName, Class<?> responseClass) {
        super.successResponse(response, requestName, responseClass);
        if (!isAccessDenied()) {
            try {
                if (response instanceof TrackersListResponse) {
                    if (requestName.equals("userTrackers/list")) {
                        final Tracker[] list = ((TrackersListResponse) response).getData();
                        // Indexes are refilled per unit as its icon load finishes, so until then
                        // ioUpdateTracker cannot place that unit.
                        trackerIndexes.clear();
                        // Sized to the reply, which may hold units the list did not have.
                        trackers = new ArrayList<>(Arrays.asList(list));
                        iconTargets = new Target[list.length];
                        for (int i = 0; i < list.length; i++) {
                            // The fresh unit keeps the hidden flag of the entry it replaces in the
                            // app-wide map; a unit new to the app is shown.
                            boolean trackerHidden = App.getTrackerMap().containsKey(list[i].getImei()) && App.getTrackerMap().get(list[i].getImei()).isHidden();
                            list[i].setHidden(trackerHidden);
                            App.getTrackerMap().put(list[i].getImei(), list[i]);
                            final int finalI = i;
                            iconTargets[i] = new Target() {
                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }

                                @Override
                                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                    list[finalI].setDownloadedIcon(bitmap);
                                    trackerIndexes.put(list[finalI].getImei(), finalI);
                                    trackers.set(trackerIndexes.get(list[finalI].getImei()), list[finalI]);
                                    iconsLoaded++;
                                    // The last load to finish, success or failure, rebuilds the
                                    // sections once; e.g. with 3 units, 2 loaded and 1 failed, the
                                    // third callback builds. An empty reply starts no load, so the
                                    // adapters are not rebuilt here.
                                    if (iconsLoaded >= list.length) {
                                        setupAdapters();

                                        refreshLayout.setRefreshing(false);
                                        for (int i = 0; i < listAdapters.size(); i++) {
                                            listAdapters.get(i).notifyDataSetChanged();
                                        }
                                    }
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    iconsLoaded++;
                                    trackerIndexes.put(list[finalI].getImei(), finalI);
                                    trackers.set(trackerIndexes.get(list[finalI].getImei()), list[finalI]);
                                    if (iconsLoaded >= list.length) {
                                        setupAdapters();

                                        refreshLayout.setRefreshing(false);
                                        for (int i = 0; i < listAdapters.size(); i++) {
                                            listAdapters.get(i).notifyDataSetChanged();
                                        }
                                    }
                                }
                            };
                            Picasso.with(getActivity()).load(App.imageUrl + list[i].getIcon()).into(iconTargets[i]);
                        }
                    }
                }
                if (requestName.equals("UserTrackerGroups/list")) {
                    ReportGroupsResponse temp=(ReportGroupsResponse)response;
                    // A reply whose message is not success keeps the previous groups but still
                    // builds the list and starts the timer.
                    if(temp.getMessage().equals("success")){
                        reportGroups=temp.getData();
                    }
                    setupAdapters();
                    // Each groups reply starts a new timer; setupViews requests the groups once
                    // per view.
                    startLocationUpdates();
                }
                if (response instanceof AddressResponse) {
                    final String[] addr = ((AddressResponse) response).getData();
                    // Released before matching, so the next tick may queue new units.
                    addressRequestIdle = true;
                    try {
                        for (int i = 0; i < addr.length; i++) {
                            // Address i belongs to the unit at pendingImeis index i, so the reply
                            // must list addresses in the order the locations were sent; every
                            // update listener, this fragment included, is told about each unit.
                            Tracker temp = App.getTrackerMap().get(pendingImeis.get(i));
                            temp.getLastUpdate().getOnLocation().setAdd(addr[i]);
                            for (IOUpdates u : App.getUpdateListeners()) {
                                u.ioUpdateTracker(pendingImeis.get(i));
                            }
                            for(int ii=0; ii<listAdapters.size(); ii++){
                                if(listAdapters.get(ii)!=null){
                                    listAdapters.get(ii).notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    protected void setupViews() {
        getContainerActivity().getSlidingMenu().setSlidingEnabled(true);
        App.getUpdateListeners().add(this);
        trackerIndexes = new HashMap<>();
        trackers = App.getTrackerList();
        hideAllButton = findView(R.id.btn_hide_all);
        hideAllButton.setOnClickListener(this);
        setHideButtonBackground(R.drawable.ic_visible);
        // Local flag that stays true only when every unit is hidden; an empty list also leaves it
        // true, showing the hidden icon.
        boolean allHidden = true;
        for (int i = 0; i < trackers.size(); i++) {
            Tracker tracker = trackers.get(i);
            if (!tracker.isHidden()) {
                allHidden = false;
            }
            trackerIndexes.put(tracker.getImei(), i);
        }
        if (allHidden) {
            setHideButtonBackground(R.drawable.ic_hidden2);
            this.allHidden = allHidden;
        }

        refreshLayout = findView(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the counter lets the icon callbacks of the new reply count from zero.
                iconsLoaded = 0;
                Tracker.getUnits(getActivity(), DevicesListFragment.this, activityHelper);
                activityHelper.updateLayoutState(false, TrackersListResponse.class);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a scroll action seen here sets userScrolling; nothing in this class clears
                // it.
                if (v == recyclerView) {
                    if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                        userScrolling = true;
                    }
                }
                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoUpdate = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Once userScrolling is set, updates pause during scroll motion and resume when
                // the list settles.
                if (userScrolling) {
                    autoUpdate = false;
                }
            }
        });
        setupSearchFilter();
        requestGroups();
    }
}
