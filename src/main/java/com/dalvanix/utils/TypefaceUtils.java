/*
 * Sets one font, loaded from the asset fonts/DroidSansArabic.ttf, on single text views, whole view
 * trees and alert dialogs. Every public entry point loads the font afresh and passes it to
 * applyTypefaceToChildren, which calls setViewTypeface on each child. setViewTypeface recurses
 * back into applyTypefaceToChildren for nested groups, so the walk covers the whole tree.
 */
package com.dalvanix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvanix.extentions.views.DateTextView;

public class TypefaceUtils {

    public static void applyTypefaceToActivity(Activity activity) {
        // android.R.id.content is the container that holds the activity's layout; it is cast to
        // ViewGroup.
        View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        Typeface typeface = loadTypeface(activity);
        applyTypefaceToChildren((ViewGroup) view, typeface);
    }

    public static void applyTypefaceToDialog(Activity activity, AlertDialog dialog) {

        // Views the dialog lacks come back null and are skipped by applyTypefaceToTextView.
        applyTypefaceToTextView(activity,
                (TextView) dialog.findViewById(android.R.id.message));

        applyTypefaceToTextView(activity,
                dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        applyTypefaceToTextView(activity,
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE));

        applyTypefaceToTextView(activity,
                (TextView) dialog.findViewById(activity.getResources().getIdentifier(
                        "alertTitle", "id", "android"
                )));
    }

    public static void applyTypefaceToView(Activity activity, View view) {
        Typeface typeface = loadTypeface(activity);
        // The view must be a ViewGroup or the cast throws.
        applyTypefaceToChildren((ViewGroup) view, typeface);
    }

    public static void applyTypefaceToGroup(Activity activity, ViewGroup layout) {
        Typeface typeface = loadTypeface(activity);
        applyTypefaceToChildren(layout, typeface);
    }

    public static void applyTypefaceToTextView(Activity activity, TextView textView) {
        Typeface typeface = loadTypeface(activity);
        if (textView != null)
            textView.setTypeface(typeface);
    }

    public static Typeface loadTypeface(Context context) {
        // createFromAsset throws if the font asset is missing.
        return Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansArabic.ttf");
    }

    public static void setViewTypeface(View view, Typeface typeface) {
        try {
            if (typeface != null && view != null) {
                // Button and EditText extend TextView, so this first branch already handles them.
                // A DateTextView skips this branch and keeps its own typeface unless a later
                // branch matches. Exceptions are swallowed per view, so one failing child does not
                // stop its siblings.
                if (view instanceof TextView && !(view instanceof DateTextView)) {
                    ((TextView) view).setTypeface(typeface);
                } else if (view instanceof Button) {
                    ((Button) view).setTypeface(typeface);
                } else if (view instanceof EditText) {
                    ((EditText) view).setTypeface(typeface);
                } else if (view instanceof ViewGroup) {
                    applyTypefaceToChildren((ViewGroup) view, typeface);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void applyTypefaceToChildren(ViewGroup layout, Typeface typeface) {
        // A null typeface or layout does nothing.
        if (typeface != null && layout != null) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                View view = layout.getChildAt(i);
                setViewTypeface(view, typeface);
            }
        }
    }
}
