/*
 * Styles a plain TextView in its only constructor; with no AttributeSet constructor it can be
 * built in code but not inflated from XML.
 */
package com.dalvanix.extentions.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A day chip of the history date bar. The app typeface pass skips it, so dates keep the system
 * font.
 */
public class DateTextView extends TextView {

    /**
     * Centred text with 12 dp of padding each side, on white like an unselected chip.
     */
    public DateTextView(Context context) {
        super(context);
        // 12 dp in pixels, truncated: 36 at density 3.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
    }
}
