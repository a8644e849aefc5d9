/*
 * Reads a store group's required numeric "id" and optional "Name", which becomes an empty string
 * when missing.
 */
package com.aldalia.base.manager.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreGroup implements Serializable {
    public final int id;
    public final String name;

    // Konstruktor
    public StoreGroup(JSONObject storeGroupObject) throws JSONException {
        id = storeGroupObject.getInt("id");
        name = storeGroupObject.optString("Name", "");
    }
}
