/*
 * Sets the marker speed on the settings screen, opens yesterday's route for one unit and uses the
 * header's right image to play, pause and resume. The checks watch TrackingFragment.playbackIndex
 * and the arrow marker. MapProbe supplies the map's markers and polylines, so the arrow's position
 * can be compared with the route points and the camera target.
 */
package com.dalvanix.gps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.dalvanix.gps.App;
import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Playback of a day's route from the history tab: play moves the unit's arrow along the route at
 * the marker speed the settings set, pause holds it where it is, play goes on from there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {

    /** The arrow playback adds: the one marker that stands for no stop or event. */
    private static Marker arrow(TrackingFragment tracking) {
        // Skips markers that have an entry in the object cache, then returns the first of the rest
        // titled Truck 01, or null if there is none.
        for (Marker marker : MapProbe.markers(tracking.getMap())) {
            if (App.getObjectCache().get(marker) == null && marker.getTitle().equals("Truck 01")) return marker;
        }
        return null;
    }

    @Test
    public void playAndPauseMoveTheArrowAlongTheRoute() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        main.replaceFragment(new SettingsFragment());
        ((Spinner) main.findViewById(R.id.sp_marker_speed)).setSelection(5);
        AppDriver.click(main, R.id.right_title);
        // The right title saves the settings, and reading App.getSettings confirms speed 5 before
        // playback starts.
        assertEquals(5, App.getSettings().getMarkerSpeed());

        HistoryTest.openYesterday(main, HistoryTest.IMEI);
        TrackingFragment tracking = AppDriver.shown(main);
        main.findViewById(R.id.route_info_layout).performClick();
        // After route_info_layout is tapped, exactly one polyline holds every point the arrow may
        // stand on.
        AppDriver.waitFor("the whole route", () -> MapProbe.polylines(tracking.getMap()).size() == 1);
        java.util.List<LatLng> route = MapProbe.polylines(tracking.getMap()).get(0).getPoints();

        AppDriver.click(main, R.id.right_img);
        // Going past index 3 ensures playback has advanced several steps before the pause.
        AppDriver.waitFor("the arrow on its way", () -> tracking.playbackIndex > 3);
        AppDriver.click(main, R.id.right_img);
        AppDriver.idle(500);
        int paused = tracking.playbackIndex;
        Marker arrow = arrow(tracking);
        LatLng at = arrow.getPosition();
        assertTrue("on the route", route.contains(at));
        assertEquals(tracking.getMap().getCameraPosition().target, at);
        // A full second of wall time passes while paused, and in that time neither the index nor
        // the arrow may move.
        long second = System.currentTimeMillis() + 1000;
        AppDriver.waitFor("a second", () -> System.currentTimeMillis() > second);
        assertEquals(paused, tracking.playbackIndex);
        assertEquals(at, arrow.getPosition());

        AppDriver.click(main, R.id.right_img);
        // More than two steps past the paused index shows that the second press set playback going
        // again.
        AppDriver.waitFor("the arrow going on", () -> tracking.playbackIndex > paused + 2);
        assertNotEquals(at, arrow.getPosition());
    }
}
