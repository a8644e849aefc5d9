/*
 * Checks that a new push token is stored and sent to the server with the next login. Also checks
 * that each received message is logged under "BonusScanMsgService", either with its notification
 * body or as null.
 */
package com.aldalia.base.fcm;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.manager.StorageManager;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class BSFirebaseMessagingServiceTest extends AppTestBase {

    @Test
    public void aNewTokenIsStoredAndSentWithTheNextLogin() throws Exception {
        BSFirebaseMessagingService service = Robolectric.setupService(BSFirebaseMessagingService.class);
        service.onNewToken("device-token-1");

        assertEquals("device-token-1", StorageManager.getPushToken(context));
        StorageManager.login(context, PAN, PLZ, BIRTHDAY);
        // The login request carries the stored token, which the server then records on the
        // customer.
        assertEquals("device-token-1", server.customer(PAN).getString("token"));
    }

    @Test
    public void aMessageIsLoggedWithItsNotificationOrAsNull() {
        BSFirebaseMessagingService service = Robolectric.setupService(BSFirebaseMessagingService.class);
        Bundle notification = new Bundle();
        notification.putString("from", "aktionen");
        // With these keys the RemoteMessage carries a notification whose body is "Neue Aktion".
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.body", "Neue Aktion");
        service.onMessageReceived(new RemoteMessage(notification));
        // Without notification keys the message has no notification, and the service logs "Message
        // is null".
        Bundle dataOnly = new Bundle();
        dataOnly.putString("from", "daten");
        service.onMessageReceived(new RemoteMessage(dataOnly));

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BonusScanMsgService")) logged.add(item.msg);
        // Two messages give four log lines in order: the sender and then the body for each.
        assertEquals("[From: aktionen, Message: Neue Aktion, From: daten, Message is null]", logged.toString());
    }
}
