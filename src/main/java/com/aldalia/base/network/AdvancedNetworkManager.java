/*
 * Sends requests to a remote API and turns its replies into JSON, plain strings or typed errors.
 * Most public methods build a fresh parameter list and pass it with an Action to sendRequest,
 * which adds the shared keys, POSTs them as a form and wraps the reply in APIResponse. news
 * instead goes through sendRequestV2, a GET with its parameters in the query string, and returns
 * the "data" object of APIResponseV3. Every failure reaches callers as ErrorException, carrying
 * either server text or a DefaultError message.
 */
package com.aldalia.base.network;

import android.content.Context;

import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AdvancedNetworkManager {

    /**
     * Returns null for a null, empty or literal "null" path; otherwise the path is appended to the
     * fixed media base URL.
     */
    public static String getImageUrlForPath(String path) {
        if (path != null && !path.isEmpty() && !path.equals("null")) {
            return "https://media.loyalty-service.example/" + path;
        }

        return null;
    }

    // Post als x-www-form-urlencoded
    public JSONObject cardAndAccount(Context context, String pan, String plz, String dat, String dtk) throws ErrorException {
        // Parameters are sent in list order; "dtk" is left out entirely when null, unlike
        // pushNachrichten, which sends it empty.
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("pan", pan));
        parameters.add(new BasicNameValuePair("plz", plz));
        parameters.add(new BasicNameValuePair("dat", dat));
        parameters.add(new BasicNameValuePair("dtp", "1"));
        if (dtk != null)
            parameters.add(new BasicNameValuePair("dtk", dtk));

        // sendRequest appends its common keys to this same list, so a list must not be reused for
        // a second call.
        APIResponse response = sendRequest(context, Action.CardAndAccount, parameters);

        return response.toJSONObject();
    }

    public JSONObject partner(Context context) throws ErrorException {
        // partner, campaigns, events and perks send no parameters of their own, only the common
        // keys added by sendRequest, and return the whole reply object.
        List<NameValuePair> parameters = new ArrayList<>();

        APIResponse response = sendRequest(context, Action.Partner, parameters);

        return response.toJSONObject();
    }

    public JSONObject campaigns(Context context) throws ErrorException {
        List<NameValuePair> parameters = new ArrayList<>();

        APIResponse response = sendRequest(context, Action.Angebote, parameters);

        return response.toJSONObject();
    }

    public JSONObject news(Context context) throws ErrorException {
        // this is the new API which return JSON like
        // { "message": '...', "data": { ... } }

        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("typ", "1,4"));
        parameters.add(new BasicNameValuePair("vergangene", "false"));

        // The V2 path receives only these two parameters; no key, version or "act" is added, and
        // the api_key resource travels in the X-Authorization header instead. The result is null
        // when the reply had no "data" object.
        APIResponseV3 response = sendRequestV2(context, "news", parameters);
        return response.data;
    }

    public JSONObject events(Context context) throws ErrorException {
        List<NameValuePair> parameters = new ArrayList<>();

        APIResponse response = sendRequest(context, Action.Veranstaltungen, parameters);

        return response.toJSONObject();
    }

    public String message(Context context, String pan, String txt, int typ) throws ErrorException {
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("pan", pan));
        parameters.add(new BasicNameValuePair("txt", txt));
        parameters.add(new BasicNameValuePair("typ", String.valueOf(typ)));

        APIResponse response = sendRequest(context, Action.NachrichtSenden, parameters);

        // The reply must be a bare JSON string, which is returned as is; any other body raises an
        // InvalidJSON ErrorException. newsletter and pushNachrichten read their replies the same
        // way.
        return response.toJSONString();
    }

    public String newsletter(Context context, String pan, String ema, int nwl) throws ErrorException {
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("pan", pan));
        parameters.add(new BasicNameValuePair("ema", ema));
        parameters.add(new BasicNameValuePair("nwl", String.valueOf(nwl)));

        APIResponse response = sendRequest(context, Action.Newsletter, parameters);

        return response.toJSONString();
    }

    public String pushNachrichten(Context context, String dtk, int pun) throws ErrorException {
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("dtp", "1"));
        parameters.add(new BasicNameValuePair("pun", String.valueOf(pun)));
        // A null token is sent as an empty "dtk" value, so the parameter is always present here.
        if (dtk != null)
            parameters.add(new BasicNameValuePair("dtk", dtk));
        else
            parameters.add(new BasicNameValuePair("dtk", ""));

        APIResponse response = sendRequest(context, Action.Pushnachrichten, parameters);

        return response.toJSONString();
    }

    public JSONObject perks(Context context) throws ErrorException {
        List<NameValuePair> parameters = new ArrayList<>();

        APIResponse response = sendRequest(context, Action.Vorteile, parameters);

        return response.toJSONObject();
    }

    /**
     * Default means errorMessage is a DefaultError text; Message means it came from the server's
     * reply.
     */
    public enum ErrorType {Default, Message}

    public enum DefaultError {
        InvalidJSON("Ungültige Antwort vom Server"), NoServerResponse("Der Server konnte nicht erreicht werden."), NoInternet("Es besteht keine Verbindung zum Internet");

        public final String value;

        DefaultError(String value) {
            this.value = value;
        }
    }

    // region Private
    private APIResponse sendRequest(Context context, Action action, List<NameValuePair> parameters) throws ErrorException {
        // add keys
        parameters.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
        // Every V1 request carries the same version and client data; "act" carries the Action's
        // number, e.g. Vorteile sends act=9.
        parameters.add(new BasicNameValuePair("ver", "1"));
        parameters.add(new BasicNameValuePair("act", String.valueOf(action.value)));
        parameters.add(new BasicNameValuePair("apv", StorageManager.getAppVersion(context)));
        // "mandant" comes from the principal_id integer resource.
        parameters.add(new BasicNameValuePair("mandant", String.valueOf(context.getResources().getInteger(R.integer.principal_id))));

        try {
            // parse body and get body size
            byte[] body = parametersToByteArray(parameters);

            URL url = new URL("https://api.loyalty-service.example/");

            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // URLEncoder output is ASCII, so the byte count equals the length of the encoded
            // query.
            urlConnection.setRequestProperty("Content-Length", String.valueOf(body.length));
            urlConnection.setRequestProperty("User-Agent", "Client-Android-v" + StorageManager.getAppVersion(context));

            urlConnection.setDoOutput(true);
            // Getting the output stream already opens the connection, so the following connect()
            // has no further effect; the reply is read only after the whole body is written.
            urlConnection.getOutputStream().write(body);

            urlConnection.connect();

            APIResponse response = new APIResponse(urlConnection);

            // A 2xx reply is returned, a parsed server message becomes a Message error, and any
            // other status becomes NoServerResponse. ErrorException is not an IOException, so
            // these pass the catch below unchanged.
            if (response.isSuccess()) {
                return response;
            } else if (response.errorMessage != null) {
                throw new ErrorException(ErrorType.Message, response.errorMessage);
            } else {
                throw new ErrorException(ErrorType.Default, DefaultError.NoServerResponse.value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after an IOException, including an encoding or URL error, which is printed
        // and then reported as NoInternet.
        throw new ErrorException(ErrorType.Default, DefaultError.NoInternet.value);
    }

    private APIResponseV3 sendRequestV2(Context context, String path, List<NameValuePair> parameters) throws ErrorException {
        try {
            // Parameters go into the URL, e.g. typ "1,4" and vergangene "false" give the query
            // "typ=1%2C4&vergangene=false".
            URL url = new URL("https://rest.loyalty-service.example/v2/" + path + "?" + parametersToQueryString(parameters));

            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setRequestProperty("User-Agent", "*-Android-v" + StorageManager.getAppVersion(context));
            urlConnection.addRequestProperty("X-Authorization", context.getResources().getString(R.string.api_key));

            urlConnection.connect();

            APIResponseV3 response = new APIResponseV3(urlConnection);

            // Same mapping as sendRequest, except the server text comes from the top-level
            // "message"; an IOException is rethrown directly as NoInternet.
            if (response.isSuccess()) {
                return response;
            } else if (response.message != null) {
                throw new ErrorException(ErrorType.Message, response.message);
            } else {
                throw new ErrorException(ErrorType.Default, DefaultError.NoServerResponse.value);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorException(ErrorType.Default, DefaultError.NoInternet.value);
        }
    }

    /**
     * The form body is the same text as a query string, encoded to bytes as UTF-8.
     */
    private byte[] parametersToByteArray(List<NameValuePair> parameters) throws UnsupportedEncodingException {
        String query = parametersToQueryString(parameters);
        return query.getBytes("UTF-8");
    }

    /**
     * Each name and value is form-encoded with URLEncoder, so a space becomes "+" and "&" becomes
     * "%26", and pairs are joined by "&" with no leading separator. A null value is written as the
     * text "null" by String.valueOf.
     */
    private String parametersToQueryString(List<NameValuePair> parameters) throws UnsupportedEncodingException {
        StringBuilder queryBuilder = new StringBuilder();
        for (NameValuePair parameter : parameters) {
            if (queryBuilder.length() != 0)
                queryBuilder.append('&');
            queryBuilder.append(URLEncoder.encode(parameter.getName(), "UTF-8"));
            queryBuilder.append('=');
            queryBuilder.append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
        }
        return queryBuilder.toString();
    }

    /**
     * Each constant's number is what sendRequest sends as "act".
     */
    public enum Action {
        CardAndAccount(1),
        Partner(2),
        Angebote(3),
        News(4),
        Veranstaltungen(5),
        NachrichtSenden(6),
        Newsletter(7),
        Pushnachrichten(8),
        Vorteile(9);

        public final int value;

        Action(int value) {
            this.value = value;
        }
    }

    /**
     * The text is kept only in errorMessage and not passed to Exception, so getMessage() returns
     * null; callers read errorType and errorMessage.
     */
    public static class ErrorException extends Exception {
        public final ErrorType errorType;
        public final String errorMessage;

        public ErrorException(ErrorType errorType, String errorMessage) {
            this.errorType = errorType;
            this.errorMessage = errorMessage;
        }
    }

    // endregion
}
