/*
 * Sets the soft-input mode of the given activity's window only, so it must be called once for each
 * activity.
 */
package com.dalvanix.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityUtils {

    /**
     * Keeps the keyboard hidden until a field is tapped, and pans the screen so the focused
     * search field stays above it.
     */
    public static void setup(Activity activity) {
        // The state and adjust flags sit in separate bit fields, so OR-ing them sets both.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}
