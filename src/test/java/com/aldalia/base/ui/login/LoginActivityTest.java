/*
 * Drives the login screen through Robolectric as a user would: it fills in the card number,
 * postcode and birthday, taps login, and reads the dialogs, toasts and intents that follow.
 * Outcomes are checked on screen and in StorageManager, which holds the login state and the
 * per-action change timestamps. settle() follows each login tap so the reply is handled before
 * anything is asserted, and pickBirthday works the date dialog's spinners for any test that has
 * the activity.
 */
package com.aldalia.base.ui.login;

import static com.aldalia.base.network.AdvancedNetworkManager.Action.Angebote;
import static com.aldalia.base.network.AdvancedNetworkManager.Action.News;
import static com.aldalia.base.network.AdvancedNetworkManager.Action.Veranstaltungen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.network.AdvancedNetworkManager;
import com.aldalia.base.ui.TabbarActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void freshInstallShowsTheFormWithTheButtonDisabledUntilAllIsGiven() {
        LoginActivity activity = start(LoginActivity.class);
        EditText card = activity.findViewById(R.id.login_cardnumber_edittext);
        Button login = activity.findViewById(R.id.login_button);

        // A fresh card field is prefilled with the login_card_prefix string, and the button stays
        // disabled until card number, postcode and birthday are all set.
        assertEquals(activity.getString(R.string.login_card_prefix), card.getText().toString());
        assertFalse(login.isEnabled());

        card.setText(PAN);
        ((EditText) activity.findViewById(R.id.login_plz_edittext)).setText(PLZ);
        assertFalse("no birthday yet", login.isEnabled());

        pickBirthday(activity, 5, 3, 1990);
        // The picked values 5, 3 and 1990 come back on the date button as "05.03.1990", with day
        // and month padded to two digits.
        assertEquals("05.03.1990", ((Button) activity.findViewById(R.id.login_choose_date_button)).getText().toString());
        assertTrue(login.isEnabled());
    }

    @Test
    public void rightDataOpensTheMainScreenAndWrongDataShowsTheServersMessage() {
        LoginActivity activity = start(LoginActivity.class);
        // Postcode "99999" fails the login, so the server's message is shown in an error dialog
        // and no login is stored.
        fill(activity, PAN, "99999");
        activity.findViewById(R.id.login_button).performClick();
        settle();

        assertEquals("Fehler", dialogTitle());
        assertEquals("Kunde nicht gefunden\n\nDie eingegebenen Daten stimmen nicht mit den hinterlegten Daten überein.", dialogMessage());
        assertFalse(StorageManager.isLoggedIn(context));

        fill(activity, PAN, PLZ);
        activity.findViewById(R.id.login_button).performClick();
        settle();

        // On success the activity starts the tab screen and finishes itself, and the card number
        // and birthday are kept in StorageManager.
        assertEquals(TabbarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(StorageManager.isLoggedIn(context));
        assertEquals(PAN, StorageManager.getData(context).cardnumber);
        assertEquals(BIRTHDAY, StorageManager.getData(context).birthday);
    }

    @Test
    public void firstStartWelcomesWithAnEmailButtonThatFallsBackToAToast() {
        LoginActivity activity = start(LoginActivity.class);
        AlertDialog welcome = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.login_welcome_msg_title), dialogTitle());
        assertEquals(activity.getString(R.string.login_welcome_msg_content), dialogMessage());
        assertEquals("Anmelden", welcome.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        welcome.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button wraps a message/rfc822 intent, addressed to the recipients from the
        // string array resource, inside a chooser intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(activity.getResources().getStringArray(R.array.login_welcome_msg_email_recipients), mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Without a mail app the chooser can't start.
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException when nothing
        // resolves an intent, so this second tap takes the path that ends in the toast below.
        welcome.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Es sind keine Apps für E-Mails installiert.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoredLoginForwardsAtOnceAndPushExtrasMarkTheirDataChanged() {
        loggedIn();
        LoginActivity activity = start(LoginActivity.class);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabbarActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("AppJustStarted", false));
        assertTrue(activity.isFinishing());

        String[] keys = {"event_id", "promotion_id", "news_id"};
        AdvancedNetworkManager.Action[] actions = {Veranstaltungen, Angebote, News};
        // Each push key is paired with the action whose data it marks changed: event_id with
        // Veranstaltungen, promotion_id with Angebote, news_id with News. The zero check before
        // each start also shows that earlier keys left the later actions' timestamps untouched.
        for (int i = 0; i < keys.length; i++) {
            assertEquals(0, StorageManager.getTimestampDataChanged(context, actions[i]).getTime());
            activity = start(LoginActivity.class, new Intent(context, LoginActivity.class)
                    .putExtra("notification_title", "Neu").putExtra(keys[i], "7"));
            assertTrue(keys[i], StorageManager.getTimestampDataChanged(context, actions[i]).getTime() > 0);
            assertEquals("7", shadowOf(activity).getNextStartedActivity().getStringExtra(keys[i]));
        }

        // A notification title with no id key asks the next screen to show the notification.
        activity = start(LoginActivity.class, new Intent(context, LoginActivity.class).putExtra("notification_title", "Neu"));
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("ShowNotification", false));
    }

    private void fill(LoginActivity activity, String pan, String plz) {
        ((EditText) activity.findViewById(R.id.login_cardnumber_edittext)).setText(pan);
        ((EditText) activity.findViewById(R.id.login_plz_edittext)).setText(plz);
        pickBirthday(activity, 5, 3, 1990);
    }

    /** Picks a date in the date dialog as a user would: the three spinners, then OK. */
    static void pickBirthday(LoginActivity activity, int day, int month, int year) {
        // Opening the date dialog makes it the latest alert dialog, which is why the lookup on the
        // next line finds it and not the welcome dialog.
        activity.findViewById(R.id.login_choose_date_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> spinners = new ArrayList<>();
        // The spinners are collected in view-tree order and used as day, month and year at indexes
        // 0, 1 and 2.
        collect(dialog.getWindow().getDecorView(), spinners);
        // Year and month are set before the day, so the day is set once the month it belongs to is
        // already chosen.
        spinners.get(2).setValue(year);
        spinners.get(1).setValue(month);
        spinners.get(0).setValue(day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the view tree depth first, adding each NumberPicker it meets without descending into
     * it.
     */
    private static void collect(View view, List<NumberPicker> spinners) {
        if (view instanceof NumberPicker) {
            spinners.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), spinners);
        }
    }
}
