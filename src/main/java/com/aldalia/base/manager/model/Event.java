/*
 * Builds an event record from one JSON object; "Titel", "Text" and "Veranstalter" are required, so
 * any missing one throws a JSONException.
 */
package com.aldalia.base.manager.model;

import com.aldalia.base.manager.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    public String titel, text, veranstalter, dateString;

    // Konstruktor
    public Event(JSONObject eventObject) throws JSONException {
        titel = eventObject.getString("Titel");
        text = eventObject.getString("Text");
        veranstalter = eventObject.getString("Veranstalter");
        dateString = Utilities.dateString(eventObject);
     }
}
