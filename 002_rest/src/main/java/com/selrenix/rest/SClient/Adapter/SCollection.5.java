/*
 * SCollection keeps a concurrent map of keyed IndexEntry objects and fetches, adds and looks up
 * elements through a ServerApi client. getElement answers from the index when an entry is both
 * fetched and local. Otherwise it sends a "get element" SAction, and the response callback
 * decrypts the JSON with docKey, deserializes it and hands the result to storeElement. loadEntry
 * builds on getElement: it returns an entry already in the index, or fetches the element and then
 * reads the index again. addElement wraps the data in an AddAction inside a BlockAction and passes
 * it to sendAction.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.User.UserIndexEntry;
import com.selrenix.rest.SClient.block.BlockCallback;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.ClientEventSource;
import com.selrenix.rest.SClient.connection.ClientListener;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.Resettable;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.SClient.connection.ServerApi;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.NullKey;
import com.selrenix.rest.data.DefaultFuzData;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.AddAction;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.doccontroller.DocControllerHandler;
import com.selrenix.serialization.JsonSerializer;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Serializable;
import com.selrenix.tools.AppLog;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class SCollection implements Serializable,
        ClientListener, ClientEventSource, Resettable, DocControllerHandler, DocChangeListener {

    public String parentCollection;
    public String suid;
    public long version = 0;
    public static Logger logger = Logger.getLogger(SCollection.class.getName());

    protected ServerApi client;
    /**
     * Starts as a NullKey, so getElement always has a key to pass to decrypt. It is volatile so
     * that a replaced key is visible to any thread running a response callback.
     */
    protected volatile KeyInterface docKey = new NullKey();
    protected ConcurrentHashMap<String, IndexEntry> index = new ConcurrentHashMap<String, IndexEntry>();

    public interface DataCallback
            extends ResultCallback<Data, Exception> {
    }

    public interface IndexCallback
            extends ResultCallback<HashMap<String, IndexEntry>, Exception> {
    }

    protected void addToIndex(String key, SCollection child) {
        // If a linked entry already exists for the key, only its link is retargeted. Otherwise a
        // new collection-type entry replaces whatever was there. The child's addChild(this) call
        // happens only in the new-entry branch.
        if (index.containsKey(key) && index.get(key).isLinked()) {
            index.get(key).linkTo(child);
        } else {

            IndexEntry indexEntry = createEntry();
            indexEntry.parentCollection = this;
            indexEntry.setKey(key);
            indexEntry.setType(IndexEntry.indexTypeCollection);
            if (child != null) {
                indexEntry.linkTo(child);
                child.addChild(this);
            }
            index.put(key, indexEntry);
        }
    }

    /**
     * Append an element to the collection
     */
    public void addElement(final ResultCallback2 callback, FuzData element) {
        logger.log(Level.FINE, "SCollection addElement");
        try {
            BlockAction blockAction = new BlockAction();
            blockAction.description = new ActionDescr("Add Element");
            AddAction addAction = new AddAction();
            addAction.element = element;
            blockAction.setAction(addAction);
            // The block is versioned one past the current version, so version 4 gives a block
            // version of 5. The version field itself is not changed here.
            blockAction.version = version + 1;
            sendAction(callback, blockAction, null);

        } catch (Throwable e) {
            callback.complete(false, new Exception(e));
        }
    }

    public void loadEntry(final IndexEntry.EntryCallback callback, final String key) throws DataException {
        // An entry already in the index is returned without a server request, even if its data has
        // not been fetched.
        IndexEntry tmpEntry = findEntry(key);
        if (tmpEntry != null) {
            callback.complete(tmpEntry, null);
            return;
        }
        this.getElement(new DataCallback() {

            @Override
            public void complete(Data result, Exception e) {
                if (result != null) {

                    // The fetch is expected to have put the entry into the index through
                    // storeElement, so the index is read again instead of building an entry from
                    // result.
                    IndexEntry entry = findEntry(key);
                    if (entry != null) {
                        callback.complete(entry, null);
                        return;
                    }
                }
                // A result with no matching entry, or a null result with no error, is reported as
                // a NOT_FOUND DataException.
                if (e == null) {
                    e = new DataException(3, "Cant find INnexEntry", DataException.NOT_FOUND);
                }

                callback.complete(null, e);
            }
        }, key);
    }

    /**
     * get an the element with given key
     */
    public void getElement(final DataCallback callback, final String key) {
        getElement(callback, key, null);
    }

    public IndexEntry findEntry(String key) {
        if (index.containsKey(key)) {
            logger.log(AppLog.DATA_LEVEL, "Data contains KEy" + key);
            IndexEntry ret = index.get(key);
            // Each lookup reassigns the entry's parentCollection to this collection.
            ret.parentCollection = this;

            return ret;

        }
        return null;
    }

    public void getElement(final DataCallback callback, final String key, final String typeName) {
        if (index.containsKey(key)) {
            logger.log(AppLog.DATA_LEVEL, "Data contains KEy" + key);
            IndexEntry ret = index.get(key);
            ret.parentCollection = this;
            // Only an entry that is both fetched and local skips the server. A present but
            // unfetched or non-local entry is still requested again.
            if (ret.isFetched() && ret.isLocal()) {
                callback.complete(ret.getData(), null);
                return;
            }
        }

        SAction e = new SAction("get", "element", key, "collection", this.getCollectionName());
        e.setCallback(new BlockCallback() {

            @Override
            public void complete(SResponse response, DataException dataException) {

                if (response.isSuccess()) {

                    Data data;
                    JSONObject jsonObject2 = response.getJsonObject();
                    JSONObject jsonObject = null;
                    Exception failure = null;
                    try {
                        jsonObject2 = response.getJsonObject();

                        // Decrypts with whatever docKey is current when the response arrives. A
                        // non-null typeName forces deserialization to that named type.
                        jsonObject = FuzData.decrypt(jsonObject2, docKey, 0);
                        if (typeName != null) {
                            data = (Data) JsonSerializer.deserializeAs(jsonObject, typeName);
                        } else {
                            data = (Data) JsonSerializer.deserialize(jsonObject);
                        }

                    } catch (Exception t) {
                        // fall back to reading the decrypted object as plain FuzData
                        data = null;
                        failure = t;
                        // The fallback runs only if decryption succeeded. If decrypt threw,
                        // jsonObject is still null, data stays null and the decrypt exception is
                        // reported.
                        if (jsonObject != null) {
                            try {
                                try {
                                    data = (FuzData) JsonSerializer.deserialize(jsonObject);
                                } catch (Throwable t1) {
                                    // Tries the generic deserializer first, then forces
                                    // DefaultFuzData. If both fail, data ends up null.
                                    data = (FuzData) JsonSerializer.deserializeAs(jsonObject,
                                            DefaultFuzData.class.getName());
                                }
                            } catch (Throwable t1) {
                                data = null;
                            }
                        }

                    }


                    // When the fallback succeeds, the earlier exception in failure is dropped and
                    // the caller sees a plain success.
                    if (data != null) {
                        storeElement(key, data);
                        callback.complete(data, null);
                        return;
                    } else {

                        // data is null here, so the caller receives null together with the first
                        // exception caught.
                        callback.complete(data, failure);
                        return;
                    }
                } else {

                    // A non-success response becomes a DataException that carries the server's
                    // message.
                    callback.complete(null, new DataException(1,
                            "SCollection-> cant get element " + response.getMessage(),
                            654654));
                }
            }
        });
        // The callback is attached before sending, so the outcome reaches the caller only through
        // DataCallback and not through a return value.
        client.send(e);
    }

    public IndexEntry createEntry() {
        // the top-level "users" collection holds user entries
        if (suid != null && suid.equals("users") && this.parentCollection != null && this.parentCollection.equalsIgnoreCase("")) {
            return new UserIndexEntry();
        }
        return new IndexEntry();
    }
}
