/*
 * Launches external apps through implicit intents: the dialer, an email composer and a browser.
 * openUrl shows an in-app dialog instead when the address is blank. Each call starts the activity
 * at once from the given activity.
 */
package com.dalvanix.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalvanix.snipergmtccgps.R;

public class IntentUtils {

    public static void dialNumber(Activity activity, String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        activity.startActivity(dial);
    }

    public static void sendEmail(Activity activity, String emailRecipient) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        // EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped in one.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailRecipient});
        activity.startActivity(emailIntent);
    }

    public static void openUrl(Activity activity, String url) {
        if (AppUtils.isEmptyString(url, true)) {
            DialogUtils.showDialog(activity
                    , AppUtils.getStringRes(activity, R.string.url_dialog_availability)
                    , ""
                    , AppUtils.getStringRes(activity, R.string.general_ok)
                    , false);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //Default to http when the url has no http or https scheme
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;

            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }
    }
}
