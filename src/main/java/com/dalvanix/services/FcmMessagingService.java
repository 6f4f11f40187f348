/*
 * Turns Firebase data messages of type "events" into grouped system notifications for a signed-in
 * user. onMessageReceived checks for a stored user and the saved Settings, parses the JSON message
 * into an Event and calls sendNotification. That method applies the stored per-type switches,
 * appends the event to a stored list keyed by type plus description, and posts a notification
 * whose expanded view lists every event under that key. When the screen-location setting is 0,
 * sendOnScreenNotification first posts a single-event notification that is cancelled seven seconds
 * later. setBadgeSize then sets the launcher badge to the total of all stored events.
 */
package com.dalvanix.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dalvanix.beans.Event;
import com.dalvanix.beans.Notification;
import com.dalvanix.beans.NotificationType;
import com.dalvanix.beans.NotificationUnits;
import com.dalvanix.beans.Settings;
import com.dalvanix.beans.UserDevice;
import com.dalvanix.gps.App;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.BadgeUtils;
import com.dalvanix.utils.DateUtils;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.NotificationCancelReceiver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;

public class FcmMessagingService extends FirebaseMessagingService {
    /**
     * Both notification kinds use this one channel id, so on Android O and later they share one
     * channel.
     */
    private static final String CHANNEL_ID = "12"; // The id of the channel.
    /**
     * The counter is incremented for every delete intent, giving each one its own request code.
     * PendingIntent matching ignores extras, so without distinct codes FLAG_UPDATE_CURRENT would
     * overwrite the key of an earlier delete intent.
     */
    public static int count;

    /**
     * The broadcast carries the notification key, so NotificationCancelReceiver can tell which
     * group or single notification the user dismissed.
     */
    private PendingIntent getDeleteIntent(String key) {
        Intent intent = new Intent(this, NotificationCancelReceiver.class);
        intent.setAction("notification_cancelled");
        intent.putExtra("notificationKey", key);
        return PendingIntent.getBroadcast(this, ++count, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


    /**
     * Builds and posts the grouped notification for one event. It updates the stored type switches
     * and event lists before posting, then refreshes the badge.
     */
    private void sendNotification(Event eventData, boolean popupShown) {
        String eventType = eventData.getType();

        NotificationType notificationType = App.getNotificationType(this);
        ArrayList<Notification> notifications = notificationType.getNotifications();
        // If no switch list is stored, nothing is shown and nothing is saved.
        if (notifications != null) {
            boolean show = true;
            boolean exists = false;

            // The first entry whose name equals the event type decides. Names are compared
            // exactly, so a type differing only in case counts as new.
            for (int i = 0; i < notifications.size(); i++) {
                if (notifications.get(i).getName().equals(eventType)) {
                    show = notifications.get(i).isEnabled();
                    exists = true;
                    break;
                }
            }

            // Unknown types are added as enabled and saved, so this event is shown and later
            // events of the type find the entry.
            if (!exists) {
                notifications.add(new Notification(eventType, true));
                App.saveNotificationType(this, notificationType);
            }

            if (show) {
                // The on-screen notification is posted before the grouped one, and only for
                // enabled types.
                if (popupShown)
                    sendOnScreenNotification(eventData);
                String notificationTitle = getString(R.string.notifications_title)
                        + ": "
                        + eventData.getDesc();
                String notificationSubTitle = getString(R.string.units_title)
                        + ": "
                        + eventData.getTracker().getName();

                // Each line has the tracker's update time in 12-hour form, then " | ", then the
                // tracker name.
                String cars = DateUtils.formatTime12h(eventData.getTracker().getFiredUpdate().getOnTracker())
                        + " | "
                        + eventData.getTracker().getName();
                // The key is the type and description joined with no separator; for example, type
                // "t1" and description "Gate" give "t1Gate".
                String zoneKey = eventType + eventData.getDesc();
                ArrayList<Event> list = App.getNotificationUnits(this).getUnits().get(zoneKey);
                int index = 0;
                // Earlier events come first, one per line, and the new event's line goes last.
                // With two stored events the text has three lines, and the list grows to three.
                if (list != null) {
                    // earlier events of the same key are listed before the new one
                    String previousCars = "";
                    for (int i = 0; i < list.size(); i++) {
                        previousCars += DateUtils.formatTime12h(list.get(i).getTracker().getFiredUpdate().getOnTracker()) + " | " + list.get(i).getTracker().getName() + "\n";
                    }
                    cars = previousCars + cars;
                    list.add(eventData);
                } else {
                    list = new ArrayList<>();
                    list.add(eventData);
                }
                // The list is put back under its key and the whole map is saved. This stores the
                // appended event whether or not the earlier lookup returned the same list object.
                NotificationUnits units = App.getNotificationUnits(this);
                units.getUnits().put(zoneKey, list);
                App.saveNotificationUnits(this, units);
                // index is the key's position in the map's iteration order; keys iterating as a,
                // b, then "t1Gate" give 2. Used as the notification id, a repeat event of the same
                // key replaces its earlier notification while that order holds.
                for (String s : units.getUnits().keySet()) {
                    if (s.equals(zoneKey)) {
                        break;
                    }
                    index++;
                }
                // The zone label comes from a string resource named "notification_" followed by
                // the event type.
                String zoneName = AppUtils.getStringByName(this, "notification_" + eventType);

                int icon = R.drawable.lancher;
                RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.item_notification_expanded);
                expandedView.setTextViewText(R.id.tv_zone_name, zoneName);
                expandedView.setTextViewText(R.id.tv_event_name, "Event: " + eventData.getDesc());
                expandedView.setTextViewText(R.id.tv_car_name, cars);

                RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.item_notification_collapsed);
                collapsedView.setTextViewText(R.id.tv_zone_name, zoneName);
                collapsedView.setTextViewText(R.id.tv_event_name, "Event: " + eventData.getDesc());
                // The collapsed view shows only the event count, while the expanded view lists
                // every time and tracker.
                collapsedView.setTextViewText(R.id.tv_car_number, list.size() + "");

                Intent intent = new Intent(this, MainContainerActivity.class);
                intent.putExtra("DRAW_EVENT", list);
                intent.putExtra("MULTIPLE_EVENT", true);
                intent.putExtra("EVENT_KEY", zoneKey);
                intent.putExtra("EVENT_ID", index);
                // A time-based action makes each content intent distinct under intent matching, so
                // request code 0 does not make notifications share one PendingIntent and its
                // extras.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK with
                // it replaces any existing task of the app.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                new NotificationCompat.Builder(this)
                        .setAutoCancel(true)   //Automatically delete the notification
                        .setSmallIcon(icon) //Notification icon
                        .setContentTitle(AppUtils.isEmptyString(notificationTitle, true) ? getString(R.string.app_name) : notificationTitle)
                        .setContentText(notificationSubTitle)
                        .setGroup(zoneKey)
                        .setDeleteIntent(getDeleteIntent(zoneKey))
                        .setCustomContentView(collapsedView)
                        .setCustomBigContentView(expandedView)
                        .setContentIntent(pendingIntent)
                        .setSound(defaultSoundUri).build();

                // From Android O a notification needs a channel. The channel is created before
                // building, and setChannelId links the notification to it, with this
                // notification's title as the channel name.
                android.app.Notification notification;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, notificationTitle, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setDescription(getString(R.string.app_name));
                    notificationManager.createNotificationChannel(notificationChannel);
                    notification = new NotificationCompat.Builder(this)
                            .setAutoCancel(true)   //Automatically delete the notification
                            .setSmallIcon(icon) //Notification icon
                            .setContentTitle(AppUtils.isEmptyString(notificationTitle, true) ? getString(R.string.app_name) : notificationTitle)
                            .setContentText(notificationSubTitle)
                            .setGroup(zoneKey)
                            .setChannelId(CHANNEL_ID)
                            .setDeleteIntent(getDeleteIntent(zoneKey))
                            .setCustomContentView(collapsedView)
                            .setCustomBigContentView(expandedView)
                            .setContentIntent(pendingIntent)
                            .setSound(defaultSoundUri).build();
                } else {
                    notification = new NotificationCompat.Builder(this)
                            .setAutoCancel(true)   //Automatically delete the notification
                            .setSmallIcon(icon) //Notification icon
                            .setContentTitle(AppUtils.isEmptyString(notificationTitle, true) ? getString(R.string.app_name) : notificationTitle)
                            .setContentText(notificationSubTitle)
                            .setGroup(zoneKey)
                            .setDeleteIntent(getDeleteIntent(zoneKey))
                            .setCustomContentView(collapsedView)
                            .setCustomBigContentView(expandedView)
                            .setContentIntent(pendingIntent)
                            .setSound(defaultSoundUri).build();
                }
                notificationManager.notify(index, notification);
                // The badge is recounted after saving, so it includes the event just added.
                setBadgeSize();
            }
        }

    }

    /**
     * Posts a single-event notification under the fixed id 1234, so each call replaces the
     * previous one. Its content intent passes this event with "SINGLE_EVENT".
     */
    private void sendOnScreenNotification(Event event) {
        Intent intent = new Intent(this, MainContainerActivity.class);
        intent.putExtra("DRAW_EVENT", event);
        intent.putExtra("SINGLE_EVENT", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Long.toString(System.currentTimeMillis()));

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String notificationTitle = getString(R.string.notifications_title)
                + ": "
                + event.getDesc();
        String notificationSubTitle = getString(R.string.units_title)
                + ": "
                + event.getTracker().getName();
        // The same id, as the string "1234", is the key sent with the delete intent.
        int NOTIFICATION_ID = 1234;
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        new NotificationCompat.Builder(this)
                .setAutoCancel(true)   //Automatically delete the notification
                .setSmallIcon(R.drawable.lancher) //Notification icon
                .setContentTitle(AppUtils.isEmptyString(notificationTitle, true) ? getString(R.string.app_name) : notificationTitle)
                .setContentText(notificationSubTitle)
                .setDeleteIntent(getDeleteIntent(String.valueOf(NOTIFICATION_ID)))
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(null, true)
                .setSound(defaultSoundUri).build();

        android.app.Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, notificationTitle, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(getString(R.string.app_name));
            notificationManager.createNotificationChannel(notificationChannel);
            notification = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)   //Automatically delete the notification
                    .setSmallIcon(R.drawable.lancher) //Notification icon
                    .setContentTitle(AppUtils.isEmptyString(notificationTitle, true) ? getString(R.string.app_name) : notificationTitle)
                    .setContentText(notificationSubTitle)
                    .setChannelId(CHANNEL_ID)
                    .setDeleteIntent(getDeleteIntent(String.valueOf(NOTIFICATION_ID)))
                    .setContentIntent(pendingIntent)
                    .setFullScreenIntent(null, true)
                    .setSound(defaultSoundUri).build();
        } else {
            notification = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)   //Automatically delete the notification
                    .setSmallIcon(R.drawable.lancher) //Notification icon
                    .setContentTitle(AppUtils.isEmptyString(notificationTitle, true) ? getString(R.string.app_name) : notificationTitle)
                    .setContentText(notificationSubTitle)
                    .setDeleteIntent(getDeleteIntent(String.valueOf(NOTIFICATION_ID)))
                    .setContentIntent(pendingIntent)
                    .setFullScreenIntent(null, true)
                    .setSound(defaultSoundUri).build();
        }
        notificationManager.notify(NOTIFICATION_ID, notification);

        // The delayed cancel is posted to the main looper, so it does not depend on the calling
        // thread having one; 7000 ms is seven seconds. Because the id is fixed, it removes
        // whichever on-screen notification holds that id at that moment.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationManager.cancel(NOTIFICATION_ID);
            }
        }, 7000);
    }

    /**
     * Sums the sizes of all stored event lists and skips null lists; lists of 2 and 3 events give
     * a badge of 5.
     */
    private void setBadgeSize() {
        NotificationUnits units = App.getNotificationUnits(this);
        Collection<ArrayList<Event>> values = units.getUnits().values();
        int size = 0;
        for (ArrayList<Event> item : values) {
            if (item != null) {
                size += item.size();
            }
        }
        BadgeUtils.setBadgeCount(this, size);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The null branch only logs; nothing is shown.
        if (remoteMessage == null) {
            Logger.logDebug("Not Logged in");
        } else {
            Logger.logDebug("NOTIFICATION : " + remoteMessage.getData().toString());
            // Messages are ignored unless a user is stored.
            if (App.getUser(this) != null) {
                String message = remoteMessage.getData().get("message");
                String type = remoteMessage.getData().get("type");
                Logger.logDebug("NOTIFICATION : " + message + " " + type);
                // Both fields must be non-empty, with the second argument passed as true, before
                // settings are read or any JSON is parsed.
                if (!AppUtils.isEmptyString(type, true) && !AppUtils.isEmptyString(message, true)) {
                    SavePrefs<Settings> savePrefs = new SavePrefs<>(this, Settings.class);
                    // With no saved Settings the defaults apply: notifications are shown and no
                    // on-screen notification is posted.
                    boolean showNotifications = true, showOnScreen = false;
                    Settings settings = savePrefs.load();
                    if (settings != null) {
                        showNotifications = settings.isShowNotifications();
                        // Only location value 0 turns on the on-screen notification.
                        showOnScreen = settings.getNotificationScreenLocation() == 0;
                    }
                    // Only the "events" type is handled; other types are dropped. Malformed JSON
                    // in message makes Gson throw here.
                    if (showNotifications && type.equals("events")) {
                        Event eventData = new Gson().fromJson(message, Event.class);
                        sendNotification(eventData, showOnScreen);
                    }
                }
            }
        }
    }

    /**
     * The new token is wrapped in a UserDevice and stored locally; this method makes no network
     * call.
     */
    @Override
    public void onNewToken(String token) {
        UserDevice userDevice=new UserDevice(token);
        App.saveUserDevice(this,userDevice);
        Logger.logDebug("registrationId:"+token);
    }
}
