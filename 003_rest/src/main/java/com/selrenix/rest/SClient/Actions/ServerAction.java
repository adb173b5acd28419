package com.selrenix.rest.SClient.Actions;

import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.EmptyClientException;
import com.selrenix.rest.SClient.connection.ErrorCodeException;
import com.selrenix.rest.SClient.connection.ResultListener;
import com.selrenix.rest.SClient.connection.RetryException;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.crypt.KeyHolder;
import com.selrenix.rest.gui.UserGui.ProgressTracker;
import com.selrenix.rest.manager.ServerManager;
import com.selrenix.tools.LogLevels;
import com.selrenix.tools.tasks.BackgroundTasks;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Diese Klasse kapselt eine Nachricht an einen Server im JSON-Format. Die
 * Antwort des Servers wird an die registrierten Listener weitergegeben.
 */
public class ServerAction extends JSONObject implements Runnable {

    public static final Logger LOGGER = LogSetup.getLogger(ServerAction.class);

    //***************STANDARD ACTION KEYS*****************
    //Setzt man bei eigenen Keys kann es zu Ueberschneidungen kommen 
    /**
     * Schlüssel für die Id des Elements
     */
    public static final String SUID_KEY = "suid";

    /**
     * Schlüssel für den Typ der Nachricht
     */
    public static final String TYPE_KEY = "type";

    public static final String ACTION_KEY = "action";

    public static final String VALUE_KEY = "value";

    public static final String VALUE_HASH_KEY = "valueHash";
//********************************************

    /**
     * Endpoint des Ziels der Nachricht
     */
    public SClientApi server;

    private ServerResponse response;

    //Listener für Responses
    /**
     * Eine Liste von Listenern kann eine NachrichtenAntwort erhalten
     */
    public CopyOnWriteArrayList<ResultListener> responseListeners = new CopyOnWriteArrayList();

    /**
     * Kept in step with the "method":"longpoll" entry written by enableLongPoll.
     */
    private boolean longPoll = false;

    /**
     * Die Portnummer des Servers
     */
    private int port;

    /**
     * Die IP Adresse oder der Hostname des Servers
     */
    private String host;

    /**
     * Ist die ServerAction gültig
     */
    public boolean enabled = false;

    /**
     * Counted retries allowed after the first attempt, so up to four attempts in total.
     */
    protected final int MAX_RETRIES = 3;

    /**
     * Only ever incremented, so running the same instance again starts with the retries already
     * used.
     */
    protected int retryCount = 0;

    public boolean hasRetries() {
        return retryCount < MAX_RETRIES;
    }

    public ProgressTracker successCallback;

    public ProgressTracker errorCallback;

    public KeyHolder secureStore = new KeyHolder();

    public ServerAction() {

    }

    public ServerAction(String ob) throws JSONException {
        super(ob);

    }

    /**
     * Erzeuge neue ServerAction
     *
     * @param actionType Aktionstyp
     * @param elementType ELementtyp
     */
    public ServerAction(String actionType, String elementType) {
        try {
            // Writes {"type":"action", actionType: elementType}, e.g. ("get","element") gives
            // "get":"element".
            put(TYPE_KEY, "action");
            put(actionType, elementType);
        } catch (JSONException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Erzeuge neue ServerAction, welche ein Element in einer List angibt oder
     * ein Element in einem Index anspricht.
     *
     * @param actionType Aktionstyp
     * @param elementType ELementtyp
     * @param id Die Id des Elements oder der Index
     */
    public ServerAction(String actionType, String elementType, String id) {
        try {
            put(TYPE_KEY, "action");
            put(actionType, elementType);
            put(SUID_KEY, id);
        } catch (JSONException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Erzeuge neue ServerAction, welche ein Element in einer verschachtelten
     * Liste angeben kann.
     *
     * @param actionType Aktionstyp
     * @param elementType Elementtyp
     * @param elementId Die Id des Elements
     * @param parentType Typ des Parentelements
     * @param parentId Die Id des Elements oder der Index
     */
    public ServerAction(String actionType, String elementType, String elementId, String parentType, String parentId) {
        // Nulls become empty strings so the suid and parent keys stay in the message; org.json
        // drops a key put with null.
        if (parentId == null) {
            parentId = "";
        }
        if (elementId == null) {
            elementId = "";
        }
        try {
            put(TYPE_KEY, "action");
            put(actionType, elementType);
            put(SUID_KEY, elementId);
            // parentType is used as the key, e.g. "collection" mapped to parentId.
            put(parentType, parentId);
        } catch (JSONException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Setze den Endpunkt der Nachricht (Sie kann an einen entfernten Server
     * gesendet werden)
     *
     * @param ip IP Adresse
     * @param p Port
     */
    public void setEndpoint(String ip, int p) {
        host = ip;
        port = p;
    }

    /**
     * Vergleicht den Wert zu einem Schlüssel ohne Beachtung der
     * Groß-/Kleinschreibung.
     *
     * @param key Schlüssel
     * @param value erwarteter Wert
     * @return true, wenn der Wert übereinstimmt
     */
    public boolean valueEquals(String key, String value) {

        // Null arguments, a missing key or any other lookup failure give false; failures are
        // logged at INFO.
        if (key == null || value == null) {
            return false;
        }
        try {
            String res = this.getString(key);
            if (res.equalsIgnoreCase(value)) {
                return true;
            } else {
                return false;
            }
        } catch (JSONException ex) {
            LOGGER.log(Level.INFO, null, ex);
        }
        return false;
    }

    /**
     * Liefert den Text zu einem Schlüssel.
     *
     * @param key Schlüssel
     * @return Wert oder null
     */
    public String getStringValue(String key) {

        if (key == null) {
            return null;
        }
        try {
            String res = this.getString(key);

            return res;

        } catch (JSONException ex) {
            LOGGER.log(Level.INFO, null, ex);
        }
        return null;
    }

    /**
     * Getter für den Hostnamen
     *
     * @return IP oder Hostname des Servers
     */
    public String getHost() {
        return host;
    }

    /**
     * Getter für den Port
     *
     * @return Port des Servers
     */
    public int getPort() {
        return port;
    }

    /**
     * Setze eine Verbindung, über welche die Commands abgearbeitet werden
     * sollen.
     *
     * @param argServer Verbindung zum Server
     */
    public void setServer(SClientApi argServer) {
        server = argServer;
    }

    /**
     * Fügt einen Listener für Antworten am Anfang der Liste hinzu.
     *
     * @param argRes Listener
     */
    public void addResponseListener(ResultListener argRes) {

        // Inserting at index 0 makes the newest listener the first one notified.
        this.responseListeners.add(0, argRes);
        LOGGER.log(Level.FINE,
                "\n add Responselisternr" + argRes.toString());
    }

    /**
     * Entfernt einen Listener für Antworten.
     *
     * @param argRes Listener
     */
    public void removeResponseListener(ResultListener argRes) {
        responseListeners.remove(argRes);
        LOGGER.log(Level.FINE,
                "\n add Responselisternr" + argRes.toString());
    }

    /**
     * Ersetzt alle Listener für Antworten.
     *
     * @param argRes Listener
     */
    public void setResponseListeners(ArrayList<ResultListener> argRes) {
        // Replaces the list object with a copy, so later changes to argRes are not seen.
        responseListeners = new CopyOnWriteArrayList(argRes);
    }

    public JSONObject getValueObject() {

        try {
            return this.getJSONObject(VALUE_KEY);
        } catch (JSONException ex) {
            LOGGER.log(Level.INFO, null, ex);
        }
        return null;
    }

    public void setStringValue(String value) {
        try {
            // valueTyp records whether value holds a String or a JSON object.
            super.put("valueTyp", "String");
            super.put(VALUE_KEY, value);
        } catch (JSONException ex) {
            LOGGER.log(LogLevels.EXCEPTION, null, ex);
        }
    }

    public void setJsonValue(JSONObject value) {
        try {
            super.put("valueTyp", "json");
            super.put(VALUE_KEY, value);
        } catch (JSONException ex) {
            LOGGER.log(LogLevels.EXCEPTION, null, ex);
        }
    }

    public void setField(String key, String value) {
        try {
            if (super.has(key)) {
                super.remove(key);
            }
            super.put(key, value);
        } catch (JSONException ex) {
            LOGGER.log(LogLevels.EXCEPTION, null, ex);
        }
    }

    public void setObject(String key, JSONObject value) {

        try {
            if (super.has(key)) {
                super.remove(key);
            }
            super.put(key, value);
        } catch (JSONException ex) {
            LOGGER.log(LogLevels.EXCEPTION, null, ex);
        }
    }

    public void setArray(String key, JSONArray value) {
        try {
            if (super.has(key)) {
                super.remove(key);
            }
            super.put(key, value);
        } catch (JSONException ex) {
            LOGGER.log(LogLevels.EXCEPTION, null, ex);
        }
    }

    /**
     * Führe Anfrage über die gesetzte Verbindung aus.
     *
     * @return Antwort des Servers
     * @throws ClientException
     */
    protected ServerResponse perform() throws ClientException {
        BackgroundTasks.debug(() -> {
            return "SAction perform" + super.toString(4);
        }, null);

        // A null server throws NullPointerException here, which run wraps as a ClientException for
        // the listeners.
        ServerResponse newres = server.executeAction(this);

        return newres;
    }

    public void enableLongPoll() {
        try {
            super.put("method", "longpoll");
        } catch (JSONException ex) {
            LOGGER.log(LogLevels.EXCEPTION, null, ex);
        }
        longPoll = true;
    }

    public boolean isLongPoll() {
        return longPoll;
    }

    @Override
    public void run() {
        ClientException exept = null;

        try {
            this.response = this.perform();
        } catch (ClientException ex) {

            // An empty result ends the run without setting a response or notifying any listener.
            if (ex instanceof EmptyClientException) {
                LOGGER.log(LogLevels.RECOVERABLE, "Do Nothing", ex);
                return;
            } else if (ex instanceof RetryException) {
                LOGGER.log(LogLevels.RECOVERABLE, "Try again", ex);
                // Retries with error code 4224 do not count toward MAX_RETRIES, so only other
                // codes can end the loop.
                if (ex.errorCode != 4224) {
                    retryCount++;
                }
                if (retryCount <= MAX_RETRIES) {
                    // The nested run notifies the listeners itself; returning here keeps them from
                    // being notified twice.
                    run();
                    return;
                } else {
                    // After the last retry, listeners get the underlying error carried by the
                    // RetryException.
                    this.response = new ServerResponse(((RetryException) ex).getRealError());
                    response.connection = this;
                    exept = ex;
                }
            } else if (ex instanceof ErrorCodeException) {
                try {
                    // A relogin failure is only logged; the error response is still built and
                    // delivered.
                    if (server.getServerInfo().autoRelogin) {
                        Logger.getLogger(ServerAction.class
                                .getName()).log(Level.SEVERE, null, ex);
                        ServerManager.getInstance().relogin(true, null);
                    }

                } catch (Throwable ex1) {
                    Logger.getLogger(ServerAction.class.
                            getName()).log(Level.SEVERE, null, ex1);
                }
                this.response = new ServerResponse(ex);
                response.connection = this;
                exept = ex;
            } else {
                this.response = new ServerResponse(ex);
                response.connection = this;
                exept = ex;
            }

        } catch (Throwable rex) {
            LOGGER.log(Level.SEVERE, "SACTION RUN EX Throwsable ", rex);
            // Any other throwable, e.g. a NullPointerException, reaches listeners as a
            // ClientException instead of escaping.
            ClientException ex = new ClientException(3, "SAction Throwable Exception", 6010, rex);

            this.response = new ServerResponse(ex);
            response.connection = this;
            exept = ex;
        }

        try {
            notifyListeners(this.response, exept);
            BackgroundTasks.debug(() -> {
                return "SAction Response:" + this.response.toString();
            }, exept);
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, "SACTION RUN EX2 ", t);
            // A listener failure is logged and rethrown to the thread running this action.
            throw t;
        }

    }

    /**
     * Iterates over a snapshot, so listeners added or removed during a callback do not change this
     * round. ResponseListener instances are one-shot and are removed after their first call. A
     * callback that throws stops the remaining ones.
     */
    public void notifyListeners(ServerResponse res, ClientException ex) {

        // Lege eine Kopie der Liste der Listener an um sichergehen, dass keine Plötzlichen Änderungen an der Liste auftreten.
        for (ResultListener r : new ArrayList<>(responseListeners)) {
            r.onResult(res, ex);
            if (r instanceof ResponseListener) {
                removeResponseListener(r);
            }

        }
    }

}
