/*
 * Keeps a client-side index of a server collection's elements. loadIndex sends a "get index"
 * SAction through the ServerApi client. Its callback decrypts each entry's LoadRealElement part
 * with docKey, deserializes the entry into an IndexEntry linked back to this collection, and swaps
 * the finished map into index. Registered DocChangeListeners are then notified, and after that the
 * caller's ResultCallback2 gets the outcome. loadElement wraps an id in a FuzData and hands it to
 * load.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.block.BlockCallback;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.ClientEventSource;
import com.selrenix.rest.SClient.connection.ClientListener;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.SClient.connection.Resettable;
import com.selrenix.rest.SClient.connection.ServerApi;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.NullKey;
import com.selrenix.rest.data.CryptException;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.doccontroller.DocController2;
import com.selrenix.rest.doccontroller.DocControllerHandler;
import com.selrenix.rest.gui.icon.Element2;
import com.selrenix.serialization.JsonSerializer;
import com.selrenix.serialization.data.Serializable;
import com.selrenix.tools.AppLog;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class SCollection implements Serializable, ClientListener, ClientEventSource, Resettable, DocControllerHandler, DocChangeListener {

    public static Logger logger = Logger.getLogger(SCollection.class.getName());

    public String parentCollection;

    public String suid;

    protected ServerApi client;

    /**
     * Starts as a NullKey, and loadIndex decrypts with whatever key is current; volatile so a key
     * replaced on one thread is visible to the thread running the response callback.
     */
    protected volatile KeyInterface docKey = new NullKey();

    /**
     * Maps each entry key from the server response to its IndexEntry; loadIndex replaces the whole
     * map instead of editing it in place.
     */
    protected ConcurrentHashMap<String, IndexEntry> index = new ConcurrentHashMap<String, IndexEntry>();

    /**
     * The copy-on-write list lets listeners be added or removed while loadIndex iterates it to
     * notify them.
     */
    List<DocChangeListener> docChangeListener = new CopyOnWriteArrayList<>();

    // Fetches the element index from the server, decrypts the entries and replaces the local index
    public void loadIndex(final ResultCallback2 callback, final Element2 progress) {
        final SAction action = new SAction("get", "index", suid, "collection", getSelector());
        // Timeout and retry delay are set only when an Element2 is supplied; otherwise the action
        // keeps its own values.
        if (progress != null) {
            action.timeout = progress.scale(1000L);
            action.retryDelay = progress.scale(10000L);
            progress.scale(2000L);
        }
        action.addParam("elements", getElementType().getTypeName());
        action.setCallback(new BlockCallback() {
            @Override
            public void onResponse(SResponse response, DataException error) {
                if (response.isSuccess()) {// ToDo is key changed 
                    Element2 tf = null;
                    if (progress != null) {
                        // The last item in progress's items shows the decryption progress,
                        // starting at 0.01.
                        tf = (Element2) progress.getItems().get(progress.getItems().size() - 1);
                        tf.setProgress(0.01f, "Decrypting ..");
                    }
                    JSONObject data = response.getBody();
                    clearIndex();
                    ConcurrentHashMap<String, IndexEntry> nindex = new ConcurrentHashMap<String, IndexEntry>();
                    // With an empty body the index has been cleared but not replaced, and success
                    // is reported without notifying listeners.
                    if (data == null) {
                        callback.onResult(true, null);
                        return;
                    }
                    Iterator<String> i = data.keys();
                    // Spreads 0.9 evenly over the entries: with 9 entries each one adds 0.1, so
                    // progress goes from 0.01 to about 0.91. With no keys the division gives
                    // infinity, but the loop never runs.
                    float delta = (float) 0.9 / data.length();
                    while (i.hasNext()) {
                        try {
                            String s = i.next();
                            if (data.getJSONObject(s).has("LoadRealElement")) {
                                try {
                                    data.getJSONObject(s).put("LoadRealElement", FuzData.decrypt(data.getJSONObject(s).getJSONObject("LoadRealElement"), docKey, 0));
                                } catch (CryptException ex) {
                                    Logger.getLogger(SCollection.class.getName()).log(Level.SEVERE, null, ex);
                                    data.getJSONObject(s).remove("LoadRealElement");
                                }
                            }

                            IndexEntry ti = (IndexEntry) JsonSerializer.deserialize(data.getJSONObject(s), getElementType().getClass().getName());
                            ti.parentCollection = SCollection.this;
                            ti.setKey(s);
                            nindex.put(s, ti);
                            if (tf != null) {
                                tf.setProgress(tf.getProgress() + delta, "Decrypting ..");
                            }
                        } catch (JSONException ex) {
                            logger.log(AppLog.ERROR, "SCOllection getIndex ", ex);
                        }
                    }
                    // The new map is built separately and assigned once, after every entry has
                    // been handled.
                    index = nindex;
                    if (tf != null) {
                        tf.setStatus("Decrypting Done");
                    }
                    // Notification comes after the swap, so any listener that reads index in
                    // docChanged sees the new entries.
                    DocController2 event = new DocController2();
                    for (DocChangeListener listener : docChangeListener) {
                        listener.docChanged(event);
                    }
                    callback.onResult(true, null);
                } else {
                    // On failure the index is left as it was, and the server error becomes the
                    // cause of the new DataException.
                    callback.onResult(false, new DataException(3, "Cant get Index", 2121212, error));
                }
            }
        });
        client.execute(action);

    }

    public void loadElement(ResultCallback2 callback, String id) throws DataException {
        // load receives a FuzData that carries only this id.
        FuzData t = new FuzData();
        t.setId(id);
        load(callback, t);
    }

}
