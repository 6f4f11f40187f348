/*
 * Base for map screens: it sets up a Google map, fused location updates, optional marker
 * clustering, a custom info window with long-press sharing, and a bottom-sheet list of the units
 * in a tapped cluster. initViews runs first: it requests location permissions, reads settings, may
 * force clustering on through checkMaxVisibleUnits, then calls setupMap. On the first pass
 * setupMap builds the location client and asks for the map asynchronously, and onMapReady stores
 * the map and calls configureMap; later passes call configureMap directly. The googleMap, settings
 * and clusterManager fields are shared across these steps, and the trackers list links
 * showUnitsDialog to onItemClick.
 */
package com.dalvanix.gps.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.beans.Event;
import com.dalvanix.beans.MapClusterItem;
import com.dalvanix.beans.RouteStop;
import com.dalvanix.beans.Settings;
import com.dalvanix.beans.Tracker;
import com.dalvanix.extentions.views.MapWrapper.LongPressTouchListener;
import com.dalvanix.extentions.views.MapWrapper.MapWrapperLayout;
import com.dalvanix.extentions.views.RecyclerView.DividerItemDecoration;
import com.dalvanix.extentions.views.RecyclerView.ItemClickListener;
import com.dalvanix.gps.App;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.services.SavePrefs;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.socketio.IOUpdates;
import com.dalvanix.utils.AnimationHelper;
import com.dalvanix.utils.DateUtils;
import com.dalvanix.utils.DialogUtils;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.TypefaceUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import adapters.ArrayRecyclerAdapter;
import adapters.TrackerBottomSheetAdapter;
import com.app.clustering.MapClusterAlgorithm;
import com.app.clustering.MapClusterRenderer;

import java.util.ArrayList;

public abstract class BaseMapFragment extends BaseFragment implements IOUpdates,
        LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback,
        ItemClickListener {


    /**
     * Static, so every instance shares it. initViews sets it from a dimension resource converted
     * to density-independent units, e.g. 150 px at density 3.0 gives 50. onMapReady passes it plus
     * 20 to the wrapper layout.
     */
    public static int mapIconSize = 50;
    /**
     * Stays null until onMapReady, and setupMap uses that null to choose between first-time setup
     * and reconfiguring.
     */
    protected GoogleMap googleMap = null;
    protected Settings settings;
    protected LatLng lastLatLng;
    /**
     * Null whenever clustering is off, because configureMap drops it in that case.
     */
    protected ClusterManager<MapClusterItem> clusterManager;
    protected MapClusterRenderer clusterRenderer;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Camera position at which clustering last ran. Null makes the first idle event always
     * cluster.
     */
    private CameraPosition lastCameraPosition = null;
    /**
     * Replaced on every setupInfoWindow call. getInfoWindow sets its marker before the window is
     * shown, so a long press acts on the marker currently displayed.
     */
    private LongPressTouchListener touchListener;
    /**
     * One inflated view is reused for every marker's info window, so each fill method must set or
     * hide every field it cares about.
     */
    private ViewGroup infoWindowView;
    private MapWrapperLayout mapWrapperLayout;
    private Dialog unitsDialog;
    /**
     * Built by showUnitsDialog in adapter order and read by position in onItemClick.
     */
    private ArrayList<Tracker> trackers;
    /**
     * Starts true. When it is false, checkMaxVisibleUnits always takes its else branch and the
     * banner never appears.
     */
    private boolean unitsWarningEnabled = true;

    public BaseMapFragment() {}

    /**
     * Reads the persisted settings fresh on each call and falls back to a default Settings object,
     * so callers never get null.
     */
    private Settings loadSettings() {
        SavePrefs<Settings> savePrefSettings = new SavePrefs<>(getActivity(), Settings.class);
        Settings settings = savePrefSettings.load();
        if (settings == null) {
            settings = new Settings();
        }
        return settings;
    }

    /**
     * Needs googleMap to be set already. The algorithm and renderer are both bound to this same
     * manager instance.
     */
    private void initClusterManager() {
        clusterManager = new ClusterManager<>(getActivity(), this.googleMap);
        clusterManager.setAlgorithm(new MapClusterAlgorithm<>());
        clusterRenderer = new MapClusterRenderer(getActivity(), this.googleMap, clusterManager);
        clusterManager.setRenderer(clusterRenderer);
    }

    /**
     * A null map means first-time setup, so the fused-location client and the async map request
     * are created only then.
     */
    private void setupMap() {
        if (googleMap == null) {
            locationRequest = LocationRequest.create();
            apiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            // The map is a child fragment with id map, and getMapAsync later calls onMapReady on
            // this fragment.
            SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);
            supportMapFragment.getMapAsync(this);
        } else {
            // The map already exists, so only the settings are reapplied, for example clustering
            // that checkMaxVisibleUnits switched on.
            configureMap();
        }
    }

    /**
     * Steps run in order: restore camera, my-location layer, button listener, info window,
     * clustering, then map style. applyMapStyle runs last, so its type replaces the hybrid type
     * set here; a style value outside 0 to 3 leaves hybrid.
     */
    protected void configureMap() {
        restoreCameraPosition();
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        try {
            // This throws SecurityException when location permission is missing. The exception is
            // logged, the layer stays off, and getLastKnownLatLng then returns null.
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            Logger.logException(e);
        }
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                if (apiClient != null) {
                    try {
                        // Sends fused location updates to this fragment's onLocationChanged each
                        // time the button is pressed.
                        LocationServices.FusedLocationApi
                                .requestLocationUpdates(apiClient, locationRequest, BaseMapFragment.this);
                    } catch (SecurityException e) {
                        Logger.logException(e);
                    }
                }
                // Returning false leaves the event unconsumed, so the map still runs its default
                // behaviour of centering on the user's location.
                return false;
            }
        });
        setupInfoWindow();
        // An existing manager is reused. Routing marker clicks through the manager lets it tell
        // cluster taps from single-item taps.
        if (settings.isMapClustering()) {
            if (clusterManager == null) {
                initClusterManager();
            }
            googleMap.setOnMarkerClickListener(clusterManager);
            clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MapClusterItem>() {
                @Override
                public boolean onClusterClick(Cluster<MapClusterItem> cluster) {
                    // This re-reads stored settings instead of the settings field, so the dialog
                    // follows the saved unit-names choice even when checkMaxVisibleUnits cleared
                    // it on the field.
                    if (loadSettings().isUnitNames()) {
                        showUnitsDialog(cluster);
                    }
                    // The map toolbar is off for clusters and on for single items. Returning false
                    // in both listeners leaves the click unconsumed.
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    return false;
                }
            });
            clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapClusterItem>() {
                @Override
                public boolean onClusterItemClick(MapClusterItem item) {
                    googleMap.getUiSettings().setMapToolbarEnabled(true);
                    return false;
                }
            });
            googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    if (googleMap != null) {
                        CameraPosition cameraPosition = googleMap.getCameraPosition();

                        // re-cluster only when the camera value changed since the last time
                        if (lastCameraPosition == null || lastCameraPosition.zoom != cameraPosition.zoom) {
                            // Stored only when clustering runs, so a pan at the same zoom leaves
                            // the saved position and the clusters unchanged.
                            lastCameraPosition = googleMap.getCameraPosition();

                            if (clusterManager != null) {
                                clusterManager.cluster();
                            }
                        }
                    }
                }
            });
        } else {
            // Clustering is off, so the manager, renderer and idle listener are dropped. If
            // clustering is re-enabled, a fresh manager is built at the initClusterManager call
            // above.
            clusterManager = null;
            clusterRenderer = null;
            googleMap.setOnCameraIdleListener(null);
        }
        applyMapStyle();
    }

    /**
     * Moves the camera only when a saved position exists and the user's map preference asks to
     * remember it. The zoom is truncated, e.g. 14.7 becomes 14, and anything below 1 becomes 0,
     * which moveCameraTo treats as keeping the current zoom.
     */
    private void restoreCameraPosition() {
        Settings settings = (Settings) new SavePrefs(getActivity(), Settings.class).load();

        if (settings != null) {
            CameraPosition lastPosition = settings.getLastMapPosition();

            if (lastPosition != null && App.getUser(getActivity()).getMap().isRememberMapPosition()) {
                moveCameraTo(lastPosition.target, (int) lastPosition.zoom);
            }
        }
    }

    /**
     * Runtime permissions exist only from API 23. Both permissions are requested if either is
     * missing, and request code 1 is matched in onRequestPermissionsResult.
     */
    private void requestLocationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || getActivity()
                    .checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }, 1);
            }
        }
    }

    private void setupInfoWindow() {
        // Inflated without a parent because the view goes to the map's info-window adapter, not
        // into a layout.
        infoWindowView = (ViewGroup) getActivity()
                .getLayoutInflater()
                .inflate(R.layout.item_map_marker, null);

        LinearLayout llShare = (LinearLayout) infoWindowView.findViewById(R.id.ll_share);


        // Resolves what the long-pressed marker stands for and shares it: Event, RouteStop or
        // Tracker from the object cache, else the tracker keyed by the marker's snippet.
        touchListener = new LongPressTouchListener(llShare) {
            @Override
            protected void onLongPress(View view, Marker m) {
                if (App.getObjectCache().get(m) instanceof Event) {
                    Event event = (Event) App.getObjectCache().get(m);
                    Event.shareEvent(getActivity(), event);
                } else if (App.getObjectCache().get(m) instanceof RouteStop) {
                    RouteStop stop = (RouteStop) App.getObjectCache().get(m);
                    RouteStop.shareStop(getActivity(), stop);
                } else if (App.getObjectCache().get(m) instanceof Tracker) {
                    Tracker feed = (Tracker) App.getObjectCache().get(m);
                    Tracker.shareTracker(getActivity(), feed);
                } else if (m.getSnippet() != null) {
                    String key = m.getSnippet();
                    // The snippet is used as the key into the tracker map, and the tracker found
                    // there, or null, is passed to shareTracker as it is.
                    Tracker feed = App.getTrackerMap().get(key);
                    Tracker.shareTracker(getActivity(), feed);
                }
            }
        };

        llShare.setOnTouchListener(touchListener);

        // getInfoWindow supplies the whole window, so getInfoContents is only reached when
        // getInfoWindow returns null.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // Shows tracker name, description, the fired update's address and server time, and
            // hides the speed field and the divider view.
            private void fillEventInfo(View view, Event event) {
                setTextAndVisibility(view, R.id.tv_marker_title, event.getTracker().getName(), View.VISIBLE);
                setTextAndVisibility(view, R.id.tv_marker_desc, event.getDesc(), View.VISIBLE);
                setTextAndVisibility(view, R.id.tv_marker_desc2, event.getTracker().getFiredUpdate().getOnLocation().getAdd(), View.VISIBLE);
                setTextAndVisibility(view, R.id.tv_marker_time, event.getTracker().getFiredUpdate().getOnServer(), View.VISIBLE);
                setTextAndVisibility(view, R.id.tv_marker_speed, "", View.GONE);
                ((TextView) view.findViewById(R.id.tv_marker_time)).setGravity(Gravity.LEFT);
                view.findViewById(R.id.view).setVisibility(View.GONE);
            }

            private void setTextAndVisibility(View view, int id, String text, int visibility) {
                ((TextView) view.findViewById(id)).setText(text);
                view.findViewById(id).setVisibility(visibility);
            }

            private void fillStopInfo(View view, RouteStop stop) {
                // Gives two lines: the from label, a space and the start, then a newline, the to
                // label and the end with no space in between.
                String info = getString(R.string.tracking_parking_popup_from) + " " + stop.getStart() + "\n" + getString(R.string.tracking_parking_popup_to) + stop.getEnd();
                setTextAndVisibility(view, R.id.tv_marker_title, stop.getTrackerName(), View.VISIBLE);
                setTextAndVisibility(view, R.id.tv_marker_desc, stop.getAddress(), View.VISIBLE);
                setTextAndVisibility(view, R.id.tv_marker_time, info, View.VISIBLE);
                setTextAndVisibility(view, R.id.tv_marker_speed, "", View.GONE);
                setTextAndVisibility(view, R.id.tv_marker_desc2, "", View.GONE);
                ((TextView) view.findViewById(R.id.tv_marker_time)).setGravity(Gravity.LEFT);
                view.findViewById(R.id.view).setVisibility(View.GONE);
            }

            private void fillTrackerInfo(View view, Tracker feed) {
                // A null feed leaves every field as the previous fill left it.
                if (feed != null) {

                    // Either coordinate being exactly 0 counts as no position. For example lat 0
                    // and lng 35 gives GONE, so the title shows the units_empty text and the other
                    // fields are hidden.
                    int visibility = feed.getLastUpdate().getOnLocation().getLat() != 0 && feed.getLastUpdate().getOnLocation().getLng() != 0 ? View.VISIBLE : View.GONE;

                    if (visibility == View.GONE) {
                        setTextAndVisibility(view, R.id.tv_marker_title, getString(R.string.units_empty), View.VISIBLE);
                    } else {
                        setTextAndVisibility(view, R.id.tv_marker_title, feed.getName(), View.VISIBLE);
                    }
                    setTextAndVisibility(view, R.id.tv_marker_desc, feed.getLastUpdate().getOnLocation().getAdd(), visibility);
                    setTextAndVisibility(view, R.id.tv_marker_speed, feed.getLastUpdate().getOnSpeed() + " " + getString(R.string.general_kmh), visibility);
                    setTextAndVisibility(view,
                            R.id.tv_marker_time,
                            DateUtils.isEmptyDateTime(feed.getLastUpdate().getOnServer()) ? getString(R.string.units_empty) : feed.getLastUpdate().getOnServer(),
                            visibility
                    );
                    setTextAndVisibility(view, R.id.tv_marker_desc2, "", View.GONE);
                }
            }


            @Override
            public View getInfoWindow(Marker marker) {
                boolean matched = false;

                try {
                    // Lookup order is Event, RouteStop, then Tracker from the object cache, and
                    // only then marker.getSnippet() as a key into the tracker map; the long-press handler
                    // above uses the same order, so the shared item always matches the info window
                    // shown.
                    if (App.getObjectCache().get(marker) instanceof Event) {
                        Event event = (Event) App.getObjectCache().get(marker);
                        fillEventInfo(infoWindowView, event);
                        matched = true;
                    } else if (App.getObjectCache().get(marker) instanceof RouteStop) {
                        RouteStop stop = (RouteStop) App.getObjectCache().get(marker);
                        fillStopInfo(infoWindowView, stop);
                        matched = true;
                    } else if (App.getObjectCache().get(marker) instanceof Tracker) {
                        Tracker feed = (Tracker) App.getObjectCache().get(marker);
                        fillTrackerInfo(infoWindowView, feed);
                        matched = true;
                    } else if (marker.getSnippet() != null) {
                        String key = marker.getSnippet();
                        Tracker feed = App.getTrackerMap().get(key);
                        fillTrackerInfo(infoWindowView, feed);
                        matched = true;
                    }

                    // These steps run even when no branch matched: apply the typeface, point the
                    // long-press listener at this marker, and hand the view to the wrapper layout
                    // so its touches reach the share row.
                    TypefaceUtils.applyTypefaceToGroup(getActivity(), infoWindowView);
                    touchListener.setMarker(marker);
                    mapWrapperLayout.showInfoWindow(marker, infoWindowView);
                } catch (Exception e) {
                    Logger.logException(e);
                }

                // Returns null when nothing matched; the map then calls getInfoContents, and since
                // that returns null too, the default info window is used.
                return ((matched) && infoWindowView != null) ? infoWindowView : null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    /**
     * Builds a bottom-sheet dialog listing the trackers in the tapped cluster and stores it in
     * unitsDialog so onItemClick can close it.
     */
    private void showUnitsDialog(Cluster<MapClusterItem> cluster) {
        final View content = getActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_map_unit, null);
        unitsDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        TextView tvTitle = (TextView) content.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.units_title));
        tvTitle.setVisibility(View.VISIBLE);

        RecyclerView recyclerView = (RecyclerView) content.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The trackers field is rebuilt on each dialog and indexed later by position in
        // onItemClick, so its order must match the adapter's order. An item whose snippet has no
        // tracker map entry is left out.
        trackers = new ArrayList<>();
        for (MapClusterItem item : cluster.getItems()) {
            if (App.getTrackerMap().get(item.getSnippet()) != null)
                trackers.add(App.getTrackerMap().get(item.getSnippet()));
        }

        ArrayRecyclerAdapter<Tracker> adapter = new TrackerBottomSheetAdapter(trackers, getActivity());
        recyclerView.setAdapter(adapter);
        // The adapter reports item selection through the ItemClickListener, so a tap on a row
        // lands in onItemClick with that row's position.
        adapter.setOnItemClickListener(BaseMapFragment.this);

        // Back and outside taps both cancel it. The window spans the full width, wraps its height,
        // and sits at the bottom of the screen.
        unitsDialog.setCanceledOnTouchOutside(true);
        unitsDialog.setContentView(content);
        unitsDialog.setCancelable(true);
        unitsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        unitsDialog.getWindow().setGravity(Gravity.BOTTOM);
        unitsDialog.show();
    }

    /**
     * Thin wrappers over the map; they assume onMapReady has already set googleMap.
     */
    public Marker addMarker(MarkerOptions options) {
        return googleMap.addMarker(options);
    }

    public void addPolyline(PolylineOptions options) {
        googleMap.addPolyline(options);
    }

    /**
     * A zoom of 0 means keep the current zoom, e.g. 0 uses newLatLng and 15 uses newLatLngZoom at
     * 15.
     */
    public void moveCameraTo(LatLng trackerLatLng, int zoom) {
        CameraUpdate cameraUpdate;
        if (zoom == 0) {
            cameraUpdate = CameraUpdateFactory.newLatLng(trackerLatLng);
        } else {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(trackerLatLng, zoom);
        }
        googleMap.animateCamera(cameraUpdate);
    }

    /**
     * A null location is ignored. Otherwise the camera animates to zoom 17 after 100 ms, on the
     * looper of the thread that created the Handler.
     */
    protected void moveCameraDelayed(final LatLng latLng) {
        if (latLng != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateToLocation(latLng, 17);
                }
            }, 100);
        }
    }

    /**
     * A null center changes only the map type and leaves the camera where it is.
     */
    public void setMapTypeAndCenter(int mapType, LatLng center) {
        googleMap.setMapType(mapType);
        if (center != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(center);
            googleMap.animateCamera(cameraUpdate);
        }
    }

    public void clearMap() {
        googleMap.clear();
    }

    /**
     * Moves without animation and keeps 10 px of padding around the bounds. Any exception from the
     * move is discarded, and the camera stays put.
     */
    public void fitBounds(LatLngBounds bounds) {
        try {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 10);
            googleMap.moveCamera(cameraUpdate);

        } catch (Exception e) {
        }
    }

    /**
     * When too many units are visible and the warning is enabled, this shows a banner that a tap
     * fades out and a 7000 ms timer hides. It also forces unit names off and clustering on in the
     * settings field. Otherwise it hides the banner and copies the stored values back. initViews
     * calls setupMap right after this, so the changes take effect at once.
     */
    protected void checkMaxVisibleUnits() {
        if (Settings.isExceededMaxVisibleUnits() && unitsWarningEnabled) {
            final RelativeLayout largeUnitsLayout = (RelativeLayout) findView(R.id.ll_large_units);
            largeUnitsLayout.setVisibility(View.VISIBLE);
            largeUnitsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationHelper.fadeOut(getActivity(), largeUnitsLayout);
                    largeUnitsLayout.setVisibility(View.GONE);
                }
            });
            AnimationHelper.fadeIn(getActivity(), largeUnitsLayout);
            TextView tvDesc = (TextView) findView(R.id.tv_desc);
            tvDesc.setText(getString(R.string.track_map_max_units_reached_message));
            TypefaceUtils.applyTypefaceToTextView(getActivity(), tvDesc);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (largeUnitsLayout != null) {
                        largeUnitsLayout.setVisibility(View.GONE);
                        AnimationHelper.fadeOut(getActivity(), largeUnitsLayout);
                    }
                }
            }, 7000);
            settings.setUnitNames(false);
            settings.setMapClustering(true);
        } else {
            // Restores both flags from storage, undoing any earlier forced values on the field.
            findView(R.id.ll_large_units).setVisibility(View.GONE);
            Settings settings = loadSettings();
            this.settings.setUnitNames(settings.isUnitNames());
            this.settings.setMapClustering(settings.isMapClustering());
        }
    }

    public GoogleMap getMap() {
        return googleMap;
    }

    /**
     * Uses the tracker's last update, so it gives 0,0 when that update carries no position.
     */
    protected LatLng trackerLatLng(Tracker feed) {
        return new LatLng(feed.getLastUpdate().getOnLocation().getLat(),
                feed.getLastUpdate().getOnLocation().getLng());
    }

    /**
     * Returns null unless the my-location layer is on. It tries GPS first, then the best enabled
     * coarse-accuracy provider, then the network provider. A SecurityException is logged and also
     * gives null.
     */
    protected LatLng getLastKnownLatLng() {
        LatLng myLatLng = null;
        try {

            if (googleMap.isMyLocationEnabled()) {
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                Location myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (myLocation == null) {
                    Criteria criteria = new Criteria();

                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);

                    String provider = locationManager.getBestProvider(criteria, true);

                    myLocation = locationManager.getLastKnownLocation(provider);

                    if (myLocation == null) {
                        myLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }

                if (myLocation == null) {
                    return null;
                }

                double longitude = myLocation.getLongitude();
                double latitude = myLocation.getLatitude();

                myLatLng = new LatLng(latitude, longitude);
            }

        } catch (SecurityException e) {
            Logger.logException(e);
        }
        return myLatLng;
    }

    /**
     * Maps 0 to normal, 1 to hybrid, 2 to satellite and 3 to terrain. Any other value leaves the
     * map type unchanged.
     */
    protected void applyMapStyle() {
        int mapStyle = App.getSettings().getMapStyle();
        switch (mapStyle) {
            case 0:
                setMapTypeAndCenter(GoogleMap.MAP_TYPE_NORMAL, null);
                break;
            case 1:
                setMapTypeAndCenter(GoogleMap.MAP_TYPE_HYBRID, null);
                break;
            case 2:
                setMapTypeAndCenter(GoogleMap.MAP_TYPE_SATELLITE, null);
                break;
            case 3:
                setMapTypeAndCenter(GoogleMap.MAP_TYPE_TERRAIN, null);
                break;
        }
    }

    /**
     * To hide the banner, call this before initViews, because checkMaxVisibleUnits reads the flag
     * there.
     */
    public void setUnitsWarningEnabled(boolean unitsWarningEnabled) {
        this.unitsWarningEnabled = unitsWarningEnabled;
    }

    protected void animateToLocation(LatLng latLng, int zoom) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        googleMap.animateCamera(cameraUpdate);
    }

    /**
     * Starts fused updates as soon as the client connects, using the request that setupMap
     * created.
     */
    @Override
    public void onConnected(Bundle bundle) {
        try {
            LocationServices.FusedLocationApi
                    .requestLocationUpdates(apiClient, locationRequest, BaseMapFragment.this);
        } catch (SecurityException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * position indexes the trackers list built by showUnitsDialog, so it matches the adapter row.
     * After 250 ms the tracker's IMEI opens a TrackingFragment in place of this one.
     */
    @Override
    public void onItemClick(final int position, int viewId) {
        if (unitsDialog != null && unitsDialog.isShowing()) {
            unitsDialog.cancel();
        }
        // open the selected unit once the dialog is gone
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getContainer().replaceFragment(
                        new TrackingFragment(trackers.get(position).getImei()));
            }
        }, 250);
    }

    /**
     * googleMap must be set before configureMap, and the wrapper gets the map with a marker offset
     * of mapIconSize plus 20, e.g. 70. Any exception is logged and leaves later steps undone.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        try {
            googleMap = map;
            mapWrapperLayout = (MapWrapperLayout) findView(R.id.map_relative_layout);
            mapWrapperLayout.setMap(map, mapIconSize + 20);
            if (settings.isMapClustering()) {
                initClusterManager();
            }
            configureMap();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, which is fine location given the request order, and
        // initViews then runs the whole setup again.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initViews();
        }
    }

    /**
     * setupMap creates apiClient, so connecting here has effect only once setupMap has run. onStop
     * disconnects it only if it is connected.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * The permission request is asynchronous, so the steps below run at once without waiting for
     * it. The connection and loading panels are switched only when the host is a visible
     * MainContainerActivity.
     */
    @Override
    public void initViews() {
        requestLocationPermissions();
        mapIconSize = (int) (getResources().getDimension(R.dimen.map_icon_size) / getResources().getDisplayMetrics().density);

        if (getActivity() instanceof MainContainerActivity && ((MainContainerActivity) getActivity()).isScreenVisible()) {
            if (DialogUtils.isNetworkAvailable(getActivity())) {
                presenter.getBaseActivity().findViewById(R.id.ll_connection).setVisibility(View.GONE);
                presenter.getBaseActivity().findViewById(R.id.ll_loading).setVisibility(View.GONE);
                presenter.getBaseActivity().findViewById(R.id.frame_container).setVisibility(View.VISIBLE);
                if (!getContainer().getActionBar().isShowing()) {
                    getContainer().getActionBar().show();
                }
            } else {
                presenter.getBaseActivity().findViewById(R.id.ll_connection).setVisibility(View.VISIBLE);
                presenter.getBaseActivity().findViewById(R.id.ll_loading).setVisibility(View.GONE);
                presenter.getBaseActivity().findViewById(R.id.frame_container).setVisibility(View.GONE);
            }
        }

        // Settings must be set before checkMaxVisibleUnits changes them and before setupMap reads
        // clustering from them.
        settings = App.getSettings();
        checkMaxVisibleUnits();
        setupMap();
    }

    /**
     * Passes the layout, title and action-bar resource ids straight to BaseFragment.
     */
    public BaseMapFragment(int layoutResID, int titleResID, int rightResID, int leftResID, int rightResID2) {
        super(layoutResID, titleResID, rightResID, leftResID, rightResID2);
    }

}
