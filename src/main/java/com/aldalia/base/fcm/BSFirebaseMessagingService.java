package com.aldalia.base.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives push messages and only logs them. Data-only messages, which carry no notification
 * payload, take the else branch.
 */
public class BSFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "BonusScanMsgService";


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
