/*
 * Reaches notification settings through the side menu and the settings screen, then changes the
 * show-notifications box, the popup location and the event types, and saves with the settings
 * screen's save. The results are read back from SavePrefs and App.getNotificationType rather than
 * from the views. The second test grows the type list past the screen to check that rows reused
 * while scrolling keep each type's own checkbox state.
 */
package com.dalvanix.gps.fragments;

import static com.dalvanix.gps.AppDriver.click;
import static com.dalvanix.gps.AppDriver.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.beans.Notification;
import com.dalvanix.beans.NotificationType;
import com.dalvanix.beans.Settings;
import com.dalvanix.gps.App;
import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.gps.MainContainerActivityTest;
import com.dalvanix.services.SavePrefs;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Notification settings: show notifications, where they pop up, and each event type. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsFragmentTest {

    @Test
    public void savesTheSwitchTheLocationAndEachEventType() {
        MainContainerActivity main = MainContainerActivityTest.signInWithoutUnits();
        MenuFragmentTest.choose(main, R.string.settings_title);
        click(main, R.id.ll_notification);
        assertTrue(shown(main) instanceof NotificationSettingsFragment);
        View screen = shown(main).getView();
        screen.findViewById(R.id.cb_show_notifications).performClick();
        // Unchecking show notifications disables the location spinner, yet the selection set next
        // is still saved as 1, so the disabled spinner keeps its value.
        assertFalse(screen.findViewById(R.id.sp_notifications_location).isEnabled());
        ((Spinner) screen.findViewById(R.id.sp_notifications_location)).setSelection(1);
        RecyclerView types = (RecyclerView) screen.findViewById(R.id.recycler_view);
        assertEquals(3, types.getAdapter().getItemCount());
        // With all three types on screen, child 1 is adapter position 1, the zone_out type that is
        // checked as disabled below.
        types.getChildAt(1).findViewById(R.id.cb_show_notifications).performClick();
        SettingsFragmentTest.save(main);

        Settings settings = new SavePrefs<Settings>(main, Settings.class).load();
        assertFalse(settings.isShowNotifications());
        assertEquals(1, settings.getNotificationScreenLocation());
        List<Notification> saved = App.getNotificationType(main).getNotifications();
        assertEquals("zone_out", saved.get(1).getName());
        assertFalse(saved.get(1).isEnabled());
        assertTrue(saved.get(0).isEnabled() && saved.get(2).isEnabled());
    }

    @Test
    public void aScrolledListKeepsEachTypesSetting() {
        MainContainerActivity main = MainContainerActivityTest.signInWithoutUnits();
        NotificationType types = App.getNotificationType(main);
        // The added types alternate enabled and disabled, starting with event_0 enabled, and
        // follow the three existing ones.
        for (int i = 0; i < 20; i++) {
            types.getNotifications().add(new Notification("event_" + i, i % 2 == 0));
        }
        App.saveNotificationType(main, types);
        MenuFragmentTest.choose(main, R.string.settings_title);
        click(main, R.id.ll_notification);
        RecyclerView list = (RecyclerView) shown(main).getView().findViewById(R.id.recycler_view);
        list.scrollBy(0, list.getHeight());
        AppDriver.idle(100);
        SettingsFragmentTest.save(main);
        List<Notification> saved = App.getNotificationType(main).getNotifications();
        for (int i = 0; i < saved.size(); i++) {
            // The first three stay enabled; index i holds event_(i-3), which is enabled when i-3
            // is even, so index 4 is event_1 and must be off. The name serves as the failure
            // message.
            assertEquals(saved.get(i).getName(), i < 3 || (i - 3) % 2 == 0, saved.get(i).isEnabled());
        }
    }
}
