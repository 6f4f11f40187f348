/*
 * Tests the splash that opens the app. It checks the app's version against the server's minimum,
 * signs in again with a key stored by an earlier sign-in, and then starts either the main screen
 * or login. Tests that need a stored user first sign in through AppDriver and finish that
 * activity, and App.completeTutorial marks the tutorial as done. Some tests point the
 * tracking.server system property at a refusing port or a local HttpServer. They always restore it
 * in finally, so later tests reach the stub again.
 */
package com.dalvanix.gps;

import static com.dalvanix.gps.AppDriver.follow;
import static com.dalvanix.gps.AppDriver.launch;
import static com.dalvanix.gps.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.extentions.views.UpdateVersionDialog;
import com.dalvanix.gps.fragments.TrackingFragment;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

/** The splash: version gate, sign-in with the stored key, the next screen, links. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The splash on a network slower than its delay: the delay runs out before any reply. */
    public static class NoDelaySplash extends SplashActivity {
        {
            // An instance initializer runs after SplashActivity's constructor and field
            // initializers, so this zero replaces the delay before the activity starts.
            splashDelayMs = 0;
        }
    }

    private SplashActivity launcher() {
        // Launches the splash the way the launcher does, with ACTION_MAIN aimed at SplashActivity.
        return launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, SplashActivity.class));
    }

    @Test
    public void storedUserSignsInWithItsKeyAndASharedLinkOpensTheUnit() {
        AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD).finish();
        AppDriver.server();
        App.completeTutorial(app);
        String imei = "351756051523999";
        launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://share.example/" + Long.toHexString(Long.parseLong(imei)))));
        MainContainerActivity main = (MainContainerActivity) follow();
        assertEquals(imei, main.getIntent().getStringExtra("imei"));
        waitFor("the unit", () -> AppDriver.shown(main) instanceof TrackingFragment);
        // Signing in with the stored key also leaves the user marked as SMS verified.
        assertTrue(App.getUser(main).isSmsVerified());
    }

    @Test
    public void aKeySignInSlowerThanTheDelayOpensOneScreen() {
        AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD).finish();
        AppDriver.server();
        App.completeTutorial(app);
        // Drops earlier started activities, so the first one found below is the splash's own.
        shadowOf(app).clearNextStartedActivities();
        launch(NoDelaySplash.class, new Intent(Intent.ACTION_MAIN).setClass(app, NoDelaySplash.class));
        // A one-element array lets the lambda hand back the intent it found, since captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainContainerActivity.class.getName(), next[0].getComponent().getClassName());
        // Waits another second so a late key sign-in reply could arrive. No second activity may
        // start, so the splash moves on exactly once.
        long until = System.currentTimeMillis() + 1000;
        waitFor("the sign-in reply", () -> System.currentTimeMillis() > until);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void versionGateClosesBelowTheMinimumLaterGoesOnAndUpdateClosesWithoutAStore() {
        AppDriver.server();
        App.completeTutorial(app);
        // Editing the package's versionName through the shadow changes the version the splash
        // reads for itself.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // 0.9 is below the stub's minimum, so the forced dialog's later button reads close.
        info.versionName = "0.9";
        SplashActivity splash = launcher();
        waitFor("the forced update", () -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
        Dialog forced = ShadowDialog.getLatestDialog();
        TextView close = forced.findViewById(R.id.btnLater);
        assertEquals(app.getString(R.string.update_dialog_close), close.getText().toString());
        close.performClick();
        // Idles five seconds so any delayed navigation would have run, and the splash must finish
        // having started nothing.
        AppDriver.idle(5000);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // 1.1 passes the minimum but still gets an offer, whose later button carries on to login.
        info.versionName = "1.1";
        launcher();
        // The forced dialog may still be the latest one, so the wait is for a different dialog
        // that is showing.
        waitFor("the update offer", () -> ShadowDialog.getLatestDialog() != forced && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.btnLater).performClick();
        assertEquals(LoginActivity.class, follow().getClass());

        // no store app on the device
        shadowOf(app).checkActivities(true);
        splash = launcher();
        waitFor("the update offer", () -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing());
        // With no activity to take the store link, pressing update must still close the splash.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUpdate).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unreachableServerStillLeadsToLoginAndPoweredByOpensItsUrl() throws Exception {
        AppDriver.server();
        App.completeTutorial(app);
        String server = System.getProperty("tracking.server");
        // Binds a free port and closes it straight away, leaving an address where nothing listens
        // and connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("tracking.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            SplashActivity splash = launcher();
            ArrayList<View> poweredBy = new ArrayList<>();
            // The powered-by view is found by its text, so this depends on the powered_by string
            // being shown.
            splash.getWindow().getDecorView().findViewsWithText(poweredBy, app.getString(R.string.powered_by), View.FIND_VIEWS_WITH_TEXT);
            poweredBy.get(0).performClick();
            Intent url = shadowOf(app).getNextStartedActivity();
            assertEquals(app.getString(R.string.powered_by_url), url.getDataString());
            // After the link opens, the refused settings request must still end at login.
            assertEquals(LoginActivity.class, follow().getClass());
        } finally {
            System.setProperty("tracking.server", server);
        }
    }

    /** A page in place of the API (a proxy's refusal, which Volley retries, or a 200 that is no JSON) is a failure too. */
    @Test
    public void anErrorPageForTheSettingsStillLeadsToLogin() throws Exception {
        AppDriver.server();
        App.completeTutorial(app);
        String server = System.getProperty("tracking.server");
        // The status is kept in an array so the handler lambda reads whichever code the loop set
        // last.
        int[] status = {403};
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same HTML body under the current status, never JSON.
        page.createContext("/", exchange -> {
            byte[] body = "<html>Access denied</html>".getBytes();
            exchange.sendResponseHeaders(status[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        System.setProperty("tracking.server", "http://127.0.0.1:" + page.getAddress().getPort());
        try {
            // 403 is a refusal page that is retried, and 200 is success with a body that does not
            // parse; both must fall through to login.
            for (int code : new int[]{403, 200}) {
                status[0] = code;
                launcher();
                assertEquals(LoginActivity.class, follow().getClass());
            }
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            page.stop(0);
            System.setProperty("tracking.server", server);
        }
    }
}
