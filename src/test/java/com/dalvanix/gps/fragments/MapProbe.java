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

/**
 * What the map tests read from the map stand-in (its markers, lines, marker icons) and the taps
 * a user makes on it.
 */
final class MapProbe {
    private MapProbe() {
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Marker> markers(GoogleMap map) {
        return new ArrayList<>(MapProbe.<List<Marker>>field(map, "markers"));
    }

    static List<Polyline> polylines(GoogleMap map) {
        return new ArrayList<>(MapProbe.<List<Polyline>>field(map, "polylines"));
    }

    static Bitmap icon(Marker marker) {
        return MapProbe.<BitmapDescriptor>field(marker, "icon").getBitmap();
    }

    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : markers(map)) {
            if (title.equals(marker.getTitle())) return marker;
        }
        return null;
    }

    /** Opens the live map from the dashboard's title button, once its markers are drawn. */
    static TrackMapFragment openMap(MainContainerActivity main) {
        AppDriver.click(main, R.id.right_img);
        TrackMapFragment map = AppDriver.shown(main);
        AppDriver.waitFor("the units on the map", () -> map.getMap() != null && !markers(map.getMap()).isEmpty());
        AppDriver.idle(600);
        return map;
    }

    /** Taps the map view where the marker is drawn. */
    static void tap(BaseMapFragment fragment, Marker marker) {
        Point point = fragment.getMap().getProjection().toScreenLocation(marker.getPosition());
        View view = fragment.getChildFragmentManager().findFragmentById(R.id.map).getView();
        touch(view, MotionEvent.ACTION_DOWN, point.x, point.y);
        touch(view, MotionEvent.ACTION_UP, point.x, point.y);
        AppDriver.idle(50);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
