/*
 * Drives AdvancedNetworkManager's requests against the test server and checks how each failure
 * maps to an ErrorType and the text shown. A Message error carries an error text from the reply.
 * Default errors cover these cases: no usable reply, a reply without the error object, an
 * unexpected JSON shape, and no connection. Two tests replace the server's root handler to produce
 * replies the normal server data does not give.
 */
package com.aldalia.base.network;

import static org.junit.Assert.assertEquals;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.manager.StorageManager;

import org.junit.Test;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class AdvancedNetworkManagerTest extends AppTestBase {

    /**
     * One manager serves all calls; each request takes the context as an argument instead.
     */
    private final AdvancedNetworkManager network = new AdvancedNetworkManager();

    @Test
    public void theServersMessageNoAnswerAndNoConnectionEachShowTheirText() throws Exception {
        // A wrong postal code makes the server send its own error text, which reaches the caller
        // unchanged.
        assertError(AdvancedNetworkManager.ErrorType.Message, "Kunde nicht gefunden",
                () -> network.cardAndAccount(context, PAN, "00000", BIRTHDAY, null));
        // A message of only a space already counts as empty.
        assertError(AdvancedNetworkManager.ErrorType.Message, "Die Nachricht ist leer", () -> network.message(context, PAN, " ", 1));

        // A key that does not match makes the request be refused; the right key is put back
        // straight after so the later calls succeed.
        server.data.put("apiKey", "another key");
        assertError(AdvancedNetworkManager.ErrorType.Message, "Nicht autorisiert", () -> network.news(context));
        server.data.put("apiKey", context.getString(com.aldalia.base.R.string.api_key));

        // A broken server answers without the error object.
        server.data.remove("customers");
        // The customer and the news request then fall back to the generic unreachable text instead
        // of a Message error.
        server.data.remove("news");
        assertError(AdvancedNetworkManager.ErrorType.Default, "Der Server konnte nicht erreicht werden.",
                () -> network.cardAndAccount(context, PAN, PLZ, BIRTHDAY, null));
        assertError(AdvancedNetworkManager.ErrorType.Default, "Der Server konnte nicht erreicht werden.", () -> network.news(context));

        // Once offline, every request kind tested reports the no-connection text, including one
        // made through StorageManager.
        offline();
        assertError(AdvancedNetworkManager.ErrorType.Default, "Es besteht keine Verbindung zum Internet", () -> network.partner(context));
        assertError(AdvancedNetworkManager.ErrorType.Default, "Es besteht keine Verbindung zum Internet", () -> network.news(context));
        assertError(AdvancedNetworkManager.ErrorType.Default, "Es besteht keine Verbindung zum Internet", () -> StorageManager.getCustomer(context, false));
    }

    @Test
    public void aReplyThatIsNotTheExpectedJsonIsInvalid() {
        // The root handler is replaced, so every path answers status 200 with a JSON array.
        server.server.removeContext("/");
        server.server.createContext("/", exchange -> {
            byte[] body = "[\"Wartung\"]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // A well-formed reply of the wrong JSON type is reported as invalid, not as unreachable.
        assertError(AdvancedNetworkManager.ErrorType.Default, "Ungültige Antwort vom Server", () -> network.partner(context));
        assertError(AdvancedNetworkManager.ErrorType.Default, "Ungültige Antwort vom Server", () -> network.newsletter(context, PAN, "", 0));
    }

    @Test
    public void anErrorStatusWithoutABodyIsNoServerResponse() {
        // Status 503 with a length of -1 sends no body at all.
        server.server.removeContext("/");
        server.server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        // An error status without a body is treated like no reply.
        assertError(AdvancedNetworkManager.ErrorType.Default, "Der Server konnte nicht erreicht werden.", () -> network.partner(context));
        assertError(AdvancedNetworkManager.ErrorType.Default, "Der Server konnte nicht erreicht werden.", () -> network.news(context));
    }

    @Test
    public void imagePathsBecomeUrlsOnlyWhenGiven() {
        // A path is appended to the media base URL; an empty path, the literal text "null" and
        // null all give null.
        assertEquals("https://media.loyalty-service.example/stores/1.png", AdvancedNetworkManager.getImageUrlForPath("stores/1.png"));
        assertEquals(null, AdvancedNetworkManager.getImageUrlForPath(""));
        assertEquals(null, AdvancedNetworkManager.getImageUrlForPath("null"));
        assertEquals(null, AdvancedNetworkManager.getImageUrlForPath(null));
    }
}
