package com.aldalia.base.network;

import java.io.BufferedReader;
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
        // Body source depends on the status, like APIResponse.
        status = url.getResponseCode();

        InputStream stream;
        if (isSuccess()) {
            stream = url.getInputStream();
        } else {
            stream = url.getErrorStream();
        }
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        String body = bufferedReader.readLine();
        JSONTokener json = new JSONTokener(body);

        // message and data are read in order, so if message is missing, data stays null as well.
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
