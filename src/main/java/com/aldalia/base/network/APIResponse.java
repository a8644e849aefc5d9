/*
 * Wraps the reply of an HTTPS connection for AdvancedNetworkManager: the constructor reads the
 * status and one line of body and keeps that body in a single JSONTokener. For a non-2xx status it
 * immediately tries to pull an "ERROR" object with number and message out of that tokener. A
 * caller then reads the body once through toJSONObject or toJSONString; both advance the same
 * tokener, so a second read, or a read after the error parse, starts where the previous one
 * stopped.
 */
package com.aldalia.base.network;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class APIResponse {
    private int status;

    /**
     * Stay 0 and null unless the status is not 2xx and the body holds "ERROR"; if "NUMBER" parses
     * but "MESSAGE" does not, errorCode is set and errorMessage stays null.
     */
    int errorCode;
    String errorMessage;

    protected JSONTokener json;

    APIResponse(HttpsURLConnection url) throws IOException {
        status = url.getResponseCode();

        InputStream stream;
        if (isSuccess()) {
            stream = url.getInputStream();
        } else {
            stream = url.getErrorStream();
        }
        // A response without a body (no stream, or no line in it) is read as an empty body.
        if (stream == null) stream = new ByteArrayInputStream(new byte[0]);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        // Only the first line of the body is read, so anything after the first line break is never
        // parsed.
        String body = bufferedReader.readLine();
        bufferedReader.close();

        json = new JSONTokener(body != null ? body : "");

        if (!isSuccess()) {
            // try to read error information
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject errorObject = jsonObject.getJSONObject("ERROR");
                errorCode = errorObject.getInt("NUMBER");
                errorMessage = errorObject.getString("MESSAGE");
            } catch (JSONException e) {
                // no error information available
            }
        }
    }

    /**
     * Success means a 2xx status, e.g. 204 counts and 304 does not.
     */
    boolean isSuccess() {
        return status >= 200 && status <= 299;
    }

    JSONObject toJSONObject() throws AdvancedNetworkManager.ErrorException {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new AdvancedNetworkManager.ErrorException(AdvancedNetworkManager.ErrorType.Default, AdvancedNetworkManager.DefaultError.InvalidJSON.value);
        }
    }

    String toJSONString() throws AdvancedNetworkManager.ErrorException {
        try {
            // Accepts only a JSON string literal as the value, e.g. a body "\"OK\"" returns OK,
            // while an object, a number or an empty body all end as InvalidJSON.
            Object object = json.nextValue();
            if (object.getClass() == String.class) {
                return (String)object;
            } else {
                throw new AdvancedNetworkManager.ErrorException(AdvancedNetworkManager.ErrorType.Default, AdvancedNetworkManager.DefaultError.InvalidJSON.value);
            }
        } catch (JSONException e) {
            throw new AdvancedNetworkManager.ErrorException(AdvancedNetworkManager.ErrorType.Default, AdvancedNetworkManager.DefaultError.InvalidJSON.value);
        }
    }

}
