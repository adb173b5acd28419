/*
 * Holds one collection's state: its version, suid, JSON value, params, user rights, document key
 * and a per-suid document index, all reached through a ServerApi client. The permission checks ask
 * the client for the current user and the collection's user rights, and answer false whenever
 * either is missing. The synchronization flags notify the client only when they actually change,
 * and only if the client is a ResponseListener. The "_crypt" entry in the JSON value is written by
 * setDocKey and read by getCryptName and hasKeyAccess. sendGetAction fetches a block from the
 * server and decodes it with the current document key before calling back.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.action.BlockCallback;
import com.selrenix.rest.SClient.action.SAction;
import com.selrenix.rest.SClient.action.SResponse;
import com.selrenix.rest.SClient.api.ClientEventSource;
import com.selrenix.rest.SClient.api.ClientListener;
import com.selrenix.rest.SClient.api.ConnectionMonitor;
import com.selrenix.rest.SClient.api.DataException;
import com.selrenix.rest.SClient.api.Resettable;
import com.selrenix.rest.SClient.api.ResponseListener;
import com.selrenix.rest.SClient.api.ResultCallback;
import com.selrenix.rest.SClient.api.ServerApi;
import com.selrenix.rest.crypt.DocKey;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.NullKey;
import com.selrenix.rest.data.CryptException;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.doccontroller.DocControllerHandler;
import com.selrenix.serialization.data.Serializable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a collection and has function to alter the collection
 * properties. <br/>
 * This is the important talking partner together with the doccontroller
 */
public class SCollection implements Serializable
,ClientListener
,ClientEventSource
,Resettable
,DocControllerHandler
,DocChangeListener {

    /**
     * Callback returning a collection
     */
    public static interface SCollectionCallback extends ResultCallback<SCollection,Exception> {

    }

    public static interface BlockActionCallback extends ResultCallback<BlockAction,Exception> {

    }

    public static Logger logger = Logger.getLogger(SCollection.class.getName());


    public static String SUID = "suid";
    public static String VERSION = "version";
    public static String USER_TIME = "utime";
    public static String COL_PARAMS = "colParams";
    /**
     * Holds the same key string as SUID.
     */
    public static String uniqueIdentifier = "suid";

    /**
     * Key inside value under which setDocKey stores the key string that getCryptName later
     * returns.
     */
    public static final String crypt = "_crypt";


    /**
     * Version number of the collection
     */
    public long version = 0;

    /**
     * the unique suid of the collection
     */
    public String suid;

    /**
     * The value of the collection
     */
    public JSONObject value;

    /**
     * The params of the collection.
     */
    public SCollectionColParams colParams;

    /**
     * The user rights of the collection.
     */
    public SCollectionUserRights colUser;

    /**
     * The parent collection of this collection.
     */
    public String parentCollection;


    /**
     * getConnectionMonitor and sendGetAction use this without a null check, so it must be set
     * before either is called; getUser does tolerate null.
     */
    protected ServerApi client;


    /**
     * The dockey to decrypt the documents of this collection.
     */
    protected volatile KeyInterface docKey = new NullKey();


    /**
     * The index of the documents of this collection by suid.
     */
    protected ConcurrentHashMap<String, IndexEntry> index = new ConcurrentHashMap<String, IndexEntry>();

    /**
     * A CopyOnWriteArrayList iterates over a snapshot, so listeners can be added or removed while
     * changes are being dispatched.
     */
    List<DocChangeListener> docChangeListener = new CopyOnWriteArrayList<DocChangeListener>();



    public ServerApi getClient() {
        return client;
    }

    protected boolean isSynchronized = false;
    protected boolean isTerminating = false;

    protected boolean isSynchronizeable = true;
    protected long lastServerContact = -1;
    /**
     * 1000*60*20 = 1,200,000 ms, i.e. 20 minutes.
     */
    protected final long timeForNextServerConfirmation = 1000*60*20;


    public void setSynchronizedOn() {
        Logger.getLogger(SCollection.class.getName()).log(Level.FINE,"Set Sysnch ON");
        // While the collection is not synchronizeable the flag stays off, whatever the caller
        // asks.
        if (!isSynchronizeable) return;
        // Only the false-to-true transition notifies the client, so repeated calls cause no
        // repeated onSynchronizedOn events.
        if (isSynchronized == false) {
            isSynchronized = true;
            if (client instanceof ResponseListener) {
                ((ResponseListener) client).onSynchronizedOn(this);
            }
        }
    }

    public ConnectionMonitor getConnectionMonitor() {
        return client.getMonitor();
    }

    public void setSynchronizedOff() {
        Logger.getLogger(SCollection.class.getName()).log(Level.FINE,"Set Sysnch OFF");
        // As with the on case, only a real change notifies the client.
        if (isSynchronized) {
            isSynchronized = false;
            if (client instanceof ResponseListener) {
                ((ResponseListener) client).onSynchronizedOff(this);
            }
        }
    }

    public SUser getUser() {
        if (client != null) {
            try {
                return client.getCurrentUser();
            } catch (DataException e) {
                return null;
            }
        } else {
            return null;
        }

    }

    public void setSynchronizeable(boolean synchronizeable) {
        isSynchronizeable = synchronizeable;
        // The flag is set first so that setSynchronizedOn gets past its guard; enabling therefore
        // also switches synchronization on immediately.
        if (isSynchronizeable) {
            setSynchronizedOn();
        } else {
            setSynchronizedOff();
        }

    }

    public SCollectionUserRights getColUser() {
        return colUser;
    }


    /**
     * Returns if the user has generally access.
     */
    public boolean canAccess() {
        // Each check fetches the user from the client anew, so a change of the logged-in user
        // affects the next call.
        if (getUser() == null) return false;
        if (getColUser() == null) return false;

        return getColUser().checkAccess(getUser());
    }

    /**
     * Returns if the current user has read right
     */
    public boolean canRead() {
        if (getUser() == null) return false;
        if (getColUser() == null) return false;

        return getColUser().checkRead(getUser());
    }

    /**
     * Returns if the current user has create rights
     */
    public boolean canCreate() {
        if (getUser() == null) return false;
        if (getColUser() == null) return false;

        return getColUser().checkCreate(getUser());
    }

    public boolean canDelete() {
        if (getUser() == null) return false;
        if (getColUser() == null) return false;

        return getColUser().checkDelete(getUser());
    }

    /**
     * Returns if the current user holds the key of this collection
     * or the collection is not encrypted.
     */
    public boolean hasKeyAccess() {
        if (getUser() != null) {
            // The user's key ring is searched under the crypt name stored in value.
            if (getUser().getKeyRing().getKey(getCryptName()) != null) return true;
        }
        // A NullKey means the documents are not encrypted, so access is granted without any ring
        // key.
        if (getDocKey() instanceof NullKey) return true;
        return false;
    }


    public String getName() {
        // If there is no value, no "name" entry, or reading it throws, the suid serves as the
        // name.
        if (value != null && value.has("name")) {
            try {
                return value.getString("name");
            } catch (JSONException e) {
            }
        }
        return suid;
    }

    public void setName(String name) {
        // With no value object the new name is silently dropped.
        if (value != null) {
            try {
                value.put("name", name);
            } catch (JSONException e) {
                logger.log(Level.SEVERE, null, e);
            }
        }
    }

    public void setDocKey(KeyInterface docKey) {
        this.docKey = docKey;
        // Only a DocKey records its key string in value, and value must already be set at that
        // point; a NullKey leaves any earlier "_crypt" entry in place.
        if (docKey instanceof DocKey) {
            try {
                value.put(crypt, docKey.getKeyString());
            } catch (JSONException e) {
                logger.log(Level.SEVERE,null,e);
            }
        }
    }



    public KeyInterface getDocKey() {
        return docKey;
    }

    public String getCryptName() {
        // Returns null when there is no value or no entry, and also when reading the entry fails.
        if (value != null && value.has(crypt)) {
            try {
                return value.getString(crypt);
            } catch (JSONException e) {
                logger.log(Level.SEVERE,null,e);
            }
        }
        return null;
    }



    public static void loadCollection(SCollectionCallback collectionCallback,
                                      ServerApi client,
                                      String colName,
                                      String value) {
        // Passes this class's name to load together with the client, collection name and value.
        load(collectionCallback, client, colName, value, SCollection.class.getName());
    }

    /**
     * Sends a get action to the server.
     */
    public void sendGetAction(final BlockActionCallback callback, long actionNumber) {
        SAction getAction = new SAction("get", "action", null, "collection", getPublicParam());
        // The number is sent as its decimal string, e.g. 42 becomes "42".
        getAction.addParam("actionNumber", ""+actionNumber);
        getAction.setBlockCallback(new BlockCallback() {
            @Override
            public void onBlockResponse(SResponse response, DataException e) {
                // Only an ok response is decoded; otherwise the callback gets a null result and
                // the original exception, which may itself be null.
                if (response != null && response.isOk()) {
                    BlockAction blockAction = null;
                    try {
                        // The volatile docKey is read when the response arrives, so a key set
                        // after sending is the one used for decoding.
                        blockAction = BlockAction.fromData(response.getData(),docKey,null);
                        // Even on success the response's exception is passed through unchanged.
                        callback.onResult(blockAction,e);
                    } catch (CryptException e1) {
                        // A decryption failure reaches the callback wrapped in a DataException
                        // with a null result.
                        callback.onResult(null,new DataException(e1));
                    }
                } else {
                    callback.onResult(null,e);
                }
            }
        });
        // The callback above runs only once the client delivers a response to this action.
        client.sendAction(getAction);


    }

}
