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
import com.dalvanix.beans.Settings;
import com.dalvanix.gps.App;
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
        assertFalse(screen.findViewById(R.id.sp_notifications_location).isEnabled());
        ((Spinner) screen.findViewById(R.id.sp_notifications_location)).setSelection(1);
        RecyclerView types = (RecyclerView) screen.findViewById(R.id.recycler_view);
        assertEquals(3, types.getAdapter().getItemCount());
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
}
