/*
 * Tests the dashboard widget through Robolectric's widget and service shadows. The widget is
 * created from DashboardWidgetProvider, the NetworkService the provider starts is run by hand in
 * runSync, and the four arc texts are compared with counts computed from App's tracker map. One
 * test covers the signed-out prompt, sign-in, and the refresh and icon taps; the other covers the
 * periodic alarm after a simulated restart.
 */
package com.dalvanix.gps.DashboardWidget;

import static com.dalvanix.gps.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.beans.Settings;
import com.dalvanix.beans.Tracker;
import com.dalvanix.beans.TrackerUpdate;
import com.dalvanix.gps.App;
import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.LoginActivity;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.services.SavePrefs;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The dashboard widget as the home screen places and taps it: a sign-in prompt while signed out,
 * then the four arcs counted from the server's unit list.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the widget's NetworkService as the platform would once the widget started it. */
    private DashboardWidgetProvider.NetworkService runSync() {
        Intent intent;
        do {
            // Other started services are skipped; running out of them fails with the message no
            // sync started.
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("no sync started", intent);
        } while (!DashboardWidgetProvider.NetworkService.class.getName().equals(intent.getComponent().getClassName()));
        // The IntentService is built and its intent handled synchronously, so the widget is
        // already updated when this returns.
        DashboardWidgetProvider.NetworkService service = Robolectric.buildIntentService(DashboardWidgetProvider.NetworkService.class, intent).create().handleIntent().get();
        // Clears the remaining starts, so the next runSync waits for a new one.
        shadowOf(app).clearStartedServices();
        idle(50);
        return service;
    }

    /** The counts due for the units the app holds: moving engine on/off, stopped engine on/off. */
    private static String[] expectedCounts() {
        int[] counts = new int[4];
        for (Tracker tracker : App.getTrackerMap().values()) {
            TrackerUpdate update = tracker.getLastUpdate();
            // The index is (speed under 6 ? 2 : 0) + 1 - onAcc: moving with onAcc 1 gives 0,
            // moving with 0 gives 1, stopped with 1 gives 2 and stopped with 0 gives 3. For
            // example, speed 4 and onAcc 0 give 2 + 1 - 0 = 3. Units whose onVC is not 1, or whose
            // onAcc is above 1, are not counted.
            if (update.getOnVC() == 1 && update.getOnAcc() <= 1)
                counts[(update.getOnSpeed() < 6 ? 2 : 0) + 1 - update.getOnAcc()]++;
        }
        // Kept as strings so they compare directly with the TextView texts.
        return new String[]{"" + counts[0], "" + counts[1], "" + counts[2], "" + counts[3]};
    }

    private static String[] shownCounts(View widget) {
        int[] ids = {R.id.tv_arc1, R.id.tv_arc2, R.id.tv_arc3, R.id.tv_arc4};
        String[] shown = new String[4];
        for (int i = 0; i < 4; i++)
            shown[i] = ((TextView) widget.findViewById(ids[i])).getText().toString();
        return shown;
    }

    @Test
    public void signedOutPromptLeadsToSignInThenUnitsByStateAndTapsOpenOrRefresh() {
        AppDriver.server();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs the provider for the new id, which draws the signed-out state
        // first.
        int id = widgets.createWidget(DashboardWidgetProvider.class, R.layout.item_dashboard_widget);
        TextView prompt = widgets.getViewFor(id).findViewById(R.id.tv_msg);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(app.getString(R.string.favorite_unit_widget_login), prompt.getText().toString());

        prompt.performClick();
        // Tapping the prompt must start LoginActivity, which follow then brings up.
        LoginActivity login = (LoginActivity) AppDriver.follow();
        AppDriver.type(login, R.id.et_mobile, AppDriver.USER);
        AppDriver.type(login, R.id.et_password, AppDriver.PASSWORD);
        AppDriver.click(login, R.id.btn_submit);
        AppDriver.follow();
        AppDriver.waitFor("the units", () -> !App.getTrackerMap().isEmpty());
        // The sync runs as a foreground service, and its notification's channel must already exist
        // in NotificationManager.
        Notification foreground = shadowOf(runSync()).getLastForegroundNotification();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(foreground.getChannelId()));
        View widget = widgets.getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.tv_msg).getVisibility());
        // Joined with commas so that a mismatch shows all four counts at once.
        assertEquals(String.join(",", expectedCounts()), String.join(",", shownCounts(widget)));

        widget.findViewById(R.id.tv_refresh_time).performClick();
        idle(50);
        assertEquals("Dashboard widget is refreshed", ShadowToast.getTextOfLatestToast());
        // The refresh tap must also start a new NetworkService, or runSync fails.
        runSync();

        // Clears earlier starts, so the next started activity is the one this tap opens.
        shadowOf(app).clearNextStartedActivities();
        widgets.getViewFor(id).findViewById(R.id.iv_icon3).performClick();
        idle(50);
        assertEquals(MainContainerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alarmRefreshesEverySetNumberOfMinutesInAProcessItStarts() throws Exception {
        AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        // The counts are taken now, while the signed-in tracker map is filled, because server()
        // below clears App's statics.
        String[] expected = expectedCounts();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(DashboardWidgetProvider.class, R.layout.item_dashboard_widget);
        // Clears the start from createWidget, so runSync later finds the one started by the alarm.
        shadowOf(app).clearStartedServices();
        Settings settings = new SavePrefs<Settings>(app, Settings.class).load();
        settings.setDashboardRequestTimer(10);
        // Saved to preferences so that it survives the restart below.
        new SavePrefs<Settings>(app, Settings.class).save(settings);

        // A new process: nothing but the stored user is left of the last one.
        AppDriver.server();
        // The provider's static trackers cache is cleared by hand, since server() resets only App
        // and IOClient.
        Field trackers = DashboardWidgetProvider.class.getDeclaredField("trackers");
        trackers.setAccessible(true);
        trackers.set(null, null);
        // Calling onCreate again replays application start-up, which schedules the widget alarm.
        app.onCreate();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The first alarm uses 5 minutes although 10 is stored; the later assertion shows that
        // only the alarm scheduled after the fired sync uses the stored 10.
        assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        // The idle lets the alarm's broadcast run and start the NetworkService.
        idle(50);
        runSync();
        assertEquals(String.join(",", expected), String.join(",", shownCounts(widgets.getViewFor(id))));
        assertEquals(10 * 60 * 1000, alarms.peekNextScheduledAlarm().getIntervalMs());
    }
}
