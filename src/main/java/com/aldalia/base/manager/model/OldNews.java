/*
 * Holds the title, teaser and text of a news JSON object; each of the three keys is required and a
 * missing one throws a JSONException.
 */
package com.aldalia.base.manager.model;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class OldNews {
    public String titel, teaser, text;

    public OldNews(JSONObject newsObject) throws JSONException {
        titel = newsObject.getString("Titel");
        teaser = newsObject.getString("Teaser");
        text = newsObject.getString("Text");

    }
}
