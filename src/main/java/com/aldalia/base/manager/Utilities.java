package com.aldalia.base.manager;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import com.aldalia.base.R;
import com.aldalia.base.manager.model.Campaign;
import com.aldalia.base.manager.model.Store;
import com.aldalia.base.manager.model.StoreGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Utility class for different helper methods
public enum Utilities {
    ;

    public static class Triplet<T, U, V> {
        public final T first;
        public final U second;
        public final V third;

        public Triplet(T first, U second, V third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }

        public T getFirst() {
            return first;
        }

        public U getSecond() {
            return second;
        }

        public V getThird() {
            return third;
        }
    }

    // Converts a JSONArray to a List<JSONObject>
    public static List<JSONObject> jsonArrayToList(JSONArray jsonArray) {
        int len = jsonArray.length();
        List<JSONObject> result = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            // Entries that are not JSON objects are skipped, so the result can be shorter than the
            // array.
            JSONObject object = jsonArray.optJSONObject(i);
            if (object != null) {
                result.add(object);
            }
        }
        return result;
    }

    // Safely extracts a possibly null integer value from a JSONObject
    public static Integer jsonOptInteger(JSONObject object, String key) {
        Integer value;
        try {
            // getInt also accepts numeric strings such as "42" and truncates doubles. Missing or
            // non-numeric values give null.
            value = object.getInt(key);
        } catch (JSONException e) {
            value = null;
        }
        return value;
    }

    // Safely extracts a possibly null double value from a JSONObject
    public static Double jsonOptDouble(JSONObject object, String key) {
        Double value;
        try {
            // Missing or non-numeric values give null rather than 0.
            value = object.getDouble(key);
        } catch (JSONException e) {
            value = null;
        }
        return value;
    }

    // Safely extracts a possibly null String value from a JSONObject
    public static String jsonOptString(JSONObject object, String key) {
        // A missing key gives null here.
        String value = object.optString(key, null);

        // Deal with JSON "null" object values
        if (value != null && value.equals("null")) {
            // A literal text "null", as optString returns for JSON null, is mapped to a real null.
            value = null;
        }

        return value;
    }

    // Re-enables the refresh MenuItem
    public static void enableRefreshMenuItem(Context context, Menu menu) {
        if (menu == null)
            return;

        final MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        if (refreshItem == null)
            return;
        // Setting a fresh icon resource drops the gray filter that disableRefreshMenuItem applied.
        // The nav_darkmode resource chooses the light or dark variant.
        refreshItem.setIcon(context.getResources().getBoolean(R.bool.nav_darkmode) ? R.drawable.ic_action_refresh_light : R.drawable.ic_action_refresh_dark);
        refreshItem.setEnabled(true);
    }

    // Disables and grays out the refresh MenuItem
    public static void disableRefreshMenuItem(Menu menu) {
        if (menu == null)
            return;

        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        if (refreshItem == null)
            return;

        Drawable d = refreshItem.getIcon();
        if (d == null)
            return;

        // mutate() keeps the gray filter from spreading to other users of the same drawable.
        d.mutate().setColorFilter(0xffbbbbbb, PorterDuff.Mode.SRC_IN);
        refreshItem.setEnabled(false);
        refreshItem.setIcon(d);
    }

    // Removes all carriage return symbols from a given string
    public static String removeCarriageReturn(String s) {
        // Only "\r" is removed. "\n" characters stay.
        return s.replace("\r", "");
    }

    // Returns a readable string of the date property of an object
    public static String dateString(JSONObject obj) {
        String strBis;
        // optString gives "" for a missing key and "null" for a null value, so isNull comes first.
        String strBeginn = obj.isNull("Von") ? null : obj.optString("Von");
        if (strBeginn == null) {
            return "Kein Datum vorhanden";
        } else {
            strBis = obj.isNull("Bis") ? null : obj.optString("Bis");
            if (strBis == null || strBis.equals("null"))
                return "Ab " + strBeginn;
            else {
                return strBeginn + " bis " + strBis;
            }
        }
    }

    // Formats an integer to print a value in points
    public static String pointsString(int points) {
        // The German locale groups with dots. Example: 1234567 gives "1.234.567 Punkte".
        return String.format(Locale.GERMANY, "%,d Punkte", points);
    }

    // Formats an integer to print a value in Euro
    public static String euroString(int cents) {
        // Example: 12345 cents gives "123,45 Euro", and 123456 gives "1.234,56 Euro".
        double euro = cents / 100.0;
        return String.format(Locale.GERMANY, "%,.2f Euro", euro);
    }

    // Safely parses an integer string value
    // If parsing fails, the safe value is returned instead
    public static int parseInt(String string, int safe) {
        try {
            // null, empty or out-of-range input all throw NumberFormatException and return safe.
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            return safe;
        }
    }

    // Returns all campaigns associated with a retailer
    public static List<Campaign> getCampaignsForStore(Store store, List<Campaign> allCampaigns) {
        List<Campaign> storeCampaigns = new ArrayList<>();

        for (Campaign campaign : allCampaigns) {
            // The result keeps the order of allCampaigns.
            if (campaign.storeRef == store.id) {
                storeCampaigns.add(campaign);
            }
        }

        return storeCampaigns;
    }

    // Returns the retailer associated with a certain ID
    public static Store getStoreForRef(int storeRef, List<Store> allStores) {
        Store store = null;
        // -1 means "no store" and returns null without searching.
        if (storeRef == -1) {
            return null;
        }

        for (Store filterStore : allStores) {
            // The first store with a matching id wins. No match gives null.
            if (filterStore.id == storeRef) {
                store = filterStore;
                break;
            }
        }

        return store;
    }

    // Returns the retailer group associated with a certain ID
    public static StoreGroup getStoreGroupForRef(int storeGroupRef, List<StoreGroup> allStoreGroups) {
        StoreGroup storeGroup = null;
        // -1 means "no group". As with stores, the first match wins and no match gives null.
        if (storeGroupRef == -1) {
            return null;
        }

        for (StoreGroup filterStoreGroup : allStoreGroups) {
            if (filterStoreGroup.id == storeGroupRef) {
                storeGroup = filterStoreGroup;
                break;
            }
        }
        return storeGroup;
    }
}
