/*
 * Shows a one-button AlertDialog when run, which lets DialogUtils.showDialog post it to the UI
 * thread. The button closes the dialog and, when finishActivity is set, also finishes the
 * activity.
 */
package com.dalvanix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

class DialogRunnable implements Runnable {
    final Activity activity;
    final String title;
    final String message;
    final String buttonTitle;
    final boolean finishActivity;

    DialogRunnable(Activity activity, String title, String message, String buttonTitle, boolean finishActivity) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.buttonTitle = buttonTitle;
        this.finishActivity = finishActivity;
    }

    public void run() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // setButton with a title and a listener sets the positive button.
        alertDialog.setButton(buttonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finishActivity) {
                    activity.finish();
                }
            }
        });
        alertDialog.show();
        // Styling runs after show, when the dialog's title and message views exist.
        AppUtils.styleDialogTitle(activity, alertDialog, true);
        TypefaceUtils.applyTypefaceToDialog(activity, alertDialog);
    }
}
