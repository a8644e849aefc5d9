/*
 * Reads an HTTPS reply for sendRequestV2: the status, the first line of the body, and from it a
 * top-level "message" string and "data" object. Parsing failures are swallowed, so either field
 * can be null whatever the status.
 */
package com.aldalia.base.network;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class APIResponseV3 {
    int status;
    String message;
    JSONObject data;

    APIResponseV3(HttpsURLConnection url) throws IOException {
        status = url.getResponseCode();

        InputStream stream;
        if (isSuccess()) {
            stream = url.getInputStream();
        } else {
            stream = url.getErrorStream();
        }
        // A response without a body (no stream, or no line in it) is read as an empty body.
        if (stream == null) stream = new ByteArrayInputStream(new byte[0]);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        String body = bufferedReader.readLine();
        bufferedReader.close();
        JSONTokener json = new JSONTokener(body != null ? body : "");

        // The message is read before data, so a body with "message" but no "data" object leaves
        // message set and data null, and a body without "message" leaves both null.
        try {
            JSONObject jsonObject = new JSONObject(json);
            message = jsonObject.getString("message");
            data = jsonObject.getJSONObject("data");
        } catch (JSONException e) { }
    }

    boolean isSuccess() {
        return status >= 200 && status <= 299;
    }
}
