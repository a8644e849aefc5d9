/*
 * Fetches customer, store, perk, campaign, news and event JSON through AdvancedNetworkManager,
 * caches each response in a private file per action, and turns it into model objects. Each getter
 * called with useCache true first asks shouldRefreshCache, which also runs refreshDataIfStale, so
 * any cached read can reload the four daily lists first. Every fresh fetch goes through storeJSON,
 * which records a loaded timestamp, sets a changed timestamp when hasDataChanged says so, and
 * broadcasts DataLoaded through NotificationCenter. Unread state comes from comparing that changed
 * timestamp with the view-opened timestamp. Credentials, the login flag and the push token live in
 * SharedPreferences.
 */
package com.aldalia.base.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.aldalia.base.manager.model.Campaign;
import com.aldalia.base.manager.model.Customer;
import com.aldalia.base.manager.model.Event;
import com.aldalia.base.manager.model.News;
import com.aldalia.base.manager.model.Perk;
import com.aldalia.base.manager.model.Store;
import com.aldalia.base.manager.model.StoreGroup;
import com.aldalia.base.network.AdvancedNetworkManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// Helper class representing the app's data layer
public enum StorageManager {
    /**
     * The enum has no constants, so it cannot be instantiated and only holds static members.
     */
    ;

    // File for SharedPreferences
    private static final String PREF_FILE = "";

    // Checks if user is authenticated
    public static boolean isLoggedIn(Context ctx) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean("loggedIn", false);
    }

    // Updates authentication status
    public static void setLoggedIn(Context ctx, boolean loggedIn) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        sharedpreferences.edit().putBoolean("loggedIn", loggedIn).apply();
    }

    // Get card number, plz and birthdate from SharedPreferences
    public static DataObject getData(Context ctx) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Missing keys yield cardnumber "01" and empty plz and birthday; getCustomer sends these
        // values to the server as they are.
        String cardnumber = sharedpreferences.getString("cardnumber", "01");
        String plz = sharedpreferences.getString("plz", "");
        String birthday = sharedpreferences.getString("birthday", "");
        return new DataObject(cardnumber, plz, birthday);
    }

    // Sets the user's card number, plz and birthdate
    public static void setData(Context ctx, String cardnumber, String plz, String birthday) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("cardnumber", cardnumber);
        editor.putString("plz", plz);
        editor.putString("birthday", birthday);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getData already sees the new values.
        editor.apply();
    }


    // Logging into the app //
    public static void login(Context ctx, String cardnumber, String plz, String geburtsdatum) throws AdvancedNetworkManager.ErrorException {
        // Fetches with the given credentials plus any stored push token and caches the result
        // under CardAndAccount, so a later getCustomer with useCache can reuse it within the hour;
        // a network ErrorException propagates before anything is stored.
        AdvancedNetworkManager netMan = new AdvancedNetworkManager();
        String pushToken = getPushToken(ctx);
        JSONObject jsonResult = netMan.cardAndAccount(ctx, cardnumber, plz, geburtsdatum, pushToken);
        storeJSON(ctx, jsonResult, AdvancedNetworkManager.Action.CardAndAccount);
    }

    // Push Notifications //
    // Sets the token for push notifications
    public static void setPushToken(Context ctx, String token) {
        // Stored only; login and getCustomer read it through getPushToken and pass it to
        // cardAndAccount.
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        sharedpreferences.edit().putString("push-token", token).apply();
    }

    // Gets the token for push notifications
    public static String getPushToken(Context ctx) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Returns null when no token has been stored yet, and that null is passed on to
        // cardAndAccount.
        return sharedpreferences.getString("push-token", null);
    }

    // Fetching of JSON Data //

    // Loading customer data
    public static Customer getCustomer(Context ctx, boolean useCache) throws AdvancedNetworkManager.ErrorException {
        JSONObject jsonResult = null;
        AdvancedNetworkManager.Action action = AdvancedNetworkManager.Action.CardAndAccount;

        // The && short-circuits, so with useCache false shouldRefreshCache is never called and no
        // daily preload happens; with useCache true a cached response under one hour old is read,
        // otherwise jsonResult stays null.
        if (useCache && !shouldRefreshCache(ctx, action)) {
            jsonResult = getStoredData(ctx, action);
        }

        // Also reached when the cache file is missing or unreadable, because getStoredData returns
        // null then; the request reuses the credentials saved by setData.
        if (jsonResult == null) {
            DataObject dataObject = getData(ctx);
            String pushToken = getPushToken(ctx);
            jsonResult = new AdvancedNetworkManager().cardAndAccount(ctx, dataObject.cardnumber, dataObject.plz, dataObject.birthday, pushToken);
            storeJSON(ctx, jsonResult, action);
        }

        Customer customer = null;
        // A Customer that cannot be built from the JSON becomes an InvalidJSON ErrorException; the
        // response stays cached either way, since storeJSON already ran or it came from the cache.
        try {
            customer = new Customer(jsonResult);
        } catch (JSONException e) {
            throw new AdvancedNetworkManager.ErrorException(AdvancedNetworkManager.ErrorType.Default, AdvancedNetworkManager.DefaultError.InvalidJSON.value);
        }

        return customer;
    }

    /**
     * Pairs the two lists parsed from one Partner response; either may be empty, but neither is
     * null when getStores returns.
     */
    public static class StoresResponse {
        public List<Store> stores;
        public List<StoreGroup> storeGroups;

        StoresResponse(List<Store> stores, List<StoreGroup> storeGroups) {
            this.stores = stores;
            this.storeGroups = storeGroups;
        }
    }

    // Loading store data (retailers and their assigned retailer groups)
    public static StoresResponse getStores(Context ctx, boolean useCache) throws AdvancedNetworkManager.ErrorException {
        JSONObject jsonResult = null;
        AdvancedNetworkManager.Action action = AdvancedNetworkManager.Action.Partner;

        if (useCache && !shouldRefreshCache(ctx, action)) {
            jsonResult = getStoredData(ctx, action);
        }

        if (jsonResult == null) {
            jsonResult = new AdvancedNetworkManager().partner(ctx);
            storeJSON(ctx, jsonResult, action);
        }

        List<Store> stores = null;
        List<StoreGroup> storeGroups = null;
        try {
            // Retailers
            stores = new ArrayList<>();
            // jsonArrayToList drops entries that are not JSON objects; a missing or non-array
            // AKZEPTANZSTELLEN key throws and ends the whole call with InvalidJSON.
            List<JSONObject> storeObjects = Utilities.jsonArrayToList(jsonResult.getJSONArray("AKZEPTANZSTELLEN"));
            for (JSONObject obj : storeObjects) {
                try {
                    // A single malformed retailer is skipped so the rest still load; for example
                    // three entries with one failing give a list of two.
                    stores.add(new Store(obj));
                } catch (JSONException e) {
                    // ignored, retailer data incomplete!
                }
            }

            // Retailer groups
            storeGroups = new ArrayList<>();
            // A missing AKZEPTANZSTELLEN_VERBUENDE array throws after the retailers were built, so
            // they are discarded and the call fails with InvalidJSON.
            List<JSONObject> storeGroupObjects = Utilities.jsonArrayToList(jsonResult.getJSONArray("AKZEPTANZSTELLEN_VERBUENDE"));
            for (JSONObject obj : storeGroupObjects) {
                try {
                    storeGroups.add(new StoreGroup(obj));
                } catch (JSONException e) {
                    // ignored, retailer group data incomplete!
                }
            }
        } catch (JSONException e) {
            throw new AdvancedNetworkManager.ErrorException(AdvancedNetworkManager.ErrorType.Default, AdvancedNetworkManager.DefaultError.InvalidJSON.value);
        }

        return new StoresResponse(stores, storeGroups);
    }

    // Loading perk data
    public static List<Perk> getPerks(Context ctx, boolean useCache) throws AdvancedNetworkManager.ErrorException {
        JSONObject jsonResult = null;
        AdvancedNetworkManager.Action action = AdvancedNetworkManager.Action.Vorteile;

        if (useCache && !shouldRefreshCache(ctx, action)) {
            jsonResult = getStoredData(ctx, action);
        }

        if (jsonResult == null) {
            jsonResult = new AdvancedNetworkManager().perks(ctx);
            storeJSON(ctx, jsonResult, action);
        }

        List<Perk> perks = null;
        try {
            perks = new ArrayList<>();
            // Same pattern as getStores: a missing VORTEILE array fails the call, while single
            // perks that fail to parse are skipped.
            List<JSONObject> perkObjects = Utilities.jsonArrayToList(jsonResult.getJSONArray("VORTEILE"));
            for (JSONObject obj : perkObjects) {
                try {
                    perks.add(new Perk(obj));
                } catch (JSONException e) {
                    // ignored, perk data incomplete!
                }
            }
        } catch (JSONException e) {
            throw new AdvancedNetworkManager.ErrorException(AdvancedNetworkManager.ErrorType.Default, AdvancedNetworkManager.DefaultError.InvalidJSON.value);
        }

        return perks;
    }

    // Loading the campaigns
    public static List<Campaign> getCampaigns(Context ctx, boolean useCache) throws AdvancedNetworkManager.ErrorException {
        JSONObject jsonResult = null;
        AdvancedNetworkManager.Action action = AdvancedNetworkManager.Action.Angebote;

        // When the daily preload inside shouldRefreshCache has just fetched campaigns, their fresh
        // loaded timestamp makes the hour check pass, so the cache is read here and no second
        // request is made.
        if (useCache && !shouldRefreshCache(ctx, action)) {
            jsonResult = getStoredData(ctx, action);
        }

        if (jsonResult == null) {
            jsonResult = new AdvancedNetworkManager().campaigns(ctx);
            storeJSON(ctx, jsonResult, action);
        }


        List<Campaign> campaigns = null;
        try {

            campaigns = new ArrayList<>();
            // A missing ANGEBOTE array fails the whole call with InvalidJSON, while single
            // campaigns that fail to parse are dropped.
            List<JSONObject> campaignObjects = Utilities.jsonArrayToList(jsonResult.getJSONArray("ANGEBOTE"));
            for (JSONObject obj : campaignObjects) {
                try {
                    campaigns.add(new Campaign(obj));
                } catch (JSONException e) {
                    // ignored, campaign data incomplete
                }
            }
        } catch (JSONException e) {
            throw new AdvancedNetworkManager.ErrorException(AdvancedNetworkManager.ErrorType.Default, AdvancedNetworkManager.DefaultError.InvalidJSON.value);
        }

        return campaigns;
    }

    // Loading news data
    public static List<News> getNews(Context ctx, boolean useCache) throws AdvancedNetworkManager.ErrorException {
        JSONObject jsonResult = null;
        AdvancedNetworkManager.Action action = AdvancedNetworkManager.Action.News;

        if (useCache && !shouldRefreshCache(ctx, action)) {
            jsonResult = getStoredData(ctx, action);
        }

        if (jsonResult == null) {
            jsonResult = new AdvancedNetworkManager().news(ctx);
            storeJSON(ctx, jsonResult, action);
        }

        List<News> news = null;
        try {

            news = new ArrayList<>();
            // The list is read from the "News" key, as hasDataChanged reads it.
            List<JSONObject> newsObjects = Utilities.jsonArrayToList(jsonResult.getJSONArray("News"));
            for (JSONObject obj : newsObjects) {
                try {
                    news.add(new News(obj));
                } catch (JSONException e) {
                    // ignored, news data incomplete
                }
            }
        } catch (JSONException e) {
            throw new AdvancedNetworkManager.ErrorException(AdvancedNetworkManager.ErrorType.Default, AdvancedNetworkManager.DefaultError.InvalidJSON.value);
        }

        return news;
    }

    // Loading event data
    public static List<Event> getEvents(Context ctx, boolean useCache) throws AdvancedNetworkManager.ErrorException {
        JSONObject jsonResult = null;
        AdvancedNetworkManager.Action action = AdvancedNetworkManager.Action.Veranstaltungen;

        if (useCache && !shouldRefreshCache(ctx, action)) {
            jsonResult = getStoredData(ctx, action);
        }

        if (jsonResult == null) {
            jsonResult = new AdvancedNetworkManager().events(ctx);
            storeJSON(ctx, jsonResult, action);
        }

        List<Event> events = null;
        try {

            events = new ArrayList<>();
            // Events follow the same rule under the VERANSTALTUNGEN key.
            List<JSONObject> eventObjects = Utilities.jsonArrayToList(jsonResult.getJSONArray("VERANSTALTUNGEN"));
            for (JSONObject obj : eventObjects) {
                try {
                    events.add(new Event(obj));
                } catch (JSONException e) {
                    // ignored, event data incomplete
                }
            }
        } catch (JSONException e) {
            throw new AdvancedNetworkManager.ErrorException(AdvancedNetworkManager.ErrorType.Default, AdvancedNetworkManager.DefaultError.InvalidJSON.value);
        }

        return events;
    }


    // JSON Caching
    private static JSONObject getStoredData(Context ctx, AdvancedNetworkManager.Action action) {
        JSONObject jsonResult = null;
        try {
            // One file per action, named cache-<action.value>, in the app's private files
            // directory; it holds a single serialized String, not raw JSON text.
            FileInputStream inputStream = ctx.openFileInput("cache-" + action.value);
            ObjectInputStream ois = new ObjectInputStream(inputStream);
            String jsonString = (String) ois.readObject();
            jsonResult = new JSONObject(new JSONTokener(jsonString));
            ois.close();

        } catch (Exception e) {
            // Any failure, including a first run with no file yet or a cast or parse error, is
            // printed and answered with null, which every caller treats as a cache miss.
            e.printStackTrace();
        }
        return jsonResult;
    }

    private static void storeJSON(Context ctx, JSONObject json, AdvancedNetworkManager.Action action) {
        // The previous response must be read before the file is overwritten, or hasDataChanged
        // would compare the new data with itself.
        JSONObject oldJsonObject = getStoredData(ctx, action);
        try {
            // MODE_PRIVATE replaces any existing file content rather than appending to it.
            FileOutputStream outputStream = ctx.openFileOutput("cache-" + action.value, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(outputStream);
            oos.writeObject(json.toString());
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This loaded timestamp is what shouldRefreshCache and refreshDataIfStale measure age
        // against.
        setTimestampDataLoaded(ctx, action);

        // Check if new data is different & set changed date
        if (hasDataChanged(oldJsonObject, json, action)) {
            setTimestampDataChanged(ctx, action);
        }

        // Every store, changed or not, broadcasts DataLoaded with no extras to receivers
        // registered through NotificationCenter.addObserver.
        NotificationCenter.postNotification(ctx, NotificationCenter.NotificationType.DataLoaded);
    }

    // Checks if new, unseen data is available for an action
    public static boolean hasUnreadDataForAction(Context ctx, AdvancedNetworkManager.Action action) {
        // Both timestamps read as 0 ms when never set.
        long changeDate = getTimestampDataChanged(ctx, action).getTime();
        long openDate = getTimestampViewOpened(ctx, action).getTime();

        // A zero in either timestamp means no unread state: data never flagged as changed, or a
        // view never opened. Example: changed at 5,000 ms and opened at 4,000 ms gives true;
        // opened at 6,000 ms gives false.
        return changeDate != 0 && openDate != 0 && (changeDate > openDate);
    }

    // Checks if new, unseen data is available for any action
    public static boolean hasUnreadData(Context ctx) {
        boolean result = false;
        // Only these four actions count; CardAndAccount and Partner never mark data unread here.
        result |= hasUnreadDataForAction(ctx, AdvancedNetworkManager.Action.Angebote);
        result |= hasUnreadDataForAction(ctx, AdvancedNetworkManager.Action.News);
        result |= hasUnreadDataForAction(ctx, AdvancedNetworkManager.Action.Veranstaltungen);
        result |= hasUnreadDataForAction(ctx, AdvancedNetworkManager.Action.Vorteile);

        return result;
    }

    // Checks if the newly fetched data is different to the old stuff
    private static boolean hasDataChanged(JSONObject oldJson, JSONObject newJson, AdvancedNetworkManager.Action action) {
        // A first store with no previous cache counts as changed, so the changed timestamp is set
        // on the first load.
        if (oldJson == null)
            return true;

        try {
            if (action == AdvancedNetworkManager.Action.Angebote) {
                JSONArray oldJsonData = oldJson.getJSONArray("ANGEBOTE");
                JSONArray newJsonData = newJson.getJSONArray("ANGEBOTE");
                // Only growth counts: 4 old and 5 new campaigns give true, while 5 and 5 give
                // false even if entries were replaced, and a shorter list gives false.
                return newJsonData.length() > oldJsonData.length();
            } else if (action == AdvancedNetworkManager.Action.News) {
                JSONArray oldJsonData = oldJson.getJSONArray("News");
                JSONArray newJsonData = newJson.getJSONArray("News");
                return newJsonData.length() > oldJsonData.length();
            } else if (action == AdvancedNetworkManager.Action.Veranstaltungen) {
                JSONArray oldJsonData = oldJson.getJSONArray("VERANSTALTUNGEN");
                JSONArray newJsonData = newJson.getJSONArray("VERANSTALTUNGEN");
                return newJsonData.length() > oldJsonData.length();
            }
        } catch (JSONException e) {
            // ignored: treated as changed
        }

        // Other actions and unreadable data count as changed
        return true;
    }

    // Utility methods for setting & getting timestamps

    // Sets the date when fresh data was processed
    private static void setTimestampDataLoaded(Context ctx, AdvancedNetworkManager.Action action) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Keyed as timestamp-action-<action.value>, in milliseconds since the epoch.
        sharedpreferences.edit().putLong("timestamp-action-" + action.value, new Date().getTime()).apply();
    }

    // Gets the date when fresh data was processed
    public static Date getTimestampDataLoaded(Context ctx, AdvancedNetworkManager.Action action) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Returns Date(0) when this action was never stored, which makes both age checks treat it
        // as stale.
        return new Date(sharedpreferences.getLong("timestamp-action-" + action.value, 0));
    }

    // Sets the date when changed data was processed
    public static void setTimestampDataChanged(Context ctx, AdvancedNetworkManager.Action action) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // hasUnreadDataForAction compares this timestamp against the timestamp-lastopened value
        // for the same action.
        sharedpreferences.edit().putLong("timestamp-datachanged-" + action.value, new Date().getTime()).apply();
    }

    // Gets the date when changed data was processed
    public static Date getTimestampDataChanged(Context ctx, AdvancedNetworkManager.Action action) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return new Date(sharedpreferences.getLong("timestamp-datachanged-" + action.value, 0));
    }

    // Sets the date of the last opened tab
    public static void setTimestampViewOpened(Context ctx, AdvancedNetworkManager.Action action) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Marking a view opened after its last change clears its unread state, since
        // hasUnreadDataForAction then finds changeDate not greater than openDate.
        sharedpreferences.edit().putLong("timestamp-lastopened-" + action.value, new Date().getTime()).apply();
    }

    // Gets the date of the last opened tab
    public static Date getTimestampViewOpened(Context ctx, AdvancedNetworkManager.Action action) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return new Date(sharedpreferences.getLong("timestamp-lastopened-" + action.value, 0));
    }

    // Checks if the cache is "stale" (i.e. more than an hour old)
    public static boolean shouldRefreshCache(Context ctx, AdvancedNetworkManager.Action action) {
        // Runs the daily preload first; it fetches with useCache false, so it never comes back
        // into this method.
        refreshDataIfStale(ctx);

        Date cacheDate = getTimestampDataLoaded(ctx, action);
        long cacheTime = cacheDate.getTime();
        long currentTime = new Date().getTime();
        // The threshold is 3,600,000 ms. Example: loaded at 10:00 and checked at 10:59 gives
        // 3,540,000 ms, so the cache is used; at 11:00 exactly the difference equals the threshold
        // and a refresh is due.
        return (currentTime - cacheTime) >= 1000 * 3600;
    }

    // Checks if the "long-lived" data (vorteile, news, events, promos) are "stale" (older than one day) and preloads them
    public static boolean refreshDataIfStale(Context ctx) {
        // Returns true when at least one daily fetch returned without an ErrorException; failures
        // are swallowed so the caller's own request still proceeds.
        boolean ret = false;

        long currentTime = new Date().getTime();

        // Check vorteile (1x / day)
        Date cacheDate = getTimestampDataLoaded(ctx, AdvancedNetworkManager.Action.Vorteile);
        long cacheTime = cacheDate.getTime();
        // 1000 * 24 * 3600 = 86,400,000 ms stays well inside int range. A never-loaded action has
        // timestamp 0, so the difference is the full current time and the fetch runs.
        if ((currentTime - cacheTime) >= 1000 * 24 * 3600) {
            try {
                // A successful fetch ends in storeJSON, which resets the loaded timestamp and
                // holds off the next fetch for a day; a fetch that throws before storeJSON leaves
                // the old timestamp, so the next check tries again.
                getPerks(ctx, false);
                ret = true;
            } catch (AdvancedNetworkManager.ErrorException e) {
                // ignored
            }
        }

        // Check angebote (1x / day)
        cacheDate = getTimestampDataLoaded(ctx, AdvancedNetworkManager.Action.Angebote);
        cacheTime = cacheDate.getTime();
        if ((currentTime - cacheTime) >= 1000 * 24 * 3600) {
            try {
                getCampaigns(ctx, false);
                ret = true;
            } catch (AdvancedNetworkManager.ErrorException e) {
                // ignored
            }
        }
        // Check news (1x / day)
        cacheDate = getTimestampDataLoaded(ctx, AdvancedNetworkManager.Action.News);
        cacheTime = cacheDate.getTime();
        if ((currentTime - cacheTime) >= 1000 * 24 * 3600) {
            try {
                getNews(ctx, false);
                ret = true;
            } catch (AdvancedNetworkManager.ErrorException e) {
                // ignored
            }
        }
        // Check veranstaltungen (1x / day)
        cacheDate = getTimestampDataLoaded(ctx, AdvancedNetworkManager.Action.Veranstaltungen);
        cacheTime = cacheDate.getTime();
        if ((currentTime - cacheTime) >= 1000 * 24 * 3600) {
            try {
                getEvents(ctx, false);
                ret = true;
            } catch (AdvancedNetworkManager.ErrorException e) {
                // ignored
            }
        }

        return ret;
    }

    // Utilities
    // returns the installed app version
    public static String getAppVersion(Context ctx) {
        PackageInfo pInfo = null;
        try {
            // Returns the versionName, which may be null; when the package lookup throws, the
            // exception is printed and an empty string is returned.
            pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Inside StorageManager this nested class shadows the package-level DataObject, so getData
     * here returns only the three credential fields, without guthaben or date.
     */
    public static class DataObject {
        public String cardnumber;
        public String plz;
        public String birthday;

        public DataObject(String cardnumber, String plz, String birthday) {
            this.cardnumber = cardnumber;
            this.plz = plz;
            this.birthday = birthday;
        }
    }

}
