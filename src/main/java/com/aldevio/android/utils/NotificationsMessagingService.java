/*
 * Counts each incoming Firebase push message in the shared preferences and broadcasts a local
 * "notificationBadge" intent so in-app receivers can refresh their badge; the message content is
 * not read.
 */
package com.aldevio.android.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class NotificationsMessagingService extends FirebaseMessagingService {

    private static final String TAG = NotificationsMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        MyPreferenceManager prefs = MainApplication.get().getPrefManager();
        // Read, add one, write: starting from the default 0, three messages leave 3.
        prefs.setKeyNotificationsCount(prefs.getKeyNotificationsCount() + 1);
        Log.d(TAG, "onMessageReceived: count=" + prefs.getKeyNotificationsCount());
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("notificationBadge"));
    }
}
