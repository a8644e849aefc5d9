/*
 * Sends a message through ContactMessageActivity. It checks that the type chosen by the radio
 * buttons and the text reach the customer's record on the server. It then checks that an empty
 * message is refused. After the refusal the send action must be usable again, with its normal
 * title.
 */
package com.aldalia.base.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.R;

import org.json.JSONObject;
import org.junit.Test;

public class ContactMessageActivityTest extends AppTestBase {

    @Test
    public void aMessageIsSentWithItsTypeAndAnEmptyOneIsRefused() throws Exception {
        loggedIn();
        ContactMessageActivity activity = start(ContactMessageActivity.class);
        assertEquals("Nachricht senden", title(activity));
        RadioButton question = activity.findViewById(R.id.contact_message_radioButton_1);
        RadioButton suggestion = activity.findViewById(R.id.contact_message_radioButton_2);

        // The two buttons exclude each other, so selecting one clears the other.
        suggestion.performClick();
        assertFalse(question.isChecked());
        ((EditText) activity.findViewById(R.id.contact_message_editText)).setText("Bitte mehr Fahrradhändler.");
        shadowOf(activity).clickMenuItem(R.id.action_send);
        settle();

        assertEquals("Nachricht gesendet", dialogTitle());
        JSONObject sent = server.customer(PAN).getJSONArray("messages").getJSONObject(0);
        // The type is sent as a string, and the second button sends "2".
        assertEquals("2", sent.getString("typ"));
        assertEquals("Bitte mehr Fahrradhändler.", sent.getString("txt"));

        question.performClick();
        assertFalse(suggestion.isChecked());
        ((EditText) activity.findViewById(R.id.contact_message_editText)).setText("");
        shadowOf(activity).clickMenuItem(R.id.action_send);
        settle();

        assertEquals("Fehler", dialogTitle());
        // The dialog puts the refusal reason in parentheses after a fixed lead text.
        assertEquals("Ihre Nachricht konnte nicht gesendet werden.\nBitte versuchen Sie es erneut.\n\n(Die Nachricht ist leer)", dialogMessage());
        // Still one message: the empty one was not stored.
        assertEquals(1, server.customer(PAN).getJSONArray("messages").length());
        MenuItem send = ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu().findItem(R.id.action_send);
        // After the failure the send item is enabled and titled Senden.
        assertTrue(send.isEnabled());
        assertEquals("Senden", send.getTitle().toString());
    }
}
