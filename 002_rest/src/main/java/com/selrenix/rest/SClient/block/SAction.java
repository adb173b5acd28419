/*
 * Sends itself as a JSON request and reports the outcome to callbacks. The constructors and
 * setters fill the JSON keys, with the type key always set to "action" by the constructors. run()
 * sends the request through perform() on the attached session, retries or builds an error response
 * on failure, and then passes the response and any exception to the registered callbacks.
 * setSession must be called before run(). A callback that is a BlockCallback is removed after it
 * has been notified once.
 */
package com.selrenix.rest.SClient.block;

import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.ActionRetryException;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ExpiredSessionException;
import com.selrenix.rest.SClient.connection.ClientSession;
import com.selrenix.rest.SClient.connection.TryAgainError;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.crypt.KeyHolder;
import com.selrenix.rest.gui.icon.Element2;
import com.selrenix.rest.manager.ServerManager;
import com.selrenix.tools.AppLog;
import com.selrenix.tools.log.TraceLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAction extends JSONObject implements Runnable {

    public static final Logger logger = LogSetup.getLogger(SAction.class);

    public static final String SUID = "suid";
    public static final String TYPE = "type";
    public static final String ACTION = "action";
    public static final String VALUE = "value";
    public static final String VALUE_HASH = "valueHash";

    public ClientSession session;

    private SResponse response;
    /**
     * addListener inserts at index 0, so the most recently added callback is notified first.
     */
    public CopyOnWriteArrayList<ResultCallback<SResponse, DataException>> listeners = new CopyOnWriteArrayList<>();

    private boolean longPoll = false;

    private int code;
    private String interfaceName;
    public boolean done = false;

    protected final int MAX_RETRIES = 3;
    /**
     * Shared across recursive retries in run(). Attempts that ended with code 4224 do not
     * increment it.
     */
    protected int retryCount = 0;

    public Element2 forElement;
    public Element2 newElement;

    public KeyHolder secureStore = new KeyHolder<>();

    public SAction() {

    }

    public SAction(String string) throws JSONException {
        super(string);
    }

    public SAction(String key, String value) {
        try {
            put(TYPE, ACTION);
            put(key, value);
        }
        catch (JSONException ex) {
            logger.log(Level.SEVERE, null, ex);
        }

    }
    public SAction(String key, String value, String suid) {
        try {
            put(TYPE, ACTION);
            put(key, value);
            put(SUID, suid);

        }
        catch (JSONException ex) {
            logger.log(Level.SEVERE, null, ex);
        }

    }
    /**
     * A null suid or value2 becomes an empty string, so both keys are written with a string value.
     * The three-argument constructor stores suid as given.
     */
    public SAction(String key, String value, String suid, String key2, String value2) {

        if (value2 == null) {
            value2 = "";
        }
        if (suid == null) {
            suid = "";
        }
        try {
            put(TYPE, ACTION);
            put(key, value);
            put(SUID, suid);
            put(key2, value2);

        }
        catch (JSONException ex) {
            logger.log(Level.SEVERE, null, ex);
        }

    }

    public void setInterface(String interfaceName, int code) {
        this.interfaceName = interfaceName;
        this.code = code;
    }

    /**
     * The value is compared case-insensitively. A missing key makes getString throw, which is
     * logged at INFO and yields false, the same result as a null key or value.
     */
    public boolean matches(String key, String value) {
        if (key == null || value == null) {
            return false;
        }
        try {
            if (getString(key).equalsIgnoreCase(value)) {
                return true;
            }
        }
        catch (JSONException ex) {
            logger.log(Level.INFO, null, ex);
        }
        return false;
    }

    /**
     * Returns null for a null key or when getString fails, logging the failure instead of
     * propagating it.
     */
    public String safeGetString(String key) {
        if (key != null) {

            try {
                return getString(key);
            }
            catch (JSONException ex) {
                logger.log(Level.INFO, null, ex);
            }
        }
        return null;
    }

    public String getInterfaceName() {

        return this.interfaceName;

    }

    public int getCode() {

        return this.code;

    }

    public void setSession(ClientSession session) {
        this.session = session;

    }

    public void addListener(ResultCallback<SResponse, DataException> listener) {
        listeners.add(0, listener);
        logger.log(Level.FINE, "\n add Responselisternr" + listener.toString());
    }

    public void removeListener(ResultCallback<SResponse, DataException> listener) {
        listeners.remove(listener);
        logger.log(Level.FINE, "\n add Responselisternr" + listener.toString());
    }

    /**
     * Replaces the callback list with a copy, so later changes to the passed list do not affect
     * this action.
     */
    public void setListeners(ArrayList<ResultCallback<SResponse, DataException>> listeners) {
        this.listeners = new CopyOnWriteArrayList<ResultCallback<SResponse, DataException>>(listeners);

    }

    /**
     * Yields null when VALUE is absent or was stored through setStringValue, since it is then not
     * a JSON object.
     */
    public JSONObject getValueObject() {

        try {
            return getJSONObject(VALUE);
        }
        catch (JSONException ex) {
            logger.log(Level.INFO, null, ex);
        }
        return null;
    }

    /**
     * Writes a "valueTyp" marker ("String" here, "json" in setJsonValue) next to VALUE so the type
     * of the value travels with the request.
     */
    public void setStringValue(String value) {

        try {
            put(VALUE + "Typ", "String");
            put(VALUE, value);

        }
        catch (JSONException ex) {
            logger.log(AppLog.WARNING, null, ex);
        }

    }

    public void setJsonValue(JSONObject object) {

        try {
            put(VALUE + "Typ", "json");
            put(VALUE, object);

        }
        catch (JSONException ex) {
            logger.log(AppLog.WARNING, null, ex);
        }

    }

    /**
     * The three replace overloads share this remove-then-put sequence and log a JSONException at
     * warning level instead of throwing.
     */
    public void replace(String key, String value) {
        try {
            if (super.has(key)) {
                super.remove(key);
            }
            put(key, value);

        }
        catch (JSONException ex) {
            logger.log(AppLog.WARNING, null, ex);
        }

    }

    public void replace(String key, JSONObject object) {
        try {
            if (super.has(key)) {
                super.remove(key);
            }
            put(key, object);

        }
        catch (JSONException ex) {
            logger.log(AppLog.WARNING, null, ex);
        }

    }

    public void replace(String key, JSONArray object) {
        try {
            if (super.has(key)) {
                super.remove(key);
            }
            put(key, object);

        }
        catch (JSONException ex) {
            logger.log(AppLog.WARNING, null, ex);
        }

    }

    /**
     * Without a session this throws a NullPointerException. run() catches it as a Throwable and
     * turns it into DataException code 6010.
     */
    protected SResponse perform() throws DataException {
        TraceLog.logLazy(() -> "SAction perform"
                + super.toString(4), null);
        return session.execute(this);

    }

    /**
     * Sets both the "method" key sent with the request and the local flag. isLongPoll reads only
     * the flag.
     */
    public void markLongPoll() {
        try {
            put("method", "longpoll");
        }
        catch (JSONException ex) {
            logger.log(AppLog.WARNING, null, ex);
        }
        longPoll = true;
    }

    public boolean isLongPoll() {
        return longPoll;
    }

    @Override
    public void run() {
        DataException exception = null;
        try {
            // The response field is overwritten on every attempt, including recursive retries.
            response = perform();
        }
        catch (DataException ex) {
            // Returns without setting an error response or notifying any callback.
            if (ex instanceof ActionRetryException) {
                logger.log(AppLog.DEBUG, "Do Nothing", ex);
                return;
            }

            if (ex instanceof TryAgainError) {
                logger.log(AppLog.DEBUG, "Try again", ex);

                // With MAX_RETRIES 3, the first attempt plus three counted retries are made. The
                // fourth counted failure raises retryCount to 4 and falls through. A failure with
                // code 4224 is retried without counting toward that limit.
                if (ex.code != 4224) {
                    retryCount++;
                }
                if (retryCount <= MAX_RETRIES) {
                    // Each retry recurses into run(), and the inner call does its own
                    // notification. The return stops this frame from notifying callbacks a second
                    // time.
                    run();
                    return;
                }
                // Once retries run out, callbacks receive a response built from the
                // unreachable-server value together with the original exception.
                response = new SResponse((((TryAgainError) ex).getCantReachServer()));
                response.action = this;
                exception = ex;
            }
            else {
                // An expired session triggers a relogin through ServerManager only when the user
                // adapter has autoRelogin set. Errors from that attempt are logged, and the error
                // response below is still built and delivered.
                if (ex instanceof ExpiredSessionException) {
                    try {
                        if (session.getUserAdapter().autoRelogin) {
                            Logger.getLogger(SAction.class.getName()).log(Level.SEVERE, null, ex);

                            ServerManager.getInstance().relogin(true, null);
                        }

                    }
                    catch (Throwable ex1) {
                        Logger.getLogger(SAction.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                }

                response = new SResponse(ex);
                response.action = this;
                exception = ex;
            }
        }
        catch (Throwable tr) {
            logger.log(Level.SEVERE, "SACTION RUN EX Throwsable ", tr);
            // Any non-DataException failure, such as a runtime error from the session, is wrapped
            // so that callbacks always receive a DataException.
            DataException e2 = new DataException(3, "SAction Throwable Exception", 6010, tr);
            response = new SResponse(e2);
            response.action = this;
            exception = e2;

        }

        // An exception thrown by a callback is logged and rethrown to whoever invoked run().
        // Callbacks later in the list are then not notified.
        try {
            notifyListeners(response, exception);
            TraceLog.logLazy(() -> "SAction Response:"
                    + response.toString(), exception);
        }
        catch (Throwable tr) {
            logger.log(Level.SEVERE, "SACTION RUN EX2 ", tr);
            throw tr;
        }

    }

    public void notifyListeners(SResponse result, DataException ex) {
        // Iterates a snapshot copy, so removing a BlockCallback or adding callbacks during
        // notification does not affect this pass.
        Iterator<ResultCallback<SResponse, DataException>> it = new ArrayList<>(listeners).iterator();
        while (it.hasNext()) {
            ResultCallback<SResponse, DataException> listener = it.next();
            listener.onResult(result, ex);

            if (listener instanceof BlockCallback) {
                removeListener(listener);

            }

        }

    }

}
