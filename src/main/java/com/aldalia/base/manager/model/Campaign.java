/*
 * Builds a campaign record from one JSON object, requiring "Titel" and "Text" and taking the date
 * text from Utilities.dateString.
 */
package com.aldalia.base.manager.model;

import com.aldalia.base.manager.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class Campaign {
    public String titel, text, dateString;
    public int storeRef;

    // Konstruktor
    public Campaign(JSONObject campaignObject) throws JSONException {
        titel = campaignObject.getString("Titel");
        text = campaignObject.getString("Text");
        dateString = Utilities.dateString(campaignObject);
        // A missing or non-numeric "AkzeptanzstelleRef" leaves storeRef at -1, so -1 marks a
        // campaign without a store reference.
        storeRef = campaignObject.optInt("AkzeptanzstelleRef", -1);
     }
}
