/*
 * Checks the push setting screen: the switch is saved together with the device token, and the
 * token can be shown and copied. The first test registers a token through
 * BSFirebaseMessagingService.onNewToken and logs in through StorageManager before loggedIn(). The
 * second test registers no token, and the server refuses the change.
 */
package com.aldalia.base.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Switch;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.R;
import com.aldalia.base.fcm.BSFirebaseMessagingService;
import com.aldalia.base.manager.StorageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ContactPushActivityTest extends AppTestBase {

    @Test
    public void thePushFlagIsSavedWithTheDeviceTokenWhichTheSecondLongPressShows() throws Exception {
        // The token is handed to the service before login.
        Robolectric.setupService(BSFirebaseMessagingService.class).onNewToken("device-token-2");
        StorageManager.login(context, PAN, PLZ, BIRTHDAY);
        loggedIn();
        ContactPushActivity activity = start(ContactPushActivity.class);
        Switch push = activity.findViewById(R.id.contact_push_switch);
        // The flag starts off for this customer.
        assertFalse(push.isChecked());

        push.setChecked(true);
        activity.findViewById(R.id.contact_push_button).performClick();
        settle();
        assertEquals("Änderung gespeichert", dialogTitle());
        // The saved flag is read back from the customer's record on the server.
        assertTrue(server.customer(PAN).getBoolean("PushNachrichten"));

        // Resetting the dialog shadow means the next checks see only dialogs that the long presses
        // open.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.contact_push_button).performLongClick();
        // A first long press opens no dialog; the second shows the token.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.findViewById(R.id.contact_push_button).performLongClick();
        assertEquals("Push Notification Token", dialogTitle());
        assertEquals("device-token-2", dialogMessage());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("device-token-2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void withoutARegisteredTokenTheServerRefusesTheChange() {
        loggedIn();
        ContactPushActivity activity = start(ContactPushActivity.class);
        // Saving without a registered token fails, and the dialog shows the server's reason.
        activity.findViewById(R.id.contact_push_button).performClick();
        settle();
        assertEquals("Fehler", dialogTitle());
        assertEquals("Ihre Änderung konnte nicht ausgeführt werden.\nBitte versuchen Sie es erneut.\n\n(Gerät nicht registriert)", dialogMessage());
    }
}
