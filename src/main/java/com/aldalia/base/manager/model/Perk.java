/*
 * Builds a perk from a JSON object and passes every string, including the date text, through
 * Utilities.removeCarriageReturn. Title and description are required; the other strings and both
 * references are optional.
 */
package com.aldalia.base.manager.model;

import com.aldalia.base.manager.Utilities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Perk implements Serializable {
    public String titel, beschreibung, von, bis, dateString, imagePath;
    public int storeRef, storeGroupRef;

    // Konstruktor
    public Perk(JSONObject perkObject) throws JSONException {
        titel = Utilities.removeCarriageReturn(perkObject.getString("Titel"));
        beschreibung = Utilities.removeCarriageReturn(perkObject.getString("Beschreibung"));
        // optString without a default gives an empty string for a missing key instead of throwing.
        von = Utilities.removeCarriageReturn(perkObject.optString("Von"));
        bis = Utilities.removeCarriageReturn(perkObject.optString("Bis"));
        dateString = Utilities.removeCarriageReturn(Utilities.dateString(perkObject));
        imagePath = Utilities.removeCarriageReturn(perkObject.optString("ImagePath"));
        // Both references default to -1 when absent or not numeric, so -1 marks a missing
        // reference.
        storeRef = perkObject.optInt("AkzeptanzstelleRef", -1);
        storeGroupRef = perkObject.optInt("AkzeptanzstellenVerbundRef", -1);
     }
}
