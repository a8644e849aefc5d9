/*
 * Fetches a URL, parses the reply as JSON and checks a status object inside it before handing the
 * object back. performConnection drives the flow: getContentForURL opens the URL and logs request
 * and reply, and convertStreamToString reads the whole stream into one string. Any fault surfaces
 * as NetworkManager.NetworkManagerException, either built from the reply's error object or with no
 * arguments.
 */
package com.aldalia.base.network;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("SameParameterValue")
class NetworkConnection {

    /**
     * The query is a complete URL string, since it is passed straight to new URL.
     */
    static JSONObject performConnection(String query) throws NetworkManager.NetworkManagerException {
        try {
            String contentForURL = getContentForURL(query);
            JSONObject jsonObject = new JSONObject(contentForURL);

            // The reply must contain an "ERR" object with a numeric "Number"; 0 returns the whole
            // object, any other number throws with that error object.
            JSONObject err = jsonObject.getJSONObject("ERR");
            int errNumber = err.getInt("Number");
            if (errNumber != 0) {
                throw new NetworkManager.NetworkManagerException(err);
            }

            return jsonObject;
        } catch (IOException | JSONException e) {
            // IO failures, unparsable JSON and a missing "ERR" object or "Number" all collapse
            // into the same no-argument exception.
            throw new NetworkManager.NetworkManagerException();
        }
    }

    private static String getContentForURL(String aURLString) throws IOException {
        // Both the full request URL and the full reply are written to the info log.
        Log.i("LoyaltyService-KundenApp", "query-input: " + aURLString);
        URL url = new URL(aURLString);
        URLConnection conn = url.openConnection();
        // For an HTTP URL an error status makes getInputStream throw an IOException, which
        // performConnection reports as the no-argument exception.
        String resultContent = convertStreamToString(conn.getInputStream());
        Log.i("LoyaltyService-KundenApp", "query-return: " + resultContent);
        return resultContent;
    }

    private static String convertStreamToString(InputStream is) {
        // The \A delimiter makes next() return the whole stream at once; an empty stream gives "".
        // Closing the scanner closes the stream.
        try (Scanner s = new Scanner(is).useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

}
