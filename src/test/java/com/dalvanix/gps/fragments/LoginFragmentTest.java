/*
 * Walks the sign-in form of LoginActivity against the TrackingServer that AppDriver.server()
 * starts. An empty submit must toast the missing-fields message, and a wrong password must raise
 * the failure alert. The right password must then finish the login activity, open
 * MainContainerActivity and store both the user and a login-history entry. alert() is public so
 * other tests can read the message of the dialog showing now.
 */
package com.dalvanix.gps.fragments;

import static com.dalvanix.gps.AppDriver.click;
import static com.dalvanix.gps.AppDriver.type;
import static com.dalvanix.gps.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalvanix.gps.App;
import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.LoginActivity;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in with username and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /** The message of the alert dialog showing now, or null. */
    public static String alert() {
        // Returns null while no dialog exists or the latest one is dismissed, so waitFor keeps
        // polling until the expected alert is up.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void wrongPasswordFailsThenSignsInAndRemembersTheAccount() {
        AppDriver.server();
        LoginActivity login = AppDriver.launch(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        assertTrue(AppDriver.shown(login) instanceof LoginFragment);
        click(login, R.id.btn_submit);
        // startsWith lets the toast carry extra text after the missing-fields message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(login.getString(R.string.general_missing)));
        type(login, R.id.et_mobile, AppDriver.USER);
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_submit);
        waitFor("the failure", () -> login.getString(R.string.login_fail).equals(alert()));
        // Dismisses the failure alert so that it no longer covers the form for the next submit.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        type(login, R.id.et_password, AppDriver.PASSWORD);
        click(login, R.id.btn_submit);
        // follow gives the activity started by the successful sign-in.
        MainContainerActivity main = (MainContainerActivity) AppDriver.follow();
        assertTrue(login.isFinishing());
        assertEquals(AppDriver.USER, App.getUser(main).getUsername());
        // The login history is keyed by username.
        assertTrue(App.getUserLoginHistory(main).getUserHistory().containsKey(AppDriver.USER));
    }
}
