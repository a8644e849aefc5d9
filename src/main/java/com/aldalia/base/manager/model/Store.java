/*
 * Maps one store JSON object into final fields: "id" is required, the other text fields default to
 * empty strings or come from Utilities helpers, and the optional "Branche" and "Loc" sub-objects
 * fill their fields only when present. Coordinates are stored as two nullable Doubles and combined
 * into a LatLng only on request by getLocation, while getGeoCodeAdress joins the address parts
 * into one line for geocoding.
 */
package com.aldalia.base.manager.model;

import com.google.android.gms.maps.model.LatLng;
import com.aldalia.base.manager.Utilities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ConstantConditions")
public class Store implements Serializable {
    public final int id;
    public final String name, strasse, plz, ort, telefon, webseite, rabattsatz, oeffnungszeiten, brancheName, imagePath;
    public final Integer brancheId;
    public final Integer storeGroupRef;

    /**
     * Boxed so each coordinate can be null on its own; only getLocation turns them into a LatLng,
     * and only when both are set.
     */
    private final Double locationLat, locationLong;

    // Konstruktor
    public Store(JSONObject storeObject) throws JSONException {
        // Only "id" is read with a get call, so its absence throws a JSONException.
        id = storeObject.getInt("id");
        storeGroupRef = Utilities.jsonOptInteger(storeObject, "AkzVerbundRef");
        // With these defaults a missing part leaves an empty slot in getGeoCodeAdress, e.g. no
        // street with plz "B" and ort "C" gives ", B C".
        name = storeObject.optString("Name", "");
        strasse = storeObject.optString("Strasse", "");
        plz = storeObject.optString("PLZ", "");
        ort = storeObject.optString("Ort", "");
        telefon = Utilities.jsonOptString(storeObject, "Telefon");
        webseite = Utilities.jsonOptString(storeObject, "Webseite");
        rabattsatz = Utilities.jsonOptString(storeObject, "Rabattsatz");
        oeffnungszeiten = Utilities.jsonOptString(storeObject, "Oeffnungszeiten");

        // When "Branche" is missing or not an object both industry fields become null; the else
        // branch is required because final fields must be assigned on every path.
        JSONObject branchenObject = storeObject.optJSONObject("Branche");
        if (branchenObject != null) {
            brancheName = Utilities.jsonOptString(branchenObject, "Name");
            brancheId = Utilities.jsonOptInteger(branchenObject, "Id");
        } else {
            brancheName = null;
            brancheId = null;
        }

        // Same pattern for the location: without a "Loc" object both coordinates stay null and
        // getLocation returns null.
        JSONObject locationObject = storeObject.optJSONObject("Loc");
        if (locationObject != null) {
            locationLat = Utilities.jsonOptDouble(locationObject, "Latitude");
            locationLong = Utilities.jsonOptDouble(locationObject, "Longitude");
        } else {
            locationLat = null;
            locationLong = null;
        }

        imagePath = Utilities.jsonOptString(storeObject, "ImagePath");
     }

    // --------------------------------------------------------------------------------------------
    // Getter
    // --------------------------------------------------------------------------------------------

    // Adresse als einzeiliger String für das Geocoding
    public String getGeoCodeAdress() {
        // Street, then comma, then postcode and town with a space, e.g. strasse "A", plz "B", ort
        // "C" gives "A, B C".
        return String.format("%s, %s %s", strasse, plz, ort);
    }

    // Koordinaten, falls beide vorhanden sind
    public LatLng getLocation() {
        // One missing coordinate is treated like no location at all.
        if (locationLat != null && locationLong != null) {
            return new LatLng(locationLat, locationLong);
        } else {
            return null;
        }
    }
}
