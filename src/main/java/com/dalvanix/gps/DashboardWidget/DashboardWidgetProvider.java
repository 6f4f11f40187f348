/*
 * Draws a home-screen widget that sums up the user's trackers as four arc gauges (moving or
 * stopped, engine on or off) and keeps them current through a background fetch. onReceive handles
 * every broadcast itself: login and app clicks open activities, and anything else reschedules the
 * alarm and redraws all widget instances through onUpdate. onUpdate classifies the static trackers
 * array, renders each gauge to a bitmap and, when syncCount is 0, starts NetworkService. The
 * service downloads the tracker list, stores it in the static array, increments syncCount and
 * broadcasts the refresh action, so the next redraw uses the new data without starting another
 * fetch.
 */
package com.dalvanix.gps.DashboardWidget;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dalvanix.beans.Tracker;
import com.dalvanix.extentions.views.ArcProgress;
import com.dalvanix.gps.App;
import com.dalvanix.gps.LoginActivity;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.services.Paramters;
import com.dalvanix.services.request.ApiKeyRequest;
import com.dalvanix.services.response.TrackersListResponse;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.LanguageUtils;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.AppUtils;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DashboardWidgetProvider extends AppWidgetProvider {
    /**
     * Static because the system creates a new provider instance for each broadcast, and the array
     * written by NetworkService must outlive the instance that started it. It stays null until the
     * first successful fetch, and until then every count stays 0.
     */
    private static Tracker[] trackers;
    /**
     * Count of successful fetches since the last reset. Zero means the next onUpdate starts
     * NetworkService. Alarm ticks and the refresh click set it back to 0.
     */
    private static int syncCount = 0;
    /**
     * Per-instance tallies that updateTrackerCounts refills; each gauge percentage divides by
     * onlineCount + offlineCount, the total number of trackers.
     */
    private int onlineCount, offlineCount;
    private int movingOnCount, movingOffCount;
    private int idleOnCount, idleOffCount;
    /**
     * Also used as the notification channel id in NetworkService.
     */
    public static String refreshAction = "refreshDashboardWidget";
    public static String loginClickAction = "login_button_click";
    public static String appClickAction = "app_button_click";
    public static String refreshClickAction = "refresh_button_click";


    /**
     * Renders the moving, engine-off gauge off-screen. The ArcProgress view is never attached to a
     * window, so it is measured, laid out at 400x400 and drawn into a bitmap of the same size for
     * RemoteViews. The other three builders differ only in color, labels and the percentage they
     * show. They read the counts, so updateTrackerCounts must run first.
     */
    private Bitmap buildMovingOffIcon(Context context) {
        ArcProgress arc = new ArcProgress(context);
        arc.setBottomTextSize(40);
        arc.setTextSize(70);

        float density = context.getResources().getDisplayMetrics().density;

        arc.setStyle(5);
        float bottomPadding = context.getResources().getDimension(R.dimen.dashboard_widget_arc_bottom_padding);
        // getDimension returns pixels; dividing by density turns the value back into a
        // density-independent number, e.g. 24 px on a density-2 screen becomes 12.
        arc.setBottomPadding((int) (bottomPadding / density));
        arc.setTextColor(ContextCompat.getColor(context, R.color.blue_light));
        arc.setFinishedStrokeColor(ContextCompat.getColor(context, R.color.blue_light));
        arc.setUnfinishedStrokeColor(ContextCompat.getColor(context, R.color.gray_light));
        if (LanguageUtils.isArabic(context)) {
            arc.setBottomText1(context.getString(R.string.dashboard_moving));
            arc.setBottomText2(context.getString(R.string.dashboard_engine_off));
        } else {
            arc.setBottomText2(context.getString(R.string.dashboard_moving));
            arc.setBottomText1(context.getString(R.string.dashboard_engine_off));
        }
        arc.setProgress(getMovingOffPercent());
        arc.measure(400, 400);
        arc.layout(0, 0, 400, 400);

        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        arc.draw(new Canvas(bitmap));
        return bitmap;

    }

    /**
     * Same rendering as buildMovingOffIcon, in green, showing the moving, engine-on share.
     */
    private Bitmap buildMovingOnIcon(Context context) {
        ArcProgress arc = new ArcProgress(context);
        arc.setBottomTextSize(40);
        arc.setTextSize(70);

        float density = context.getResources().getDisplayMetrics().density;

        arc.setStyle(5);
        float bottomPadding = context.getResources().getDimension(R.dimen.dashboard_widget_arc_bottom_padding);
        arc.setBottomPadding((int) (bottomPadding / density));
        arc.setTextColor(ContextCompat.getColor(context, R.color.green));
        arc.setFinishedStrokeColor(ContextCompat.getColor(context, R.color.green));
        arc.setUnfinishedStrokeColor(ContextCompat.getColor(context, R.color.gray_light));
        if (LanguageUtils.isArabic(context)) {
            arc.setBottomText1(context.getString(R.string.dashboard_moving));
            arc.setBottomText2(context.getString(R.string.dashboard_engine_on));
        } else {
            arc.setBottomText2(context.getString(R.string.dashboard_moving));
            arc.setBottomText1(context.getString(R.string.dashboard_engine_on));
        }

        arc.setProgress(getMovingOnPercent());
        arc.measure(400, 400);
        arc.layout(0, 0, 400, 400);

        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        arc.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Red gauge for stopped trackers with the engine off, the idleOff bucket.
     */
    private Bitmap buildStopOffIcon(Context context) {

        ArcProgress arc = new ArcProgress(context);
        arc.setBottomTextSize(40);
        arc.setTextSize(70);

        float density = context.getResources().getDisplayMetrics().density;

        arc.setStyle(5);
        float bottomPadding = context.getResources().getDimension(R.dimen.dashboard_widget_arc_bottom_padding);
        arc.setBottomPadding((int) (bottomPadding / density));
        arc.setTextColor(ContextCompat.getColor(context, R.color.red));
        arc.setFinishedStrokeColor(ContextCompat.getColor(context, R.color.red));
        arc.setUnfinishedStrokeColor(ContextCompat.getColor(context, R.color.gray_light));
        if (LanguageUtils.isArabic(context)) {
            arc.setBottomText1(context.getString(R.string.dashboard_stop));
            arc.setBottomText2(context.getString(R.string.dashboard_engine_off));
        } else {
            arc.setBottomText2(context.getString(R.string.dashboard_stop));
            arc.setBottomText1(context.getString(R.string.dashboard_engine_off));
        }

        arc.setProgress(getIdleOffPercent());
        arc.measure(400, 400);
        arc.layout(0, 0, 400, 400);

        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        arc.draw(new Canvas(bitmap));
        return bitmap;

    }

    /**
     * Blue gauge for stopped trackers with the engine on, the idleOn bucket.
     */
    private Bitmap buildStopOnIcon(Context context) {

        ArcProgress arc = new ArcProgress(context);
        arc.setBottomTextSize(40);
        arc.setTextSize(70);

        float density = context.getResources().getDisplayMetrics().density;

        arc.setStyle(5);
        float bottomPadding = context.getResources().getDimension(R.dimen.dashboard_widget_arc_bottom_padding);
        arc.setBottomPadding((int) (bottomPadding / density));
        arc.setTextColor(ContextCompat.getColor(context, R.color.blue));
        arc.setFinishedStrokeColor(ContextCompat.getColor(context, R.color.blue));
        arc.setUnfinishedStrokeColor(ContextCompat.getColor(context, R.color.gray_light));
        if (LanguageUtils.isArabic(context)) {
            arc.setBottomText1(context.getString(R.string.dashboard_stop));
            arc.setBottomText2(context.getString(R.string.dashboard_engine_on));
        } else {
            arc.setBottomText2(context.getString(R.string.dashboard_stop));
            arc.setBottomText1(context.getString(R.string.dashboard_engine_on));
        }

        arc.setProgress(getIdleOnPercent());
        arc.measure(400, 400);
        arc.layout(0, 0, 400, 400);

        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        arc.draw(new Canvas(bitmap));
        return bitmap;

    }

    /**
     * Resets all six counts, then sorts each tracker by its lastUpdate. onVC 1 means online; any
     * other value means offline (type 1). Online trackers are split on onAcc (0 off, 1 on) and on
     * speed: below 6 is stopped, 6 or more is moving, giving types 2 to 5. An online tracker whose
     * onAcc is neither 0 nor 1 counts as online but lands in no gauge bucket.
     */
    public void updateTrackerCounts() {
        try {
            onlineCount = 0;
            offlineCount = 0;
            movingOnCount = 0;
            movingOffCount = 0;
            idleOnCount = 0;
            idleOffCount = 0;

            if (trackers != null)
                for (int i = 0; i < trackers.length; i++) {
                    Tracker tracker = trackers[i];
                    if (tracker.getLastUpdate().getOnVC() == 1) {// online
                        if (tracker.getLastUpdate().getOnAcc() == 0) {//off
                            if (tracker.getLastUpdate().getOnSpeed() < 6) {//idle
                                tracker.setTrackerType(3);
                                idleOffCount++;
                            } else {//moving
                                tracker.setTrackerType(5);
                                movingOffCount++;
                            }
                        } else if (tracker.getLastUpdate().getOnAcc() == 1) {//on
                            if (tracker.getLastUpdate().getOnSpeed() < 6) {//idle
                                tracker.setTrackerType(2);
                                idleOnCount++;
                            } else {//moving
                                tracker.setTrackerType(4);
                                movingOnCount++;
                            }
                        }
                        onlineCount++;
                    } else {// offline
                        tracker.setTrackerType(1);
                        offlineCount++;
                    }
                }
        } catch (Exception e) {
            // An exception, such as a null lastUpdate, ends the loop early; the counts keep
            // whatever was tallied up to that tracker.
            Logger.logException(e);
        }
    }

    /**
     * Share of all trackers, offline ones included, that are moving with the engine off, from 0 to
     * 100; e.g. 3 of 12 trackers gives 300 / 12 = 25.0. With no trackers it returns 0 instead of
     * dividing by zero. The three getters below use the same formula for their own bucket.
     */
    public float getMovingOffPercent() {
        if ((onlineCount + offlineCount) == 0)
            return 0f;
        return ((float) (movingOffCount * 100) / (onlineCount + offlineCount));

    }

    public float getMovingOnPercent() {
        if ((onlineCount + offlineCount) == 0)
            return 0f;
        return ((float) (movingOnCount * 100) / (onlineCount + offlineCount));

    }

    public float getIdleOffPercent() {
        if ((onlineCount + offlineCount) == 0)
            return 0f;
        return ((float) (idleOffCount * 100) / (onlineCount + offlineCount));
    }

    public float getIdleOnPercent() {
        if ((onlineCount + offlineCount) == 0)
            return 0f;
        return ((float) (idleOnCount * 100) / (onlineCount + offlineCount));
    }


    /**
     * Builds a click broadcast back to this provider. Every such intent uses request code 0, but
     * they stay separate pending intents because their actions differ.
     */
    protected PendingIntent createActionIntent(Context context, String action) {
        Intent intent = new Intent(context, DashboardWidgetProvider.class);
        intent.setAction(action);
        intent.putExtra("FromAlarm", true);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The refresh click shows a toast and resets syncCount, then still reaches the else branch
        // below, which reschedules and redraws with a new fetch.
        if (intent.getAction().equals(refreshClickAction)) {
            Toast.makeText(context, "Dashboard widget is refreshed", Toast.LENGTH_SHORT).show();
            syncCount = 0;
        }
        if (intent.getAction().equals(loginClickAction)) {
            Intent appIntent = new Intent(context, LoginActivity.class);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(appIntent);
        } else if (intent.getAction().equals(appClickAction)) {
            Intent appIntent = new Intent(context, MainContainerActivity.class);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(appIntent);
        } else {
            // super.onReceive is not called, so every broadcast other than the login and app
            // clicks, including the system's own widget updates, ends here: the alarm is
            // rescheduled and all instances of this widget are redrawn.
            new DashboardAlarmScheduler(context.getApplicationContext()).scheduleRefresh();

            // Alarm ticks and clicks carry FromAlarm and force a new fetch. NetworkService's
            // completion broadcast lacks it and leaves syncCount at 1, so that redraw shows the
            // fresh data without fetching again.
            if (intent.getExtras() != null && intent.getExtras().containsKey("FromAlarm"))
                syncCount = 0;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            ComponentName thisAppWidgetComponentName = new ComponentName(context.getApplicationContext(), DashboardWidgetProvider.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget id gets a new RemoteViews built from scratch, so every view shown must be
        // set again in each pass.
        final int count = appWidgetIds.length;
        for (int i = 0; i < count; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.item_dashboard_widget);

            remoteViews.setTextViewText(R.id.tv_app_name, context.getString(R.string.app_name)+ "- Dashboard");
            remoteViews.setViewVisibility(R.id.tv_msg, View.GONE);
            remoteViews.setViewVisibility(R.id.ll_images, View.VISIBLE);

            // With no signed-in user, the gauges are hidden and the message view becomes a login
            // button.
            if (App.getUser(context) == null) {
                remoteViews.setViewVisibility(R.id.tv_msg, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_msg, context.getString(R.string.favorite_unit_widget_login));
                remoteViews.setOnClickPendingIntent(R.id.tv_msg, createActionIntent(context, loginClickAction));
                remoteViews.setViewVisibility(R.id.ll_images, View.GONE);
            } else {

                // The fetch runs in NetworkService in the background, so the gauges drawn in this
                // pass still use the previous trackers; the service's completion broadcast brings
                // the redraw with new data. On Android O and later the service has to be started
                // as a foreground service.
                if (syncCount == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        context.startForegroundService(new Intent(Intent.ACTION_SYNC, null, context, NetworkService.class));
                    else
                        context.startService(new Intent(Intent.ACTION_SYNC, null, context, NetworkService.class));
                }
                // Counts must be refreshed before the icon builders, which read them for their
                // percentages.
                updateTrackerCounts();

                remoteViews.setImageViewBitmap(R.id.iv_icon1, buildMovingOnIcon(context));
                remoteViews.setImageViewBitmap(R.id.iv_icon2, buildMovingOffIcon(context));
                remoteViews.setImageViewBitmap(R.id.iv_icon3, buildStopOnIcon(context));
                remoteViews.setImageViewBitmap(R.id.iv_icon4, buildStopOffIcon(context));


                // The labels show raw counts while the arcs show percentages of all trackers.
                remoteViews.setTextViewText(R.id.tv_arc1, movingOnCount + "");
                remoteViews.setTextViewText(R.id.tv_arc2, movingOffCount + "");
                remoteViews.setTextViewText(R.id.tv_arc3, idleOnCount + "");
                remoteViews.setTextViewText(R.id.tv_arc4, idleOffCount + "");

                remoteViews.setOnClickPendingIntent(R.id.iv_icon1, createActionIntent(context, appClickAction));
                remoteViews.setOnClickPendingIntent(R.id.iv_icon2, createActionIntent(context, appClickAction));
                remoteViews.setOnClickPendingIntent(R.id.iv_icon3, createActionIntent(context, appClickAction));
                remoteViews.setOnClickPendingIntent(R.id.iv_icon4, createActionIntent(context, appClickAction));

                remoteViews.setOnClickPendingIntent(R.id.tv_refresh_time, createActionIntent(context, refreshClickAction));

            }

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }

    }

    public static class NetworkService extends IntentService {
        public NetworkService() {
            super("NetworkService");
        }


        /**
         * Joins the body's lines without separators, which JSON parsing does not need, closes the
         * stream and maps the JSON to TrackersListResponse, returning its data array.
         */
        private Tracker[] parseTrackers(InputStream in) throws IOException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String result = "";
            String line;
            while ((line = reader.readLine()) != null) {
                result += line;
            }
            if (in != null)
                in.close();

            Gson gson = new Gson();

            TrackersListResponse devicesResponse = gson.fromJson(result.trim(), TrackersListResponse.class);

            return devicesResponse.getData();
        }


        /**
         * Sends a GET with JSON headers. Any status other than 200 throws, so a caller gets either
         * a parsed array or an exception. The body is parsed inside the try, before the finally
         * block disconnects.
         */
        private Tracker[] fetchTrackers(String url) throws Exception {
            URL uri = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod("GET");

            try {
                int statusCode = urlConnection.getResponseCode();

                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    return parseTrackers(in);
                } else {
                    throw new Exception("Failed to fetch data!!");
                }
            } finally {
                // Released whether the fetch succeeded or threw.
                urlConnection.disconnect();
            }
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // A service started with startForegroundService must call startForeground soon after
            // starting, with a notification on a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id reuses refreshAction; creating a channel that already exists
                // again does no harm.
                getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(refreshAction, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
                startForeground(1, new Notification.Builder(this, refreshAction).setSmallIcon(R.drawable.lancher).build());
            }
        }

        /**
         * IntentService runs this on a worker thread, one intent at a time. On success the static
         * trackers array is replaced, syncCount goes up and the refresh action is broadcast to
         * redraw. A failure is only logged, which leaves trackers, syncCount and the widget as
         * they were until the next alarm or click.
         */
        @Override
        protected void onHandleIntent(Intent intent) {
            try {
                Logger.logDebug("refreshTrackers");
                ApiKeyRequest keyRequest = new ApiKeyRequest(NetworkService.this);
                // When AppUtils reports the app language as empty, an empty string is sent
                // instead.
                keyRequest.setLang(AppUtils.isEmptyString(App.getLanguage(this),true) ? "" : App.getLanguage(this));
                keyRequest.setOffset(0);
                // Offset 0 with limit 10000 asks for up to 10000 trackers in one page.
                keyRequest.setLimit(10000);
                // auto refresh for Devices
                trackers = fetchTrackers(App.apiUrl + "userTrackers/list&data=" + Paramters.toJson(keyRequest));
                syncCount++;
                Intent syncIntent = new Intent(refreshAction).setClass(NetworkService.this, DashboardWidgetProvider.class);
                sendBroadcast(syncIntent);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

}
