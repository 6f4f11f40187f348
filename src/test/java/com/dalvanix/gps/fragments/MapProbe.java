/*
 * Gives the map tests the state that GoogleMap and Marker keep in private fields, read by
 * reflection through field(), and synthesises touches on the map and its info window. markers()
 * and polylines() return copies, so tests can iterate over them while the app adds or removes
 * items. openMap and moveUnit poll through AppDriver.waitFor. tap and pressInInfoWindow send a
 * down and then an up MotionEvent through touch, then idle briefly so the app's click handling
 * runs before the caller checks anything.
 */
package com.dalvanix.gps.fragments;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.TrackingServer;

/**
 * What the map tests read from the map stand-in (its markers, lines, marker icons) and the taps
 * a user makes on it.
 */
final class MapProbe {
    private MapProbe() {
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Marker> markers(GoogleMap map) {
        return new ArrayList<>(MapProbe.<List<Marker>>field(GoogleMap.class, map, "markers"));
    }

    static List<Polyline> polylines(GoogleMap map) {
        return new ArrayList<>(MapProbe.<List<Polyline>>field(GoogleMap.class, map, "polylines"));
    }

    static Bitmap icon(Marker marker) {
        return MapProbe.<BitmapDescriptor>field(Marker.class, marker, "icon").getBitmap();
    }

    /**
     * Returns the first marker with this title, or null when none has it.
     */
    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : markers(map)) {
            if (title.equals(marker.getTitle())) return marker;
        }
        return null;
    }

    /** Opens the live map from the dashboard's title button, once its markers are drawn. */
    static TrackMapFragment openMap(MainContainerActivity main) {
        // Waits until the map exists and has at least one marker, then idles 600 ms more, since
        // the first marker can appear before the rest.
        AppDriver.click(main, R.id.right_img);
        TrackMapFragment map = AppDriver.shown(main);
        AppDriver.waitFor("the units on the map", () -> map.getMap() != null && !markers(map.getMap()).isEmpty());
        AppDriver.idle(600);
        return map;
    }

    /**
     * Moves the unit on the server, again every half second until the app shows it (the socket
     * registers a moment after sign-in).
     */
    static void moveUnit(TrackingServer server, String imei, double lat, double lng, double speed, double angle,
                         BooleanSupplier shown) {
        // A one-element array lets the lambda keep the last send time. Starting at 0 makes the
        // first poll send at once; later polls resend after more than 500 ms.
        long[] last = {0};
        AppDriver.waitFor("the unit's new position", () -> {
            if (System.currentTimeMillis() - last[0] > 500) {
                last[0] = System.currentTimeMillis();
                server.moveUnit(imei, lat, lng, speed, angle);
            }
            return shown.getAsBoolean();
        });
    }

    /** Taps the map view where the marker is drawn. */
    static void tap(BaseMapFragment fragment, Marker marker) {
        // The marker's screen pixel in the map fragment's own view, where the touch is sent.
        Point point = fragment.getMap().getProjection().toScreenLocation(marker.getPosition());
        View view = fragment.getChildFragmentManager().findFragmentById(R.id.map).getView();
        touch(view, MotionEvent.ACTION_DOWN, point.x, point.y);
        touch(view, MotionEvent.ACTION_UP, point.x, point.y);
        AppDriver.idle(50);
    }

    /** The info window the map shows for the last tapped marker. */
    static View infoWindow(BaseMapFragment fragment) {
        // Read by reflection from the fragment's infoWindowView field.
        return field(BaseMapFragment.class, fragment, "infoWindowView");
    }

    /**
     * Presses and releases the info window's view with the given id where the map draws it: above
     * the marker, raised by the icon height plus 20 px (BaseMapFragment's offset).
     */
    static void pressInInfoWindow(BaseMapFragment fragment, Marker marker, int id) {
        View window = infoWindow(fragment);
        View target = window.findViewById(id);
        // Starts at the target's centre and adds each ancestor's offset up to the window. The
        // target must sit inside the window, or the walk passes the root and fails.
        float x = target.getWidth() / 2f, y = target.getHeight() / 2f;
        for (View v = target; v != window; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        Point point = fragment.getMap().getProjection().toScreenLocation(marker.getPosition());
        View wrapper = fragment.getView().findViewById(R.id.map_relative_layout);
        // The window is centred on the marker and its bottom sits mapIconSize + 20 above it. For
        // example, a marker at (300, 500), a 200×100 window and a size of 40 put the window's
        // corner at (200, 340).
        x += point.x - window.getWidth() / 2f;
        y += point.y - window.getHeight() - (BaseMapFragment.mapIconSize + 20);
        // Sent to the map_relative_layout wrapper, which holds the drawn window, and not to the
        // map view.
        touch(wrapper, MotionEvent.ACTION_DOWN, x, y);
        touch(wrapper, MotionEvent.ACTION_UP, x, y);
        AppDriver.idle(50);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event times are both now, with meta state 0. The event is recycled once
        // dispatch returns.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
