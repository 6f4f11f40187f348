/*
 * Handles the "notification_cancelled" broadcast by removing the stored notification unit keyed by
 * the "notificationKey" extra, saving the remaining units and setting the launcher badge to the
 * total number of events left.
 */
package com.dalvanix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalvanix.beans.Event;
import com.dalvanix.beans.NotificationUnits;
import com.dalvanix.gps.App;

import java.util.ArrayList;

public class NotificationCancelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("notification_cancelled")) {
            Bundle extras = intent.getExtras();
            String notificationId = extras.getString("notificationKey");
            NotificationUnits notificationUnits = App.getNotificationUnits(context);
            notificationUnits.getUnits().remove(notificationId);
            App.saveNotificationUnits(context, notificationUnits);
            // Sums the sizes of the event lists over the remaining units and skips null lists;
            // lists of 2 and 3 plus a null give a badge of 5.
            int notificationsCount = 0;
            for (ArrayList<Event> events : notificationUnits.getUnits().values()) {
                if (events != null) {
                    notificationsCount += events.size();
                }
            }

            BadgeUtils.setBadgeCount(context, notificationsCount);
        }
    }
}
