package com.aldalia.base.fcm;

import android.util.Log;

import com.aldalia.base.manager.StorageManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives push messages and only logs them. Data-only messages, which carry no notification
 * payload, take the else branch.
 */
public class BSFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "BonusScanMsgService";

    // The token is sent with the next login or customer load.
    @Override
    public void onNewToken(String token) {
        StorageManager.setPushToken(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // getNotification() is checked above, so calling it again here cannot return null.
            Log.d(TAG, "Message: " + remoteMessage.getNotification().getBody());
        } else {
            Log.d(TAG, "Message is null");
        }

    }


}
