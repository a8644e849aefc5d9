/*
 * Checks the newsletter settings screen. It loads the e-mail address and the opt-in flag, and
 * saves changes that the next start shows. On a failed load it offers a retry or a way back. The
 * retry test starts a fresh server before pressing retry, so the second load succeeds.
 */
package com.aldalia.base.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.R;
import com.aldalia.stub.LoyaltyServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ContactNewsletterActivityTest extends AppTestBase {

    @Test
    public void theNewsletterSettingsLoadAndASavedChangeShowsOnTheNextLoad() throws Exception {
        loggedIn();
        ContactNewsletterActivity activity = start(ContactNewsletterActivity.class);
        // The loading view is hidden once the settings have arrived.
        assertEquals(View.GONE, activity.findViewById(R.id.contact_newsletter_loading_view).getVisibility());
        assertEquals("anna.berger@example.org", text(activity, R.id.contact_newsletter_editText));
        assertTrue(((Switch) activity.findViewById(R.id.contact_newsletter_switch)).isChecked());

        ((EditText) activity.findViewById(R.id.contact_newsletter_editText)).setText("anna@example.org");
        ((Switch) activity.findViewById(R.id.contact_newsletter_switch)).setChecked(false);
        activity.findViewById(R.id.contact_newsletter_button).performClick();
        settle();
        assertEquals("Änderung gespeichert", dialogTitle());
        // The save button is enabled again after the save has finished.
        assertTrue(activity.findViewById(R.id.contact_newsletter_button).isEnabled());

        // A new activity loads the settings again, so the changed values show the save reached the
        // server.
        activity = start(ContactNewsletterActivity.class);
        assertEquals("anna@example.org", text(activity, R.id.contact_newsletter_editText));
        assertFalse(((Switch) activity.findViewById(R.id.contact_newsletter_switch)).isChecked());
    }

    @Test
    public void aFailedLoadOffersRetryOrBack() throws Exception {
        loggedIn();
        offline();
        ContactNewsletterActivity activity = start(ContactNewsletterActivity.class);
        assertEquals("Fehler", dialogTitle());
        assertEquals("Die Daten konnten nicht geladen werden.\nBitte versuchen Sie es erneut.\n\n(Es besteht keine Verbindung zum Internet)", dialogMessage());
        // The negative button offers the way back.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Zurück", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // A new server is assigned so that the retry's request gets an answer.
        server = new LoyaltyServer().start();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // A retry waits half a second before it loads.
        Thread.sleep(600);
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.contact_newsletter_loading_view).getVisibility());
        assertEquals("anna.berger@example.org", text(activity, R.id.contact_newsletter_editText));

        // Going offline again tests the other choice of the dialog.
        offline();
        activity = start(ContactNewsletterActivity.class);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // Pressing Zurück finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
