/*
 * Checks the formatting, parsing and lookup helpers in Utilities and the login data DataManager
 * keeps, against the text the screens show and the data the test server returns. The lookup test
 * and the second half of the DataManager test call loggedIn() first. The first half of the
 * DataManager test runs before that call, so it sees the logged-out defaults. DataManager and
 * StorageManager are expected to read the same stored login, so a write through one shows through
 * the other.
 */
package com.aldalia.base.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.manager.model.Campaign;
import com.aldalia.base.manager.model.Store;
import com.aldalia.base.manager.model.StoreGroup;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class UtilitiesTest extends AppTestBase {

    @Test
    public void datesPointsAndEuroReadAsTheScreensShowThem() throws Exception {
        // A range needs both Von and Bis, and a null Bis yields the open-ended "Ab" form. A
        // missing or null Von yields the no-date text even when Bis is set.
        assertEquals("01.12.2026 bis 24.12.2026", Utilities.dateString(new JSONObject("{\"Von\":\"01.12.2026\",\"Bis\":\"24.12.2026\"}")));
        assertEquals("Ab 01.12.2026", Utilities.dateString(new JSONObject("{\"Von\":\"01.12.2026\",\"Bis\":null}")));
        assertEquals("Kein Datum vorhanden", Utilities.dateString(new JSONObject("{\"Bis\":\"24.12.2026\"}")));
        assertEquals("Kein Datum vorhanden", Utilities.dateString(new JSONObject("{\"Von\":null,\"Bis\":null}")));
        // Points are grouped in thousands with dots, so 1234567 reads as 1.234.567, and zero stays
        // 0.
        assertEquals("1.234.567 Punkte", Utilities.pointsString(1234567));
        assertEquals("0 Punkte", Utilities.pointsString(0));
        // euroString takes cents: 123456 becomes 1.234,56 and 5 becomes 0,05, so the two decimals
        // are padded.
        assertEquals("1.234,56 Euro", Utilities.euroString(123456));
        assertEquals("0,05 Euro", Utilities.euroString(5));
        assertEquals(42, Utilities.parseInt("42", 0));
        // Unparseable text such as "4,2" and null both return the given fallback instead of
        // throwing.
        assertEquals(7, Utilities.parseInt("4,2", 7));
        assertEquals(7, Utilities.parseInt(null, 7));
        assertEquals("a\nb", Utilities.removeCarriageReturn("a\r\nb"));
    }

    @Test
    public void nullableJsonValuesComeBackAsNull() throws Exception {
        JSONObject object = new JSONObject("{\"text\":null,\"number\":\"42\",\"word\":\"zwei\",\"real\":1.5}");
        // A JSON null and a missing key both come back as Java null, not as the string "null".
        assertNull(Utilities.jsonOptString(object, "text"));
        assertNull(Utilities.jsonOptString(object, "missing"));
        assertEquals(Integer.valueOf(42), Utilities.jsonOptInteger(object, "number"));
        // A string that is not a number gives null instead of an exception, while a numeric string
        // such as "42" is parsed.
        assertNull(Utilities.jsonOptInteger(object, "word"));
        assertEquals(Double.valueOf(1.5), Utilities.jsonOptDouble(object, "real"));
        assertNull(Utilities.jsonOptDouble(object, "missing"));
        // Only the object elements are kept: of three elements the bare 1 is dropped, leaving two.
        assertEquals(2, Utilities.jsonArrayToList(new org.json.JSONArray("[{},1,{}]")).size());
    }

    @Test
    public void storesGroupsAndCampaignsAreFoundByTheirReference() throws Exception {
        // The store and campaign lists are fetched from the test server after login.
        loggedIn();
        StorageManager.StoresResponse stores = StorageManager.getStores(context, false);
        List<Campaign> campaigns = StorageManager.getCampaigns(context, false);

        Store bakery = Utilities.getStoreForRef(2, stores.stores);
        assertEquals("Bäckerei Korn", bakery.name);
        // References that match no entry, a negative one included, give null instead of an
        // exception.
        assertNull(Utilities.getStoreForRef(99, stores.stores));
        assertNull(Utilities.getStoreForRef(-1, stores.stores));
        StoreGroup group = Utilities.getStoreGroupForRef(2, stores.storeGroups);
        assertEquals("Genuss-Verbund", group.name);
        assertNull(Utilities.getStoreGroupForRef(-1, stores.storeGroups));
        // Ref 3 matches no group in the server's data, so the lookup returns null.
        assertNull(Utilities.getStoreGroupForRef(3, stores.storeGroups));

        List<Campaign> ofBakery = Utilities.getCampaignsForStore(bakery, campaigns);
        assertEquals(1, ofBakery.size());
        // assertSame shows the result holds the list's own campaign objects.
        assertSame(campaigns.get(2), ofBakery.get(0));
        // A store without campaigns gets an empty result, not null.
        assertFalse(Utilities.getCampaignsForStore(Utilities.getStoreForRef(5, stores.stores), campaigns).iterator().hasNext());
    }

    @Test
    public void dataManagerReadsTheLoginThatStorageManagerStored() {
        // Before any login the stored data falls back to a card number of "01" and the epoch as
        // its date.
        assertEquals("01", DataManager.getData(context).cardnumber);
        assertEquals(0, DataManager.getData(context).date.getTime());
        assertFalse(DataManager.isLoggedIn(context));

        loggedIn();
        DataObject data = DataManager.getData(context);
        assertEquals(Arrays.asList(PAN, PLZ, BIRTHDAY, "0"), Arrays.asList(data.cardnumber, data.plz, data.birthday, data.guthaben));
        assertEquals(true, DataManager.isLoggedIn(context));

        // The clock is read before setData, so the stored date can be checked to be no earlier
        // than the write.
        long before = System.currentTimeMillis();
        DataManager.setData(context, "2600100002", "10115", "1985-11-20", "50");
        data = DataManager.getData(context);
        assertEquals("50", data.guthaben);
        assertFalse(data.date.getTime() < before);
        // StorageManager reads back the card number that DataManager wrote.
        assertEquals("2600100002", StorageManager.getData(context).cardnumber);
        // Logging out through DataManager is seen by StorageManager as well.
        DataManager.setLoggedIn(context, false);
        assertFalse(StorageManager.isLoggedIn(context));
    }
}
