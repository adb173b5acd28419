/*
 * Keeps one collection, named by suid and placed under an optional parent path, with a concurrent
 * index of entries. Element updates go to the server through the static sendUpdateAction, as an
 * unrejectable block action addressed to the entry's remote key. Sub-collections are opened
 * through load and then recorded in the index, unless an open, locked entry already exists for
 * that key. Client events and successful updates refresh lastServerContact, and isStale reads it.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.block.BlockCallback;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.ClientEventSource;
import com.selrenix.rest.SClient.connection.ClientListener;
import com.selrenix.rest.SClient.connection.ConnectionMonitor;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.SClient.connection.Resettable;
import com.selrenix.rest.SClient.connection.ServerApi;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.CryptException;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.CollectionUpdateAction;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.doccontroller.DocControllerHandler;
import com.selrenix.serialization.data.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class SCollection implements Serializable, ClientListener, ClientEventSource, Resettable, DocControllerHandler, DocChangeListener {

    public static Logger logger = Logger.getLogger(SCollection.class.getName());

    public String suid;
    public long version = 0;
    protected ServerApi client;
    /**
     * Keyed by element suid or open key; updateElement and open both check membership here first,
     * and being concurrent it tolerates callbacks arriving on other threads.
     */
    protected ConcurrentHashMap<String, IndexEntry> index = new ConcurrentHashMap<String, IndexEntry>();
    /**
     * The initial -1 keeps isStale true until the first contact, because -1 + 1200000 is always
     * below the current time in milliseconds.
     */
    protected long lastServerContact = -1;
    /**
     * Null or empty marks a root collection, whose path is just its suid.
     */
    public String parentCollection;

    /**
     * Wraps the serialized value in a CollectionUpdateAction inside a BlockAction, encodes it with
     * key, and sends it as a "perform" SAction; the callback gets true on a successful response,
     * false with the response's DataException otherwise, or false with the CryptException if
     * encoding fails, in which case nothing is sent.
     */
    public static void sendUpdateAction(final ResultCallback2< Boolean, Exception> callback, final ServerApi client, String rootCollectionSuid, int version, JSONObject serialized, ActionDescr descr, final KeyInterface key) {
        final BlockAction action = new BlockAction();
        CollectionUpdateAction updateAction = new CollectionUpdateAction();
        updateAction.newSerializedValue = serialized;
        action.setAction(updateAction);
        action.description = descr;
        logger.log(Level.FINE, "perform SCollection Server Action");
        action.version = version;
        action.isUnrejectable = true;
        try {
            action.userId = client.getUser().getUserId();
        } catch (DataException e) {
            // no user available: the action goes out without a user id
        }
        // rootCollectionSuid is the server-side target; updateElement passes the index entry's
        // remote key here, not this collection's suid.
        SAction act = new SAction("perform", "action", null, "collection", rootCollectionSuid);
        try {
            act.setParameters(action.encode(key, true, true, null));
            act.setCallback(new BlockCallback() {
                @Override
                public void onResponse(SResponse s, DataException e) {
                    logger.log(Level.FINE, "Response Scollection Server Action");
                    if (s.isSuccess()) {
                        callback.onResult(true, null);
                    } else {
                        callback.onResult(false, e);
                    }
                }
            });
            client.send(act);
        } catch (CryptException ex) {
            callback.onResult(false, ex);
        }
    }

    /**
     * Succeeds only for suids already in the index; anything else is rejected at once with
     * DataException code 3 and no server call.
     */
    public void updateElement(final ResultCallback2< Boolean, Exception> callback, String elementSuid, int version, JSONObject serialized, ActionDescr descr, KeyInterface privateRemoteKey) {
        if (index.containsKey(elementSuid)) {
            sendUpdateAction(new ResultCallback2<Boolean, Exception>() {
                @Override
                public void onResult(Boolean success, Exception e) {
                    // Only a successful send counts as server contact, so failures leave the
                    // staleness clock unchanged.
                    if (success) {
                        updateLastServerContact();
                    }
                    // Crypt failures get local handling first, but the caller still receives the
                    // same result and exception.
                    if (e != null && e instanceof CryptException) {
                        handleCryptException((CryptException) e);
                    }
                    callback.onResult(success, e);
                }
            }, client, index.get(elementSuid).getRemoteKey(), version, serialized, descr, privateRemoteKey);
        } else {
            callback.onResult(false, new DataException(3, "Cant Update Element", DataException.DEFAULT_DETAILS));
        }
    }

    public interface SCollectionCallback extends ResultCallback<SCollection, Exception> {

    }


    @Override
    public String getPath() {
        // For parent "a" and suid "b" this gives "a/b"; with parent null or "" it gives "b".
        if(parentCollection != null && !parentCollection.equals("")) {
            return parentCollection + '/' + suid;
        }
        return suid;
    }

    public String getSuid() {
        return suid;
    }

    public void open(final SCollectionCallback callback, final String key) {
        open(callback, key, null);
    }

    public void open(final SCollectionCallback callback, final String key, String elementSuid) {
        load(new SCollectionCallback() {
            @Override
            public void onResult(SCollection collection, Exception e) {
                // An index entry for this key that is open and locked means the collection is
                // already open: the newly loaded copy is released and the existing one is returned
                // with no error, even if load reported one.
                if (getIndex() != null && getIndex().containsKey(key) && getIndex().get(key).isOpen() && getIndex().get(key).isLocked()) {
                    logger.log(Level.SEVERE, "Collection wurde 2mal geöffnet");
                    if(collection != null) {
                        collection.release();
                    }
                    collection = null;
                    callback.onResult(getIndex().get(key).getCollection(), null);
                    return;
                }
                // A null collection, as when load failed, is never indexed; the error is simply
                // passed on.
                if(collection != null) {
                    addToIndex(key, collection);
                }
                callback.onResult(collection, e);
            }
        }, client, getPath(), key, elementSuid);
    }

    @Override
    public boolean isStale() {
        // stale after 20 minutes without server contact
        return lastServerContact + 1200000L < System.currentTimeMillis();
    }

    protected void updateLastServerContact() {
        lastServerContact =  System.currentTimeMillis();
    }

    @Override
    public void onContact(Long timestamp) {
        updateLastServerContact();
    }

    @Override
    public void onUpdate(JSONObject values, Long timestamp) {
        update(values, timestamp);
    }

    @Override
    public void onStatusChange(ConnectionMonitor monitor, Boolean isRunning) {
        logger.log(Level.INFO, "SCollection status changes" + isRunning);
    }
}
