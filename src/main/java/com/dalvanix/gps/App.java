/*
 * Application class that keeps the process-wide session in static fields and wraps the SavePrefs
 * store for each saved bean. Getters such as getUser and getEventConfiguration load from SavePrefs
 * on first use and keep the result in memory. Save methods write through, and for the user and
 * event configuration they also refresh the memory copy. updateServerUrls sets the server URLs,
 * either from the login history entry for a username or from the fixed domain list, and both
 * onCreate and saveUser call it. logout tears the session down, clearing caches, the tracker map,
 * listeners and the stored user before starting the login screen.
 */
package com.dalvanix.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import app.net.request.queue.RequestQueueHelper;
import com.dalvanix.beans.AboutUs;
import com.dalvanix.beans.EventConfiguration;
import com.dalvanix.beans.FavoriteUser;
import com.dalvanix.beans.Language;
import com.dalvanix.beans.MapClusterItem;
import com.dalvanix.beans.NotificationType;
import com.dalvanix.beans.NotificationUnits;
import com.dalvanix.beans.Settings;
import com.dalvanix.beans.Tracker;
import com.dalvanix.beans.TrackerVisibilityItems;
import com.dalvanix.beans.Tutorial;
import com.dalvanix.beans.User;
import com.dalvanix.beans.UserDevice;
import com.dalvanix.beans.UserLoginHistory;
import com.dalvanix.beans.UserLoginHistoryItem;
import com.dalvanix.gps.DashboardWidget.DashboardWidgetProvider;
import com.dalvanix.gps.FavoriteWidget.FavoriteWidgetProvider;
import com.dalvanix.services.NetworkChangeReceiver;
import com.dalvanix.services.RequestConnection;
import com.dalvanix.services.SavePrefs;
import com.dalvanix.services.request.LogoutRequest;
import com.dalvanix.services.response.ResponsePacket;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.socketio.IOUpdates;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.DialogUtils;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.TypefaceUtils;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class App extends Application {

    /**
     * Set only by updateServerUrls, either from a login history entry or built from apiDomains.
     */
    public static String apiUrl;
    /**
     * socketUrl and imageUrl change only when a login history entry exists for the user. The
     * apiDomains fallback leaves them as they were.
     */
    public static String socketUrl;
    public static String imageUrl;
    /**
     * Indexed by the defaultIdx of updateServerUrls. Index 0 is used whenever no history entry
     * matches.
     */
    public static final String[] apiDomains = new String[]{"tracking-primary.example", "tracking-backup.example"};

    /**
     * The server setting: the system property tracking.server (e.g. http://127.0.0.1:8086) points
     * the API, socket and image URLs at a server on this machine over http. Unset, the https
     * domains above stay.
     */
    public static String getServerSetting() {
        // The property is read anew on every call, so setting it at run time affects the next
        // updateServerUrls.
        return System.getProperty("tracking.server");
    }

    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes.
     */
    public static int maxCacheSize = 1024 * 1024 * 10;

    public static Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.PNG;
    /**
     * PNG is lossless, so Bitmap.compress ignores this quality value while imageFormat stays PNG.
     */
    public static int imageQuality = 100;
    public static int imageMaxSize = 600;

    /**
     * applyTrackerVisibility sets it to the number of visible trackers; the map's markers move it
     * after that.
     */
    public static long visibleTrackerCount = 0;

    /**
     * currentUser and eventConfiguration fill lazily from SavePrefs in their getters. cachedUser
     * is only ever reset here.
     */
    private static EventConfiguration eventConfiguration;
    private static User currentUser;
    private static User cachedUser;
    private static Settings settings;
    /**
     * These caches are handed out by reference and emptied in place, not replaced, by
     * clearSessionData, so existing holders see the cleared maps.
     */
    private static HashMap<Object, Object> objectCache = new HashMap();
    private static HashMap<String, Marker> markerCache = new HashMap();
    private static HashMap<String, MapClusterItem> clusterItemCache = new HashMap();
    private static ArrayList<IOUpdates> updateListeners;
    /**
     * applyTrackerVisibility stores entries under getImei. Because this is a TreeMap,
     * getTrackerList returns trackers in key order.
     */
    private static TreeMap<String, Tracker> trackerMap;
    private static AboutUs aboutUs;

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * A widget, the alarm or a push can start the process without a screen, so the request queue,
     * the stored user's server URLs and the network receiver are set up here (connectivity changes
     * reach only receivers registered at run time, Android 7 and later).
     */
    @Override
    public void onCreate() {
        super.onCreate();
        RequestQueueHelper.init(this);
        // With no stored user the username is null, so updateServerUrls falls back to domain index
        // 0.
        updateServerUrls(this, getUser(this) == null ? null : getUser(this).getUsername(), -1);
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void saveUserDevice(Context context, UserDevice object) {
        SavePrefs<UserDevice> res = new SavePrefs<UserDevice>(context, UserDevice.class);
        res.save(object);
    }

    public static void saveEventConfiguration(Activity context, EventConfiguration object) {
        SavePrefs<EventConfiguration> res = new SavePrefs<EventConfiguration>(context, EventConfiguration.class);
        res.save(object);
        // Keeps the memory copy in step, so getEventConfiguration returns this object without
        // reloading it.
        eventConfiguration = object;
    }

    public static void saveFavoriteUser(Context context, FavoriteUser object) {
        SavePrefs<FavoriteUser> res = new SavePrefs<FavoriteUser>(context, FavoriteUser.class);
        res.save(object);
    }

    public static void saveLanguage(Context context, String lang) {
        try {
            SavePrefs<Language> res = new SavePrefs<Language>(context, Language.class);
            res.save(new Language(lang));
        } catch (Exception e) {
            // A storage failure is logged and swallowed, so the previously saved language stays in
            // effect.
            Logger.logException(e);
        }
    }

    public static void saveUserLoginHistory(Activity activity, UserLoginHistory object) {
        SavePrefs<UserLoginHistory> res = new SavePrefs<UserLoginHistory>(activity, UserLoginHistory.class);
        res.save(object);
    }

    public static void setSettings(Settings setting) {
        settings = setting;
    }

    public static void completeTutorial(Context context) {
        SavePrefs<Tutorial> prefs = new SavePrefs<>(context, Tutorial.class);
        // 3 marks the tutorial as finished
        Tutorial tutorial = new Tutorial();
        tutorial.setTutorialNumber(3);
        prefs.save(tutorial);
    }

    public static void saveUser(Activity context, User user) {

        SavePrefs<User> userPrefs = new SavePrefs<User>(context, User.class);

        userPrefs.save(user);

        // currentUser always mirrors what was just saved. Saving null, as logout does, makes
        // getUser read from storage again on its next call.
        currentUser = user;

        if (user != null) {
            // Server URLs follow the newly saved user. With null they keep their last values.
            updateServerUrls(context, user.getUsername(), -1);
        }

    }

    public static boolean shouldShowTutorial(Context context) {

        SavePrefs<Tutorial> prefs = new SavePrefs<>(context, Tutorial.class);

        Tutorial tutorial = prefs.load();

        if (tutorial == null) {
            // No saved tutorial means this is a first run.
            return true;
        }

        // 0 means no progress stored, 3 means finished
        if (tutorial.getTutorialNumber() != 0) {

            // Values 1 and 2 are part-way, so the tutorial is shown again. 3 and above count as
            // finished.
            if (tutorial.getTutorialNumber() < 3) {
                return true;
            } else {
                return false;
            }

        } else {
            return true;
        }

    }

    /**
     * With defaultIdx -1 and a username, the history entry for that name supplies all three URLs
     * and ends the call. Otherwise apiDomains[defaultIdx] builds apiUrl, with -1 mapped to 0.
     * defaultIdx must be -1, 0 or 1, because apiDomains has two entries.
     */
    public static void updateServerUrls(Context context, String username, int defaultIdx) {

        if (defaultIdx == -1 && username != null) {

            UserLoginHistoryItem item = getUserLoginHistory(context).getUserHistory().get(username);

            if (item != null) {
                apiUrl = item.getApiUrl();
                socketUrl = item.getNodeUrl();
                imageUrl = item.getImageUrl();

                Logger.logDebug("SOCKET_URL: " + socketUrl);
                Logger.logDebug("IMG_URL: " + imageUrl);

                return;
            } else {
                // A username with no history entry falls back to the first domain.
                defaultIdx = 0;
            }

        } else if (defaultIdx == -1) {
            defaultIdx = 0;
        }

        apiUrl = getServerSetting() != null ? getServerSetting() + "/?r=" : "https://api." + apiDomains[defaultIdx] + "/?r=";

        Logger.logDebug("API_URL: " + apiUrl);

    }

    public static boolean hasPermission(Activity context, String group, String request) {
        // Access is granted when the user has no permission list, or when any entry equals group +
        // "-" + request ignoring case. For example, group "tracker" and request "edit" match
        // "TRACKER-EDIT". No stored user means denied.
        User currentUser = getUser(context);

        if (currentUser != null) {
            String[] permissions = currentUser.getPermissions();

            // If permissions is NULL -> Allow all access
            if (permissions == null) {
                return true;
            } else {
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equalsIgnoreCase(group + "-" + request)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static void clearSessionData(Activity activity) {

        // getUpdateListeners creates the list if needed, so this clear never meets null.
        getUpdateListeners().clear();

        if (trackerMap != null) trackerMap.clear();
        if (objectCache != null) objectCache.clear();
        if (markerCache != null) markerCache.clear();
        if (clusterItemCache != null) clusterItemCache.clear();

        // Only memory is reset here. Stored preferences stay until the caller clears them, as
        // logout does with saveUser(null). settings is left untouched.
        currentUser = cachedUser = null;
        aboutUs = null;
        visibleTrackerCount = 0;

    }

    public static AboutUs getAboutUs() {
        return aboutUs;
    }

    public static UserDevice loadUserDevice(Context context) {
        SavePrefs<UserDevice> res = new SavePrefs<UserDevice>(context, UserDevice.class);

        return res.load();
    }

    public static EventConfiguration getEventConfiguration(Context context) {
        // A null cache triggers a load from storage.
        if (eventConfiguration == null) {
            SavePrefs<EventConfiguration> res = new SavePrefs<>(context, EventConfiguration.class);

            eventConfiguration = res.load();
        }

        if (eventConfiguration == null) {
            // This method never returns null. A missing configuration becomes a blank
            // EventConfiguration, which is cached but not saved.
            eventConfiguration = new EventConfiguration();
        }

        return eventConfiguration;
    }

    public static FavoriteUser getFavoriteUser(Context context) {
        SavePrefs<FavoriteUser> res = new SavePrefs<FavoriteUser>(context, FavoriteUser.class);

        FavoriteUser object = res.load();

        // Loaded fresh on every call. When nothing is saved, a new default object is returned
        // without being written back. The notification and login history getters below work the
        // same way.
        if (object == null) {
            object = new FavoriteUser();
        }

        return object;
    }

    public static String getLanguage(Context context) {

        Language lang = null;
        try {
            SavePrefs<Language> res = new SavePrefs<Language>(context, Language.class);
            lang = res.load();
        } catch (Exception e) {
            Logger.logException(e);
        }

        if (lang == null) {
            // "english" is the fallback when nothing is stored or loading threw.
            return "english";
        }

        return lang.getLang();
    }

    public static UserLoginHistory getUserLoginHistory(Context context) {
        SavePrefs<UserLoginHistory> res = new SavePrefs<UserLoginHistory>(context, UserLoginHistory.class);

        UserLoginHistory object = res.load();

        if (object == null) {
            object = new UserLoginHistory();
        }

        return object;
    }

    public static HashMap<Object, Object> getObjectCache() {
        return objectCache;
    }

    public static HashMap<String, MapClusterItem> getClusterItemCache() {
        return clusterItemCache;
    }

    public static HashMap<String, Marker> getMarkerCache() {
        return markerCache;
    }

    public static NotificationUnits getNotificationUnits(Context context) {
        SavePrefs<NotificationUnits> res = new SavePrefs<NotificationUnits>(context, NotificationUnits.class);

        NotificationUnits object = res.load();

        if (object == null) {
            object = new NotificationUnits();
        }

        return object;
    }

    public static NotificationType getNotificationType(Context context) {
        SavePrefs<NotificationType> res = new SavePrefs<NotificationType>(context, NotificationType.class);

        NotificationType object = res.load();

        if (object == null) {
            object = new NotificationType();
        }

        return object;
    }

    public static Settings getSettings() {
        if (settings == null) {
            // A blank Settings is created on first use. Only setSettings replaces it, and
            // clearSessionData does not reset it.
            settings = new Settings();
        }
        return settings;
    }

    public static ArrayList<IOUpdates> getUpdateListeners() {
        if (updateListeners == null) {
            updateListeners = new ArrayList<>();
        }
        return updateListeners;
    }

    public static ArrayList<Tracker> getTrackerList() {
        ArrayList<Tracker> trackers = new ArrayList<>();

        // The new list holds the same Tracker instances as the map, so changing a tracker through
        // the list also changes it in the map.
        Iterator<String> objects = getTrackerMap().keySet().iterator();

        while (objects.hasNext()) {
            trackers.add(getTrackerMap().get(objects.next()));
        }

        return trackers;
    }

    public static TreeMap<String, Tracker> getTrackerMap() {
        if (trackerMap == null) {
            trackerMap = new TreeMap<>();
        }
        return trackerMap;
    }

    public static User getUser(Context context) {

        // When nothing was saved this stays null and is looked up in storage again on each call.
        if (currentUser == null) {
            SavePrefs<User> userPrefs = new SavePrefs<User>(context, User.class);
            currentUser = userPrefs.load();
        }

        return currentUser;
    }

    public static void applyTrackerVisibility(Context context) {

        // Copies saved hidden flags onto the current trackers and recounts visibleTrackerCount.
        // Trackers with no saved entry keep their present hidden flag.
        SavePrefs<TrackerVisibilityItems> prefs = new SavePrefs<>(context, TrackerVisibilityItems.class);

        TrackerVisibilityItems items = prefs.load();

        ArrayList<Tracker> trackers = getTrackerList();
        visibleTrackerCount = 0;

        for (int i = 0; i < trackers.size(); i++) {
            Tracker tracker = trackers.get(i);

            if (items != null && items.getItems() != null && items.getItems().containsKey(tracker.getImei())) {
                tracker.setHidden(items.getItems().get(tracker.getImei()));
            }

            // trackerMap is non-null here, because getTrackerList created it through
            // getTrackerMap. Putting into the map is safe while looping, since the loop walks a
            // separate list.
            trackerMap.put(tracker.getImei(), tracker);

            if (!tracker.isHidden()) {
                // For example, three trackers with one hidden leave visibleTrackerCount at 2.
                visibleTrackerCount++;
            }

        }

    }

    public static void showLogoutDialog(Activity context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setMessage(R.string.logout_dialog_msg);
        alert.setTitle(R.string.logout_dialog_title);
        alert.setPositiveButton(AppUtils.getStringRes(context, R.string.general_yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout(context);
            }
        });

        // A null listener means No only dismisses the dialog.
        alert.setNegativeButton(AppUtils.getStringRes(context, R.string.general_no), null);

        AlertDialog dialog = alert.show();
        AppUtils.styleDialogTitle(context, dialog, true);
        TypefaceUtils.applyTypefaceToDialog(context, dialog);

    }

    public static void showAccessDeniedDialog(Activity activity) {
        // Posting to the UI thread lets this method be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                AlertDialog dialog = alert.create();
                dialog.setCanceledOnTouchOutside(false);
                // Back and outside touches cannot close the dialog, so OK, which logs out, is the
                // only way to leave it.
                dialog.setCancelable(false);
                dialog.setMessage(activity.getString(R.string.logout_access_denied));
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.general_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                App.logout(activity);
                            }
                        });
                dialog.show();
                AppUtils.styleDialogTitle(activity, dialog, true);
                TypefaceUtils.applyTypefaceToDialog(activity, dialog);

            }
        });


    }

    public static void logout(Activity context) {
        try {

            // Widget refreshes and the server logout request go out only when the network is up.
            // Any exception there is logged so the local cleanup below still runs.
            if (DialogUtils.isNetworkAvailable(context)) {
                Intent refreshIntent = new Intent(FavoriteWidgetProvider.refreshAction);
                context.sendBroadcast(refreshIntent.setClass(context, FavoriteWidgetProvider.class));
                context.sendBroadcast(new Intent(DashboardWidgetProvider.refreshAction).putExtra("FromAlarm", true).setClass(context, DashboardWidgetProvider.class));
                LogoutRequest request = new LogoutRequest();
                request.setDevice(App.loadUserDevice(context));
                request.setUserId(getUser(context).getId());
                RequestConnection.makeRequest("users/logout", ResponsePacket.class, null, request);
            }

        } catch (Exception e) {
            Logger.logDebug("logout: " + e.getMessage());
        }

        App.getTrackerMap().clear();

        // In-memory state is cleared first, then saveUser(null) overwrites the stored user and
        // stored settings are removed, before the login screen replaces this activity.
        App.clearSessionData(context);
        App.saveUser(context, null);
        new SavePrefs<Settings>(context, Settings.class).clear();

        context.startActivity(new Intent(context, LoginActivity.class));
        context.finish();
    }

    public static void saveNotificationUnits(Context context, NotificationUnits object) {
        SavePrefs<NotificationUnits> res = new SavePrefs<NotificationUnits>(context, NotificationUnits.class);

        res.save(object);
    }

    public static void saveNotificationType(Context context, NotificationType object) {
        SavePrefs<NotificationType> res = new SavePrefs<NotificationType>(context, NotificationType.class);

        res.save(object);
    }

    public static void saveTrackerVisibility(Context context) {
        SavePrefs<TrackerVisibilityItems> prefs = new SavePrefs<>(context, TrackerVisibilityItems.class);

        // The whole saved map is replaced, so trackers missing from the current map lose their
        // saved flag. applyTrackerVisibility reads this map back.
        TrackerVisibilityItems items = new TrackerVisibilityItems();
        Map<String, Boolean> hiddenItems = new HashMap<>();

        ArrayList<Tracker> trackers = getTrackerList();

        for (int i = 0; i < trackers.size(); i++) {
            hiddenItems.put(trackers.get(i).getImei(), trackers.get(i).isHidden());
        }

        items.setItems(hiddenItems);

        prefs.save(items);
    }

    public static void setAboutUs(AboutUs aboutUs) {
        App.aboutUs = aboutUs;
    }
}
