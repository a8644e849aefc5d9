/*
 * Checks the account tab: the balance line, a load timestamp, and a transaction list in which each
 * date heads its own section of rows. The second test takes the connection away and refreshes. It
 * then checks the error dialog, and that the list still holds its earlier rows.
 */
package com.aldalia.base.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class AccountFragmentTest extends AppTestBase {

    /**
     * Rows in list order: a date header followed by that date's transactions. Each transaction is
     * its title and its description joined by " | ", and the description holds the amount and the
     * points on two lines.
     */
    private static final List<String> TRANSACTIONS = Arrays.asList(
            "05.12.2026", "Bäckerei Korn | 12,50 €\n25 P", "Apotheke am Markt | 8,20 €\n16 P", "Café Central | 4,10 €\n8 P",
            "28.11.2026", "Zweirad Huber | 149,00 €\n298 P",
            "02.11.2026", "Ökoladen Grün | 23,75 €\n47 P");

    @Test
    public void accountShowsTheBalanceAndTheTransactionsInOneSectionPerDate() {
        Fragment account = tab(R.id.navigation_account);

        assertEquals("Guthaben: 1.234 Punkte", ((TextView) account.getView().findViewById(R.id.account_text_points)).getText().toString());
        String time = ((TextView) account.getView().findViewById(R.id.account_text_timestamp)).getText().toString();
        // Only the shape is checked: two-digit day, month and year, two spaces, then the time,
        // since the stamp is the moment of loading.
        assertTrue(time, time.matches("Guthabenstand am \\d\\d\\.\\d\\d\\.\\d\\d  \\d\\d:\\d\\d"));
        ListView list = account.getView().findViewById(R.id.account_listView);
        assertEquals(TRANSACTIONS, rows(list, 0, R.id.account_row_text_title, R.id.account_row_text_description));
    }

    @Test
    public void aFailedRefreshKeepsTheListAndShowsTheError() {
        Fragment account = tab(R.id.navigation_account);
        offline();
        // The refresh item of the activity's menu is clicked the way a user would.
        shadowOf(account.getActivity()).clickMenuItem(R.id.action_refresh);
        settle();

        assertEquals("Fehler", dialogTitle());
        assertEquals("Es besteht keine Verbindung zum Internet", dialogMessage());
        ListView list = account.getView().findViewById(R.id.account_listView);
        // The same rows as before show that the failed reload left the list untouched.
        assertEquals(TRANSACTIONS, rows(list, 0, R.id.account_row_text_title, R.id.account_row_text_description));
    }
}
