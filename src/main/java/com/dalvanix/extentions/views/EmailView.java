/*
 * Specialises the token library's text field with String tokens: defaultObject turns typed text
 * into a token and getViewForObject draws its chip. It has only the XML constructor, so it is
 * inflated from layouts.
 */
package com.dalvanix.extentions.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

/**
 * A field of e-mail tokens: each address typed and ended by a comma, a semicolon or the done key
 * becomes a chip, and the token listener hears every address added or removed.
 */
public class EmailView extends TokenCompleteTextView<String> {

    public EmailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The chip: the address on a light grey background.
     */
    @Override
    protected View getViewForObject(String email) {
        TextView chip = new TextView(getContext());
        // 4 dp in whole pixels, e.g. 8 at density 2.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        chip.setPadding(padding, padding, padding, padding);
        chip.setBackgroundColor(Color.LTGRAY);
        chip.setText(email);
        return chip;
    }

    @Override
    protected String defaultObject(String completionText) {
        // Trims the text, so surrounding spaces never reach the token.
        return completionText.trim();
    }
}
