/*
 * Writes exceptions and debug messages to the Android log at debug level under one fixed tag.
 */
package com.dalvanix.utils;

import android.util.Log;

public class Logger {

    /**
     * Logs the exception's toString under the tag and also prints the full stack trace to standard
     * error.
     */
    public static void logException(Exception e) {
        String tag = "DALVANIX_GPS";
        Log.d(tag, e.toString());
        e.printStackTrace();
    }

    public static void logDebug(String message) {
        logDebugIf(message, true);
    }

    /**
     * When debug is false nothing is logged. Messages that AppUtils.isEmptyString flags as empty
     * are skipped as well.
     */
    public static void logDebugIf(String message, boolean debug) {
        if (debug) {
            String tag = "DALVANIX_GPS";
            if (!AppUtils.isEmptyString(message, true)) {
                Log.d(tag, message);
            }
        }
    }

}
