package com.dalvanix.utils;

import android.content.Context;

public class BadgeUtils {

    public static void clearBadge(Context context) {
        h.a.a.c_2.d(context);
    }

    /**
     * NotificationCancelReceiver passes the total of remaining events here.
     */
    public static void setBadgeCount(Context context, int count) {
        h.a.a.c_2.a(context, count);
    }

}
