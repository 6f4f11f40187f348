/*
 * Runs one full start of the app: server(), splash, tutorial, login and an optional sign-in, with
 * each next screen picked up by AppDriver.follow and checked by its activity class. show idles the
 * looper, prints the screen's name and saves a screenshot with a running step number. press
 * reaches the tutorial's buttons by reflection, because the test only holds them as AppIntro
 * fields.
 */
package com.dalvanix.gps;

import static com.dalvanix.gps.AppDriver.follow;
import static com.dalvanix.gps.AppDriver.screenshot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dalvanix.gps.frgs.helpComponent.HelpActivity;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the stand-in server and the launcher activity under Robolectric. It follows
 * the app's own screen changes, prints each screen and saves its picture under target/screens.
 * Through the tutorial it presses next on each slide, then done. With -Dstart.user and
 * -Dstart.password it then signs in on the login screen and shows the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    /**
     * Counts the screenshots, so the saved files sort in the order the screens appeared.
     */
    private int step;

    private Activity show(Activity activity) {
        // 500 ms of looper time lets posted work run before the screen is named and captured.
        AppDriver.idle(500);
        String name = activity.getClass().getSimpleName();
        // Only fragment activities that have a fragment in frame_container get that fragment's
        // class added to the name.
        if (activity instanceof androidx.fragment.app.FragmentActivity && AppDriver.shown((androidx.fragment.app.FragmentActivity) activity) != null) {
            name += "-" + AppDriver.shown((androidx.fragment.app.FragmentActivity) activity).getClass().getSimpleName();
        }
        System.out.println("screen: " + name);
        // Example: the third screen, a LoginActivity, is saved as 03-LoginActivity.png.
        screenshot(activity, String.format("%02d-%s", ++step, name));
        return activity;
    }

    private static void press(Activity intro, String button) {
        try {
            // getDeclaredField looks only in AppIntro itself, so the button must be declared there
            // and not in a subclass; a missing field becomes IllegalStateException.
            java.lang.reflect.Field field = com.github.paolorotolo.appintro.AppIntro.class.getDeclaredField(button);
            field.setAccessible(true);
            ((android.view.View) field.get(intro)).performClick();
            AppDriver.idle(50);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void firstRunGoesThroughTheTutorialToLogin() {
        AppDriver.server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        show(AppDriver.launch(SplashActivity.class, launcher));

        Activity help = show(follow());
        assertEquals(HelpActivity.class, help.getClass());
        for (int i = 0; i < 12; i++) {
            press(help, "nextButton");
        }
        show(help);
        press(help, "doneButton");

        Activity login = show(follow());
        assertEquals(LoginActivity.class, login.getClass());

        // Without start.user the test stops at the login screen; start.password defaults to an
        // empty string.
        String user = System.getProperty("start.user");
        if (user != null) {
            AppDriver.type(login, R.id.et_mobile, user);
            AppDriver.type(login, R.id.et_password, System.getProperty("start.password", ""));
            AppDriver.click(login, R.id.btn_submit);
            Activity main = follow();
            AppDriver.waitFor("the main screen", () -> AppDriver.shown((MainContainerActivity) main) != null);
            show(main);
            // After sign-in, the main screen must have filled the tracker map.
            assertTrue(App.getTrackerMap().size() > 0);
        }
    }
}
