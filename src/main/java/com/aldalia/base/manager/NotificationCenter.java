package com.aldalia.base.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

// Class to create and post notifications
public class NotificationCenter {

    // Notification Types
    public enum NotificationType {
        /**
         * The enum name itself is the broadcast action string. Renaming a constant changes which
         * receivers match.
         */
        DataLoaded
    }

    // Registers a BroadcastReceiver for the provided NotificationType
    public static void addObserver(Context context, NotificationType notification, BroadcastReceiver broadcastReceiver) {
        // The receiver gets Intents whose action equals notification.name(). Every add needs a
        // matching removeObserver, or the receiver stays registered.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver,
                new IntentFilter(notification.name()));
    }

    // Unregisters a BroadcastReceiver
    public static void removeObserver(Context context, BroadcastReceiver broadcastReceiver) {
        // Removes the receiver from every filter it was registered with.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver
        );
    }

    // Posts a notification with no additional data
    public static void postNotification(Context context, NotificationType notification) {
        postNotification(context, notification, null);
    }

    // Posts a notification with a HashMap of additional data
    public static void postNotification(Context context, NotificationType notification, HashMap<String, String> data) {
        // Each entry of the map becomes a String extra on the Intent. A null map adds no extras.
        Intent newIntent = new Intent(notification.name());

        // Copy additional data into intents extras
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                newIntent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        // LocalBroadcastManager delivers only inside this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
    }
}
