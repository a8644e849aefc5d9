/*
 * Stand-in for the loyalty service, which can't be had here (see ../shared/API.md of the project
 * and README). Serves the form API, the REST news API and the image host over HTTPS on
 * 127.0.0.1:443, answering every call from its data file (stubs/loyalty-data.json): it checks the
 * login, keeps what the app changes in memory, and filters what the app asks to filter.
 */
package com.aldalia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyServer {

    public static final String DATA_FILE = "stubs/loyalty-data.json";
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();

    /** The data, changed by the calls that change it; a new server starts from the file again. */
    public final JSONObject data;
    /** Each call as "act=N" or its path, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public HttpsServer server;

    public LoyaltyServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
    }

    public LoyaltyServer start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/server.p12"))) {
            keyStore.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        try {
            if (host != null && host.startsWith("media.")) {
                calls.add(path);
                reply(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/placeholder.png")));
            } else if (path.equals("/v2/news")) {
                calls.add(path);
                news(exchange);
            } else {
                form(exchange);
            }
        } catch (Exception e) {
            // A fault in the data answers like a broken server: no JSON error object.
            reply(exchange, 500, "text/plain", ("Internal error: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // REST API: GET /v2/news?typ=1,4&vergangene=false
    private void news(HttpExchange exchange) throws Exception {
        if (!data.getString("apiKey").equals(exchange.getRequestHeaders().getFirst("X-Authorization"))) {
            json(exchange, 401, new JSONObject().put("message", "Nicht autorisiert").put("data", new JSONObject()));
            return;
        }
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        List<String> types = Arrays.asList(query.getOrDefault("typ", "1,2,3,4").split(","));
        boolean past = !"false".equals(query.get("vergangene"));

        JSONArray news = new JSONArray();
        for (JSONObject item : list("news")) {
            if (types.contains(String.valueOf(item.getInt("Typ"))) && (past || !isOver(item))) {
                news.put(item);
            }
        }
        json(exchange, 200, new JSONObject().put("message", "OK").put("data", new JSONObject().put("News", news)));
    }

    // Form API: POST / with key, ver, act, apv, mandant and the fields of the action
    private void form(HttpExchange exchange) throws Exception {
        Map<String, String> form = parse(new String(readAll(exchange), StandardCharsets.UTF_8));
        String act = form.get("act");
        calls.add("act=" + act);
        if (!data.getString("formKey").equals(form.get("key"))) {
            error(exchange, 401, "Ungültiger Schlüssel");
            return;
        }
        switch (act == null ? "" : act) {
            case "1": {
                JSONObject customer = customer(form.get("pan"));
                if (customer == null || !customer.getString("plz").equals(form.get("plz")) || !customer.getString("dat").equals(form.get("dat"))) {
                    error(exchange, 403, "Kunde nicht gefunden");
                    return;
                }
                String token = form.get("dtk");
                if (token != null && !token.isEmpty()) {
                    customer.put("token", token);
                }
                json(exchange, 200, cardAndAccount(customer));
                return;
            }
            case "2":
                json(exchange, 200, new JSONObject().put("AKZEPTANZSTELLEN", data.opt("stores")).put("AKZEPTANZSTELLEN_VERBUENDE", data.opt("storeGroups")));
                return;
            case "3":
                json(exchange, 200, new JSONObject().put("ANGEBOTE", data.opt("campaigns")));
                return;
            case "5":
                json(exchange, 200, new JSONObject().put("VERANSTALTUNGEN", data.opt("events")));
                return;
            case "9":
                json(exchange, 200, new JSONObject().put("VORTEILE", data.opt("perks")));
                return;
            case "6": {
                JSONObject customer = customer(form.get("pan"));
                String text = form.getOrDefault("txt", "").trim();
                if (customer == null || text.isEmpty()) {
                    error(exchange, 400, customer == null ? "Kunde nicht gefunden" : "Die Nachricht ist leer");
                    return;
                }
                customer.append("messages", new JSONObject().put("typ", form.get("typ")).put("txt", text));
                ok(exchange);
                return;
            }
            case "7": {
                JSONObject customer = customer(form.get("pan"));
                if (customer == null) {
                    error(exchange, 400, "Kunde nicht gefunden");
                    return;
                }
                customer.put("Email", form.getOrDefault("ema", "")).put("Newsletter", "1".equals(form.get("nwl")));
                ok(exchange);
                return;
            }
            case "8": {
                String token = form.getOrDefault("dtk", "");
                JSONObject customer = null;
                for (JSONObject candidate : list("customers")) {
                    if (!token.isEmpty() && token.equals(candidate.optString("token"))) customer = candidate;
                }
                if (customer == null) {
                    error(exchange, 400, "Gerät nicht registriert");
                    return;
                }
                customer.put("PushNachrichten", "1".equals(form.get("pun")));
                ok(exchange);
                return;
            }
            default:
                error(exchange, 400, "Unbekannte Aktion " + act);
        }
    }

    private static JSONObject cardAndAccount(JSONObject customer) throws JSONException {
        JSONObject kunde = new JSONObject()
                .put("Vorname", customer.opt("Vorname"))
                .put("Nachname", customer.opt("Nachname"))
                .put("Email", customer.opt("Email"))
                .put("Newsletter", customer.opt("Newsletter"))
                .put("Kontostand", new JSONObject().put("Euro", customer.opt("Euro")).put("Punkte", customer.opt("Punkte")));
        return new JSONObject()
                .put("KUNDE", kunde)
                .put("KARTE", new JSONObject().put("QRCode", customer.opt("pan")))
                .put("DEVICE", new JSONObject().put("PushNachrichten", customer.opt("PushNachrichten")))
                .put("TRANSAKTIONEN", new JSONArray().put(customer.getJSONArray("transactions")));
    }

    /** The customer of that card number, or null. */
    public JSONObject customer(String pan) throws JSONException {
        for (JSONObject customer : list("customers")) {
            if (customer.getString("pan").equals(pan)) return customer;
        }
        return null;
    }

    private List<JSONObject> list(String name) throws JSONException {
        JSONArray array = data.getJSONArray(name);
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) result.add(array.getJSONObject(i));
        return result;
    }

    private static boolean isOver(JSONObject item) throws Exception {
        String end = item.isNull("Bis") ? null : item.getString("Bis");
        if (end == null) return false;
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        return format.parse(end).before(format.parse(format.format(new Date())));
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int at = pair.indexOf('=');
            String name = at < 0 ? pair : pair.substring(0, at);
            String value = at < 0 ? "" : pair.substring(at + 1);
            values.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return values;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void ok(HttpExchange exchange) throws IOException {
        reply(exchange, 200, "application/json", JSONObject.quote("OK").getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange exchange, int status, String message) throws Exception {
        json(exchange, status, new JSONObject().put("ERROR", new JSONObject().put("NUMBER", status).put("MESSAGE", message)));
    }

    // JSONObject.toString() writes one line, as the app reads only the first.
    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
