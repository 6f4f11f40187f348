/*
 * Checks the live map screen, TrackMapFragment, end to end under Robolectric with native graphics,
 * so marker icons are real bitmaps whose size and pixels can be measured. Each test signs in
 * through AppDriver, opens the map through MapProbe and reads markers, icons and the camera by
 * reflection. unitsShown turns unit and cluster markers into a count of units, so tests can wait
 * for the main account's seven units however they are clustered. The static limit one test lowers
 * is restored in finally. The remembered-camera check depends on closing and relaunching the
 * activity in that order.
 */
package com.dalvanix.gps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.widget.RadioButton;

import com.dalvanix.beans.Settings;
import com.dalvanix.beans.Tracker;
import com.dalvanix.gps.App;
import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The live map (TrackMapFragment): a marker for each visible unit, the camera fitted to them,
 * the map-type dialog, my location, the remembered camera and the too-many-units banner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveMapTest {

    /** Units a marker stands for: a cluster marker is titled with its size, a unit's has its IMEI. */
    private static int unitsShown(GoogleMap map) {
        // A marker with a snippet is one unit; any other marker counts as many units as its
        // title's number. For example, one unit marker and two clusters titled "3" give 7. A
        // cluster title that is not a number throws NumberFormatException.
        int units = 0;
        for (Marker marker : MapProbe.markers(map)) {
            units += marker.getSnippet() != null ? 1 : Integer.parseInt(marker.getTitle());
        }
        return units;
    }

    private static void assertInView(TrackMapFragment map, LatLng position) {
        // Converts the position to a screen pixel. The bounds check includes the view's edges.
        Point point = map.getMap().getProjection().toScreenLocation(position);
        View view = map.getChildFragmentManager().findFragmentById(R.id.map).getView();
        assertTrue(position + " on screen", point.x >= 0 && point.x <= view.getWidth() && point.y >= 0 && point.y <= view.getHeight());
    }

    @Test
    public void clusteredLabelledUnitsFittedWithMapTypeMyLocationAndRememberedCamera() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        TrackMapFragment map = MapProbe.openMap(main);
        AppDriver.waitFor("all units", () -> unitsShown(map.getMap()) == 7);

        for (Marker marker : MapProbe.markers(map.getMap())) {
            // a unit's icon with its name below it
            if (marker.getSnippet() != null) assertTrue(MapProbe.icon(marker).getHeight() > BaseMapFragment.mapIconSize);
        }
        // Every unit's last position must fall inside the map view, which shows that the camera
        // was fitted to all of them.
        for (Tracker tracker : App.getTrackerMap().values()) {
            assertInView(map, new LatLng(tracker.getLastUpdate().getOnLocation().getLat(), tracker.getLastUpdate().getOnLocation().getLng()));
        }

        AppDriver.click(main, R.id.bt_map_type);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rb_map_satellite)).setChecked(true);
        // Picking satellite and pressing OK must change the map type at once and store map style 2
        // in the saved Settings.
        dialog.findViewById(R.id.bt_map_ok).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMap().getMapType());
        assertEquals(2, Settings.loadSettings(main).getMapStyle());

        // Location is asked for when the map opens; once allowed, the map shows my location.
        assertFalse(map.getMap().isMyLocationEnabled());
        // Robolectric records the permission request made when the map opened; its first
        // permission must be fine location.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Robolectric grants nothing and calls nothing back by itself, so the test grants the
        // permissions and then delivers the result by hand; 0 is PackageManager.PERMISSION_GRANTED
        // for both entries.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertTrue(map.getMap().isMyLocationEnabled());

        // The user pans and leaves the map; on the next start this user's map comes back there.
        LatLng panned = new LatLng(31.5, 35.5);
        // moveCamera moves at once without animating, so the position is already set when the
        // activity closes.
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(panned, 9));
        AppDriver.close(main);
        // A fresh MainContainerActivity for the same signed-in user; the wait below holds until
        // its first fragment is shown.
        MainContainerActivity next = AppDriver.launch(MainContainerActivity.class, new Intent(main, MainContainerActivity.class));
        AppDriver.waitFor("the next start", () -> AppDriver.shown(next) != null);
        TrackMapFragment again = MapProbe.openMap(next);
        CameraPosition camera = again.getMap().getCameraPosition();
        // The target must come back within 1e-6, the zoom exactly 9, and the satellite type must
        // be kept as well.
        assertEquals(panned.latitude, camera.target.latitude, 1e-6);
        assertEquals(panned.longitude, camera.target.longitude, 1e-6);
        assertEquals(9, camera.zoom, 0);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, again.getMap().getMapType());
    }

    @Test
    public void arrowsTurnedToTheHeadingWithoutClusteringOrNames() {
        // The limited account has three units, which the marker-cache wait below expects.
        MainContainerActivity main = AppDriver.signIn(AppDriver.LIMITED_USER, AppDriver.LIMITED_PASSWORD);
        // The settings screen turns clustering and unit names off, then the menu opens the map.
        main.replaceFragment(new SettingsFragment());
        AppDriver.click(main, R.id.cb_map_clustering);
        AppDriver.click(main, R.id.cb_unit_names);
        AppDriver.click(main, R.id.right_title);
        main.replaceFragment(main.getMapFragment());
        TrackMapFragment map = AppDriver.shown(main);
        // Waits until the marker cache holds all three units, then idles 600 ms so their icons are
        // drawn before they are measured.
        AppDriver.waitFor("the units", () -> App.getMarkerCache().size() == 3);
        AppDriver.idle(600);
        assertEquals(3, MapProbe.markers(map.getMap()).size());
        for (Tracker tracker : App.getTrackerMap().values()) {
            Bitmap icon = MapProbe.icon(App.getMarkerCache().get(tracker.getImei()));
            double angle = Math.toRadians(tracker.getLastUpdate().getOnAngle());
            // a square turned by the heading, without a name label: green when moving, else red
            assertEquals(BaseMapFragment.mapIconSize * (Math.abs(Math.cos(angle)) + Math.abs(Math.sin(angle))), icon.getWidth(), 2);
            assertEquals(icon.getWidth(), icon.getHeight(), 1);
            // Reads the centre pixel: green must outweigh red exactly when the speed is above 0.
            // The unit's name is the failure message.
            int centre = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
            assertEquals(tracker.getName(), tracker.getLastUpdate().getOnSpeed() > 0, Color.green(centre) > Color.red(centre));
            assertInView(map, App.getMarkerCache().get(tracker.getImei()).getPosition());
        }
    }

    @Test
    public void tooManyUnitsBannerForcesClusteringWithoutNames() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        // App.imageMaxSize is static, so it is saved here and restored in finally for the tests
        // that follow.
        int limit = App.imageMaxSize;
        App.imageMaxSize = 5;
        try {
            TrackMapFragment map = MapProbe.openMap(main);
            View banner = main.findViewById(R.id.ll_large_units);
            // With the limit at 5, below the seven units, the banner must be visible as soon as
            // the map opens.
            assertEquals(View.VISIBLE, banner.getVisibility());
            AppDriver.waitFor("all units", () -> unitsShown(map.getMap()) == 7);
            // Icons exactly mapIconSize high carry no name label, even though the stored names
            // setting stays on.
            for (Marker marker : MapProbe.markers(map.getMap())) {
                // no name label
                if (marker.getSnippet() != null) assertEquals(BaseMapFragment.mapIconSize, MapProbe.icon(marker).getHeight());
            }
            // After 7 s the banner must have hidden itself, while the stored names setting is left
            // unchanged.
            AppDriver.idle(7000);
            assertEquals(View.GONE, banner.getVisibility());
            assertTrue("the stored setting is kept", Settings.loadSettings(main).isUnitNames());
        } finally {
            App.imageMaxSize = limit;
        }
    }
}
