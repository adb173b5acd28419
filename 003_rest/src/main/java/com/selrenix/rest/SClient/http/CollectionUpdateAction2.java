/*
 * Keeps a list of remote collections, matched by path without regard to case, and polls the server
 * for their updates. Each run waits briefly on the executor and skips the round when aborting,
 * disabled, idle or blocked. Otherwise it sends the path-to-time map built by createUpdateJson
 * through perform. The reply comes back to this object as its own response listener, and
 * handleResponse first hands each collection its data, then stores the new server versions as
 * times in a second pass. The stopped, aborting and enabled2 flags are shared across threads by
 * run, cancel and setEnabled, so they are volatile.
 */
package com.selrenix.rest.SClient.http;

import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.SClient.connection.ActionExecutor;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.RemoteRequest;
import com.selrenix.rest.SClient.connection.ResultListener;
import com.selrenix.rest.SClient.timing.RequestTimings;
import com.selrenix.tools.LogLevels;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action that updates Collections from the Server.
 */
public class CollectionUpdateAction2 extends ServerAction implements ResultListener {

    static final protected Logger LOG = LogSetup.getLogger(CollectionUpdateAction2.class);
    /**
     * Timing settings handed to every client.execute call in perform.
     */
    protected RequestTimings params = new RequestTimings();
    /**
     * Copy-on-write, so run, createUpdateJson and handleResponse can iterate while other threads
     * add or remove entries.
     */
    public CopyOnWriteArrayList<RemoteRequest> synchronizables = new CopyOnWriteArrayList<RemoteRequest>();
    private ApacheClient client;
    /**
     * Holds the request only while perform executes it and is null otherwise.
     */
    public HttpRequestBase request;
    private ActionExecutor executor;
    /**
     * Raised by cancel for about 100 ms; a run that reaches its check in that window returns
     * without polling.
     */
    public volatile boolean aborting = false; // If connection should be aborted next
    /**
     * Passed unchanged to client.execute as the request timeout.
     */
    protected int timeout = 35;
    /**
     * Cleared through setEnabled; while it is false, each run only sleeps one second.
     */
    public volatile boolean enabled2 = true;
    /**
     * Set by cancel and never cleared in this class, so once cancel has run, later runs send no
     * requests.
     */
    public volatile boolean stopped = false;
    /**
     * Reset and recomputed by each createUpdateJson call.
     */
    private boolean comeBackNow = false;

    /**
     * Registers itself as a response listener, so replies reach onResult and then handleResponse.
     */
    CollectionUpdateAction2(ApacheClient client) {
        super("action", "getCollectionUpdates");
        super.setServer(client);
        this.client = client;
        this.addResponseListener(this);
    }

    /**
     * Removes any entry with the same path, ignoring case, before adding the new one, so a path
     * added only through this method appears at most once; always returns true. The logged
     * exception carries the caller's stack trace. Removing while iterating is allowed because the
     * copy-on-write iterator walks a snapshot.
     */
    public boolean addSynchronizable(RemoteRequest synchronizable) {
        for (RemoteRequest sync : synchronizables) {
            if (sync.getPath().equalsIgnoreCase(synchronizable.getPath())) {
                LOG.log(Level.INFO, "Synchronizable exists" + synchronizable.getPath(), new UnsupportedOperationException());
                removeSynchronizable(sync);
            }
        }
        synchronizables.add(synchronizable);
        return true;
    }

    public boolean removeSynchronizable(RemoteRequest synchronizable) {
        return synchronizables.remove(synchronizable);
    }

    @Override
    public void run() {
        try {
            // Records the running thread on the executor; run dereferences executor, so
            // setExecutor must be called first.
            executor.idleThread = Thread.currentThread();
            int i = 1;

            // Waits in 10 ms steps, at most nine of them (about 90 ms), and ends early once
            // stopped or once the executor reports two or more active actions.
            while (i < 10 && !stopped && executor.getActiveCount() < 2) {
                i++;
                Thread.sleep(10);

            }

            if (aborting) {
                return; // No other second connection at the moment.

            }
            // An idle or disabled round ends after a one-second sleep, so a caller that schedules
            // run again at once polls about once a second at most in that state.
            if ((synchronizables.isEmpty() && !stopped) || !enabled2) {
                Thread.sleep(1000);
                return;
            }
            // Sends only when no other action is pending and the server reports updates as
            // enabled; otherwise the round ends without a request.
            if (!stopped
                    && executor.getPendingCount() < 1 && client.getServerInfo().updatesEnabled) {
                // The payload is rebuilt every round from the current list and times.
                super.setJsonValue(createUpdateJson());
                try {
                    LOG.log(Level.INFO, "\n SHTTPCLientAciton Run2" + super.getValueObject().toString(4));
                } catch (JSONException ex) {
                    Logger.getLogger(CollectionUpdateAction2.class.getName()).log(Level.SEVERE, null, ex);
                }

                super.run();
            }
        } catch (InterruptedException ex) {
            // An interrupt during either sleep ends the round quietly, logged at debug level.
            LOG.log(LogLevels.DEBUG, "SHTTPClientAction run", ex);
        } catch (ClientException ex) {
            Logger.getLogger(CollectionUpdateAction2.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public synchronized ServerResponse perform() throws ClientException {

        ServerAction newAction = client.applyAdapters(this);
        request = client.createGetRequest(newAction.toString(), null);
        ServerResponse Resp = new ServerResponse(this, client.execute(request, timeout, this.params, null));
        request = null;
        client.applyAdaptersToResponse(Resp);
        return Resp;
    }

    public void setEnabled(boolean enabled) {
        this.enabled2 = enabled;
    }

    /**
     * Builds {"value": {path: time, ...}} and adds "comebackNow": "true" when any entry is out of
     * sync. Example: "a" at time 5 and an out-of-sync "b" at time 7 give
     * {"value":{"a":5,"b":7},"comebackNow":"true"}. A path whose put fails is logged and left out.
     */
    private JSONObject createUpdateJson() {
        JSONObject root = new JSONObject();
        JSONObject values = new JSONObject();
        comeBackNow = false;
        for (RemoteRequest synchronizable : synchronizables) {
            if (synchronizable.isOutOfSync()) {
                comeBackNow = true;
            }
            try {
                values.put(synchronizable.getPath(), synchronizable.getTime());
            } catch (JSONException ex) {
                LOG.log(LogLevels.ERROR, "SHttpClientUpdateAciton create Value", ex);
            }

        }
        try {
            root.put("value", values);
            if (comeBackNow) {
                root.put("comebackNow", "true");
            }
        } catch (JSONException ex) {
        }
        return root;
    }

    /**
     * Abbrechen einer laufenden HTTP-Aktion.
     */
    public boolean cancel() {
        // Setting stopped first also ends the wait loop in run early. aborting stays raised for
        // 100 ms while the client aborts its current request, and the finally block clears it even
        // if the sleep is interrupted.
        stopped = true;
        aborting = true;
        client.abortCurrentRequest();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
        } finally {
            aborting = false;
        }
        request = null;
        return true;
    }

    /**
     * Antwort erhalten
     *
     * @param res
     */
    public void handleResponse(ServerResponse res, ClientException sError) {
        LOG.log(Level.FINE, "SHTTPCLientAciton Response" + res.getJson().toString());
        // Makes two passes over the reply's value object. The first gives each key that matches a
        // registered path its JSON object, together with the number stored under key +
        // "_actServerVersion", or null if that number is absent or cannot be parsed. A value that
        // is not an object throws, and that key is skipped.
        if (res.isOk()) {
            JSONObject updates = res.getValueObject();
            if (updates == null) {
                return;
            }
            Iterator keys = updates.keys();
            while (keys.hasNext()) {
                String actKey = (String) keys.next();
                try {
                    RemoteRequest synchronizable = findSynchronizable(actKey);
                    if (synchronizable != null) {
                        JSONObject ob = updates.getJSONObject(actKey);
                        Long aktServerVersion = null;
                        if (updates.has(actKey + "_actServerVersion")) {
                            try {
                                aktServerVersion = Long.parseLong(updates.getString(actKey + "_actServerVersion"));
                            } catch (Exception ex) {
                                LOG.log(Level.WARNING, "Wo ist die Version", ex);
                            }
                        }
                        synchronizable.onResponse(ob, aktServerVersion);
                    }
                } catch (JSONException ex) {
                    LOG.log(Level.FINE, "JSON EX", ex);
                }
            }
            //Apply update Timestamps  AFTER All Collections have been updated
            keys = updates.keys();
            while (keys.hasNext()) {
                String actKey = (String) keys.next();
                try {
                    // A version key is mapped back to its collection by dropping the last 17
                    // characters, the length of "_actServerVersion", so "docs_actServerVersion"
                    // becomes "docs"; that collection's time is then set to the parsed number.
                    if (actKey.contains("_actServerVersion")) {
                        String ob = updates.getString(actKey);
                        RemoteRequest synchronizable = findSynchronizable(actKey.substring(0, actKey.length() - 17));
                        Long aktServerVersion = null;
                        if (synchronizable != null) {
                            try {
                                aktServerVersion = Long.parseLong(ob);
                                synchronizable.setTime(aktServerVersion);
                            } catch (Exception ex) {
                                LOG.log(Level.WARNING, "Wo ist die Version", ex);
                            }
                        }
                    }
                } catch (JSONException ex) {
                    LOG.log(Level.FINE, "JSON EX", ex);
                }
            }
        } else {
            // A failed reply only logs sError and leaves every collection unchanged.
            if (LOG.isLoggable(Level.INFO)) {
                LOG.log(Level.INFO, "ClientUpdate Actin Failed", sError);
            }
        }
    }

    /**
     * Compares paths without regard to case and returns the first match, or null if none matches.
     */
    private RemoteRequest findSynchronizable(String key) {
        for (RemoteRequest synchronizable : synchronizables) {
            if (synchronizable.getPath().equalsIgnoreCase(key)) {
                return synchronizable;
            }
        }
        return null;
    }

    public void setExecutor(ActionExecutor executor) {

        this.executor = executor;
    }

    /**
     * Listener callback that forwards directly to handleResponse.
     */
    @Override
    public void onResult(ServerResponse resultObject, ClientException error) {
        this.handleResponse(resultObject, error);

    }
}
