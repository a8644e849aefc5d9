/*
 * Checks the more tab end to end for a logged-in user: the header row naming the customer, every
 * section and row of the list, which screen each row opens with which "extra" value, and the
 * logout menu item. The customer name arrives from a background load, so the test holds
 * server.calls locked while switching tabs and then polls the list until the name shows.
 */
package com.aldalia.base.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.manager.model.News;
import com.aldalia.base.ui.TabbarActivity;
import com.aldalia.base.ui.campaigns.CampaignsActivity;
import com.aldalia.base.ui.contact.ContactInfoActivity;
import com.aldalia.base.ui.contact.ContactNewsletterActivity;
import com.aldalia.base.ui.contact.ContactPushActivity;
import com.aldalia.base.ui.events.EventsActivity;
import com.aldalia.base.ui.faq.FAQActivity;
import com.aldalia.base.ui.login.LoginActivity;
import com.aldalia.base.ui.news.NewsActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class MoreFragmentTest extends AppTestBase {

    /**
     * Child 1 of the list view is the customer row, as the expected rows below show.
     */
    private static String shownName(ListView list) {
        return ((TextView) list.getChildAt(1).findViewById(R.id.more_customer_row_text_title)).getText().toString();
    }

    @Test
    public void servicesShowsItsSectionsOpensEachRowAndLogsOut() throws Exception {
        loggedIn();
        TabbarActivity activity = start(TabbarActivity.class);
        Fragment more;
        // The header row shows the customer that a thread of its own loads. While the stand-in's
        // call log is locked, it answers that load only after the list is shown.
        synchronized (server.calls) {
            ((BottomNavigationView) activity.findViewById(R.id.nav_view_tabbar)).setSelectedItemId(R.id.navigation_more);
            shadowOf(Looper.getMainLooper()).idle();
            more = shown(activity, R.id.nav_host_fragment_tabbar);
        }
        ListView list = more.getView().findViewById(R.id.more_listView);
        // Polls at most 50 times with 100 ms pauses, five seconds in all, calling settle() each
        // time so pending main-thread work can run.
        for (int wait = 0; wait < 50 && !shownName(list).startsWith("Anna"); wait++) {
            Thread.sleep(100);
            settle();
        }
        assertEquals("Anna Berger", shownName(list));
        List<String> rows = rows(list, 0, R.id.more_row_text_title, R.id.more_customer_row_text_title, R.id.more_customer_row_text_desc);
        // Empty strings are rows with no title text; positions count from 0, so "FAQ" is 14 and
        // "Über diese App" is 15.
        assertEquals(Arrays.asList("", "Anna Berger | Kartennummer: 2600100001", "",
                "Neues", "Händler-Aktionen", "News", "Veranstaltungen", "Stellenbörse", "",
                "Einstellungen", "Push-Nachrichten verwalten", "Newsletter verwalten", "",
                "Weiteres", "FAQ", "Über diese App", "Version: 2.1.1"), rows);

        // Each entry is position, expected activity and expected "extra" value; the two news rows
        // share NewsActivity and differ only by NewsType.
        Object[][] opens = {
                {4, CampaignsActivity.class, null}, {5, NewsActivity.class, News.NewsType.News},
                {6, EventsActivity.class, null}, {7, NewsActivity.class, News.NewsType.JobOffer},
                {10, ContactPushActivity.class, null}, {11, ContactNewsletterActivity.class, null},
                {14, FAQActivity.class, null}, {15, ContactInfoActivity.class, null}};
        for (Object[] row : opens) {
            tap(list, (Integer) row[0]);
            // getNextStartedActivity removes the intent it returns, so each tap is checked on its
            // own and the null checks below see no intent left over.
            Intent intent = shadowOf(more.getActivity()).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
            assertEquals(row[2], intent.getSerializableExtra("extra"));
        }
        // Headers, footers and the customer row open nothing.
        for (int position : new int[] {0, 1, 2, 3, 16}) {
            tap(list, position);
            assertNull(shadowOf(more.getActivity()).getNextStartedActivity());
        }

        // Logout clears the stored login, finishes the activity and hands LoginActivity an intent
        // that, once started, makes it show the logged-out dialog.
        shadowOf(more.getActivity()).clickMenuItem(R.id.action_logout);
        Intent login = shadowOf(more.getActivity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(more.getActivity().isFinishing());
        assertFalse(StorageManager.isLoggedIn(context));
        start(LoginActivity.class, login);
        assertEquals("Sie haben sich erfolgreich abgemeldet", dialogTitle());
    }
}
