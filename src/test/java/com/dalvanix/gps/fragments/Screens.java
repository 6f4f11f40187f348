/*
 * Gives the fragment tests their shared screen steps: sign in with the default account, swap a
 * fragment into the main activity, drag and tap. Every step ends in AppDriver.idle, so the posted
 * work it starts has run before the caller asserts. Drags go to the window's decor view in window
 * coordinates, as a finger would. Taps go straight to one view in its own coordinates.
 */
package com.dalvanix.gps.fragments;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.MainContainerActivity;

/** Signs in, opens the units, dashboard and events screens as the side menu does, and drags a finger. */
final class Screens {
    private Screens() {
    }

    /**
     * Uses AppDriver's default USER and PASSWORD, so every caller starts as the same account.
     */
    static MainContainerActivity signIn() {
        return AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
    }

    /**
     * Returns the same instance it was given, so callers can keep a typed handle to the fragment
     * after its transaction has had 100 ms to run.
     */
    static <T extends Fragment> T open(MainContainerActivity main, T fragment) {
        main.replaceFragment(fragment);
        AppDriver.idle(100);
        return fragment;
    }

    /** Puts a finger on the view at (fx, fy) of its size, moves it by (dx, dy) pixels in steps and lifts it. */
    static void drag(Activity activity, View view, float fx, float fy, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Converts the fractions to window pixels. Example: a view at window (0, 200) sized 400 ×
        // 800 with fx 0.5 and fy 0.1 gives x 200 and y 280.
        float x = at[0] + view.getWidth() * fx, y = at[1] + view.getHeight() * fy;
        long down = SystemClock.uptimeMillis();
        // All events share one down time, so they read as one gesture. Sending them to the decor
        // view lets the whole window route them, as it would a real finger.
        touch(activity, down, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of a tenth each. With dy 400, y grows by 40 per step, and the last move lands
        // where the UP is sent.
        for (int i = 1; i <= 10; i++) {
            touch(activity, down, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        }
        touch(activity, down, MotionEvent.ACTION_UP, x + dx, y + dy);
        AppDriver.idle(300);
    }

    /** Taps the view at (x, y) of its own pixels. */
    static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        // Both events go to the view itself, so x and y are in the view's own pixels, not the
        // window's.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            view.dispatchTouchEvent(event);
            // Each event is recycled right after dispatch because it came from MotionEvent.obtain.
            event.recycle();
        }
        AppDriver.idle(100);
    }

    private static void touch(Activity activity, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        // The short idle between events lets the main looper handle each one before the next
        // arrives.
        AppDriver.idle(16);
    }
}
