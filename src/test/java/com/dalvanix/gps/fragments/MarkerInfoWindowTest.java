/*
 * Checks what tapping markers on the live map does for the main account, which is drawn with at
 * least one single unit and one cluster. The first test takes the last unit marker and the last
 * cluster marker. It checks the info window's fields against the unit's last update and presses
 * the share line to read the chooser intent. It then taps the cluster and opens the unit in the
 * sheet's second row. The second test removes one of a cluster's units from App's tracker map
 * before tapping, so the sheet must list one row fewer.
 */
package com.dalvanix.gps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * A tapped unit marker shows the unit in the info window and shares it on a press of its share
 * line; a tapped cluster opens the units sheet, whose rows open the unit's tracking screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkerInfoWindowTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void unitInfoWindowSharesAndClusterSheetOpensTheUnit() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        TrackMapFragment map = MapProbe.openMap(main);
        Marker unit = null, cluster = null;
        // Unit markers carry the IMEI as their snippet and clusters have none; the last marker of
        // each kind is kept.
        for (Marker marker : MapProbe.markers(map.getMap())) {
            if (marker.getSnippet() != null) unit = marker;
            else cluster = marker;
        }
        assertNotNull(unit);
        assertNotNull(cluster);
        Tracker tracker = App.getTrackerMap().get(unit.getSnippet());

        MapProbe.tap(map, unit);
        assertTrue(unit.isInfoWindowShown());
        View window = MapProbe.infoWindow(map);
        assertEquals(tracker.getName(), text(window, R.id.tv_marker_title));
        assertEquals(tracker.getLastUpdate().getOnLocation().getAdd(), text(window, R.id.tv_marker_desc));
        // The speed is shown as the number followed by " km/h".
        assertEquals(tracker.getLastUpdate().getOnSpeed() + " km/h", text(window, R.id.tv_marker_speed));
        assertEquals(tracker.getLastUpdate().getOnServer(), text(window, R.id.tv_marker_time));

        MapProbe.pressInInfoWindow(map, unit, R.id.ll_share);
        // The next started activity is the chooser, and the share intent is nested in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertNotNull("the share chooser", chooser);
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text must name the unit and end with a maps link built from lat and lng in Java's
        // double formatting.
        assertTrue(shared, shared.contains(tracker.getName()) && shared.endsWith("https://maps.google.com/maps?q="
                + tracker.getLastUpdate().getOnLocation().getLat() + "," + tracker.getLastUpdate().getOnLocation().getLng()));

        MapProbe.tap(map, cluster);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView rows = (RecyclerView) sheet.findViewById(R.id.recycler_view);
        AppDriver.idle(100);
        // getChildCount counts only laid-out rows, so this matches the cluster size only when
        // every row fits; the idle lets layout run first.
        assertEquals(Integer.parseInt(cluster.getTitle()), rows.getChildCount());
        // Uses the second row, so the cluster needs at least two units.
        String name = text(rows.getChildAt(1), R.id.tv_title);
        rows.getChildAt(1).performClick();
        AppDriver.idle(300);
        TrackingFragment tracking = AppDriver.shown(main);
        // The tracking screen opened from the row must show the same unit name in its title.
        assertEquals(name, text(tracking.getView().findViewById(R.id.tracker_view), R.id.tv_title));
    }

    @Test
    public void clusterSheetLeavesOutAUnitNoLongerListed() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        TrackMapFragment map = MapProbe.openMap(main);
        Marker cluster = null;
        for (Marker marker : MapProbe.markers(map.getMap())) {
            if (marker.getSnippet() == null) cluster = marker;
        }
        assertNotNull(cluster);
        // one of its units is no longer in the units list
        App.getTrackerMap().remove(map.clusterRenderer.getCluster(cluster).getItems().iterator().next().getSnippet());

        MapProbe.tap(map, cluster);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull("the units sheet", sheet);
        RecyclerView rows = (RecyclerView) sheet.findViewById(R.id.recycler_view);
        AppDriver.idle(100);
        // The sheet must list one row fewer than the cluster's title count.
        assertEquals(Integer.parseInt(cluster.getTitle()) - 1, rows.getChildCount());
        // A remaining row must still open the tracking screen.
        rows.getChildAt(0).performClick();
        AppDriver.idle(300);
        assertTrue(AppDriver.shown(main) instanceof TrackingFragment);
    }
}
