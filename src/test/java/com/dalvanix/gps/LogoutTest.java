/*
 * Robolectric tests for three ways a session ends: confirming logout from the menu, the server
 * refusing a revoked key, and confirming exit with back on the main screen. Each test signs in
 * through AppDriver and then presses a button on the latest dialog through ShadowAlertDialog. The
 * two logout cases end in the shared loggedOut check. It asserts that login was started, that the
 * main activity is finishing, and that the user, the tracker map and the stored Settings are all
 * gone.
 */
package com.dalvanix.gps;

import static com.dalvanix.gps.AppDriver.waitFor;
import static com.dalvanix.gps.fragments.LoginFragmentTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;

import com.dalvanix.beans.Settings;
import com.dalvanix.gps.fragments.MenuFragmentTest;
import com.dalvanix.services.SavePrefs;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logout from the menu, access_denied from the server, and back on the last screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the next started activity through follow(), so it must run after the dialog button
     * that leads to login has been clicked.
     */
    private void loggedOut(MainContainerActivity main) {
        assertEquals(LoginActivity.class, AppDriver.follow().getClass());
        assertTrue(main.isFinishing());
        assertNull(App.getUser(app));
        assertTrue(App.getTrackerMap().isEmpty());
        assertNull(new SavePrefs<Settings>(app, Settings.class).load());
    }

    @Test
    public void logoutAsksThenClearsTheSession() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        MenuFragmentTest.choose(main, R.string.menu_logout);
        // The confirmation must appear before anything is cleared, so the session still exists
        // while the dialog is shown.
        assertEquals(main.getString(R.string.logout_dialog_msg), alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        loggedOut(main);
    }

    @Test
    public void accessDeniedShowsItsDialogAndLogsOut() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        // Replaces the user's key with one the stub server does not accept, so the next request,
        // made by opening About us, is answered with access denied.
        App.getUser(main).setApiKey("revoked");
        MenuFragmentTest.choose(main, R.string.about_us_title);
        // The refusal comes back asynchronously, so the test polls until the alert shows the
        // access-denied text instead of asserting at once.
        waitFor("access denied", () -> main.getString(R.string.logout_access_denied).equals(alert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        loggedOut(main);
    }

    @Test
    public void backOnTheLastScreenAsksBeforeItExits() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_dialog_msg), alert());
        // The negative button declines the exit, and after idling the activity must still be
        // running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(100);
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertTrue(main.isFinishing());
        // For exit, only the finishing activity and the empty tracker map are asserted, unlike the
        // full logout check.
        assertTrue(App.getTrackerMap().isEmpty());
    }
}
