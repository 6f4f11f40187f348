/*
 * Applies the chosen UI language to an Activity's resources and persists the choice as a Language
 * bean through SavePrefs; isArabic reads that same stored bean. restoreLanguage reapplies the
 * value from App.getLanguage without restarting.
 */
package com.dalvanix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.dalvanix.beans.Language;
import com.dalvanix.gps.App;
import com.dalvanix.gps.SplashActivity;
import com.dalvanix.services.SavePrefs;

import java.util.HashMap;
import java.util.Locale;

public class LanguageUtils {

    public static void restoreLanguage(Activity activity) {
        String language = App.getLanguage(activity);
        setLanguage(activity, language, false);
    }

    /**
     * language must be one of the map keys, "english" or "arabic". The stored value is that key,
     * not the two-letter locale code derived from it.
     */
    public static void setLanguage(Activity activity, String language, boolean restartApp) {
        // Arabic(ar), English(en)

        HashMap<String, String> map = new HashMap<>();
        map.put("english", "en");
        map.put("arabic", "ar");

        // An empty name returns before anything changes, so both the current locale and the saved
        // preference stay as they were.
        if (AppUtils.isEmptyString(language, true)) {
            return;
        }

        Locale locale = new Locale(map.get(language));

        Resources resources = activity.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // This affects resources loaded from now on. Screens already built keep their text, which
        // is what the restartApp path below handles by relaunching from SplashActivity.
        resources.updateConfiguration(configuration, displayMetrics);

        SavePrefs<Language> savePrefs = new SavePrefs<>(activity, Language.class);
        Language lang = savePrefs.load();
        if (lang == null) {
            lang = new Language();
        }
        lang.setLang(language);
        savePrefs.save(lang);

        // The session is cleared before the splash screen starts, and finish() removes the current
        // screen from the stack.
        if (restartApp) {
            //Clear session data
            App.clearSessionData(activity);

            //Start SplashActivity again
            activity.startActivity(new Intent(activity.getApplicationContext(), SplashActivity.class));
            activity.finish();
        }
    }

    /**
     * Matches on the stored name, so "arabic" gives true and "english" gives false. Any failure
     * while loading is logged and yields false.
     */
    public static boolean isArabic(Context context) {
        try {
            SavePrefs<Language> savePrefs = new SavePrefs<>(context, Language.class);
            Language lang = savePrefs.load();
            if (lang != null) {
                return lang.getLang().contains("ar");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return false;
    }

}
