// Stand-in for the program's sync and licence server (not available): a small HTTP server on 127.0.0.1
// that answers the requests of the online client (SClient/http/ApacheClient and CollectionUpdateAction2,
// Adapter/RestBasicUserAdapter, RestUserAdapter, SCollection, SDocCollection, MailAdapter) and of
// license/LicenseClient. It keeps users and sessions, collections with their elements, rights and action
// log, and an outbox of the mail it is asked to send, in one JSON file. Every licence request is refused.
// Start: java standin.server.StandInServer <port> [state file, default stand-in-server.json]
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {

    private static final Logger LOG = Logger.getLogger(StandInServer.class.getName());

    /** Right bits of SClient/Adapter/AccessRights. */
    static final int READ = 1, UPDATE = 2, DELETE = 4, PERMISSIONS = 8;
    static final String USERS = "users";
    private static final long TOKEN_SECONDS = 600;
    private static final long LONG_POLL_MS = 25000;
    private static final String[] SPEC_KEYS = {"email", "suid", "firstName", "lastName", "pubKey", "receiveEmailMessages"};
    private static final String[] MAIL_KEYS = {"mailTo", "mailToBase64", "mailSubject", "mailMessage", "mailAlternateMessage", "mailCc"};

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File stateFile;
    private final JSONObject state;
    private final KeyPair serverKey;
    private boolean changed;

    public static void main(String[] args) throws Exception {
        File file = new File(args.length > 1 ? args[1] : "stand-in-server.json");
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8585, file);
        LOG.info("Stand-in server on http://127.0.0.1:" + server.getPort() + "/ keeps its state in " + file.getAbsolutePath());
    }

    /** port 0 takes a free port; a null file keeps the state in memory only. */
    public StandInServer(int port, File stateFile) throws IOException, GeneralSecurityException {
        this.stateFile = stateFile;
        state = stateFile != null && stateFile.exists() ? new JSONObject(Files.readString(stateFile.toPath())) : new JSONObject();
        for (String key : new String[]{USERS, "sessions", "collections"}) {
            if (!state.has(key)) {
                state.put(key, new JSONObject());
            }
        }
        if (!state.has("outbox")) {
            state.put("outbox", new JSONArray());
        }
        if (!state.has("serverKey")) {
            KeyPair pair = ServerCrypto.newKeyPair();
            state.put("serverKey", new JSONObject().put("public", ServerCrypto.encode(pair.getPublic().getEncoded()))
                    .put("private", ServerCrypto.encode(pair.getPrivate().getEncoded())));
            changed = true;
            save();
        }
        JSONObject key = state.getJSONObject("serverKey");
        serverKey = ServerCrypto.keyPair(key.getString("public"), key.getString("private"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Short requests come as the URL-encoded query, long ones as the POST body; the answer is always a JSON object. */
    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        if (query != null && query.startsWith("mode=")) {
            // the network settings' connection test: the answer is the mode asked for
            byte[] word = query.substring(5).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(200, word.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(word);
            }
            return;
        }
        JSONObject answer;
        try {
            String text = "POST".equalsIgnoreCase(exchange.getRequestMethod())
                    ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    : URLDecoder.decode(String.valueOf(exchange.getRequestURI().getRawQuery()), StandardCharsets.ISO_8859_1);
            answer = answer(new JSONObject(text));
        } catch (RuntimeException ex) {
            answer = failure(1101, "Bad request: " + ex.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.getResponseHeaders().set("ETag", "\"RespSize##" + body.length + "\"");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Unwraps the transport layer (_scrypt, its AES key RSA-encrypted under the server key in _skey) and the
     * session layer (_crypt, under the session's userSecret), answers, and wraps the answer in the innermost
     * layer the request came in. Request timings stay outside, where the client reads them.
     */
    private synchronized JSONObject answer(JSONObject request) {
        long in = System.currentTimeMillis();
        boolean timings = "true".equals(request.optString("_requestTimings"));
        String layer = null;
        String layerKey = null;
        long decrypted = in;
        JSONObject response;
        try {
            if (request.has("_scrypt")) {
                layerKey = ServerCrypto.rsaDecrypt(serverKey.getPrivate(), request.getString("_skey"));
                layer = "_scrypt";
                request = new JSONObject(ServerCrypto.aesDecrypt(layerKey, request.getString("_scrypt")));
            }
            if (request.has("_crypt")) {
                String token = request.optString("userToken");
                layerKey = session(token).getString("userSecret");
                layer = "_crypt";
                request = new JSONObject(ServerCrypto.aesDecrypt(layerKey, request.getString("_crypt"))).put("userToken", token);
            }
            decrypted = System.currentTimeMillis();
            response = dispatch(request);
        } catch (Failure ex) {
            response = failure(ex.code, ex.getMessage());
        } catch (GeneralSecurityException | RuntimeException | InterruptedException ex) {
            LOG.log(Level.INFO, "Request failed", ex);
            response = failure(1101, "Request failed: " + ex);
        }
        long beforeEncrypt = System.currentTimeMillis();
        if (layer != null) {
            try {
                response = new JSONObject().put(layer, ServerCrypto.aesEncrypt(layerKey, response.toString()))
                        .put("_checkUsec", ServerCrypto.md5Encoded(layerKey));
            } catch (GeneralSecurityException ex) {
                response = failure(6003, "Cant encrypt the answer: " + ex);
            }
        }
        if (timings) {
            response.put("_requestTimings", new JSONObject().put("ServerIn", in).put("ServerAfterDecrypt", decrypted - in)
                    .put("ServerBeforeEncrypt", beforeEncrypt - in).put("ServerOut", System.currentTimeMillis() - in));
        }
        save();
        return response;
    }

    private JSONObject dispatch(JSONObject r) throws GeneralSecurityException, InterruptedException {
        if (r.has("checkLicense") || "reassignProjectKey".equals(r.optString("action"))) {
            return failure(11401, "No licence can be had from this stand-in");
        }
        String path = r.optString("collection");
        if ("ping".equals(r.optString("action"))) {
            return ok(null);
        } else if ("getCollectionUpdates".equals(r.optString("action"))) {
            // CollectionUpdateAction2 sends {"value": {path: version}, "comebackNow": "true"} as its value
            JSONObject poll = r.getJSONObject("value");
            return collectionUpdates(user(r), poll.getJSONObject("value"), poll.has("comebackNow"));
        } else if (r.has("userAction")) {
            return userAction(r.getString("userAction"), r);
        } else if (r.has("get")) {
            JSONObject col = need(path, user(r), READ);
            int version = col.getInt("version");
            switch (r.getString("get")) {
                case "collection":
                    return ok(view(col));
                case "index":
                    return ok(index(path, r.optString("suid"), r.optJSONArray("elements")));
                case "element":
                    return ok(found(col.getJSONObject("elements").optJSONObject(r.optString("suid")), r.optString("suid")));
                case "action":
                    return ok(found(col.getJSONObject("actions").optJSONObject(r.optString("actionNumber")), r.optString("actionNumber")));
                case "actions":
                    return ok(range(col, Integer.parseInt(r.optString("actionNumberFrom", "1")), Integer.parseInt(r.optString("actionNumberTo", "" + version))));
                case "allElementsAndLastAction":
                    return ok(new JSONObject().put("elements", col.getJSONObject("elements"))
                            .put("action", range(col, version - Integer.parseInt(r.optString("actionCount", "50")) + 1, version)));
                default:
                    break;
            }
        } else if ("collection".equals(r.optString("create"))) {
            String user = user(r);
            need(path, user, UPDATE);
            return ok(new JSONObject().put("value", view(create(user, path, r.optString("suid"), r.optJSONObject("value"), r.optJSONObject("colParams")))));
        } else if ("collection".equals(r.optString("delete"))) {
            String user = user(r);
            String child = path.isEmpty() ? r.optString("suid") : path + "/" + r.optString("suid");
            need(child, user, DELETE);
            for (String key : new ArrayList<>(collections().keySet())) {
                if (key.equals(child) || key.startsWith(child + "/")) {
                    collections().remove(key);
                }
            }
            if (collections().has(path)) {
                append(path, new JSONObject().put("action", "deletecollection").put("value", r.optString("suid")), user);
            }
            changed = true;
            return ok(null);
        } else if ("action".equals(r.optString("perform"))) {
            return perform(user(r), path, r.getJSONObject("value"));
        } else if (r.has("mailAdapter")) {
            JSONObject mail = new JSONObject().put("method", r.getString("mailAdapter")).put("time", System.currentTimeMillis());
            for (String key : MAIL_KEYS) {
                mail.put(key, r.opt(key));
            }
            if (mail.optString("mailTo").isEmpty()) {
                return failure(1101, "No recipient");
            }
            state.getJSONArray("outbox").put(mail);
            changed = true;
            LOG.info("Mail kept in the outbox, to " + mail.optString("mailTo") + ": " + mail.optString("mailSubject"));
            return ok(null);
        }
        return failure(1101, "Unknown request");
    }

    private JSONObject userAction(String name, JSONObject r) throws GeneralSecurityException {
        switch (name) {
            case "getSResponseAction":
                return ok(null);
            case "getServerKey":
                return ok(new JSONObject().put("value", ServerCrypto.pem(serverKey.getPublic())));
            case "registerUser":
                return register(r.getJSONObject("value"));
            case "loginUser": {
                JSONObject value = r.getJSONObject("value");
                JSONObject record = findUser(value.optString("email"));
                if (record == null || !record.optString("password").equals(value.optString("password"))) {
                    return failure(1104, "Wrong e-mail address or password");
                }
                String serverSecret = UUID.randomUUID().toString();
                sessions().put(serverSecret, new JSONObject().put("user", record.getString("suid")).put("userSecret", value.getString("userSecret")));
                changed = true;
                return ok(userRecord(record, serverSecret));
            }
            case "logoutUser":
                user(r);
                sessions().remove(r.getString("userToken").split("_")[1]);
                changed = true;
                return ok(null);
            case "updateUser":
                return updateUser(r);
            case "deleteUser": {
                String user = user(r);
                JSONObject record = users().getJSONObject(user);
                if (!r.optString("suid").isEmpty() && !r.optString("suid").equals(user) && findUser(r.optString("suid")) != record) {
                    return failure(1104, "Only the logged-in user can be deleted");
                }
                users().remove(user);
                for (String key : new ArrayList<>(sessions().keySet())) {
                    if (user.equals(sessions().getJSONObject(key).getString("user"))) {
                        sessions().remove(key);
                    }
                }
                for (String key : new ArrayList<>(collections().keySet())) {
                    if (key.startsWith(USERS + "/" + user)) {
                        collections().remove(key);
                    }
                }
                changed = true;
                return ok(null);
            }
            case "getUserId": {
                user(r);
                JSONObject record = findUser(r.optString("suid"));
                return ok(new JSONObject().put("value", found(record, r.optString("suid")).getString("suid")));
            }
            case "getUserSpecs": {
                user(r);
                JSONObject record = found(users().optJSONObject(r.optString("suid")), r.optString("suid"));
                JSONObject specs = new JSONObject();
                for (String key : SPEC_KEYS) {
                    specs.put(key, record.opt(key));
                }
                return ok(specs);
            }
            case "sendMessage": {
                String sender = user(r);
                JSONObject messages = found(collections().optJSONObject(USERS + "/" + r.optString("suid") + "/userMessages"), r.optString("suid"));
                String id = String.valueOf(messages.getInt("version") + 1);
                JSONObject envelope = r.getJSONObject("value").put("suid", id);
                append(USERS + "/" + r.optString("suid") + "/userMessages", new JSONObject().put("action", "add").put("id", id).put("value", envelope), sender);
                messages.getJSONObject("elements").put(id, envelope);
                return ok(null);
            }
            case "grandRights":
            case "updateRights":
            case "deleteRights":
                return rights(user(r), r.optString("collectionSuid"), r.optString("UserID"), name.equals("deleteRights") ? 0 : Integer.parseInt(r.optString("userRights")));
            default:
                return failure(1101, "Unknown user action " + name);
        }
    }

    /** The e-mail address is new; the user gets a suid, his place in "users" and his userData and userMessages. */
    private JSONObject register(JSONObject value) {
        String email = value.optString("email");
        if (email.isEmpty() || findUser(email) != null) {
            return failure(1105, "This e-mail address cannot be registered");
        }
        String suid = UUID.randomUUID().toString();
        JSONObject record = new JSONObject(value.toString()).put("suid", suid).put("userCollection", USERS);
        record.remove("secret");
        record.remove("serverSecret");
        users().put(suid, record);
        if (!collections().has(USERS)) {
            create(null, "", USERS, null, null);
        }
        create(suid, USERS, suid, new JSONObject().put("email", email), null);
        create(suid, USERS + "/" + suid, "userData", null, null);
        create(suid, USERS + "/" + suid, "userMessages", null, null);
        return ok(null);
    }

    /**
     * The client sends this without a token while it is its login request; then the serverSecret and
     * secret of the sent user name the session.
     */
    private JSONObject updateUser(JSONObject r) {
        JSONObject value = r.getJSONObject("value");
        String serverSecret = r.has("userToken") ? r.getString("userToken").split("_")[1] : value.optString("serverSecret");
        String user = r.has("userToken") ? user(r) : null;
        JSONObject session = sessions().optJSONObject(serverSecret);
        if (session == null || user == null && !session.getString("userSecret").equals(value.optString("secret"))) {
            return failure(4300, "Unknown session");
        }
        user = session.getString("user");
        JSONObject other = findUser(value.optString("email"));
        if (!user.equals(value.optString("suid")) || other != null && other != users().get(user)) {
            return failure(1104, "This user cannot be changed so");
        }
        JSONObject record = new JSONObject(value.toString()).put("userCollection", USERS);
        record.remove("secret");
        record.remove("serverSecret");
        users().put(user, record);
        changed = true;
        return ok(userRecord(record, serverSecret));
    }

    private JSONObject userRecord(JSONObject record, String serverSecret) {
        return new JSONObject(record.toString()).put("serverSecret", serverSecret)
                .put("secret", sessions().getJSONObject(serverSecret).getString("userSecret"));
    }

    /** By the encoded address the client stores, or by the plain one. */
    private JSONObject findUser(String email) {
        for (String suid : users().keySet()) {
            String stored = users().getJSONObject(suid).optString("email");
            if (stored.equals(email) || new String(ServerCrypto.decode(stored), StandardCharsets.UTF_8).equalsIgnoreCase(email)) {
                return users().getJSONObject(suid);
            }
        }
        return null;
    }

    /** The session of a token "time_serverSecret_md5Encoded(userSecret + time + serverSecret)[_date]" (SUser.createAuthToken). */
    private JSONObject session(String token) {
        String[] parts = token.split("_");
        JSONObject session = parts.length >= 3 ? sessions().optJSONObject(parts[1]) : null;
        if (session == null) {
            throw new Failure(4300, "Unknown session");
        }
        if (!ServerCrypto.md5Encoded(session.getString("userSecret") + parts[0] + parts[1]).equalsIgnoreCase(parts[2])) {
            throw new Failure(4301, "Wrong session token");
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(parts[0])) > TOKEN_SECONDS) {
            throw new Failure(4302, "Session token timed out");
        }
        return session;
    }

    private String user(JSONObject r) {
        return session(r.optString("userToken")).getString("user");
    }

    private JSONObject rights(String user, String collectionSuid, String target, int rights) {
        String path = collectionSuid;
        for (String key : collections().keySet()) {
            if (!collections().has(path) && key.endsWith("/" + collectionSuid) && allowed(key, user, READ)) {
                path = key;
            }
        }
        JSONObject col = need(path, user, READ);
        if (!allowed(path, user, PERMISSIONS) && !(rights == 0 && target.equals(user))) {
            return failure(1104, "No right to change the rights of " + path);
        }
        JSONObject users = col.getJSONObject("_USER_RIGHTS").getJSONObject("_USERS");
        if (rights == 0) {
            users.remove(target);
        } else {
            users.put(target, rights);
        }
        changed = true;
        return ok(null);
    }

    /** Rights hold for the collection and all below it: its owner and the users listed with the bit. */
    private boolean allowed(String path, String user, int right) {
        for (String p = path; !p.isEmpty(); p = p.contains("/") ? p.substring(0, p.lastIndexOf('/')) : "") {
            JSONObject col = collections().optJSONObject(p);
            if (col != null && (user.equals(col.getJSONObject("_USER_RIGHTS").optString("_OWNER"))
                    || (col.getJSONObject("_USER_RIGHTS").getJSONObject("_USERS").optInt(user) & right) != 0)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject need(String path, String user, int right) {
        JSONObject col = found(collections().optJSONObject(path), path);
        if (!allowed(path, user, right)) {
            throw new Failure(1104, "Access denied to " + path);
        }
        return col;
    }

    private JSONObject create(String owner, String parent, String suid, JSONObject value, JSONObject colParams) {
        String path = parent.isEmpty() ? suid : parent + "/" + suid;
        if (suid.isEmpty() || suid.contains("/") || collections().has(path)) {
            throw new Failure(1105, "Cannot create collection " + path);
        }
        value = (value == null ? new JSONObject().put("type", "collection") : value).put("suid", suid);
        long now = System.currentTimeMillis();
        JSONObject col = new JSONObject().put("value", value).put("colParams", colParams == null ? new JSONObject() : colParams)
                .put("_USER_RIGHTS", new JSONObject().put("_OWNER", owner).put("_USERS", new JSONObject()))
                .put("version", 0).put("utime", now).put("date", now).put("elements", new JSONObject()).put("actions", new JSONObject());
        collections().put(path, col);
        if (!parent.isEmpty()) {
            append(parent, new JSONObject().put("action", "createcollection").put("value", new JSONObject().put("value", value)), owner);
        }
        changed = true;
        return col;
    }

    private static JSONObject view(JSONObject col) {
        return new JSONObject().put("value", col.get("value")).put("colParams", col.get("colParams"))
                .put("_USER_RIGHTS", col.get("_USER_RIGHTS")).put("version", col.get("version")).put("utime", col.get("utime"));
    }

    /** One entry per element (_stype 2) and child collection (_stype 1) with the asked keys, or only the one named. */
    private JSONObject index(String path, String suid, JSONArray keys) {
        JSONObject index = new JSONObject();
        JSONObject elements = collections().getJSONObject(path).getJSONObject("elements");
        for (String id : elements.keySet()) {
            index.put(id, entry(id, 2, elements.getJSONObject(id), null, keys));
        }
        for (String key : collections().keySet()) {
            if (key.startsWith(path + "/") && key.indexOf('/', path.length() + 1) < 0) {
                JSONObject child = collections().getJSONObject(key);
                String id = key.substring(path.length() + 1);
                index.put(id, entry(id, 1, child.getJSONObject("value"), child, keys));
            }
        }
        return index.has(suid) ? new JSONObject().put(suid, index.get(suid)) : index;
    }

    private static JSONObject entry(String suid, int type, JSONObject plain, JSONObject collection, JSONArray keys) {
        JSONObject entry = new JSONObject().put("suid", suid).put("_stype", type);
        for (int i = 0; keys != null && i < keys.length(); i++) {
            String key = keys.getString(i);
            entry.put(key, plain.has(key) || collection == null ? plain.opt(key) : collection.opt(key));
        }
        return entry;
    }

    /**
     * Applies a block whose version follows the collection's (and whose lastAction is the last block's uid;
     * one sent without it is stored with it); a stale one gets code 1110 with the newer blocks to replay.
     */
    private JSONObject perform(String user, String path, JSONObject block) {
        JSONObject col = need(path, user, UPDATE);
        int current = col.getInt("version");
        int version = Integer.parseInt(block.optString("version", "0"));
        if (version != current + 1) {
            return failure(1110, "Version " + version + " does not follow " + current)
                    .put("_actServerVersion", String.valueOf(current)).put("value", range(col, version, current));
        }
        JSONObject last = col.getJSONObject("actions").optJSONObject(String.valueOf(current));
        if (block.has("lastAction") && last != null && !block.getString("lastAction").equalsIgnoreCase(last.getString("uid"))) {
            return failure(1105, "The action does not follow the last action " + last.getString("uid"));
        }
        if (!block.has("lastAction") && last != null) {
            block.put("lastAction", last.getString("uid"));
        }
        JSONArray list = block.getJSONArray("_list");
        for (int i = 0; i < list.length(); i++) {
            if (!list.getJSONObject(i).optString("action").matches("add|update|delete|updatecollection")) {
                return failure(1101, "Unknown action " + list.getJSONObject(i).optString("action"));
            }
        }
        JSONObject elements = col.getJSONObject("elements");
        JSONArray values = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject action = list.getJSONObject(i);
            String id = action.optString("id");
            if (action.getString("action").equals("delete")) {
                elements.remove(id);
            } else if (!action.getString("action").equals("updatecollection")) {
                elements.put(id, action.getJSONObject("value"));
            } else {
                JSONObject change = action.getJSONObject("value");
                id = col.getJSONObject("value").optString("suid");
                for (String key : new String[]{"value", "colParams", "_USER_RIGHTS"}) {
                    if (change.has(key) && (!key.equals("_USER_RIGHTS") || allowed(path, user, PERMISSIONS))) {
                        col.put(key, change.get(key));
                    }
                }
            }
            values.put(new JSONObject().put("value", new JSONObject().put("suid", id)));
        }
        store(col, version, block);
        return ok(null).put("values", values);
    }

    private void append(String path, JSONObject action, String userId) {
        JSONObject col = collections().getJSONObject(path);
        int version = col.getInt("version") + 1;
        JSONObject last = col.getJSONObject("actions").optJSONObject(String.valueOf(version - 1));
        store(col, version, new JSONObject().put("description", "Server").put("_list", new JSONArray().put(action))
                .put("uid", UUID.randomUUID().toString()).put("userId", userId).put("version", String.valueOf(version))
                .put("utime", System.currentTimeMillis()).put("hiddenAction", true).put("lastAction", last == null ? null : last.getString("uid")));
    }

    private void store(JSONObject col, int version, JSONObject block) {
        col.getJSONObject("actions").put(String.valueOf(version), block);
        col.put("version", version).put("utime", System.currentTimeMillis());
        changed = true;
        notifyAll();
    }

    private static JSONObject range(JSONObject col, int from, int to) {
        JSONObject blocks = new JSONObject();
        for (int nr = Math.max(from, 1); nr <= to; nr++) {
            blocks.put(String.valueOf(nr), col.getJSONObject("actions").opt(String.valueOf(nr)));
        }
        return blocks;
    }

    /**
     * The long poll: waits until a listed collection has blocks above the client's version (at once with
     * comebackNow) and answers them with each collection's version under "path_actServerVersion".
     */
    private JSONObject collectionUpdates(String user, JSONObject known, boolean now) throws InterruptedException {
        long end = System.currentTimeMillis() + LONG_POLL_MS;
        while (true) {
            JSONObject updates = new JSONObject();
            boolean news = false;
            for (String path : known.keySet()) {
                JSONObject col = collections().optJSONObject(path);
                if (col == null || !allowed(path, user, READ)) {
                    updates.put(path, failure(col == null ? 1102 : 1104, "Collection not readable: " + path));
                    news = true;
                } else {
                    int version = col.getInt("version");
                    updates.put(path + "_actServerVersion", String.valueOf(version));
                    if (version > known.optLong(path)) {
                        updates.put(path, range(col, (int) known.optLong(path) + 1, version));
                        news = true;
                    }
                }
            }
            long left = end - System.currentTimeMillis();
            if (news || now || left <= 0) {
                return ok(updates);
            }
            wait(left);
        }
    }

    private JSONObject users() {
        return state.getJSONObject(USERS);
    }

    private JSONObject sessions() {
        return state.getJSONObject("sessions");
    }

    private JSONObject collections() {
        return state.getJSONObject("collections");
    }

    private void save() {
        if (changed && stateFile != null) {
            try {
                Files.writeString(stateFile.toPath(), state.toString());
                changed = false;
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, "Cant save " + stateFile, ex);
            }
        }
    }

    private static JSONObject found(JSONObject value, String name) {
        if (value == null) {
            throw new Failure(1102, "Not found: " + name);
        }
        return value;
    }

    private static JSONObject ok(Object value) {
        return new JSONObject().put("result", "ok").put("value", value);
    }

    private static JSONObject failure(int code, String message) {
        return new JSONObject().put("result", "false").put("errorCode", code).put("error", message);
    }

    private static final class Failure extends RuntimeException {

        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
