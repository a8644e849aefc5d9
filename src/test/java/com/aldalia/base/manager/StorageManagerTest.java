/*
 * Checks StorageManager's caching against the server's call log: loads within an hour come from
 * the cache, longer-lived lists expire after a day, and useCache false always asks the server.
 * Also checks that a DataLoaded broadcast goes out after each store, that a list counts as unread
 * once it grows after its view was opened, and how incomplete entries or missing fields in replies
 * are handled.
 */
package com.aldalia.base.manager;

import static com.aldalia.base.network.AdvancedNetworkManager.Action.Angebote;
import static com.aldalia.base.network.AdvancedNetworkManager.Action.News;
import static com.aldalia.base.network.AdvancedNetworkManager.Action.Partner;
import static com.aldalia.base.network.AdvancedNetworkManager.Action.Veranstaltungen;
import static com.aldalia.base.network.AdvancedNetworkManager.Action.Vorteile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.network.AdvancedNetworkManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class StorageManagerTest extends AppTestBase {

    /**
     * Backdates the time of the last load in the preferences file named "" under
     * "timestamp-action-" plus the action's value. For example, 25 hours puts it 90,000,000 ms in
     * the past, so the next load treats that list as older than a day.
     */
    private void age(AdvancedNetworkManager.Action action, long hours) {
        context.getSharedPreferences("", Context.MODE_PRIVATE).edit()
                .putLong("timestamp-action-" + action.value, System.currentTimeMillis() - hours * 3600 * 1000).commit();
    }

    @Test
    public void aLoadWithinTheHourComesFromTheCacheAndAnOlderOneOrNoCacheAsksTheServer() throws Exception {
        loggedIn();
        // The first load with the cache allowed asks the server, because nothing is cached yet.
        assertEquals(7, StorageManager.getStores(context, true).stores.size());
        // The first load also fetches the four long-lived lists, which are more than a day old.
        assertEquals(Arrays.asList("act=9", "act=3", "/v2/news", "act=5", "act=2"), server.calls);

        server.calls.clear();
        assertEquals(7, StorageManager.getStores(context, true).stores.size());
        assertEquals(Collections.emptyList(), server.calls);

        // With useCache false only the stores list, act=2, is fetched again, even though it is
        // minutes old.
        StorageManager.getStores(context, false);
        assertEquals(Arrays.asList("act=2"), server.calls);

        server.calls.clear();
        // Two hours is past the one-hour limit for this list, so only act=2 is fetched.
        age(Partner, 2);
        StorageManager.getStores(context, true);
        assertEquals(Arrays.asList("act=2"), server.calls);

        server.calls.clear();
        // 25 hours is past a day, so act=9 is fetched. 23 hours is not, and the stores, loaded
        // just now, are not fetched either.
        age(Vorteile, 25);
        age(Veranstaltungen, 23);
        StorageManager.getStores(context, true);
        assertEquals(Arrays.asList("act=9"), server.calls);
    }

    @Test
    public void dataLoadedIsPostedAfterEveryStore() throws Exception {
        List<Intent> posted = new ArrayList<>();
        BroadcastReceiver observer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                posted.add(intent);
            }
        };
        // The observer must be removed again, which the finally block does even when an assertion
        // or load fails.
        NotificationCenter.addObserver(context, NotificationCenter.NotificationType.DataLoaded, observer);
        try {
            StorageManager.getEvents(context, false);
            StorageManager.getEvents(context, false);
            StorageManager.getEvents(context, false);
            HashMap<String, String> extras = new HashMap<>();
            extras.put("action", "5");
            NotificationCenter.postNotification(context, NotificationCenter.NotificationType.DataLoaded, extras);
            // Delivery goes through the main looper, so the broadcasts arrive only once it is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            NotificationCenter.removeObserver(context, observer);
        }
        // Three loads give three broadcasts, and the fourth is the one posted by hand, carrying
        // its extra.
        assertEquals(4, posted.size());
        assertEquals("5", posted.get(3).getStringExtra("action"));

        // Posted after the observer was removed, so the count stays at 4.
        NotificationCenter.postNotification(context, NotificationCenter.NotificationType.DataLoaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, posted.size());
    }

    @Test
    public void aListThatGrowsAfterItsViewWasOpenedIsUnreadTheSameListAgainIsNot() throws Exception {
        Object[][] lists = {{News, "news"}, {Angebote, "campaigns"}, {Veranstaltungen, "events"}};
        for (Object[] list : lists) {
            AdvancedNetworkManager.Action action = (AdvancedNetworkManager.Action) list[0];
            load(action);
            assertFalse("never opened: " + action, StorageManager.hasUnreadDataForAction(context, action));

            StorageManager.setTimestampViewOpened(context, action);
            // The pause gives the load a later timestamp than the opening of the view.
            Thread.sleep(5);
            load(action);
            assertFalse("same list: " + action, StorageManager.hasUnreadDataForAction(context, action));
            assertFalse(StorageManager.hasUnreadData(context));

            // A copy of the first entry with a new Titel is appended, so the next reply is one
            // entry longer.
            JSONObject added = new JSONObject(server.data.getJSONArray((String) list[1]).getJSONObject(0).toString()).put("Titel", "Neu");
            server.data.getJSONArray((String) list[1]).put(added);
            Thread.sleep(5);
            load(action);
            assertTrue("grown: " + action, StorageManager.hasUnreadDataForAction(context, action));
            assertTrue(StorageManager.hasUnreadData(context));
            // Marks the list as read again, so the next action's hasUnreadData check starts from a
            // clean state.
            StorageManager.setTimestampViewOpened(context, action);
        }
    }

    /**
     * Other actions load nothing.
     */
    private void load(AdvancedNetworkManager.Action action) throws AdvancedNetworkManager.ErrorException {
        if (action == News) StorageManager.getNews(context, false);
        if (action == Angebote) StorageManager.getCampaigns(context, false);
        if (action == Veranstaltungen) StorageManager.getEvents(context, false);
    }

    @Test
    public void anIncompleteEntryIsSkippedAndAMissingListOrCustomerFieldFails() throws Exception {
        loggedIn();
        // The first event lacks Veranstalter and is dropped, which leaves "Lesung". The store
        // without a number is skipped as well, so there are still 7.
        server.data.getJSONArray("events").getJSONObject(0).remove("Veranstalter");
        server.data.getJSONArray("stores").put(new JSONObject().put("Name", "Ohne Nummer"));
        assertEquals(Arrays.asList("Lesung"), titles(StorageManager.getEvents(context, false)));
        assertEquals(7, StorageManager.getStores(context, false).stores.size());

        // A missing list or customer field fails the whole load with "Ungültige Antwort vom
        // Server" of type Default, instead of skipping an entry.
        server.data.remove("perks");
        assertError(AdvancedNetworkManager.ErrorType.Default, "Ungültige Antwort vom Server", () -> StorageManager.getPerks(context, false));
        server.customer(PAN).remove("Vorname");
        assertError(AdvancedNetworkManager.ErrorType.Default, "Ungültige Antwort vom Server", () -> StorageManager.getCustomer(context, false));
    }

    private static List<String> titles(List<com.aldalia.base.manager.model.Event> events) {
        List<String> titles = new ArrayList<>();
        for (com.aldalia.base.manager.model.Event event : events) titles.add(event.titel);
        return titles;
    }
}
