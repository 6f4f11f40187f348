/*
 * Drives the settings screen through two saves. In the first, the timer is stepped, switches are
 * toggled and the next map icon is chosen. After the save the toast is awaited, the local Settings
 * and the user's map settings are checked, and the map and then the settings screen are opened
 * again from the menu. In the second, the timer field is emptied and the second language is
 * picked. Saving then restarts the app at the splash screen, and the earlier timer and an Arabic
 * locale must be in place there.
 */
package com.dalvanix.gps.fragments;

import static com.dalvanix.gps.AppDriver.click;
import static com.dalvanix.gps.AppDriver.shown;
import static com.dalvanix.gps.AppDriver.type;
import static com.dalvanix.gps.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.dalvanix.beans.Settings;
import com.dalvanix.gps.App;
import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.gps.MainContainerActivityTest;
import com.dalvanix.gps.SplashActivity;
import com.dalvanix.services.SavePrefs;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.LanguageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings: switches, spinners and the timer, saved locally and on the server, then the map opens; the language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** Taps the header's save text. */
    static void save(MainContainerActivity main) {
        // The save action is the right title text in the action bar's custom view, not a menu
        // item. The 50 ms idle lets its click handler start the save.
        main.getActionBar().getCustomView().findViewById(R.id.right_title).performClick();
        AppDriver.idle(50);
    }

    @Test
    public void savesLocallyAndOnTheServerAndALanguageChangeRestarts() {
        MainContainerActivity main = MainContainerActivityTest.signInWithoutUnits();
        MenuFragmentTest.choose(main, R.string.settings_title);
        assertTrue(shown(main) instanceof SettingsFragment);
        // Two plus taps and one minus tap leave the timer one step up. The check after saving
        // expects 6.
        click(main, R.id.btn_plus);
        click(main, R.id.btn_plus);
        click(main, R.id.btn_min);
        click(main, R.id.cb_unit_names);
        String[] icons = main.getResources().getStringArray(R.array.map_icons_values);
        Spinner iconSpinner = (Spinner) main.findViewById(R.id.sp_show_icon_on_map);
        // Picks the icon after the current one and wraps to the first at the end. With three
        // values and position 2 selected, (2 + 1) % 3 gives 0.
        int icon = (iconSpinner.getSelectedItemPosition() + 1) % icons.length;
        iconSpinner.setSelection(icon);
        click(main, R.id.cb_remember_last_map_position);
        // Read after the click, so the expectation matches whatever state the toggle ends in,
        // whatever its default.
        boolean remember = ((CompoundButton) main.findViewById(R.id.cb_remember_last_map_position)).isChecked();
        save(main);
        // The server's reply arrives asynchronously, and the success toast marks it. Checking
        // stored values before it would race the save.
        waitFor("the reply", () -> main.getString(R.string.settings_update_success).equals(ShadowToast.getTextOfLatestToast()));
        // Loads what was stored on the device, separate from the user object checked on the next
        // lines.
        Settings settings = new SavePrefs<Settings>(main, Settings.class).load();
        assertEquals(6, settings.getDashboardRequestTimer());
        assertFalse(settings.isUnitNames());
        // The icon and the remember-position flag are read from the signed-in user's map settings,
        // not from the local Settings.
        assertEquals(icons[icon], App.getUser(main).getMap().getIcon());
        assertEquals(remember, App.getUser(main).getMap().isRememberMapPosition());
        MenuFragmentTest.choose(main, R.string.track_map_title);
        assertTrue(shown(main) instanceof TrackMapFragment);
        MenuFragmentTest.choose(main, R.string.settings_title);

        // the timer field emptied: the saved timer stays
        type(main, R.id.et_time, "");
        ((Spinner) main.findViewById(R.id.sp_lang)).setSelection(1);
        save(main);
        // The language change ends this activity. follow() gives the activity started next, which
        // must be the splash screen.
        Activity splash = AppDriver.follow();
        assertEquals(SplashActivity.class, splash.getClass());
        // The emptied timer field was not saved as a new value: the timer stored by the first save
        // is still 6.
        assertEquals(6, new SavePrefs<Settings>(splash, Settings.class).load().getDashboardRequestTimer());
        assertTrue(LanguageUtils.isArabic(splash));
        // The restarted activity's first configured locale must have the language code "ar".
        assertEquals("ar", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
