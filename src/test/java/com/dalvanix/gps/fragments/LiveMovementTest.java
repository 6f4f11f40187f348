/*
 * Checks that a position pushed by the TrackingServer over the socket moves a unit's marker on the
 * live map. The test finds the marker the cluster renderer drew for one unit and has the server
 * move that unit by a small offset until the marker's latitude matches. It then reads the pushed
 * speed from the marker's info window. It relies on that unit being drawn on its own, which
 * assertNotNull checks first.
 */
package com.dalvanix.gps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.dalvanix.beans.Tracker;
import com.dalvanix.gps.App;
import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.TrackingServer;

/** A position the server pushes over the socket moves the unit's marker on the live map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveMovementTest {

    @Test
    public void pushedPositionMovesTheMarker() {
        TrackingServer server = AppDriver.server();
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        TrackMapFragment map = MapProbe.openMap(main);
        Tracker tracker = App.getTrackerMap().get(TrackingTest.IMEI);
        // getMarker gives null when the unit is drawn inside a cluster, not as its own marker.
        Marker marker = map.clusterRenderer.getMarker(App.getClusterItemCache().get(tracker.getImei()));
        assertNotNull("the unit on its own", marker);
        // Offsets the latitude by +0.002 and the longitude by −0.003, so the new position differs
        // from the last one.
        double lat = tracker.getLastUpdate().getOnLocation().getLat() + 0.002;
        double lng = tracker.getLastUpdate().getOnLocation().getLng() - 0.003;

        Marker moved = marker;
        // Resends every half second until the same Marker object reports the new latitude, which
        // shows the marker was moved in place. The speed is 37 and the angle 120.
        MapProbe.moveUnit(server, tracker.getImei(), lat, lng, 37, 120, () -> moved.getPosition().latitude == lat);
        assertEquals(lng, marker.getPosition().longitude, 1e-9);
        MapProbe.tap(map, marker);
        View window = MapProbe.infoWindow(map);
        // The pushed speed of 37 must show as "37 km/h".
        assertEquals("37 km/h", ((TextView) window.findViewById(R.id.tv_marker_speed)).getText().toString());
    }
}
