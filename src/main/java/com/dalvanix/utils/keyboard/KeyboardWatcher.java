/*
 * Tracks the on-screen keyboard from the decor view's layout passes. Once start registers it as a
 * global layout listener, each pass measures how much of the window lies below the visible frame
 * and forwards any change to the ScrollListener. close removes the listener from the same view
 * tree observer, so start and close should be paired.
 */
package com.dalvanix.utils.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's visible window height and reports how much of the screen the keyboard
 * covers each time that changes.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View rootView;
    private ScrollListener listener;
    /**
     * Last height reported, 0 until the first change; comparing against it means the listener
     * hears real changes only, not every layout pass.
     */
    private int keyboardHeight;

    public KeyboardWatcher(Activity activity) {
        rootView = activity.getWindow().getDecorView();
    }

    public void start() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void close() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    /**
     * The keyboard height is the part of the root view below the visible frame. A strip under a
     * fifth of the screen is the navigation bar, so it counts as no keyboard.
     */
    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getHeight() - visible.bottom;
        // Example: on a 2000 px root a 120 px strip is under 400 and becomes 0, while an 800 px
        // keyboard is kept.
        if (height < rootView.getHeight() / 5) {
            height = 0;
        }
        if (height != keyboardHeight) {
            int oldHeight = keyboardHeight;
            keyboardHeight = height;
            if (listener != null) {
                listener.onScrolled(height, oldHeight);
            }
        }
    }
}
