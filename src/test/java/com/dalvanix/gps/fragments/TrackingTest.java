/*
 * Restarts the app while a user is signed in and opens one unit's tracking screen. It then checks
 * three things on that screen. The single marker and the camera follow the unit when the stub
 * server moves it. The panel's arrows step slidePosition between -1 and 1 and resize the map. The
 * history and info buttons swap the fragment in the container. openUnit() is also the entry point
 * UnitInfoTest uses to reach the info tab.
 */
package com.dalvanix.gps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvanix.beans.Tracker;
import com.dalvanix.gps.App;
import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.TrackingServer;

/**
 * One unit's screen (TrackingFragment), after the app started again: its marker followed as it
 * moves, the panel moved up and down by its arrows, and the info and history tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackingTest {
    /**
     * The unit opened by this test, also used as the default unit by callers of openUnit.
     */
    static final String IMEI = "351756051523999";

    /** Opens the unit's screen as the units list does, once its marker and info tab are up. */
    static TrackingFragment openUnit(MainContainerActivity main, String imei) {
        // The fragment is created with the IMEI, as the units list does, and swapped in directly
        // instead of tapping a row.
        main.replaceFragment(new TrackingFragment(imei));
        TrackingFragment tracking = AppDriver.shown(main);
        // Ready means three things: the map exists, it holds exactly one marker, and the info tab
        // fills the container. Asserting earlier would race the map setup and the child fragment
        // transaction.
        AppDriver.waitFor("the unit's screen", () -> tracking.getMap() != null && MapProbe.markers(tracking.getMap()).size() == 1
                && main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TrackingInfoFragment);
        AppDriver.idle(300);
        return tracking;
    }

    /**
     * Compares latitude and longitude separately with a 1e-9 degree tolerance, since LatLng
     * equality would demand exact doubles.
     */
    private static void assertAt(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }

    @Test
    public void markerFollowedPanelMovedAndTabsSwitched() {
        TrackingServer server = AppDriver.server();
        // The app starts again while the user is signed in.
        AppDriver.close(AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD));
        // Starts the main screen with a plain intent, not through the sign-in flow.
        MainContainerActivity main = AppDriver.launch(MainContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainContainerActivity.class));
        AppDriver.waitFor("the main screen", () -> AppDriver.shown(main) != null);
        TrackingFragment tracking = openUnit(main, IMEI);
        // The tracker comes from App's shared tracker map, so its last update is the position the
        // marker was placed from.
        Tracker tracker = App.getTrackerMap().get(IMEI);
        Marker marker = MapProbe.markers(tracking.getMap()).get(0);
        LatLng start = new LatLng(tracker.getLastUpdate().getOnLocation().getLat(), tracker.getLastUpdate().getOnLocation().getLng());
        assertAt(start, marker.getPosition());
        assertAt(start, tracking.getMap().getCameraPosition().target);

        // Moves the unit 0.004° south and 0.002° east of its start.
        LatLng moved = new LatLng(start.latitude - 0.004, start.longitude + 0.002);
        // The wait ends only when the marker's latitude equals the new one exactly. The following
        // idle lets the camera catch up before both are checked.
        MapProbe.moveUnit(server, IMEI, moved.latitude, moved.longitude, 44, 200, () -> marker.getPosition().latitude == moved.latitude);
        AppDriver.idle(200);
        assertAt(moved, marker.getPosition());
        assertAt(moved, tracking.getMap().getCameraPosition().target);

        View mapView = main.findViewById(R.id.map_view), panel = main.findViewById(R.id.tracker_view);
        int mapHeight = mapView.getHeight();
        // One step down from the start gives slidePosition 1 and a taller map view.
        AppDriver.click(main, R.id.iv_arrowDown);
        AppDriver.idle(100);
        assertEquals(1, tracking.slidePosition);
        assertTrue("the map takes the room above the panel", mapView.getHeight() > mapHeight);
        // Two steps up from 1 reach -1, where the panel's top sits at y 0.
        AppDriver.click(main, R.id.iv_arrowUp);
        AppDriver.click(main, R.id.iv_arrowUp);
        AppDriver.idle(100);
        assertEquals(-1, tracking.slidePosition);
        assertEquals(0, panel.getY(), 0);
        // One step down from -1 returns to the middle position, 0.
        AppDriver.click(main, R.id.iv_arrowDown);
        assertEquals(0, tracking.slidePosition);

        // The tab buttons replace the child fragment in R.id.container, and the assertion reads it
        // straight from the fragment manager.
        AppDriver.click(main, R.id.historyBttn);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TrackingHistoryFragment);
        AppDriver.click(main, R.id.infoBttn);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TrackingInfoFragment);
    }
}
