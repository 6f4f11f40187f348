/*
 * Drives the app's tutorial under Robolectric. One test walks a stored user from the splash
 * through every slide and the done button to the main screen. The other checks that the skip, done
 * and next buttons take the help_button_size dimension on an xxhdpi screen. Both read AppIntro's
 * private button fields by reflection, so they depend on those field names.
 */
package com.dalvanix.gps.frgs.helpComponent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.gps.SplashActivity;
import com.dalvanix.snipergmtccgps.R;
import com.github.paolorotolo.appintro.AppIntro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The tutorial: thirteen slides; done leads a stored user from the splash to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * Looks the field up on AppIntro itself, because getDeclaredField sees only the fields
     * declared by that one class and not those HelpActivity inherits; a renamed field throws
     * NoSuchFieldException and fails the test.
     */
    private static View button(HelpActivity help, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = AppIntro.class.getDeclaredField(name);
        field.setAccessible(true);
        return (View) field.get(help);
    }

    @Test
    public void thirteenSlidesThenDoneOpensTheMainScreenForAStoredUser() throws Exception {
        AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD).finish();
        AppDriver.server();
        Application app = RuntimeEnvironment.getApplication();
        // Drops the activities already recorded as started, such as any from the sign-in, so the
        // activity taken next is one the splash starts.
        shadowOf(app).clearNextStartedActivities();
        AppDriver.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, SplashActivity.class));
        HelpActivity help = (HelpActivity) AppDriver.follow();
        // The splash must mark the tutorial it opens with the splash extra set to true; a missing
        // extra reads as false and fails here.
        assertEquals(true, help.getIntent().getBooleanExtra("splash", false));
        // The loop clicks next twelve times, moving from slide 1 to slide 13. Done must stay
        // hidden before each click and show only on the last slide.
        for (int slide = 1; slide < 13; slide++) {
            assertEquals(View.GONE, button(help, "doneButton").getVisibility());
            button(help, "nextButton").performClick();
            AppDriver.idle(50);
        }
        assertEquals(View.VISIBLE, button(help, "doneButton").getVisibility());
        button(help, "doneButton").performClick();
        assertEquals(MainContainerActivity.class, AppDriver.follow().getClass());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void theButtonsKeepTheirSizeOnADenseScreen() throws Exception {
        // The tutorial is launched on its own, without the splash extra, since only the button
        // sizes are checked.
        HelpActivity help = AppDriver.launch(HelpActivity.class, new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class));
        int size = help.getResources().getDimensionPixelSize(R.dimen.help_button_size);
        for (String name : new String[]{"skipButton", "doneButton", "nextButton"}) {
            // The button's name is the failure message, so a mismatch names the button. The width
            // in pixels must equal the dimension as resolved at xxhdpi density.
            assertEquals(name, size, button(help, name).getLayoutParams().width);
        }
    }
}
