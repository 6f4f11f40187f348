/*
 * Tests the main screen after sign-in against a TrackingServer stub from AppDriver.server(). It
 * checks the units loaded into App's tracker map, each unit's downloaded icon, which fragment
 * opens first for users with different rights, and live location updates pushed over the socket.
 * waitFor polls until asynchronous work has landed. signInWithoutUnits is shared with other test
 * classes that need a signed-in user with an empty unit list.
 */
package com.dalvanix.gps;

import static com.dalvanix.gps.AppDriver.shown;
import static com.dalvanix.gps.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.dalvanix.beans.Tracker;
import com.dalvanix.gps.fragments.DashboardFragment;
import com.dalvanix.gps.fragments.TrackMapFragment;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.socketio.IOClient;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.TrackingServer;

/** The main screen: units with their icons, the first screen, live updates over the socket. */
@RunWith(RobolectricTestRunner.class)
public class MainContainerActivityTest {

    /**
     * Compares the latitude of the unit's last stored update exactly, which works because it is
     * the same literal the test sent through moveUnit.
     */
    private static boolean at(String imei, double lat) {
        return App.getTrackerMap().get(imei).getLastUpdate().getOnLocation().getLat() == lat;
    }

    /** Signs in as the user who has no units (whose settings the other tests do not read). */
    public static MainContainerActivity signInWithoutUnits() {
        // Starts a fresh stub server before signing in, so this user's replies come from a known
        // state.
        AppDriver.server();
        // a map shown before asked for the location
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginActivity login = AppDriver.launch(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("NavigateLogin", true));
        AppDriver.type(login, R.id.et_mobile, "0790000003");
        AppDriver.type(login, R.id.et_password, "empty000");
        AppDriver.click(login, R.id.btn_submit);
        MainContainerActivity main = (MainContainerActivity) AppDriver.follow();
        // Returns only once a fragment is shown, so callers can assert on the first screen
        // straight away.
        waitFor("the first screen", () -> shown(main) != null);
        return main;
    }

    @Test
    public void loadsTheUnitsOpensTheDashboardAndFollowsLiveUpdates() {
        TrackingServer server = AppDriver.server();
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        // The regular account has seven units on the stub, and every one must have its icon
        // downloaded by the time sign-in returns.
        assertEquals(7, App.getTrackerMap().size());
        for (Tracker tracker : App.getTrackerMap().values()) {
            assertNotNull(tracker.getImei(), tracker.getDownloadedIcon());
        }
        assertTrue(shown(main) instanceof DashboardFragment);

        String imei = "351756051523999";
        // The move is sent again on every poll, not once. A move sent before the socket is
        // listening is then simply repeated until the map shows the new latitude.
        waitFor("the first update", () -> {
            server.moveUnit(imei, 31.9501, 35.9101, 40, 90);
            return at(imei, 31.9501);
        });
        // the network comes back: the socket reconnects and updates go on
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A different latitude, 31.9502 instead of 31.9501, proves that this update arrived after
        // the connectivity broadcast and not from the earlier move.
        waitFor("an update after reconnecting", () -> {
            server.moveUnit(imei, 31.9502, 35.9102, 40, 90);
            return at(imei, 31.9502);
        });
    }

    @Test
    public void closedWhileItsIconsLoadItSetsNothingUp() {
        // The first sign-in leaves a stored user behind, which the splash later signs in again
        // with its key; the activity itself is finished.
        AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD).finish();
        for (Tracker tracker : App.getTrackerMap().values()) {
            // Evicting every icon URL from Picasso's cache forces the icons to download again, so
            // they are still loading when the screen closes.
            Picasso.with(RuntimeEnvironment.getApplication()).invalidate(App.imageUrl + tracker.getIcon());
        }
        AppDriver.server();
        App.completeTutorial(RuntimeEnvironment.getApplication());
        AppDriver.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        MainContainerActivity main = (MainContainerActivity) AppDriver.follow();
        waitFor("the units", () -> !App.getTrackerMap().isEmpty());
        // Closed as soon as units appear, while the icon downloads are still running.
        AppDriver.close(main);
        // Waits two seconds of wall-clock time so the icon downloads can complete after the close.
        long until = System.currentTimeMillis() + 2000;
        waitFor("the icons", () -> System.currentTimeMillis() > until);
        // Once the icons finish, the closed screen must not have become visible or connected the
        // socket.
        assertFalse(main.isScreenVisible());
        assertFalse(IOClient.getInstance().isConnected());
    }

    @Test
    public void opensTheMapWithoutDashboardRightsAndStopsLoadingWithoutUnits() {
        // The limited account has three units and no dashboard rights, so the map is the first
        // screen.
        MainContainerActivity main = AppDriver.signIn(AppDriver.LIMITED_USER, AppDriver.LIMITED_PASSWORD);
        assertEquals(3, App.getTrackerMap().size());
        assertTrue(shown(main) instanceof TrackMapFragment);

        main.finish();
        AppDriver.server();
        // A user with no units gets the dashboard, with the loading overlay gone and the action
        // bar showing, so loading does not wait on units that never come.
        MainContainerActivity empty = signInWithoutUnits();
        assertTrue(shown(empty) instanceof DashboardFragment);
        assertEquals(View.GONE, empty.findViewById(R.id.ll_loading).getVisibility());
        assertTrue(empty.getActionBar().isShowing());
    }
}
