/*
 * Gives each screen-level capability a name and maps it to a fixed module/action pair checked by
 * App.hasPermission for the given Activity. Each method returns exactly that check's result, so
 * the string pairs must match the keys App.hasPermission looks up.
 */
package com.dalvanix.utils;

import android.app.Activity;

import com.dalvanix.gps.App;

public class PermissionChecks {

    public static boolean canViewDashboardCharts(Activity activity) {
        if (App.hasPermission(activity, "DASHBOARD", "CHARTS")) {
            return true;
        }
        return false;
    }

    public static boolean canViewEventList(Activity activity) {
        if (App.hasPermission(activity, "EVENTS", "LIST")) {
            return true;
        }
        return false;
    }

    public static boolean canCreateHistory(Activity activity) {
        if (App.hasPermission(activity, "HISTORY", "CREATE")) {
            return true;
        }
        return false;
    }

    public static boolean canCreateReports(Activity activity) {
        if (App.hasPermission(activity, "REPORTS", "CREATE")) {
            return true;
        }
        return false;
    }

    /**
     * Both this check and canViewParameters sit under the UNIT module and differ only in the
     * action string.
     */
    public static boolean canViewDeviceInfoList(Activity activity) {
        if (App.hasPermission(activity, "UNIT", "DEVICE_INFO_LIST")) {
            return true;
        }
        return false;
    }

    public static boolean canViewParameters(Activity activity) {
        if (App.hasPermission(activity, "UNIT", "PARAMETERS")) {
            return true;
        }
        return false;
    }

}
