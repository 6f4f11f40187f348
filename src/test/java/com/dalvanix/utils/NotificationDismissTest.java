/*
 * Checks NotificationCancelReceiver through the delete intent of a posted notification. Three
 * pushes build a zone_out group of two events and an overspeed group of one. Sending the zone_out
 * group's delete intent must drop those events from the saved units and send a new badge count.
 * The push and badge helpers come from PushNotificationTest.
 */
package com.dalvanix.utils;

import static com.dalvanix.services.PushNotificationTest.badges;
import static com.dalvanix.services.PushNotificationTest.push;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;

import com.dalvanix.gps.App;
import com.dalvanix.gps.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Swiping a notification away, as the platform reports it to NotificationCancelReceiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationDismissTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dismissingForgetsItsEventsAndRecountsTheBadge() throws Exception {
        AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        // Sets up the badge launcher before the pushes, so each push sends a count.
        badges(app);
        push("zone_out", "351756051523999", "Truck 01", "Left zone Yard", "10:15:00");
        push("zone_out", "351756051524111", "Van 02", "Left zone Yard", "10:20:00");
        push("overspeed", "352094085212346", "Bus 04", "Overspeed 95 km/h", "10:17:00");

        // Id 0 belongs to the zone_out group made by the first push; sending its delete intent is
        // what a swipe-away does.
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0).deleteIntent.send();
        AppDriver.idle(50);
        // Units are keyed by type followed by description, so only the overspeed group's key is
        // left.
        assertEquals("[overspeedOverspeed 95 km/h]", App.getNotificationUnits(app).getUnits().keySet().toString());
        List<Integer> counts = badges(app);
        // The last badge counts only the one overspeed event left, down from 3.
        assertEquals(1, (int) counts.get(counts.size() - 1));
    }
}
