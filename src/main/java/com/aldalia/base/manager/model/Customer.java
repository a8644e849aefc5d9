/*
 * Flattens a profile reply into final fields by reading the nested "KUNDE", "KARTE" and "DEVICE"
 * objects and the "TRANSAKTIONEN" array. Every lookup except the email uses a get call, so any
 * missing key or wrong type aborts construction with a JSONException. The transactions field keeps
 * the first inner array as a raw JSONArray, which fails the same way when the outer array is empty
 * or its first element is not an array.
 */
package com.aldalia.base.manager.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer {
    public final String vorname, nachname, email, euro, qrcode;
    public final boolean newsletter, push;
    public final int punkte;
    public final JSONArray transactions;

    // Konstruktor
    public Customer(JSONObject profileObject) throws JSONException {
        // Kunde
        JSONObject kunde = profileObject.getJSONObject("KUNDE");
        vorname = kunde.getString("Vorname");
        nachname = kunde.getString("Nachname");
        // Email is the one optional field: when the key is absent it becomes an empty string.
        email = kunde.optString("Email", "");
        newsletter = kunde.getBoolean("Newsletter");

        // Kontostand
        JSONObject kontostand = kunde.getJSONObject("Kontostand");
        // The euro balance is kept as the server's text, while points must parse as an int.
        euro = kontostand.getString("Euro");
        punkte = kontostand.getInt("Punkte");

        // Karte
        JSONObject karte = profileObject.getJSONObject("KARTE");
        qrcode = karte.getString("QRCode");

        // Notifications
        JSONObject notification = profileObject.getJSONObject("DEVICE");
        push = notification.getBoolean("PushNachrichten");

        // Transaktionen (erstes Element eines Arrays in Array)
        transactions = profileObject.getJSONArray("TRANSAKTIONEN").getJSONArray(0);
    }
}
