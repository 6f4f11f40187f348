/*
 * Sets or clears the number badge on the app's launcher icon through the ShortcutBadger library.
 */
package com.dalvanix.utils;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeUtils {

    public static void clearBadge(Context context) {
        ShortcutBadger.removeCount(context);
    }

    public static void setBadgeCount(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }

}
