/*
 * Schedules a repeating alarm that broadcasts the dashboard widget's refresh action to
 * DashboardWidgetProvider, with the period taken from saved Settings in minutes. The provider
 * calls scheduleRefresh on each refresh it handles. The pending intent always uses request code 0
 * with FLAG_CANCEL_CURRENT, so each call replaces the earlier alarm instead of adding one.
 */
package com.dalvanix.gps.DashboardWidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalvanix.beans.Settings;
import com.dalvanix.services.SavePrefs;

import java.util.Calendar;

public class DashboardAlarmScheduler {

    private Context context;
    private final int initialDelay = 0;
    private int intervalMillis = 5 * 60 * 1000;

    public DashboardAlarmScheduler(Context context) {
        this.context = context;
    }

    public void scheduleRefresh() {
        SavePrefs<Settings> savePrefs = new SavePrefs<>(context, Settings.class);
        Settings settings = savePrefs.load();

        if (settings == null) {
            settings = new Settings();
        }
        // Minutes to milliseconds: a timer of 5 gives 5 * 60 * 1000 = 300000 ms, used as both the
        // first delay and the repeat period.
        this.intervalMillis = settings.getDashboardRequestTimer() * 60 * 1000;

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MILLISECOND, intervalMillis);

        Intent refresh = new Intent(DashboardWidgetProvider.refreshAction);
        refresh.putExtra("FromAlarm", true);
        refresh.setClass(context, DashboardWidgetProvider.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, refresh, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), intervalMillis, pIntent);
    }
}
