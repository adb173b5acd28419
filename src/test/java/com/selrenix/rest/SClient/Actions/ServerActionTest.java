/*
 * Checks the JSON that ServerAction serializes to, both with and without a suid, and that a short
 * request becomes the whole query of a GET. Builds ServerResponse objects straight from JSON
 * answers to check how success, errors and values are read. Points ApacheClient at a local port
 * where nothing listens, so request building and failed sending can be tested without a server.
 */
package com.selrenix.rest.SClient.Actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.http.ApacheClient;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Test;

/** What the online client sends and how it reads the answers. */
public class ServerActionTest {

    /** A free port of this machine, as the system hands it out for port 0, that nothing listens on. */
    private static String nothingListens() throws IOException {
        // The socket is closed when the method returns, so the port is free again but nothing is
        // bound to it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @Test
    public void requestIsTheJsonTheServerReads() throws Exception {
        // With a null suid, the five-argument form still writes a "suid" key holding an empty
        // string, as the assertions below show.
        ServerAction get = new ServerAction("get", "collection", null, "collection", "users/7/userData");
        JSONObject json = new JSONObject(get.toString());
        assertEquals("action", json.getString("type"));
        assertEquals("collection", json.getString("get"));
        assertEquals("", json.getString("suid"));
        assertEquals("users/7/userData", json.getString("collection"));

        // The three-argument form with a null suid writes no "suid" key at all.
        ServerAction login = new ServerAction("userAction", "loginUser", null);
        // setJsonValue also sets "valueTyp" to "json"; the value is sent as a nested object, not
        // as a string.
        login.setJsonValue(new JSONObject().put("email", "YW5uYUBleGFtcGxlLm9yZw=="));
        json = new JSONObject(login.toString());
        assertFalse(json.has("suid"));
        assertEquals("json", json.getString("valueTyp"));
        assertEquals("YW5uYUBleGFtcGxlLm9yZw==", json.getJSONObject("value").getString("email"));

        // a short request is the whole query of a GET
        ApacheClient client = new ApacheClient(nothingListens());
        // The raw query, decoded as ISO-8859-1, must equal the request JSON exactly. No request
        // goes out here, so the dead port does not matter.
        String query = client.createGetRequest(get.toString(), null).getURI().getRawQuery();
        assertEquals(get.toString(), URLDecoder.decode(query, "ISO-8859-1"));
    }

    @Test
    public void answerWithErrorCodeBecomesClientException() {
        // The server error code 1110 must map to the client code CODE_SERVER_BUSY, and the error
        // text must be kept as errorMessage; "result" is given as the string "false".
        ServerResponse stale = new ServerResponse(null, new JSONObject()
                .put("result", "false").put("error", "Version conflict").put("errorCode", 1110).put("_actServerVersion", "3"));
        assertFalse(stale.isOk());
        assertEquals(ClientException.CODE_SERVER_BUSY, stale.getException().errorCode);
        assertEquals("Version conflict", stale.getException().errorMessage);
        // An answer without a "result" key counts as not ok.
        assertFalse(new ServerResponse(null, new JSONObject().put("value", "x")).isOk());

        // getValue unwraps the nested object: {"value":{"value":"u7"}} yields "u7", and an ok
        // answer carries no exception.
        ServerResponse found = new ServerResponse(null, new JSONObject().put("result", true).put("value", new JSONObject().put("value", "u7")));
        assertTrue(found.isOk());
        assertNull(found.getException());
        assertEquals("u7", found.getValue());
    }

    @Test
    public void offlineClientFailsWithTheOfflineCode() throws Exception {
        // Sending to the dead port must fail with CODE_BAD_RESPONSE; if executeAction returns
        // normally, fail ends the test.
        ApacheClient client = new ApacheClient(nothingListens());
        try {
            client.executeAction(new ServerAction("get", "collection", null, "collection", "users"));
            fail("an offline client sends nothing");
        } catch (ClientException ex) {
            assertEquals(ClientException.CODE_BAD_RESPONSE, ex.errorCode);
        }
    }
}
