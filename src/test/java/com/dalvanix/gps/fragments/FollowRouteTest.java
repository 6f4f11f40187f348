/*
 * Opens the unit's info tab through TrackingTest.openUnit and uses its right image to turn follow
 * route on and off. With no location fix, the first tap only shows the GPS dialog and draws
 * nothing. After a simulated fix, a tap draws a polyline that starts at the phone's position and
 * shows the distance and time. A position pushed for the unit must redraw the route so it ends at
 * the unit. A last tap removes the line, leaving only the unit's marker, and hides the text.
 */
package com.dalvanix.gps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubserver.TrackingServer;

/**
 * Follow route, from the unit's info tab: the route from my location to the unit with its
 * distance and time, drawn again as the unit moves, and gone when it is turned off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FollowRouteTest {
    private static final String IMEI = "352094085212346";

    /**
     * Returns the points of the first polyline on the map, or null while none is drawn, so it
     * serves as a waitFor condition.
     */
    private static List<LatLng> route(TrackingFragment tracking) {
        List<Polyline> lines = MapProbe.polylines(tracking.getMap());
        return lines.isEmpty() ? null : lines.get(0).getPoints();
    }

    @Test
    public void routeFromMyLocationFollowsTheUnitUntilTurnedOff() {
        TrackingServer server = AppDriver.server();
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        // The location permission is granted before the first tap, yet with no fix simulated the
        // tap below still only shows the GPS dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TrackingFragment tracking = TrackingTest.openUnit(main, IMEI);
        AppDriver.click(main, R.id.right_img);
        assertEquals(main.getString(R.string.gps_dialog_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(MapProbe.polylines(tracking.getMap()).isEmpty());

        // The phone gets a fix.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.99);
        here.setLongitude(35.87);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        TrackingFragment shown = tracking;

        AppDriver.click(main, R.id.right_img);
        AppDriver.waitFor("the route", () -> route(shown) != null);
        List<LatLng> route = route(tracking);
        // The route's first point must be the simulated fix, within 1e-5 degrees.
        assertEquals(31.99, route.get(0).latitude, 1e-5);
        assertEquals(35.87, route.get(0).longitude, 1e-5);
        TextView text = (TextView) main.findViewById(R.id.tv_live_tracking);
        assertEquals(View.VISIBLE, text.getVisibility());
        // Distance and time must be whole numbers in the form "12 km, 0 h, 25 min".
        assertTrue(text.getText().toString(), text.getText().toString().matches("\\d+ km, \\d+ h, \\d+ min"));

        double lat = 31.94, lng = 35.95;
        // Pushes the unit's new position and waits until the route's last point has its latitude
        // within 1e-5 of 31.94, which shows the route was redrawn toward the moved unit.
        MapProbe.moveUnit(server, IMEI, lat, lng, 30, 90, () -> route(shown) != null
                && Math.abs(route(shown).get(route(shown).size() - 1).latitude - lat) < 1e-5);

        AppDriver.click(main, R.id.right_img);
        AppDriver.idle(200);
        assertTrue(MapProbe.polylines(tracking.getMap()).isEmpty());
        // With the route off, the unit's own marker is the only one left on the map.
        assertEquals(1, MapProbe.markers(tracking.getMap()).size());
        AppDriver.waitFor("the route text gone", () -> text.getVisibility() == View.GONE);
    }
}
