/*
 * Keeps a client-side copy of one server collection: its JSON value, rights, schema parameters, a
 * version counter and an index of child entries keyed by suid. The static load and create methods
 * send a ServerAction through SClientApi and, in the response listener, deserialize the instance,
 * attach the client, resolve the document key, load the full index and enable synchronization.
 * Adding, updating and deleting elements each wrap the change in a BlockAction stamped with the
 * next version, encrypt it with docKey and submit it through performAction. On success,
 * applyBlockAction updates the index and version and notifies listeners on the Swing thread. While
 * synchronized, the collection is enqueued on the client when that client is an ActionQueue.
 * Server actions passed to onResponse, or returned with a busy error, are replayed only when their
 * version is exactly one above the local version.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.Actions.ResponseListener;
import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.User.UserIndexEntry;
import com.selrenix.rest.SClient.connection.Clearable;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.ActionQueue;
import com.selrenix.rest.SClient.connection.ConnectionState;
import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.SClient.connection.RemoteRequest;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.connection.StateListener;
import com.selrenix.rest.crypt.DocKey;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.NullKey;
import com.selrenix.rest.data.DataException;
import com.selrenix.rest.data.DefaultFuzData;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.JsonDataException;
import com.selrenix.rest.data.actions.Action;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.AddAction;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.CollectionAddAction;
import com.selrenix.rest.data.actions.CollectionDelAction;
import com.selrenix.rest.data.actions.CollectionUpdateAction;
import com.selrenix.rest.data.actions.DelAction;
import com.selrenix.rest.data.actions.UpdateAction;
import com.selrenix.rest.doccontroller.DocBaseException;
import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.doccontroller.DocListener;
import com.selrenix.rest.doccontroller.DocNotifier;
import com.selrenix.rest.gui.UserGui.ProgressTracker;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;
import com.selrenix.serialization.data.Serializable;
import com.selrenix.tools.LogLevels;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCollection implements StateListener, RemoteRequest, Clearable, DocListener, DocNotifier, Serializable {

    /**
     * One logger is shared by all instances; some methods fetch a logger by the same class name
     * instead, which names the same logger.
     */
    public static Logger logger = Logger.getLogger(SCollection.class.getName());
    public static String SUID = "suid";
    public static String VERSION = "version";
    public static String USER_TIME = "utime";
    public static String COL_PARAMS = "colParams";
    /**
     * Field name used as the unique key when createCollectionWithParams builds a default value; it
     * equals SUID, so the default value stores the suid under "suid".
     */
    public static String uniqueIdentifier = SUID;
    /**
     * Key under which value stores the id of the document key; setKey and
     * createCollectionWithParams write it, and getKeyId and loadKeys read it.
     */
    public static final String crypt = "_crypt";

    /**
     * Path of the parent collection; null or empty means this collection is top level, and getPath
     * then returns the suid alone.
     */
    public String parentCollection;
    /**
     * Raw JSON value of the collection as the server sends it; the name and the key id live here,
     * and fromMap reads the suid from it.
     */
    public JSONObject value;
    public SCollectionColParams colParams;
    public SCollectionUserRights colUser;
    /**
     * Version of the last block applied locally. performAction sends version + 1, and
     * restoreServerActions applies only the block whose version is exactly version + 1.
     */
    public long version = 0;
    protected SClientApi client;
    public String suid;

    /**
     * Key used to encrypt outgoing blocks and to decrypt elements, index entries and replayed
     * actions. It starts as NullKey and loadKeys or setKey replace it; volatile so response
     * threads see the latest key.
     */
    protected volatile KeyInterface docKey = new NullKey();

    /**
     * Map from child suid to its entry. loadFullIndex replaces the whole map at once, while
     * single-entry loads and applied actions change it in place.
     */
    protected ConcurrentHashMap<String, IndexEntry> index = new ConcurrentHashMap();

    /**
     * A copy-on-write list lets the Swing runnable in fireDocChanged walk the listeners while
     * other threads add or remove them.
     */
    List<DocListener> docChangeListener = new CopyOnWriteArrayList<>();

    /**
     * True while this collection is registered with the client's ActionQueue; enableSynch and
     * disableSynch keep the flag and the queue membership in step.
     */
    protected boolean isSynchronized = false;
    /**
     * Set by clear; nothing else in this class reads it.
     */
    protected boolean isTerminating = false;
    /**
     * When false, enableSynch does nothing, so the collection is never enqueued.
     */
    protected boolean isSynchronizeable = true;

    public SClientApi getClient() {
        return client;
    }

    /**
     * Enqueues this collection at most once. The isSynchronized flag is set before enqueueing, so
     * a repeated call is a no-op, and with isSynchronizeable false nothing happens at all.
     */
    public void enableSynch() {
        Logger.getLogger(SCollection.class.getName()).log(Level.FINE, "Set Sysnch ON");

        if (!this.isSynchronizeable) {
            return;
        }

        if (!isSynchronized) {
            isSynchronized = true;
            if (client instanceof ActionQueue) {
                ((ActionQueue) client).enqueue(this);
            }
        }
    }

    public ConnectionState getConnectionState() {
        return client.getConnectionState();
    }

    /**
     * Removes this collection from the queue when it is registered there. Unlike enableSynch it
     * ignores isSynchronizeable, so clear can always stop synchronization.
     */
    public void disableSynch() {
        Logger.getLogger(SCollection.class.getName()).log(Level.FINE, "Set Sysnch OFF");
        if (isSynchronized) {
            isSynchronized = false;
            if (client instanceof ActionQueue) {
                ((ActionQueue) client).remove(this);
            }
        }
    }

    /**
     * Returns null both when no client is attached and when the client throws, so the permission
     * checks below treat either case as no user.
     */
    public SUser getUser() {
        if (client != null) {
            try {
                return client.getUser();
            } catch (ClientException ex) {
                return null;
            }
        }

        return null;
    }

    /**
     * if this Collection send actions automatically to the server
     */
    public void setSynchronizeable(boolean synchronizeable) {
        // The flag has to be stored before the call, because enableSynch checks it and would
        // otherwise return early on the first true.
        isSynchronizeable = synchronizeable;
        if (isSynchronizeable) {
            enableSynch();
        } else {
            disableSynch();
        }
    }

    public SCollectionUserRights getUserRights() {
        return colUser;
    }

    /**
     * This check and the three after it return false whenever the user or the rights object is
     * missing, and otherwise delegate the decision to SCollectionUserRights for the current user.
     */
    public boolean canWrite() {
        if (getUser() != null && getUserRights() != null) {
            return getUserRights().canWrite(getUser());
        }
        return false;
    }

    public boolean canDelete() {
        if (getUser() != null && getUserRights() != null) {
            return getUserRights().canDelete(getUser());
        }
        return false;
    }

    public boolean canManage() {
        if (getUser() != null && getUserRights() != null) {
            return getUserRights().canManage(getUser());
        }
        return false;
    }

    public boolean isOwner() {
        if (getUser() != null && getUserRights() != null) {
            return getUserRights().isOwner(getUser());
        }
        return false;
    }

    /**
     * True when the current user's key store holds a key under this collection's key id, or when
     * the collection uses NullKey and therefore needs no key.
     */
    public boolean hasKey() {
        if (getUser() != null && getUser().getKeyBound().getKey(this.getKeyId()) != null) {
            return true;
        }
        if (getKey() instanceof NullKey) {
            return true;
        }
        return false;
    }

    /**
     * Falls back to the suid when value is null, has no "name" field, or getString fails because
     * the field is not a string.
     */
    public String getName() {
        if (this.value != null && this.value.has("name")) {
            try {
                return this.value.getString("name");
            } catch (JSONException ex) {
            }
        }
        return this.suid;
    }

    /**
     * Does nothing when value is null, so the name is only kept once a value has been loaded or
     * created.
     */
    public void setName(String argName) {
        if (this.value != null) {
            try {
                this.value.put("name", argName);
            } catch (JSONException ex) {
                logger.log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Every key replaces docKey, but only a DocKey has its id written to value under _crypt, so a
     * NullKey leaves value untouched. With a DocKey, value must already be set.
     */
    public void setKey(KeyInterface argKey) {
        this.docKey = argKey;
        if (argKey instanceof DocKey) {
            try {
                this.value.put(this.crypt, argKey.getId());
            } catch (JSONException ex) {
                logger.log(Level.SEVERE, null, ex);
            }
        }
    }

    public KeyInterface getKey() {
        return this.docKey;
    }

    /**
     * Returns null when value is missing, lacks _crypt, or holds something under _crypt that is
     * not a string; the last case is also logged.
     */
    public String getKeyId() {
        if (this.value != null && this.value.has(this.crypt)) {
            try {
                return this.value.getString(this.crypt);
            } catch (JSONException ex) {
                logger.log(Level.SEVERE, null, ex);

                return null;
            }
        }
        return null;
    }

    /**
     * Loads the collection as a plain SCollection, without progress reporting.
     */
    public static void loadCollection(final CollectionCallback resp, final SClientApi api, String argParent, final String argSuid) {
        loadCollection(resp, api, argParent, argSuid, SCollection.class.getName());
    }

    /**
     * Fetches the stored block action with the given number from this collection's path and
     * decrypts it with the current docKey. A decoding failure becomes a ClientException, and any
     * non-ok response hands the callback a null action together with the transport exception,
     * which may itself be null.
     */
    public void loadAction(final BlockCallback futureRes, long nr) {
        final ServerAction act = new ServerAction("get", "action", null, "collection", this.getPath());
        // The action number is sent as a string field, for example 17 becomes "17".
        act.setField("actionNumber", "" + nr);

        act.addResponseListener(new ResponseListener() {
            @Override
            public void onResponse(ServerResponse response, ClientException ex) {
                if (response != null && response.isOk()) {
                    try {
                        // On success the response's exception, usually null, is passed along with
                        // the decoded action.
                        BlockAction action = BlockAction.fromJSON(response.getValueObject(), docKey, null);
                        futureRes.onResult(action, ex);
                    } catch (DataException ex1) {
                        futureRes.onResult(null, new ClientException(ex1));
                    }
                    return;
                }
                futureRes.onResult(null, ex);
            }
        });
        client.submitAction(act);
    }

    /**
     * Same as the four-argument form, but lets the caller pick the class to deserialize into; no
     * progress is reported.
     */
    public static void loadCollection(final CollectionCallback resp, final SClientApi api, String argParent, final String argSuid, String className) {
        loadCollection(resp, api, argParent, argSuid, className, null);
    }

    /**
     * Requests the collection at the parent/suid path. In the response it deserializes the
     * collection, sets its parent, client and key, then loads the full index. Synchronization is
     * enabled and the collection returned only after the index has loaded; if the index load
     * fails, the collection is still returned, together with the error and with synchronization
     * off. A null className means SCollection.
     */
    public static void loadCollection(final CollectionCallback returnResp, final SClientApi api, String argParent, final String argSuid, String className, final ProgressTracker progress) {
        if (className == null) {
            className = SCollection.class.getName();
        }

        // Final copies are needed because the anonymous response listener reads these values.
        final String fclassName = className;
        // Example: parent "docs" and suid "a1" give the path "docs/a1"; a null or empty parent
        // gives just "a1".
        final String path;
        // Same path rule as getPath.
        if (argParent != null && !argParent.isEmpty()) {

            path = argParent + "/" + argSuid;

        } else {
            path = argSuid;
        }
        if (progress != null) {
            // A small initial value of 0.01 shows on the tracker that the load has started before
            // the response arrives.
            progress.update(0.01f, "Load Collection");
        }
        final String parent = argParent;

        final ServerAction act = new ServerAction("get", "collection", null, "collection", path);
        act.addResponseListener(new ResponseListener() {

            @Override
            public void onResponse(ServerResponse response, ClientException respEx) {
                // With a response but no transport exception, the server's error text and code are
                // wrapped in a ClientException. Otherwise the transport exception is passed on,
                // and it may be null when both it and the response are missing.
                if (response == null || !response.isOk()) {
                    if (respEx == null && response != null) {
                        ClientException err = new ClientException(3, response.getError(), response.getErrorCode());
                        returnResp.onResult(null, err);
                    } else {
                        returnResp.onResult(null, respEx);
                    }
                } else {
                    // Cancellation is checked only after a successful response, so the request has
                    // already completed when the load is aborted.
                    if (progress != null && progress.isCancelled()) {
                        progress.abort(SCollection.class);
                        returnResp.onResult(null, new DocBaseException("Process was aborted."));
                        return;
                    }
                    try {
                        JSONObject newValue = response.getValueObject();
                        String loadClass = fclassName;
                        try {
                            // Any requested class that is a Document subtype is replaced by
                            // SDocCollection. An unknown class name is only logged here, and the
                            // name is still handed to the deserializer.
                            if (Document.class.isAssignableFrom(Class.forName(fclassName))) {
                                loadClass = SDocCollection.class.getName();
                            }
                        } catch (ClassNotFoundException ex) {
                            Logger.getLogger(SCollection.class.getName()).log(Level.WARNING, null, ex);
                        }
                        final SCollection col = (SCollection) Serializer.deserialize(newValue, loadClass);
                        // Set after deserializing because fromMap only fills parentCollection when
                        // the server map contains it.
                        col.parentCollection = parent;
                        // The client must be attached before loadFullIndex, which submits its
                        // request through this.client.
                        col.setClient(api);
                        // Keys are resolved before the index loads, because loadFullIndex decrypts
                        // embedded element data with docKey.
                        SCollection.loadKeys(col, api);

                        ProgressTracker np;
                        ProgressTracker loadIndexProgres = null;
                        // Two children with sizes 5000 and 95000 are added. The first is completed
                        // at once, and the second is handed to loadFullIndex, which adds its own
                        // children to it.
                        if (progress != null) {
                            np = progress.addChild(5000);
                            loadIndexProgres = progress.addChild(95000);
                            np.complete("Load Index");
                        }

                        col.loadFullIndex(new FutureResult() {
                            @Override
                            public void onResult(Boolean result, Exception ex) {
                                // The Boolean result is unboxed here, so loadFullIndex is expected
                                // to report true or false and never null.
                                if (result) {
                                    col.enableSynch();
                                    returnResp.onResult(col, null);
                                } else {
                                    returnResp.onResult(col, ex);
                                }
                            }
                        }, loadIndexProgres);
                    } catch (ClientException ex) {
                        returnResp.onResult(null, ex);
                    }
                }
            }
        });
        api.submitAction(act);
    }

    /**
     * Looks up the key named by the _crypt id in the client's key store first. If that leaves
     * docKey null or a NullKey, it tries a key stored under the collection's own suid. A lookup
     * that returns null from the first step sets docKey to null, which the second step then treats
     * as having no key.
     */
    protected static void loadKeys(final SCollection col, final SClientApi api) throws ClientException {
        if (col.getKeyId() != null && api.getKeyBound() != null) {
            col.setKey(api.getKeyBound().getKey(col.getKeyId()));
        }
        if (col.docKey == null || col.docKey instanceof NullKey) {
            KeyInterface newk = api.getKeyBound().getKey(col.suid);
            if (newk != null) {
                col.setKey(newk);
            }
        }
    }

    public static void createCollection(CollectionCallback res, SClientApi api, String argParent, String argSuid, JSONObject value, KeyInterface KeyName) {
        // Default schema: the element columns suid, id2, date, _stype and value, a colMap map
        // keyed by suid, and collection properties for transactions, version counting, saved
        // actions and chunking; defaultColParams holds the same text.
        String params = "{\"elements\":{\"suid\":\"STRING, REQUIRED, UNIQUE\",\"id2\":\"INTEGER,AUTO,AUTOINCREMENT\", \"date\": \"AUTO,DATE,SYSTEMTIME\",\"_stype\":\"INTEGER\",\"value\":\"JSON\"},\"maps\":{\"colMap\":{\"mapKey\":\"suid\",\"mapElements\":\"id,date,_stype\"}},\"colProps\":{\"transactionsave\":true,\"versioncount\":true,\"saveactions\":true,\"chunked\" : \"chunk1000\"}}';\n";

        createCollectionWithParams(res, api, params, argParent, argSuid, value, KeyName, SCollection.class.getName());
    }

    /**
     * Sends a create request for argSuid under argParent with the given schema and value. When the
     * key is known, its id is written into the value first. In the response it deserializes the
     * returned value as the requested class, sets parent, client and key, and enables
     * synchronization at once, without loading an index. A null class name means SCollection.
     */
    public static void createCollectionWithParams(final CollectionCallback futureRes, final SClientApi api, String colParams, final String argParent, final String argSuid, JSONObject value, final KeyInterface KeyName, String clnm) {
        if (clnm == null) {
            clnm = SCollection.class.getName();
        }

        final String className = clnm;

        ServerAction act = new ServerAction("create", "collection", argSuid, "collection", argParent);
        JSONObject colparams = null;
        try {
            // A schema that does not parse is reported through the callback on the same thread,
            // and nothing is sent.
            colparams = new JSONObject(colParams);
        } catch (JSONException ex) {
            futureRes.onResult(null, new ClientException(1, "JSONException", 5654456, ex));

            return;
        }
        if (colparams != null) {
            act.setObject(SCollection.COL_PARAMS, colparams);
        }

        // Without a caller value, a minimal value with the suid and type "collection" is built. A
        // value passed by the caller is changed in place when a key id is added below.
        if (value == null) {
            value = new JSONObject();
            try {
                value.put(uniqueIdentifier, argSuid);
                value.put("type", "collection");
            } catch (JSONException ex) {
                futureRes.onResult(null, new ClientException(1, "JSONException", 345345));
                return;
            }
        }
        final KeyInterface tKey;
        // Storing the key id in the value lets a later loadCollection find the key again through
        // getKeyId in loadKeys. A failed write is only logged.
        if (KeyName != null) {
            tKey = KeyName;
            try {
                value.put(SCollection.crypt, tKey.getId());
            } catch (JSONException ex) {
                logger.log(LogLevels.WARNING, "SCollection Cant Write KEy 1684", ex);
            }
        } else {
            // Without a key the collection is created unencrypted, and setKey later leaves the
            // value without a _crypt field.
            tKey = new NullKey();
        }

        final KeyInterface Key = tKey;
        act.setJsonValue(value);
        act.addResponseListener(new ResponseListener() {

            @Override
            public void onResponse(ServerResponse response, ClientException resturnEx) {
                if (response != null && response.isOk()) {
                    try {
                        JSONObject newValue1 = response.getValueObject();
                        // The created collection's own data comes nested under "value" in the
                        // response object.
                        JSONObject newValue = newValue1.getJSONObject("value");
                        SCollection col = (SCollection) Serializer.deserialize(newValue, className);
                        col.parentCollection = argParent;
                        col.setClient(api);
                        // For a DocKey this writes the key id into the new instance's value again,
                        // because setKey is called after deserializing.
                        col.setKey(Key);
                        col.enableSynch();

                        futureRes.onResult(col, null);
                        return;
                    } catch (JSONException ex) {
                        futureRes.onResult(null, new ClientException(1, "SCollection-> cant Create Collection: ", 345345, ex));
                        return;
                    }
                } else {
                    // The error prefers the exception carried by the response itself and otherwise
                    // uses a generic ClientException.
                    futureRes.onResult(null, (response.getException() != null) ? response.getException() : new ClientException(1, "SCollection-> cant Create Collection: ", 345345));
                }
            }

        });
        api.submitAction(act);

    }

    /**
     * Parses the default schema into a new JSONObject on every call, so callers may change the
     * result. It returns null only if parsing fails, which is logged.
     */
    public static JSONObject defaultColParams() {
        String params = "{\"elements\":{\"suid\":\"STRING, REQUIRED, UNIQUE\",\"id2\":\"INTEGER,AUTO,AUTOINCREMENT\", \"date\": \"AUTO,DATE,SYSTEMTIME\",\"_stype\":\"INTEGER\",\"value\":\"JSON\"},\"maps\":{\"colMap\":{\"mapKey\":\"suid\",\"mapElements\":\"id,date,_stype\"}},\"colProps\":{\"transactionsave\":true,\"versioncount\":true,\"saveactions\":true,\"chunked\" : \"chunk1000\"}}';\n";
        JSONObject parsed;
        try {
            parsed = new JSONObject(params);
            return parsed;
        } catch (JSONException ex) {
            logger.log(Level.SEVERE, null, ex);
        }

        return null;
    }

    /**
     * Each call registers this collection as a listener on the client's connection state, so
     * argClient must not be null.
     */
    public void setClient(SClientApi argClient) {
        this.client = argClient;
        this.client.getConnectionState().addListener(this);
    }

    /**
     * Deletes this collection from its parent; deleteChild instead deletes a child using this
     * collection's path as the parent.
     */
    public void delete(final FutureResult res) {
        deleteCollection(client, res, parentCollection, suid);
    }

    public void deleteChild(final FutureResult res, final String suid) {
        deleteCollection(client, res, getPath(), suid);
    }

    /**
     * Reports true on an ok response. Otherwise the transport exception is passed on only when
     * there is no response at all; in every other case the callback gets a ClientException that
     * includes the server's error text when there is one.
     */
    public static void deleteCollection(SClientApi argClient, final FutureResult res, String parentCollectionSuid, String collectionSuid) {
        ServerAction act = new ServerAction("delete", "collection", collectionSuid, "collection", parentCollectionSuid);
        act.addResponseListener(new ResponseListener() {

            @Override
            public void onResponse(ServerResponse response, ClientException ex) {
                if (response != null && response.isOk()) {
                    res.onResult(true, null);
                } else {
                    res.onResult(false, response == null && ex != null ? ex : new ClientException(1, "SCollecrion-> cant delete" + (response != null ? response.getError() : ""), 212121212));
                }
            }

        });

        argClient.submitAction(act);

    }

    /**
     * The collection's version serves as its time for the request queue.
     */
    @Override
    public long getTime() {
        return this.version;
    }

    /**
     * Stamps the block with version + 1, overwriting any version the caller set, then encrypts it
     * with docKey and submits it. Only after the server confirms does applyBlockAction change
     * local state. Progress, when given, gets children of sizes 2000, 20000 and 5000 for
     * encryption, success and error.
     */
    public void performAction(final FutureResult res, final BlockAction blockAction, ProgressTracker progress) {
        logger.log(Level.FINE, "perform SCollection Server Action");
        blockAction.version = this.version + 1;
        final ServerAction act = new ServerAction("perform", "action", null, "collection", this.getPath());

        ProgressTracker encyptProgress = null;
        if (progress != null) {
            encyptProgress = progress.addChild(2000);
            act.successCallback = progress.addChild(20000);
            act.errorCallback = progress.addChild(5000);
        }
        try {
            // An encryption failure is logged and reported on the calling thread, and nothing is
            // sent.
            act.setJsonValue(blockAction.toEncryptedJSON(this.docKey, true, true, encyptProgress));
        } catch (DataException ex) {
            handleException(ex);
            res.onResult(false, ex);
            return;
        }

        act.addResponseListener(new ResponseListener() {

            @Override
            public void onResponse(ServerResponse response, ClientException resEx) {
                logger.log(Level.FINE, "Response Scollection Server Action");
                // A missing response reports failure with the transport exception alone.
                if (response == null) {
                    res.onResult(false, resEx);
                    return;
                }
                if (response.isOk()) {

                    // Any answer from the server counts as contact and resets the isOutOfSync
                    // timer.
                    updateServerContact();
                    try {
                        // The "values" array matches blockAction.list by position. Each AddAction
                        // gets the suid the server assigned from its result's value: a string is
                        // used as it is, an integer such as 42 becomes "42", and any other type
                        // leaves the id unchanged.
                        JSONArray results = response.getJson().getJSONArray("values");
                        for (int i = 0; i < results.length(); i++) {
                            Action action = blockAction.list.get(i);
                            if (action instanceof AddAction) {
                                AddAction addA = (AddAction) action;
                                JSONObject result = (JSONObject) results.get(i);
                                Object o = result.getJSONObject("value").get(SUID);
                                if (o instanceof String) {
                                    addA.element.setId((String) o);
                                } else if (o instanceof Integer) {
                                    addA.element.setId("" + (Integer) o);
                                }
                            }
                        }
                        // Applied after the ids are copied, so putElement stores added elements
                        // under their server ids.
                        applyBlockAction(blockAction);
                        res.onResult(true, null);
                        return;
                    } catch (JSONException ex) {
                        logger.log(LogLevels.ERROR, "SCollection perform action ", ex);
                        res.onResult(false, ex);
                        return;
                    }
                } else {
                    // On a busy error the server may send back the actions it holds. These are
                    // replayed through restoreServerActions together with the _actServerVersion
                    // value; if that value is missing or not numeric, null is passed. The caller
                    // is still told the call failed.
                    if (response.getErrorCode() != 0 && response.getErrorCode() == ClientException.CODE_SERVER_BUSY) {
                        updateServerContact();

                        if (response.getValueObject() != null) {
                            Long actServerVersion = null;
                            String respV = response.getString("_actServerVersion");
                            if (respV != null) {
                                try {
                                    actServerVersion = Long.parseLong(respV);
                                } catch (Exception ex) {
                                    logger.log(Level.WARNING, "Wo ist die Version", ex);
                                }

                            }

                            restoreServerActions(response.getValueObject(), actServerVersion);
                        }
                    }
                    res.onResult(false, new ClientException(1, "SCollection-> perform Action " + response.getError(), response.getErrorCode()));
                }
            }

        });

        this.client.submitAction(act);

    }

    /**
     * Applies each action in the block to the index and sets version to the block's version for
     * every recognized action; a block with no recognized actions leaves the version unchanged.
     * Listeners are notified afterwards on the Swing thread, even when the list is empty.
     */
    public void applyBlockAction(BlockAction blockAction) {
        if (blockAction != null) {
            for (Action action : blockAction.list) {
                if (action instanceof AddAction) {
                    AddAction act = (AddAction) action;
                    putElement(act.element.getId(), act.element);
                    this.version = blockAction.version;
                } else if (action instanceof UpdateAction) {
                    UpdateAction act = (UpdateAction) action;
                    putElement(act.newElement.getId(), act.newElement);
                    this.version = blockAction.version;
                } else if (action instanceof DelAction) {
                    DelAction act = (DelAction) action;
                    index.remove(act.element.getId());
                    this.version = blockAction.version;
                }

                // Collection actions are tested in a second, separate chain, so an action matching
                // a type from each chain is handled by both.
                if (action instanceof CollectionAddAction) {
                    CollectionAddAction act = (CollectionAddAction) action;
                    // Only a placeholder entry without data is made; openCollection fills it once
                    // the child is actually loaded.
                    putCollection(act.element.getId(), null);

                    this.version = blockAction.version;
                } else if (action instanceof CollectionUpdateAction) {
                    CollectionUpdateAction act = (CollectionUpdateAction) action;
                    // The update action changes this collection itself, not an index entry.
                    act.applyToCollection(this);
                    this.version = blockAction.version;
                } else if (action instanceof CollectionDelAction) {
                    CollectionDelAction act = (CollectionDelAction) action;
                    index.remove(act.suid);
                    this.version = blockAction.version;
                }

            }
            DocEvent ev = new DocEvent();
            ev.action = blockAction;
            ev.document = this;
            fireDocChanged(ev);
        }
    }

    /**
     * Creates a fresh entry when the suid is unknown or its entry is not an element, for example a
     * collection entry with the same suid. An existing element entry keeps its identity and only
     * gets the new data.
     */
    protected void putElement(String suid, Object argdata) {
        logger.log(Level.FINE, " set ELment" + suid);
        if (this.index == null || !this.index.containsKey(suid) || !this.index.get(suid).isElement()) {

            IndexEntry el = createEntry();
            el.parentCollection = this;
            el.setSuid(suid);
            el.setType(IndexEntry.indexTypeElement);
            el.setData(argdata);
            this.index.put(suid, el);

        } else {
            this.index.get(suid).setData(argdata);
        }
    }

    /**
     * Same rule as putElement for collection entries. The listener link to the child is made only
     * when a new entry is created with data; an existing collection entry just has its data
     * replaced, even by null, and no listener is added.
     */
    protected void putCollection(String suid, SCollection argdata) {
        if (!this.index.containsKey(suid) || !(this.index.get(suid).isCollection())) {
            IndexEntry el = createEntry();
            el.parentCollection = this;
            el.setSuid(suid);
            el.setType(IndexEntry.indexTypeCollection);
            if (argdata != null) {
                el.setData(argdata);
                argdata.addDocListener(this);
            }

            this.index.put(suid, el);
        } else {
            this.index.get(suid).setData(argdata);
        }
    }

    /**
     * Sends a single-action block adding data. The version set here is set again by performAction,
     * and any Throwable thrown while building or sending is wrapped and reported as failure.
     */
    public void addElement(final FutureResult res, FuzData data) {
        logger.log(Level.FINE, "SCollection addElement");
        try {
            BlockAction block = new BlockAction();
            block.description = new ActionDescr("Add Element");
            AddAction addAction = new AddAction();
            addAction.element = data;
            block.addAction(addAction);
            block.version = this.version + 1;
            performAction(res, block, null);
            return;
        } catch (Throwable ex) {
            res.onResult(false, new Exception(ex));
        }
    }

    /**
     * Returns the cached entry when present. Otherwise it loads the element, whose successful load
     * creates the entry through putElement, and looks it up again; a null result or a missing
     * entry produces the load's error or a new invalid-input error.
     */
    public void getIndexEntry(final IndexEntry.EntryCallback futureRes, final String suid) throws ClientException {
        IndexEntry ret = findEntry(suid);
        if (ret != null) {
            futureRes.onResult(ret, null);
            return;
        }
        this.loadElement(new DataCallback() {
            @Override
            public void onResult(Data result, Exception ex) {
                if (result != null) {
                    IndexEntry ret = findEntry(suid);
                    if (ret != null) {
                        futureRes.onResult(ret, null);
                        return;
                    }
                }

                if (ex == null) {
                    ex = new ClientException(3, "Cant find INnexEntry", ClientException.CODE_INVALID_INPUT);
                }
                futureRes.onResult(null, ex);
            }

        }, suid);
    }

    /**
     * Loads without a target class, so the stored data decides which type is built.
     */
    public void loadElement(DataCallback res, String suid) {
        loadElement(res, suid, null);
    }

    /**
     * Every lookup sets the entry's back-reference to this collection, so entries created
     * elsewhere point to their owner once found.
     */
    public IndexEntry findEntry(String suid) {
        if (this.index.containsKey(suid)) {
            logger.log(LogLevels.DEBUG, "Data contains KEy" + suid);
            IndexEntry entry = this.index.get(suid);
            entry.parentCollection = this;
            return entry;
        }
        return null;
    }

    /**
     * Cached data is returned only for element entries that already hold data; collection entries
     * and empty entries always lead to a server fetch. A successfully decoded element is stored in
     * the index before the callback runs.
     */
    public void loadElement(final DataCallback futureRes, final String suid, String className) {
        if (this.index.containsKey(suid)) {
            logger.log(LogLevels.DEBUG, "Data contains KEy" + suid);
            IndexEntry entry = this.index.get(suid);
            entry.parentCollection = this;
            if (entry.isElement() && entry.hasData()) {
                futureRes.onResult(entry.getDataElement(), null);
                return;
            }
        }

        final ServerAction act = new ServerAction("get", "element", suid, "collection", this.getPath());
        act.addResponseListener(new ResponseListener() {

            @Override
            public void onResponse(ServerResponse response, ClientException ex) {
                if (response.isOk()) {
                    JSONObject jvalue = response.getValueObject();
                    Data data;
                    // Stays null until decryption succeeds, which decides whether the fallbacks
                    // below use the decrypted or the raw value.
                    JSONObject jencrv =null;
                    Exception failure = null;
                    try {
                        jvalue = response.getValueObject();
                        // The value is decrypted with docKey and deserialized as className, or as
                        // whatever type it declares. On any failure, the decrypted value is tried
                        // as any type and then as DefaultFuzData; the raw value is used instead if
                        // decryption failed. If all attempts fail, the callback gets null data and
                        // the exception of the first attempt.
                        jencrv = FuzData.decryptClassData(jvalue, docKey, 0);
                        if (className != null) {
                            data = (Data) Serializer.deserialize(jencrv, className);
                        } else {
                            data = (Data) Serializer.deserialize(jencrv);
                        }
                    } catch (Exception e) {
                        data = null;
                        failure = e;
                        if (jencrv != null) {
                            jvalue = jencrv;
                        }
                        try {
                            data = (FuzData) Serializer.deserialize(jvalue);
                        } catch (Throwable ex1) {
                            try {
                                data = (FuzData) Serializer.deserialize(jvalue, DefaultFuzData.class.getName());
                            } catch (Throwable ex2) {
                            }
                        }
                    }
                    if (data != null) {
                        putElement(suid, data);

                        // Only a non-null result is cached and reported as success; if every
                        // attempt failed, the first failure is passed on below.
                        futureRes.onResult(data, null);
                        return;
                    }

                    futureRes.onResult(data, failure);
                    return;

                } else {
                    futureRes.onResult(null, new ClientException(1, "SCollection-> cant get element " + response.getError(), 654654));
                }
            }

        });
        this.client.submitAction(act);
    }

    /**
     * Only the top-level "users" collection, whose parent is the empty string, gets UserIndexEntry
     * objects. For example suid "users" with parent "" gives a UserIndexEntry, while a null parent
     * or another suid gives a plain IndexEntry.
     */
    public IndexEntry createEntry() {
        if (this.suid != null && this.suid.equals("users") && parentCollection != null && parentCollection.equalsIgnoreCase("")) {
            return new UserIndexEntry();
        }
        return new IndexEntry();
    }

    /**
     * The returned map is a new HashMap, but it holds the same entry objects, so changes to an
     * entry show in this collection while changes to the map do not.
     */
    public HashMap<String, IndexEntry> getIndexMap() {
        if (index != null) {
            return copyIndex();
        }
        return null;
    }

    /**
     * Loaded child collections are cleared before the forced reload, because their entries are
     * about to be replaced.
     */
    public void reloadIndex(Callback futureRes) {
        this.closeChildCollections();
        loadIndex(futureRes, true);
    }

    public void loadIndex(Callback futureRes) {
        loadIndex(futureRes, false);
    }

    /**
     * With an existing index and no forceReload, the callback gets a copy of the current map at
     * once, without a request. A null callback is allowed in both branches.
     */
    public void loadIndex(final Callback futureRes, boolean forceReload) {
        if (index != null && !forceReload) {
            if (futureRes != null) {
                futureRes.onResult(copyIndex(), null);
            }
        } else {
            this.loadFullIndex(new FutureResult() {

                @Override
                public void onResult(Boolean result, Exception ex) {
                    if (result) {
                        if (futureRes != null) {
                            futureRes.onResult(copyIndex(), null);
                        }
                    } else {
                        if (futureRes != null) {
                            futureRes.onResult(null, ex);
                        }
                    }
                }

            }, null);
        }
    }

    /**
     * Walks the concurrent map's weakly consistent iterator, so a put or remove made during the
     * copy may or may not appear in it.
     */
    private HashMap<String, IndexEntry> copyIndex() {
        HashMap copy = new HashMap<>();
        Iterator<Map.Entry<String, IndexEntry>> iterator = index.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IndexEntry> next = iterator.next();
            IndexEntry get = next.getValue();
            copy.put(next.getKey(), get);
        }
        return copy;
    }

    /**
     * Clears every child collection that is already loaded, which unqueues it, drops its listeners
     * and recursively closes its own children; the entries themselves stay in the index.
     */
    private void closeChildCollections() {
        if (index != null && !index.isEmpty()) {
            for (IndexEntry e : index.values()) {
                if (e.isCollection() && e.hasData()) {
                    e.getCollection().clear();
                }
            }
        }
    }

    /**
     * Requests the index entry for one suid, asking for the fields createEntry's type defines.
     * Only the key matching suid case-insensitively is decoded; its embedded element is decrypted,
     * and if that fails it is removed so the entry still deserializes. The entry replaces any old
     * one, listeners are called on the current thread, and success is reported. A non-ok response
     * or no matching key reports false.
     */
    public void loadEntry(final FutureResult futureRes, String suid) {

        ServerAction act = new ServerAction("get", "index", suid, "collection", this.getPath());
        act.setArray("elements", this.createEntry().getKeys());
        final SCollection parentCollection = this;
        act.addResponseListener(new ResponseListener() {

            @Override
            public void onResponse(ServerResponse response, ClientException respEx) {
                if (response.isOk()) {
                    JSONObject jIndex = response.getValueObject();
                    if (jIndex == null) {
                        futureRes.onResult(true, null);
                        return;
                    }

                    Iterator keys = jIndex.keys();
                    while (keys.hasNext()) {

                        try {
                            String actKey = (String) keys.next();

                            // The entry is stored under the server's spelling of the key, which
                            // may differ in case from suid.
                            if (!actKey.equalsIgnoreCase(suid)) {
                                continue;
                            }

                            if (jIndex.getJSONObject(actKey).has("LoadRealElement")) {
                                try {
                                    jIndex.getJSONObject(actKey).put("LoadRealElement", FuzData.decryptClassData(jIndex.getJSONObject(actKey).getJSONObject("LoadRealElement"), docKey, 0));
                                } catch (DataException ex) {
                                    Logger.getLogger(SCollection.class.getName()).log(Level.SEVERE, null, ex);
                                    jIndex.getJSONObject(actKey).remove("LoadRealElement");
                                }
                            }
                            IndexEntry newEntry = (IndexEntry) Serializer.deserialize(jIndex.getJSONObject(actKey), createEntry().getClass().getName());
                            newEntry.parentCollection = parentCollection;
                            newEntry.setSuid(actKey);
                            index.put(actKey, newEntry);
                            DocEvent event = new DocEvent();
                            // Unlike fireDocChanged, listeners are called directly on the response
                            // thread with an empty event.
                            for (DocListener dl : docChangeListener) {
                                dl.docChanged(event);
                            }
                            if (futureRes != null) {
                                futureRes.onResult(true, null);
                            }
                            return;
                        } catch (JSONException ex) {
                            logger.log(LogLevels.WARNING, "SCOllection getIndex ", ex);
                        }
                    }
                }
                if (futureRes != null) {
                    futureRes.onResult(false, new ClientException(3, "Cant get Index", 2121212, respEx));
                }
                return;
            }

        });
        this.client.submitAction(act);
    }

    /**
     * Requests every index entry of this collection and builds a new map from them. Progress, when
     * given, receives three children: 1000 for success, 10000 for errors, and a last one of 2000
     * that the response handler uses for decryption progress.
     */
    public void loadFullIndex(final FutureResult futureRes, final ProgressTracker progress) {
        final ServerAction act = new ServerAction("get", "index", this.suid, "collection", this.getPath());
        if (progress != null) {
            act.successCallback = progress.addChild(1000);
            act.errorCallback = progress.addChild(10000);

            // last child, used for the decrypt progress once the response arrives
            progress.addChild(2000);
        }

        act.setArray("elements", this.createEntry().getKeys());
        final SCollection parentCollection = this;
        act.addResponseListener(new ResponseListener() {

            @Override
            public void onResponse(ServerResponse response, ClientException respEx) {
                if (response.isOk()) {
                    ProgressTracker decryptpro = null;
                    if (progress != null) {
                        // Takes the last child, which is the decryption child added above as long
                        // as nothing else adds children to this tracker in between.
                        decryptpro = progress.getChildren().get(progress.getChildren().size() - 1);

                        decryptpro.update(0.01f, "Decrypting ..");
                    }

                    JSONObject jIndex = response.getValueObject();
                    // Loaded children are closed before the new index is built, so their old
                    // instances stop synchronizing.
                    closeChildCollections();
                    ConcurrentHashMap<String, IndexEntry> newIndex = new ConcurrentHashMap<>();
                    // A null value reports success but keeps the old map, whose loaded children
                    // have just been closed.
                    if (jIndex == null) {
                        futureRes.onResult(true, null);
                        return;
                    }
                    Iterator keys = jIndex.keys();
                    // Each entry moves the decryption tracker by an equal share of 0.90; for
                    // example 45 entries advance it by 0.02 each, after the initial 0.01. With
                    // zero entries the division gives infinity, but the loop never runs.
                    float pro = 0.90f / jIndex.length();
                    while (keys.hasNext()) {

                        try {
                            String actKey = (String) keys.next();

                            if (jIndex.getJSONObject(actKey).has("LoadRealElement")) {
                                try {
                                    jIndex.getJSONObject(actKey).put("LoadRealElement", FuzData.decryptClassData(jIndex.getJSONObject(actKey).getJSONObject("LoadRealElement"), docKey, 0));
                                } catch (DataException ex) {
                                    Logger.getLogger(SCollection.class.getName()).log(Level.SEVERE, null, ex);
                                    jIndex.getJSONObject(actKey).remove("LoadRealElement");
                                }
                            }
                            // The entry class comes from createEntry, so the users collection gets
                            // UserIndexEntry objects.
                            IndexEntry newEntry = (IndexEntry) Serializer.deserialize(jIndex.getJSONObject(actKey), createEntry().getClass().getName());
                            newEntry.parentCollection = parentCollection;
                            newEntry.setSuid(actKey);
                            newIndex.put(actKey, newEntry);
                            if (decryptpro != null) {
                                decryptpro.update(decryptpro.getProgress() + pro, "Decrypting ..");
                            }
                        } catch (JSONException ex) {
                            logger.log(LogLevels.WARNING, "SCOllection getIndex ", ex);
                        }
                    }
                    // The map is swapped in one assignment, so concurrent readers see either the
                    // whole old index or the whole new one.
                    index = newIndex;
                    if (decryptpro != null) {
                        decryptpro.complete("Decrypting Done");
                    }
                    DocEvent event = new DocEvent();
                    for (DocListener dl : docChangeListener) {
                        dl.docChanged(event);
                    }
                    futureRes.onResult(true, null);
                } else {
                    futureRes.onResult(false, new ClientException(3, "Cant get Index", 2121212, respEx));
                }
            }

        });
        this.client.submitAction(act);
    }

    /**
     * A FuzData holding only the id is enough, because applying a DelAction removes the entry by
     * the element's id.
     */
    public void deleteElement(final FutureResult futureRes, String suid) throws ClientException {
        FuzData element = new FuzData();
        element.setId(suid);

        deleteElement(futureRes, element);
    }

    /**
     * Sends a one-action delete block marked unrejectable. A busy server also counts as success
     * for the caller; in that case the block itself was not applied here, and only the actions the
     * server returned may have been replayed.
     */
    public void deleteElement(final FutureResult futureRes, FuzData element) {
        if (element == null) {
            futureRes.onResult(false, new ClientException(3, "Delete Element is Null", 546864));
            return;
        }
        try {
            final BlockAction block = new BlockAction();
            DelAction delAction = new DelAction();
            delAction.element = element;
            block.addAction(delAction);
            block.version = this.version + 1;
            block.isUnrejectable = true;
            block.description = new ActionDescr(" delete Element");
            performAction(new FutureResult() {

                @Override
                public void onResult(Boolean result, Exception ex) {
                    if (result) {
                        updateServerContact();
                        // performAction has already applied this block on success.
                        futureRes.onResult(true, null);
                    } else {
                        if (ex != null && ex instanceof ClientException && ((ClientException) ex).errorCode == ClientException.CODE_SERVER_BUSY) {
                            updateServerContact();
                            futureRes.onResult(true, null);
                            return;
                        }
                        if (ex == null) {
                            ex = new ClientException(3, "Cant Delete Element", ClientException.CODE_INVALID_INPUT);
                        }
                        futureRes.onResult(false, ex);
                    }
                }

            }, block, null);
            return;
        } catch (Throwable ex) {
            futureRes.onResult(false, new Exception(ex));
        }
    }

    /**
     * The new data is put into the existing entry before the request is sent, so the local view
     * changes at once and keeps the new data even if the server rejects the update. An unknown id
     * fails without a request.
     */
    public void updateElement(final FutureResult futureRes, FuzData n) {
        if (index.containsKey(n.getId())) {
            try {
                index.get(n.getId()).setData((Object) n);
                BlockAction block = new BlockAction();
                UpdateAction update = new UpdateAction();
                update.newElement = n;
                block.addAction(update);
                block.isUnrejectable = true;
                block.description = new ActionDescr(" update Element");
                performAction(futureRes, block, null);
                return;
            } catch (Throwable ex) {
                futureRes.onResult(false, new Exception(ex));
            }
        } else {
            futureRes.onResult(false, new ClientException(3, "Cant Update Element", ClientException.CODE_INVALID_INPUT));
            return;
        }
    }

    /**
     * Works only for child collections in the index; it returns the child's raw JSON, fetched by
     * its path, without deserializing it. Anything else fails at once.
     */
    public void fetchElement(final ResultCallback<JSONObject, Exception> futureRes, String id) {
        if (index.containsKey(id) && index.get(id).isCollection()) {
            fetchCollection(futureRes, client, index.get(id).getPath());
            return;
        } else {
            futureRes.onResult(null, new ClientException(3, "Cant Update Element", ClientException.CODE_INVALID_INPUT));
            return;
        }
    }

    /**
     * On error the transport exception is passed when present or when the server sent no error
     * text, and in that second case it may be null; otherwise a ClientException is built from the
     * server's error text and code.
     */
    public static void fetchCollection(final ResultCallback<JSONObject, Exception> futureRes, SClientApi api, String fullSuid) {
        ServerAction act = new ServerAction("get", "collection", null, "collection", fullSuid);

        act.addResponseListener(new ResponseListener() {

            @Override
            public void onResponse(ServerResponse response, ClientException resEx) {
                if (response.isOk()) {
                    futureRes.onResult(response.getValueObject(), null);
                } else {
                    if (resEx != null || response.getError() == null) {
                        futureRes.onResult(null, resEx);
                    } else {
                        futureRes.onResult(null, new ClientException(3, response.getError(), response.getErrorCode()));
                    }
                }
            }
        });

        api.submitAction(act);
    }

    /**
     * The block's version comes straight from the caller and is not incremented, and it is
     * encrypted with the given key rather than this collection's docKey. The user id is set only
     * when the client can supply a user; otherwise it stays unset.
     */
    public static void pushCollectionUpdate(final FutureResult futureRes, SClientApi api, String fullsuid, int version, JSONObject n, ActionDescr description, KeyInterface collectionsDocKey) {
        BlockAction block = new BlockAction();
        CollectionUpdateAction up = new CollectionUpdateAction();
        up.newSerializedValue = n;
        block.addAction(up);
        block.description = description;

        logger.log(Level.FINE, "perform SCollection Server Action");
        block.version = version;
        block.isUnrejectable = true;
        try {
            block.userId = api.getUser().getSuid();
        } catch (ClientException ex) {

        }
        final ServerAction act = new ServerAction("perform", "action", null, "collection", fullsuid);
        try {
            act.setJsonValue(block.toEncryptedJSON(collectionsDocKey, true, true, null));
            act.addResponseListener(new ResponseListener() {

                @Override
                public void onResponse(ServerResponse response, ClientException resEx) {
                    logger.log(Level.FINE, "Response Scollection Server Action");
                    if (response != null && response.isOk()) {
                        futureRes.onResult(true, null);
                    } else {
                        futureRes.onResult(false, resEx);
                    }
                }
            });

            api.submitAction(act);
            return;
        } catch (DataException ex) {
            futureRes.onResult(false, ex);
            return;
        }
    }

    /**
     * Sends the update to the child's path taken from the index entry. Success refreshes the
     * server contact and data errors are logged, but no local entry is changed here; an unknown
     * suid fails at once.
     */
    public void updateCollection(final FutureResult futureRes, String suid, int version, JSONObject n, ActionDescr description, KeyInterface collectionsDocKey) {
        if (index.containsKey(suid)) {
            pushCollectionUpdate(new FutureResult() {

                @Override
                public void onResult(Boolean result, Exception ex) {
                    if (result) {
                        updateServerContact();
                    }
                    if (ex != null && ex instanceof DataException) {
                        handleException((DataException) ex);
                    }
                    futureRes.onResult(result, ex);
                }

            }, client, index.get(suid).getPath(), version, n, description, collectionsDocKey);

        } else {
            futureRes.onResult(false, new ClientException(3, "Cant Update Element", ClientException.CODE_INVALID_INPUT));
            return;
        }
    }

    /**
     * Example: parent "root/docs" and suid "a1" give "root/docs/a1"; loadCollection builds its
     * request path by the same rule.
     */
    @Override
    public String getPath() {
        if (parentCollection != null && !parentCollection.isEmpty()) {
            return parentCollection + "/" + suid;
        }
        return suid;
    }

    public String getSuid() {
        return suid;
    }

    public void openCollection(final CollectionCallback returnResp, final String suid) {
        openCollection(returnResp, suid, null);
    }

    /**
     * Loads a child collection using this collection's path as its parent. The duplicate check
     * runs only once the load has finished: if an already loaded collection is stored under suid
     * by then, the new instance is cleared, the stored one is returned and any load error is
     * dropped. Otherwise a loaded instance is registered in the index.
     */
    public void openCollection(final CollectionCallback returnResp, final String suid, String className) {
        loadCollection(new CollectionCallback() {

            @Override
            public void onResult(SCollection res, Exception ex) {
                if (getIndexMap() != null && getIndexMap().containsKey(suid) && getIndexMap().get(suid).isCollection() && getIndexMap().get(suid).hasData()) {
                    logger.log(Level.SEVERE, "Collection wurde 2mal ge\u00f6ffnet");
                    if (res != null) {
                        res.clear();
                    }
                    res = null;
                    returnResp.onResult(getIndexMap().get(suid).getCollection(), null);
                    return;
                } else {
                    if (res != null) {
                        putCollection(suid, res);
                    }
                    returnResp.onResult(res, ex);
                }
            }
        }, client, getPath(), suid, className);
    }
    /**
     * 1200 * 1000 ms is 1,200,000 ms, or 20 minutes without server contact before isOutOfSync
     * returns true.
     */
    final protected long timeForNextServerConfirmation = 1200 * 1000;
    /**
     * Starting at -1 makes isOutOfSync true until the first server contact.
     */
    protected long lastServerContact = -1;

    @Override
    public boolean isOutOfSync() {
        // Example: with the last contact at t = 1,000,000 ms, the collection counts as out of sync
        // from t = 2,200,001 ms on.
        return lastServerContact + timeForNextServerConfirmation < System.currentTimeMillis();
    }

    protected void updateServerContact() {
        lastServerContact = System.currentTimeMillis();
    }

    @Override
    public void setTime(Long aktServerVersion) {
        updateServerContact();
    }

    @Override
    public void onResponse(JSONObject actions, Long actServerVersion) {
        // Actions delivered for this request are replayed by the same rules as those returned with
        // a busy error.
        restoreServerActions(actions, actServerVersion);
    }

    @Override
    public void onStateChanged(ConnectionState state, Boolean online) {
        // A state change is only logged; synchronization is not changed here.
        logger.log(Level.INFO, "SCollection status changes" + online);
    }

    /**
     * A payload with a "result" field is read as a server reply, and an error reply with the
     * invalid-input, conflict or not-found code clears the collection. Any other payload is a map
     * from action number to encrypted block. The blocks are replayed in ascending key order, and
     * each is applied only if its version is exactly one above the current version.
     */
    private void restoreServerActions(JSONObject actions, Long actServerVersion) {
        logger.log(LogLevels.DEBUG, "SCollection restore Server Actions");
        if (actions.has("result")) {
            ServerResponse resp = new ServerResponse(null, actions);
            if (!resp.isOk()) {
                if (resp.getErrorCode() == ClientException.CODE_INVALID_INPUT || resp.getErrorCode() == ClientException.CODE_CONFLICT || resp.getErrorCode() == ClientException.CODE_NOT_FOUND) {
                    clear();
                }
                return;
            }
        }
        JSONObject allActions = actions;
        Iterator keys = allActions.keys();
        HashMap<Integer, BlockAction> newActions = new HashMap<>();
        JSONArray toReplay = new JSONArray();
        while (keys.hasNext()) {
            String actKey = (String) keys.next();

            try {
                JSONObject ob = allActions.getJSONObject(actKey);

                BlockAction bAct = BlockAction.fromJSON(ob, this.docKey, null);
                newActions.put(Integer.parseInt(actKey), bAct);
                logger.log(LogLevels.DEBUG, "add action!!! " + actKey + " und " + bAct.version);
            } catch (DataException ex) {
                // A decryption failure stops the whole replay before anything is applied, while a
                // malformed JSON entry is only logged and skipped.
                handleException(ex);
                return;
            } catch (JSONException ex) {
                handleException(new JsonDataException(ex));
            }
        }

        // Applying a block raises the version, so consecutive blocks apply in one pass. Example:
        // local version 5 and blocks with versions 6, 7 and 9 apply 6 and 7, then skip 9.
        TreeSet<Integer> sortedset = new TreeSet<Integer>(newActions.keySet());

        Iterator<Integer> sortedIterator = sortedset.iterator();

        BlockAction pending;
        while (sortedIterator.hasNext()) {
            pending = newActions.get(sortedIterator.next());
            if ((this.version + 1) == pending.version) {
                this.applyBlockAction(pending);
            }
        }
    }

    /**
     * The version argument is not used, and the result has no "version" key; the suid travels
     * inside value.
     */
    public HashMap<String, Object> toMap(int version) {
        HashMap<String, Object> map = new HashMap();
        map.put("value", this.value);
        map.put("colParams", this.colParams);
        map.put("_USER_RIGHTS", this.colUser);
        map.put("parentCollection", this.parentCollection);
        return map;
    }

    /**
     * Fills the fields from a serialized map. A missing suid becomes "" through the JSONException
     * path, and colParams and user rights are accepted either as objects or in serialized form.
     * The version is read only from an Integer or a numeric String, for example "12" becomes 12;
     * any other type leaves the version unchanged.
     */
    public void fromMap(HashMap<String, Object> data, int version) {

        if (data.containsKey("parentCollection")) {
            this.parentCollection = (String) data.get("parentCollection");
        }
        // The value must be present, because the suid is read from it on the next lines.
        this.value = (JSONObject) data.get("value");
        try {
            this.suid = this.value.getString(SUID);
            if (this.suid == null) {
                this.suid = "";
            }
        } catch (JSONException ex) {
            logger.log(Level.INFO, "\n SColleciton Serializaion ex", ex);
            this.suid = "";
        }
        if (data.get("colParams") != null && data.get("colParams") instanceof SCollectionColParams) {
            this.colParams = (SCollectionColParams) data.get("colParams");
        } else {
            this.colParams = (SCollectionColParams) Serializer.deserialize(data.get("colParams"), SCollectionColParams.class.getName());
        }
        if (data.containsKey("_USER_RIGHTS")) {
            if (data.get("_USER_RIGHTS") instanceof SCollectionUserRights) {
                this.colUser = (SCollectionUserRights) data.get("_USER_RIGHTS");
            } else {
                this.colUser = (SCollectionUserRights) Serializer.deserialize(data.get("_USER_RIGHTS"), SCollectionUserRights.class.getName());
            }
        }
        Object versionValue = data.get("version");
        if (versionValue instanceof Integer) {
            this.version = (Integer) versionValue;
        } else if (versionValue instanceof String) {
            String versionString = (String) versionValue;
            this.version = Integer.parseInt(versionString);
        }

    }

    @Override
    public void addDocListener(DocListener li) {
        // The same listener is never added twice.
        if (docChangeListener != null && !docChangeListener.contains(li)) {
            docChangeListener.add(li);
        }
    }

    @Override
    public void removeDocListener(DocListener li) {
        docChangeListener.remove(li);
    }

    /**
     * Delivery is posted to the Swing event thread, so listeners run after this call returns, in
     * reverse order of registration.
     */
    @Override
    public void fireDocChanged(final DocEvent ev) {
        if (!docChangeListener.isEmpty()) {

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    for (int i = docChangeListener.size() - 1; i >= 0; i--) {
                        docChangeListener.get(i).docChanged(ev);
                    }
                }
            };
            SwingUtilities.invokeLater(run);

        }
    }

    /**
     * Logs the exception; it is protected so subclasses can react in another way.
     */
    protected void handleException(DataException ex) {
        logger.log(Level.SEVERE, "Data Exception in SCollection", ex);
    }

    /**
     * Gets the server information from the attached client.
     */
    public RestUserAdapter getAdapter() throws ClientException {
        return client.getServerInfo();
    }

    @Override
    public void docChanged(DocEvent event) {
        // Events from child collections, which register this collection through putCollection, are
        // passed on to this collection's own listeners, so changes move up the tree.
        fireDocChanged(event);
    }

    @Override
    public boolean clear() {
        this.isTerminating = true;
        this.disableSynch();
        this.docChangeListener.clear();
        closeChildCollections();
        return true;
    }

    /**
     * When online, fetches the collection again, deserializes it into a temporary instance of this
     * object's runtime class and copies the fields across through toMap and fromMap. Because toMap
     * has no "version" key, the local version, index, key and client are all kept. When offline it
     * fails at once.
     */
    public void refresh(final FutureResult futureRes) {
        if (client.getConnectionState().isOnline()) {
            ServerAction act = new ServerAction("get", "collection", null, "collection", getPath());
            act.addResponseListener(new ResponseListener() {

                @Override
                public void onResponse(ServerResponse response, ClientException ex) {
                    if (response.isOk()) {
                        JSONObject newValue = response.getValueObject();
                        SCollection col = (SCollection) Serializer.deserialize(newValue, SCollection.this.getClass().getName());
                        // Setting the parent on the temporary copy makes fromMap keep this
                        // collection's parent path.
                        col.parentCollection = SCollection.this.parentCollection;
                        fromMap(col.toMap(0), 0);
                        futureRes.onResult(true, ex);
                    } else {
                        futureRes.onResult(false, (ex != null) ? ex : new ClientException(3, response.getError(), response.getErrorCode()));
                    }
                }
            });
            client.submitAction(act);
        } else {
            futureRes.onResult(false, new ClientException(3, "Client Offline", 6002));
        }
    }

    /**
     * Callback shapes for the asynchronous methods above; each receives either a result or an
     * exception, and in some error paths both are null.
     */
    public interface CollectionCallback extends ResultCallback<SCollection, Exception> {
    }

    public interface DataCallback extends ResultCallback<Data, Exception> {
    }

    public interface Callback extends ResultCallback<HashMap<String, IndexEntry>, Exception> {
    }

    public interface BlockCallback extends ResultCallback<BlockAction, Exception> {
    }
}
