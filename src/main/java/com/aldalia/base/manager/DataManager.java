/*
 * Static helpers over one SharedPreferences file holding a logged-in flag, card fields with their
 * save time, and a partner-list string. Writers use apply(), so each change is visible in memory
 * at once and reaches disk in the background. Readers fall back to fixed defaults when a key was
 * never written.
 */
package com.aldalia.base.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class DataManager {

    // Sharedpreferences
    private static final String PREF_FILE = "";


    /**
     * Returns false until setLoggedIn(ctx, true) has run.
     */
    public static boolean isLoggedIn(Context ctx) {

        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean("loggedIn", false);
    }

    public static void setLoggedIn(Context ctx, boolean loggedIn) {

        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        sharedpreferences.edit().putBoolean("loggedIn", loggedIn).apply();
    }

    /**
     * Missing keys yield defaults: cardnumber "01", empty plz and birthday, guthaben "0", and a
     * date of 0 ms (the epoch) when setData never ran.
     */
    public static DataObject getData(Context ctx) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String cardnumber = sharedpreferences.getString("cardnumber", "01");
        String plz = sharedpreferences.getString("plz", "");
        String birthday = sharedpreferences.getString("birthday", "");

        String guthaben = sharedpreferences.getString("guthaben", "0");

        Date date = new Date(sharedpreferences.getLong("date", 0));

        return new DataObject(cardnumber, plz, birthday, guthaben, date);
    }

    public static void setData(Context ctx, String cardnumber, String plz, String birthday, String guthaben) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("cardnumber", cardnumber);
        editor.putString("plz", plz);
        editor.putString("birthday", birthday);
        editor.putString("guthaben", guthaben);
        // Stamps the save time in milliseconds; getData hands it back as the date field.
        editor.putLong("date", new Date().getTime());

        editor.apply();
    }

    public static String getPartner(Context ctx) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Returns an empty string when storePartner has not been called.
        return sharedpreferences.getString("partner-list", "");
    }

    public static void storePartner(Context ctx, String szPartner) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("partner-list", szPartner);

        editor.apply();
    }

}
