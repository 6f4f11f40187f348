/*
 * Runs FcmMessagingService the way a push would. push builds a JSON event and starts the service
 * with it; each test then inspects the shadow NotificationManager, the badge broadcasts, the saved
 * notification units and the server's device list. The first test covers grouping, counts, the
 * pop-up timeout and the tap that opens the map. The second covers disabled types, the
 * screen-location setting and the show switch as filters, and clearing all notifications when the
 * main screen opens. The third covers a new token reaching the server at sign-in. push and badges
 * are public static so NotificationDismissTest can reuse them.
 */
package com.dalvanix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvanix.beans.NotificationType;
import com.dalvanix.beans.Settings;
import com.dalvanix.gps.App;
import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.gps.fragments.TrackMapFragment;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pushes as the push service delivers them: events grouped into one notification per type and
 * description with their count and the launcher badge, a pop-up, the tap opening the map; and the
 * token going to the server with the next sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts FcmMessagingService with the push's data map, as the push service does. */
    public static void push(String type, String unit, String name, String desc, String time) {
        // Arguments are placed into the JSON text unescaped, so they must hold no quotes or
        // backslashes. Only the time of day varies between pushes; the location is the same every
        // time.
        String message = "{\"id\":1,\"type\":\"" + type + "\",\"desc\":\"" + desc + "\",\"tracker\":{\"imei\":\"" + unit
                + "\",\"name\":\"" + name + "\",\"firedUpdate\":{\"onTracker\":\"2024-05-01 " + time
                + "\",\"onLocation\":{\"lat\":31.95,\"lng\":35.91}}}}";
        // The push's data map arrives as intent extras: type is events, and the JSON sits under
        // message.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("type", "events").putExtra("message", message);
        // Robolectric runs create, onStartCommand and destroy in order before returning, and every
        // push gets a new service instance.
        Robolectric.buildService(FcmMessagingService.class, intent).create().startCommand(0, 1).destroy();
    }

    /** A launcher that shows badges; returns the counts it was sent. */
    public static List<Integer> badges(Application app) {
        // Registers a receiver for the badge action in the app's package, standing for a launcher
        // that shows badges. The first call is made before any push; later calls are made only for
        // the counts they return.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = app.getPackageName();
        launcher.activityInfo.name = "Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        List<Integer> counts = new ArrayList<>();
        // Scans every broadcast the app has sent so far, so the list holds all badge counts in
        // order, with -1 where the extra is missing.
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction()))
                counts.add(sent.getIntExtra("badge_count", -1));
        return counts;
    }

    /**
     * Inflates the RemoteViews into a throwaway FrameLayout to read the text the notification
     * shows in the view with that id.
     */
    private String text(android.widget.RemoteViews views, int id) {
        View view = views.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void eventsGroupWithCountAndBadgeAndTheTapOpensTheMap() throws Exception {
        AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        // Sets up the badge launcher before any push, so every push can report a count.
        badges(app);
        push("zone_out", "351756051523999", "Truck 01", "Left zone Yard", "10:15:00");
        push("overspeed", "352094085212346", "Bus 04", "Overspeed 95 km/h", "10:17:00");
        push("zone_out", "351756051524111", "Van 02", "Left zone Yard", "10:20:00");

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // As the assertions expect, the zone_out group has id 0 and the overspeed group id 1, in
        // the order their first events came.
        Notification zone = shadowOf(manager).getNotification(0);
        assertNotNull(manager.getNotificationChannel(zone.getChannelId()));
        assertEquals(R.layout.item_notification_collapsed, zone.contentView.getLayoutId());
        // Both zone_out pushes share one group, so its count reads 2. The expanded view lists each
        // event as time and unit name, one per line, in order of arrival.
        assertEquals("2", text(zone.contentView, R.id.tv_car_number));
        assertEquals(app.getString(R.string.notification_zone_out), text(zone.contentView, R.id.tv_zone_name));
        assertEquals("10:15 AM | Truck 01\n10:20 AM | Van 02", text(zone.bigContentView, R.id.tv_car_name));
        assertEquals("1", text(shadowOf(manager).getNotification(1).contentView, R.id.tv_car_number));
        // One badge broadcast per push, each counting all events so far: 1, then 2, then 3.
        assertEquals(List.of(1, 2, 3), badges(app));

        // The pop-up of the last event goes after 7 s.
        assertNotNull(shadowOf(manager).getNotification(1234));
        AppDriver.idle(7000);
        assertNull(shadowOf(manager).getNotification(1234));

        // Sends the group's tap intent. The wait then requires both that the map fragment is shown
        // and that the zone_out notification is gone.
        zone.contentIntent.send();
        MainContainerActivity map = (MainContainerActivity) AppDriver.follow();
        AppDriver.waitFor("the map with the events", () -> AppDriver.shown(map) instanceof TrackMapFragment
                && shadowOf(manager).getNotification(0) == null);
        // Only the group that was not tapped stays in the saved units.
        assertEquals(1, App.getNotificationUnits(app).getUnits().size());
    }

    @Test
    public void typesLocationAndSwitchDecideWhatShowsAndOpeningTheAppClearsAll() {
        AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        NotificationType types = App.getNotificationType(app);
        // The first type is disabled and saved, so a push of that type must post nothing at all.
        types.getNotifications().get(0).setEnabled(false);
        App.saveNotificationType(app, types);
        push(types.getNotifications().get(0).getName(), "351756051523999", "Truck 01", "Entered zone Yard", "10:15:00");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).size());

        push("sos", "351756051523999", "Truck 01", "SOS", "10:16:00");
        push("zone_out", "351756051524111", "Van 02", "Left zone Yard", "10:20:00");
        // The sos and zone_out pushes are both stored, as two units, and the fourth type must
        // still be enabled.
        assertEquals(true, App.getNotificationType(app).getNotifications().get(3).isEnabled());
        assertEquals(2, App.getNotificationUnits(app).getUnits().size());
        // Opening the main screen directly, not from a notification, must cancel every
        // notification.
        AppDriver.launch(MainContainerActivity.class, new Intent(app, MainContainerActivity.class));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        Settings settings = new SavePrefs<Settings>(app, Settings.class).load();
        // After the location value is changed and saved, a zone_out push still posts exactly one
        // notification.
        settings.setNotificationScreenLocation(1);
        new SavePrefs<>(app, Settings.class).save(settings);
        push("zone_out", "351756051524111", "Van 02", "Left zone Yard", "10:25:00");
        assertEquals(1, shadowOf(manager).size());
        // The same settings object, location included, is saved with showing switched off. The
        // next push then adds nothing, so the count stays at 1.
        settings.setShowNotifications(false);
        new SavePrefs<>(app, Settings.class).save(settings);
        push("zone_out", "351756051524111", "Van 02", "Left zone Yard", "10:30:00");
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void newTokenGoesWithTheNextSignIn() {
        AppDriver.server();
        // nanoTime makes the token unique, so a token left over from an earlier test cannot pass
        // the check.
        String token = "token-" + System.nanoTime();
        // Calls onNewToken on a created but never started service, before the sign-in that must
        // carry the token.
        Robolectric.buildService(FcmMessagingService.class).create().get().onNewToken(token);
        AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        assertEquals(true, AppDriver.server().devices(AppDriver.USER).contains(token));
    }
}
