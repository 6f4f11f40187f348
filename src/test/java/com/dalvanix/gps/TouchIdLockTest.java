/*
 * Tests the fingerprint lock at the splash, on the remembered-accounts list and on the main screen
 * after time away. fingerprint() makes Robolectric report a secured device with one enrolled
 * finger and the permission granted, then stores an enabled TouchId at a level through SavePrefs.
 * The tests then drive success, failure or cancel through ShadowFingerprintManager and check which
 * activity, if any, starts. away() shifts the stored leave time instead of sleeping, so idle-time
 * checks run instantly.
 */
package com.dalvanix.gps;

import static com.dalvanix.gps.AppDriver.follow;
import static com.dalvanix.gps.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalvanix.beans.TouchId;
import com.dalvanix.gps.fragments.LoginFragment;
import com.dalvanix.services.SavePrefs;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Date;

/** Touch ID: the splash asks before the stored key is used (not on a device without the service); a remembered account asks; the main screen asks after the idle time. */
@RunWith(RobolectricTestRunner.class)
public class TouchIdLockTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A device with an enrolled finger; Touch ID on at the given level. */
    private ShadowFingerprintManager fingerprint(int level) {
        // Permission, a secure keyguard, detected hardware and an enrolled finger are all set, so
        // the device qualifies on each.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager fingerprint = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);
        touchId(level);
        return fingerprint;
    }

    /** Touch ID on at the given level. */
    private void touchId(int level) {
        TouchId touchId = new TouchId();
        touchId.setEnable(true);
        touchId.setTouchIdValue(level);
        // Saved through SavePrefs under the TouchId type, the same store the app reads the setting
        // from.
        new SavePrefs<TouchId>(app, TouchId.class).save(touchId);
    }

    private static Dialog asking() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The fingerprint prompt is recognised by its cancel button. Any other latest dialog, or
        // one no longer showing, counts as no prompt.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_cancel) != null ? dialog : null;
    }

    /** Leaves the screen and comes back; the time kept on leaving is put back by the given seconds. */
    private void away(Activity activity, int seconds) {
        // Pausing makes the app store the time of leaving, so left.load() returns a value here.
        // That time is moved back, and resume then measures the absence from it.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        SavePrefs<Date> left = new SavePrefs<>(app, Date.class);
        // seconds * 1000L multiplies in long: 310 seconds moves the time 310000 ms earlier.
        left.save(new Date(left.load().getTime() - seconds * 1000L));
        instrumentation.callActivityOnResume(activity);
        idle(100);
    }

    @Test
    public void splashAsksForTheFingerBeforeTheStoredKey() {
        AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD).finish();
        AppDriver.server();
        App.completeTutorial(app);
        ShadowFingerprintManager fingerprint = fingerprint(0);
        AppDriver.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, SplashActivity.class));
        AppDriver.waitFor("the fingerprint dialog", () -> asking() != null);
        // A matching finger on the splash's prompt lets it go on with the stored key to the main
        // screen.
        fingerprint.authenticationSucceeds();
        assertEquals(MainContainerActivity.class, follow().getClass());
    }

    @Test
    public void splashGoesOnWhereTheDeviceHasNoFingerprintService() {
        AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD).finish();
        AppDriver.server();
        App.completeTutorial(app);
        // The fingerprint service is made unavailable while Touch ID stays enabled in settings, so
        // the splash must go on without asking.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        touchId(0);
        AppDriver.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, SplashActivity.class));
        assertEquals(MainContainerActivity.class, follow().getClass());
    }

    @Test
    public void aRememberedAccountsAskCancelledLetsNoLaterFingerSignIn() {
        AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD).finish();
        AppDriver.server();
        ShadowFingerprintManager fingerprint = fingerprint(0);
        shadowOf(app).clearNextStartedActivities();
        LoginActivity login = AppDriver.launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        ListView accounts = (ListView) login.findViewById(R.id.swipe_list_view);
        // Tapping the first remembered account must bring up the prompt, since asking() is used
        // without a null check.
        accounts.performItemClick(accounts.getChildAt(0), 0, 0);
        asking().findViewById(R.id.btn_cancel).performClick();
        // After cancel the shadow may have no listener left and throw IllegalStateException.
        // Either outcome is accepted, because the check is only that no sign-in follows.
        try {
            fingerprint.authenticationSucceeds();
        } catch (IllegalStateException notListening) {
        }
        // Gives any sign-in reply a second to arrive before checking that nothing was started.
        long until = System.currentTimeMillis() + 1000;
        AppDriver.waitFor("a sign-in reply", () -> System.currentTimeMillis() > until);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mainScreenAsksAfterTheIdleTimeOfItsLevelAndAFailureGoesToLogin() {
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        // Level 2's idle time, by the assertion below, lies between 200 and 310 seconds away.
        ShadowFingerprintManager fingerprint = fingerprint(2);
        away(main, 200);
        assertNull("asked before 300 s", asking());
        away(main, 310);
        assertNotNull(asking());
        // Three failures in a row end the session: login opens on its LoginFragment and the main
        // screen finishes.
        fingerprint.authenticationFails();
        fingerprint.authenticationFails();
        fingerprint.authenticationFails();
        Activity login = follow();
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(AppDriver.shown((LoginActivity) login) instanceof LoginFragment);
        assertTrue(main.isFinishing());
    }
}
