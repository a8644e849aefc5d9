package com.aldalia.base.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.ui.TabbarActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void freshInstallShowsTheFormWithTheButtonDisabledUntilAllIsGiven() {
        LoginActivity activity = start(LoginActivity.class);
        EditText card = activity.findViewById(R.id.login_cardnumber_edittext);
        Button login = activity.findViewById(R.id.login_button);

        assertEquals(activity.getString(R.string.login_card_prefix), card.getText().toString());
        assertFalse(login.isEnabled());

        card.setText(PAN);
        ((EditText) activity.findViewById(R.id.login_plz_edittext)).setText(PLZ);
        assertFalse("no birthday yet", login.isEnabled());

        pickBirthday(activity, 5, 3, 1990);
        assertEquals("05.03.1990", ((Button) activity.findViewById(R.id.login_choose_date_button)).getText().toString());
        assertTrue(login.isEnabled());
    }

    @Test
    public void rightDataOpensTheMainScreenAndWrongDataShowsTheServersMessage() {
        LoginActivity activity = start(LoginActivity.class);
        fill(activity, PAN, "99999");
        activity.findViewById(R.id.login_button).performClick();
        settle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fehler", shadowOf(dialog).getTitle().toString());
        assertEquals("Kunde nicht gefunden\n\nDie eingegebenen Daten stimmen nicht mit den hinterlegten Daten überein.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(StorageManager.isLoggedIn(context));

        fill(activity, PAN, PLZ);
        activity.findViewById(R.id.login_button).performClick();
        settle();

        assertEquals(TabbarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(StorageManager.isLoggedIn(context));
        assertEquals(PAN, StorageManager.getData(context).cardnumber);
        assertEquals(BIRTHDAY, StorageManager.getData(context).birthday);
    }

    private void fill(LoginActivity activity, String pan, String plz) {
        ((EditText) activity.findViewById(R.id.login_cardnumber_edittext)).setText(pan);
        ((EditText) activity.findViewById(R.id.login_plz_edittext)).setText(plz);
        pickBirthday(activity, 5, 3, 1990);
    }

    /** Picks a date in the date dialog as a user would: the three spinners, then OK. */
    static void pickBirthday(LoginActivity activity, int day, int month, int year) {
        activity.findViewById(R.id.login_choose_date_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> spinners = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), spinners);
        spinners.get(2).setValue(year);
        spinners.get(1).setValue(month);
        spinners.get(0).setValue(day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<NumberPicker> spinners) {
        if (view instanceof NumberPicker) {
            spinners.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), spinners);
        }
    }
}
