package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Talks to the server stand-in over HTTP as the online client (SClient/http/ApacheClient and its adapters) does. */
public class StandInServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void usersCollectionsAndActionsAreKeptAndSynced() throws Exception {
        File stateFile = new File(folder.getRoot(), "state.json");
        server = new StandInServer(0, stateFile);
        String email = ServerCrypto.encode("ann@example.org".getBytes(StandardCharsets.UTF_8));
        JSONObject user = new JSONObject().put("email", email).put("password", "hash-of-pw").put("user", "key ring");
        assertEquals("ok", call(action("userAction", "registerUser").put("value", user)).getString("result"));
        assertEquals(1105, call(action("userAction", "registerUser").put("value", user)).getInt("errorCode"));

        String secret = newKey();
        JSONObject login = call(action("userAction", "loginUser").put("value", new JSONObject().put("userSecret", secret)
                .put("password", "hash-of-pw").put("email", email))).getJSONObject("value");
        assertEquals("key ring", login.getString("user"));
        String userData = login.getString("userCollection") + "/" + login.getString("suid") + "/userData";
        String serverSecret = login.getString("serverSecret");
        assertEquals(0, session(action("get", "collection").put("collection", userData), secret, serverSecret).getJSONObject("value").getInt("version"));

        JSONObject created = session(action("create", "collection").put("suid", "doc1").put("collection", userData)
                .put("value", new JSONObject().put("name", "RG9j")), secret, serverSecret);
        assertEquals("doc1", created.getJSONObject("value").getJSONObject("value").getJSONObject("value").getString("suid"));
        String doc = userData + "/doc1";
        JSONObject index = session(action("get", "index").put("suid", "userData").put("collection", userData)
                .put("elements", new org.json.JSONArray().put("name").put("version")), secret, serverSecret).getJSONObject("value");
        assertEquals("RG9j", index.getJSONObject("doc1").getString("name"));
        assertEquals(1, index.getJSONObject("doc1").getInt("_stype"));

        JSONObject element = new JSONObject().put("suid", "e1").put("value", "x".repeat(4000));
        JSONObject block = new JSONObject().put("uid", "b1").put("version", "1").put("description", "Save Doc")
                .put("_list", new org.json.JSONArray().put(new JSONObject().put("action", "add").put("id", "e1").put("value", element)));
        JSONObject performed = session(action("perform", "action").put("collection", doc).put("value", block), secret, serverSecret);
        assertEquals("e1", performed.getJSONArray("values").getJSONObject(0).getJSONObject("value").getString("suid"));

        JSONObject stale = session(action("perform", "action").put("collection", doc).put("value", block), secret, serverSecret);
        assertEquals(1110, stale.getInt("errorCode"));
        assertEquals("1", stale.getString("_actServerVersion"));
        assertEquals("b1", stale.getJSONObject("value").getJSONObject("1").getString("uid"));

        JSONObject all = session(action("get", "allElementsAndLastAction").put("suid", "*").put("collection", doc).put("actionCount", "50"),
                secret, serverSecret).getJSONObject("value");
        assertEquals(element.toString(), all.getJSONObject("elements").getJSONObject("e1").toString());
        JSONObject updates = session(action("action", "getCollectionUpdates").put("value", new JSONObject().put("value", new JSONObject().put(doc, 0))), secret, serverSecret)
                .getJSONObject("value");
        assertEquals("b1", updates.getJSONObject(doc).getJSONObject("1").getString("uid"));
        assertEquals("1", updates.getString(doc + "_actServerVersion"));

        server.stop();
        server = new StandInServer(0, stateFile);
        JSONObject wrongToken = call(action("get", "collection").put("collection", doc).put("userToken", "1_" + serverSecret + "_x"));
        assertEquals(4301, wrongToken.getInt("errorCode"));
        assertEquals(1, session(action("get", "collection").put("collection", doc), secret, serverSecret).getJSONObject("value").getInt("version"));
    }

    @Test
    public void everyLicenceRequestIsRefused() throws Exception {
        server = new StandInServer(0, null);
        String pem = call(action("userAction", "getServerKey").put("suid", "users")).getJSONObject("value").getString("value");
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                ServerCrypto.decode(pem.replaceAll("-----[A-Z ]+-----", "")))));
        String key = newKey();
        JSONObject check = action("checkLicense", "checkLicense").put("suid", "LICENSE-KEY").put("ProgId", "rest").put("isFirstRequest", "true");
        JSONObject answer = call(action("_scrypt", ServerCrypto.aesEncrypt(key, check.toString()))
                .put("_skey", ServerCrypto.encode(rsa.doFinal(key.getBytes(StandardCharsets.UTF_8)))));
        assertEquals(ServerCrypto.md5Encoded(key), answer.getString("_checkUsec"));
        JSONObject refusal = new JSONObject(ServerCrypto.aesDecrypt(key, answer.getString("_scrypt")));
        assertEquals("false", refusal.getString("result"));
        assertEquals(11401, refusal.getInt("errorCode"));
        assertEquals(11401, call(action("action", "reassignProjectKey").put("collectionSuid", "a/b").put("projectKey", "k")).getInt("errorCode"));
    }

    private static JSONObject action(String verb, String noun) {
        return new JSONObject().put("type", "action").put(verb, noun);
    }

    private static String newKey() {
        byte[] raw = new byte[32];
        new SecureRandom().nextBytes(raw);
        return ServerCrypto.encode(raw);
    }

    /** The session layer of RestUserAdapter: the action encrypted with the userSecret, the token beside it. */
    private JSONObject session(JSONObject action, String secret, String serverSecret) throws Exception {
        String time = "" + System.currentTimeMillis() / 1000;
        String token = time + "_" + serverSecret + "_" + ServerCrypto.md5Encoded(secret + time + serverSecret);
        JSONObject answer = call(action("_crypt", ServerCrypto.aesEncrypt(secret, action.toString())).put("userToken", token));
        assertTrue(answer.has("_checkUsec"));
        return new JSONObject(ServerCrypto.aesDecrypt(secret, answer.getString("_crypt")));
    }

    /** As ApacheClient: up to 3000 characters as the URL-encoded query of a GET, longer as a POST body. */
    private JSONObject call(JSONObject request) throws Exception {
        String text = request.put("_requestTimings", "true").toString();
        String url = "http://127.0.0.1:" + server.getPort() + "/";
        HttpURLConnection connection;
        if (text.length() > 3000) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
        } else {
            connection = (HttpURLConnection) new URL(url + "?" + URLEncoder.encode(text, "ISO-8859-1")).openConnection();
        }
        JSONObject answer = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(answer.getJSONObject("_requestTimings").getLong("ServerIn") > 0);
        return answer;
    }
}
