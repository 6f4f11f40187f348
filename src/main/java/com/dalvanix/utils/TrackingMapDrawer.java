/*
 * Draws one tracker's data on the map held by a TrackingFragment: a past drive, a full route with
 * stops and events, a single event or stop, or the live position with a planned route. Every
 * public method first clears the map, so only one of these views is shown at a time. The
 * route-building methods collect points in an AsyncTask and add overlays in onPostExecute on the
 * UI thread, then fit the camera later through Handler.postDelayed. Event, stop and live-tracker
 * markers are put into App.getObjectCache, keyed by Marker, next to the bean they show.
 */
package com.dalvanix.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;

import com.dalvanix.beans.Drive;
import com.dalvanix.beans.Event;
import com.dalvanix.beans.FollowRoute;
import com.dalvanix.beans.FollowRouteLine;
import com.dalvanix.beans.Route;
import com.dalvanix.beans.RouteItem;
import com.dalvanix.beans.RouteStop;
import com.dalvanix.beans.Tracker;
import com.dalvanix.gps.App;
import com.dalvanix.gps.fragments.TrackingFragment;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.map.MarkerFactory;
import com.dalvanix.utils.map.PathDecoder;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Date;

public class TrackingMapDrawer {

    /**
     * Used for string and dimension resources and as the context passed to MarkerFactory.
     */
    private Activity activity;
    private TrackingFragment mapController;

    /**
     * Supplies the marker name, colour and icon. showLiveTracking also writes live-route text into
     * it.
     */
    private Tracker tracker;

    public TrackingMapDrawer(Activity activity, TrackingFragment mapController, Tracker tracker) {
        this.activity = activity;
        this.mapController = mapController;
        this.tracker = tracker;
    }

    /**
     * Draws only the route points whose time falls inside the drive's start and end dates, plus
     * start and end markers. The points list and bounds builder are filled in doInBackground and
     * read in onPostExecute, which AsyncTask runs only after the background step has finished.
     */
    public void drawHistoryRoute(final Route route, final Drive drive) {
        mapController.clearMap();

        final ArrayList<LatLng> points = new ArrayList<>();
        final LatLngBounds.Builder builder = LatLngBounds.builder();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Date dateFrom = DateUtils.parseDateTime(drive.getStartDate());
                    Date dateTo = DateUtils.parseDateTime(drive.getEndDate());

                    for (Object[] obj : route.getRoute()) {
                        RouteItem routeItem = RouteItem.getRouteItem(obj);
                        Date date = routeItem.getDate();

                        // Date.compareTo returns -1, 0 or 1, so the product is >= 0 exactly when
                        // date lies between the two ends, inclusive, in either order. With a
                        // window of 10:00 to 11:00, a point at 10:30 gives (-1)*(-1) = 1 and is
                        // kept, while one at 09:00 gives 1*(-1) = -1 and is skipped.
                        boolean inDriveWindow = dateFrom.compareTo(date) * date.compareTo(dateTo) >= 0;
                        if (inDriveWindow) {
                            double lat = routeItem.getLat();
                            double lng = routeItem.getLng();

                            builder.include(new LatLng(lat, lng));
                            points.add(new LatLng(lat, lng));
                        }
                    }
                } catch (Exception e) {
                    // A failure part-way through keeps the points gathered so far, and
                    // onPostExecute still draws them.
                    Logger.logException(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    // The start and end markers use the drive's own coordinates, not the first and
                    // last filtered route points.
                    MarkerOptions markerOptionsStartPoint = MarkerFactory.createLabelMarker(activity, activity.getString(R.string.tracking_history_start),
                            new LatLng(drive.getLatitude1(), drive.getLongitude1()),
                            5, activity.getString(R.string.tracking_history_start), -1, false);

                    MarkerOptions markerOptionsEndPoint = MarkerFactory.createLabelMarker(activity, activity.getString(R.string.tracking_history_end),
                            new LatLng(drive.getLatitude2(), drive.getLongitude2()),
                            3, activity.getString(R.string.tracking_history_end), -1, false);

                    PolylineOptions polylineOptionsToDrawHistory = new PolylineOptions();
                    polylineOptionsToDrawHistory.addAll(points);
                    polylineOptionsToDrawHistory.width(10);
                    polylineOptionsToDrawHistory.color(Color.BLUE);

                    mapController.addMarker(markerOptionsStartPoint);
                    mapController.addMarker(markerOptionsEndPoint);
                    mapController.addPolyline(polylineOptionsToDrawHistory);

                    // This Handler is created on the UI thread, so the zoom runs there 100 ms
                    // after the overlays are added; with no point in the drive's window the camera
                    // stays.
                    final Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!points.isEmpty())
                                mapController.fitBounds(builder.build());
                        }
                    }, 100);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

        }.execute();
    }

    public void showEvent(Event event) {
        try {
            mapController.clearMap();
            MarkerOptions markerOptionEvent = MarkerFactory.createIconMarkerOptions(activity, tracker.getName(),
                    new LatLng(event.getTracker().getFiredUpdate().getOnLocation().getLat(),
                            event.getTracker().getFiredUpdate().getOnLocation().getLng()),
                    Tracker.getTrackerMarkerColor(tracker), R.drawable.ic_event, -1, false, false);

            Marker m = mapController.addMarker(markerOptionEvent);
            App.getObjectCache().put(m, event);

            mapController.moveCameraTo(new LatLng(event.getTracker().getFiredUpdate().getOnLocation().getLat(),
                    event.getTracker().getFiredUpdate().getOnLocation().getLng()), 15);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Always shows the tracker at its last update, rotated by that update's angle and registered
     * in the object cache. It then returns early when followRoute is null or has no lines; in that
     * case no route is drawn, the camera is not moved, and the tracker's live data and
     * App.getTrackerMap entry are not updated.
     */
    public void showLiveTracking(FollowRoute followRoute) {
        try {
            mapController.clearMap();

            LatLng trackerLocation = new LatLng(tracker.getLastUpdate().getOnLocation().getLat(), tracker.getLastUpdate().getOnLocation().getLng());

            MarkerOptions markerOptionTracker = MarkerFactory.createBitmapMarkerOptions(activity, tracker.getName(),
                    trackerLocation,
                    Tracker.getTrackerMarkerColor(tracker), Tracker.getTrackerMapIcon(activity, tracker, false), (float) tracker.getLastUpdate().getOnAngle(), false, false);

            // This marker is added straight on the GoogleMap from getMap() rather than through the
            // fragment's addMarker.
            Marker trackerMarker = mapController.getMap().addMarker(markerOptionTracker);
            App.getObjectCache().put(trackerMarker, tracker);


            if (followRoute == null) {
                return;
            }

            if (followRoute.getLines() == null || followRoute.getLines().length == 0) {
                return;
            }

            FollowRouteLine[] followRouteLines = followRoute.getLines();

            ArrayList<LatLng> points = new ArrayList<>();
            final LatLngBounds.Builder builder = LatLngBounds.builder();
            // Only the first route line is decoded and drawn; any further lines are ignored.
            for (LatLng point : PathDecoder.decode(followRouteLines[0].getPath())) {
                points.add(point);
                builder.include(point);
            }

            // getDimension returns pixels, and that value is divided by the screen density; a 12
            // px dimension at density 2.0 gives a width of 6.
            int widthInPixels = (int) (activity.getResources().getDimension(R.dimen.tracking_follow_route_width) / activity.getResources().getDisplayMetrics().density);

            PolylineOptions polylineOptionsToDrawHistory = new PolylineOptions();
            polylineOptionsToDrawHistory.addAll(points);
            polylineOptionsToDrawHistory.width(widthInPixels);
            polylineOptionsToDrawHistory.color(Color.BLUE);

            mapController.addPolyline(polylineOptionsToDrawHistory);

            String text = activity.getString(R.string.tracking_details_live_tracking);

            // Total duration is divided by 60 and then split into hours and minutes, so 5430
            // becomes 90, which is 1 hour 30 minutes. Distance is cast to int before the integer
            // division by 1000, so 12,345 becomes 12.
            int duration = (int) (followRoute.getTotalDuration() / 60);
            int minutes = duration % 60;
            int hours = duration / 60;

            // The values are passed as strings in the order distance, hours, minutes, filling the
            // resource's format placeholders in that order.
            String result = String.format(text, ((int) (followRoute.getTotalDistance()) / 1000) + "", hours + "", minutes + "");
            tracker.setLiveTrackingData(result);

            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // Looper thread, normally the UI thread. The 200 ms delay lets the overlays be added
            // before fitting.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapController.fitBounds(builder.build());
                }
            }, 200);

            // Only reached once a route has been drawn; the tracker, now carrying its live-route
            // text, is stored under its IMEI.
            App.getTrackerMap().put(tracker.getImei(), tracker);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Unlike drawHistoryRoute, this draws every route point with no time filter. The start and end
     * markers come from the route's first and last items, and stop and event markers are added and
     * registered in the object cache.
     */
    public void drawRouteWithEventsAndStops(final Route route, final ArrayList<Event> events, final ArrayList<RouteStop> stops) {
        mapController.clearMap();

        final ArrayList<LatLng> points = new ArrayList<>();
        final LatLngBounds.Builder builder = LatLngBounds.builder();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {

                    if (route.getRoute().length > 0) {

                        for (Object[] obj : route.getRoute()) {
                            RouteItem routeItem = RouteItem.getRouteItem(obj);
                            LatLng mapPoint = new LatLng(routeItem.getLat(), routeItem.getLng());
                            points.add(mapPoint);
                            builder.include(mapPoint);
                        }
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            //invoked on the UI thread after the background computation finishes
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {

                    // With an empty route this index throws; the catch logs it and no overlays are
                    // added, leaving only the cleared map.
                    RouteItem routeItem = RouteItem.getRouteItem(route.getRoute()[0]);

                    MarkerOptions markerOptionsStartPoint = MarkerFactory.createLabelMarker(activity, activity.getString(R.string.tracking_history_start),
                            new LatLng(routeItem.getLat(), routeItem.getLng()),
                            5, activity.getString(R.string.tracking_history_start), -1, false);


                    routeItem = RouteItem.getRouteItem(route.getRoute()[route.getRoute().length - 1]);

                    MarkerOptions markerOptionsEndPoint = MarkerFactory.createLabelMarker(activity, activity.getString(R.string.tracking_history_end),
                            new LatLng(routeItem.getLat(), routeItem.getLng()),
                            3, activity.getString(R.string.tracking_history_end), -1, false);

                    PolylineOptions polylineOptionsToDrawHistory = new PolylineOptions();
                    polylineOptionsToDrawHistory.addAll(points);
                    polylineOptionsToDrawHistory.width(10);
                    polylineOptionsToDrawHistory.color(Color.BLUE);

                    MarkerOptions markerOptionAlert;
                    Marker m;
                    // Each stop marker is cached against its RouteStop, and each event marker
                    // below against its Event, pairing every marker with the bean it shows.
                    for (int i = 0; i < stops.size(); i++) {
                        markerOptionAlert = MarkerFactory.createIconMarkerOptions(activity, tracker.getName(),
                                new LatLng(stops.get(i).getLat(), stops.get(i).getLng()),
                                Tracker.getTrackerMarkerColor(tracker), R.drawable.ic_stop, -1, false, false);

                        m = mapController.addMarker(markerOptionAlert);
                        App.getObjectCache().put(m, stops.get(i));
                    }

                    for (int i = 0; i < events.size(); i++) {
                        markerOptionAlert = MarkerFactory.createIconMarkerOptions(activity, tracker.getName(),
                                new LatLng(events.get(i).getTracker().getFiredUpdate().getOnLocation().getLat(),
                                        events.get(i).getTracker().getFiredUpdate().getOnLocation().getLng()),
                                Tracker.getTrackerMarkerColor(tracker), R.drawable.ic_event, -1, false, false);

                        m = mapController.addMarker(markerOptionAlert);
                        App.getObjectCache().put(m, events.get(i));
                    }

                    mapController.addMarker(markerOptionsStartPoint);
                    mapController.addPolyline(polylineOptionsToDrawHistory);
                    mapController.addMarker(markerOptionsEndPoint);

                    // fitBounds runs only when the route had at least one item, since an empty
                    // route already failed at the first index above.
                    final Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mapController.fitBounds(builder.build());
                        }
                    }, 100);

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

        }.execute();

    }

    /**
     * Works like showEvent but uses the stop's own coordinates: it shows one marker registered in
     * the cache and moves the camera there at zoom 15 without animating a fit.
     */
    public void showStop(RouteStop stop) {
        try {
            mapController.clearMap();

            MarkerOptions markerOptionStop = MarkerFactory.createIconMarkerOptions(activity, tracker.getName(),
                    new LatLng(stop.getLat(), stop.getLng()),
                    Tracker.getTrackerMarkerColor(tracker), R.drawable.ic_stop, -1, false, false);

            Marker m = mapController.addMarker(markerOptionStop);
            App.getObjectCache().put(m, stop);

            mapController.moveCameraTo(new LatLng(stop.getLat(), stop.getLng()), 15);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

}
