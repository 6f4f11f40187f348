// Stands in for Google Maps' GoogleMap (play-services-maps), which only works through Google Play
// services: a map that keeps the markers, lines, camera, type, settings and listeners it is given.
// A tap on the map view clicks the marker under it.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /**
     * Markers and lines are only kept in these lists; the plain view draws none of them, unlike
     * the real map.
     */
    private final ArrayList<Marker> markers = new ArrayList<>();
    private final ArrayList<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private View view;
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap() {}

    /**
     * SupportMapFragment shows the map in view, again each time it makes a new view.
     */
    void attach(View view) {
        this.view = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a tap is handled: unlike the real map, dragging or pinching never moves the
                // camera.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    tap(event.getX(), event.getY());
                }
                return true;
            }
        });
    }

    /**
     * Clicks the topmost marker within 24 dp of the tap: the click listener first, then, unless it
     * consumed the click, the marker's info window. A tap beside every marker hides the window.
     */
    private void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(point.x - x, point.y - y) <= 24 * density()) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    // Unlike the real map, whose default on an unconsumed click also centres the
                    // camera on the marker, only the info window opens.
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
            infoWindowMarker = null;
        }
    }

    int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Removes every marker and line.
     */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        polylines.clear();
    }

    /**
     * Called by Marker.remove and Polyline.remove.
     */
    public void onRemove(Object mapObject) {
        markers.remove(mapObject);
        polylines.remove(mapObject);
        if (mapObject == infoWindowMarker) {
            infoWindowMarker = null;
        }
    }

    /**
     * Called by Marker.showInfoWindow: the adapter's window, else its contents, is asked for and
     * laid out at its own size, as the map draws it; the marker whose window was open before
     * closes it.
     */
    public void onShowInfoWindow(Marker marker) {
        if (infoWindowMarker != null && infoWindowMarker != marker) {
            infoWindowMarker.hideInfoWindow();
        }
        infoWindowMarker = marker;
        if (infoWindowAdapter != null) {
            View window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
            // With no adapter, or no view from it, nothing is built, where the real map shows its
            // default window of title and snippet.
            if (window != null) {
                window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            }
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Moves the camera at once, then tells the camera-idle listener.
     */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(this);
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    /**
     * The move is not drawn, so it ends at once, as moveCamera.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, width(), height(), density());
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Throws SecurityException when turning it on without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs location permission");
        }
        // Only the flag is kept: no location dot or button is drawn, unlike the real map.
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /**
     * The plain map view has no my-location button, so the listener is never called.
     */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
