// Stand-in for FirebaseMessagingService (com.google.firebase.messaging), which is not served here
// (there is no push service): a started service that hands the extras of each
// com.google.firebase.MESSAGING_EVENT intent it gets to onMessageReceived as a RemoteMessage, so a
// test or the start can deliver a push with startService.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // Runs on the main thread, whereas the real service calls onMessageReceived on a
            // background thread.
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called for each push; the app overrides it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called with a new registration token; the app overrides it. */
    public void onNewToken(String token) {
    }
}
