/*
 * Shared UI helpers for alerts, toasts, a progress dialog with a time limit, the soft keyboard and
 * a network check. showDialog and showToast post their work to the UI thread, so they may be
 * called from any thread. showNoConnectionDialog and showProgressDialog build and show their
 * dialog directly and so need the UI thread. Most helpers catch exceptions instead of throwing
 * them.
 */
package com.dalvanix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvanix.snipergmtccgps.R;

public class DialogUtils {

    /**
     * The message comes before the title here, unlike in DialogRunnable's constructor.
     */
    public static void showDialog(final Activity activity, final String message, final String title, final String buttonTitle, final boolean finishActivity) {
        try {
            activity.runOnUiThread(new DialogRunnable(activity, title, message, buttonTitle, finishActivity));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The positive button finishes the activity only when finishOnClose is set; the second button
     * opens the system Wi-Fi settings and leaves the activity open.
     */
    public static void showNoConnectionDialog(final Activity activity, final boolean finishOnClose) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(activity.getString(R.string.internet_dialog_no_connection));
            alertDialog.setMessage(activity.getString(R.string.internet_dialog_availability_msg));
            alertDialog.setButton(activity.getString(R.string.general_close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (finishOnClose) {
                        activity.finish();
                    }
                }
            });
            alertDialog.setButton2(activity.getString(R.string.general_enable), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    activity.startActivity(i);
                }
            });
            alertDialog.show();
            TypefaceUtils.applyTypefaceToDialog(activity, alertDialog);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void dismissDialog(ProgressDialog progressDialog) {
        try {
            // A null or hidden dialog is left alone; errors from dismiss are logged.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        // Any failure, such as a null EditText, is ignored without logging.
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    public static void showMessage(Activity activity, String message) {
        // Uses an empty title and an OK button, and the activity stays open.
        showDialog(activity, message, "", activity.getString(R.string.general_ok), false);
    }

    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True when any active network exists, even if it is not connected or has no internet
        // access.
        return activeNetworkInfo != null;
    }

    /**
     * Shows a non-cancelable progress dialog and schedules a main-looper message that dismisses it
     * after 100000 ms (100 s) if the caller has not dismissed it first. It must run on the UI
     * thread because show is called directly.
     */
    public static ProgressDialog showProgressDialog(final Activity activity, String message) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        // A dialog just built is not showing yet, so this branch runs on every call.
        if (!progressDialog.isShowing()) {
            try {
                progressDialog.show();

                // dismiss the dialog automatically if it is still showing after the timeout
                new Handler(Looper.getMainLooper()) {

                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }.sendMessageDelayed(new Message(), 100000);

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // Applied after show so the dialog's views exist when the typeface is set.
        TypefaceUtils.applyTypefaceToDialog(activity, progressDialog);
        return progressDialog;
    }

    public static void showMissingToast(Activity activity, int titleRes) {
        // Builds the general_missing string, a space, then the title text in lower case using the
        // default locale.
        String message = activity.getString(R.string.general_missing) + " " + activity.getString(titleRes).toLowerCase();
        showToast(activity, message);
    }

    public static void showToastRes(Activity activity, int messageRes) {
        showToast(activity, activity.getString(messageRes));
    }

    public static void showToast(final Activity activity, final String message) {
        try {
            // Posted to the UI thread so that background callers can show toasts.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                    // The default toast view is a LinearLayout whose first child is the message
                    // TextView. From Android 11 a text toast has no view, and the system draws it.
                    LinearLayout linearLayout = (LinearLayout) toast.getView();
                    if (linearLayout != null) {
                        TextView messageTextView = (TextView) linearLayout.getChildAt(0);
                        TypefaceUtils.applyTypefaceToTextView(activity, messageTextView);
                    }
                    toast.show();
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }

    }


}
