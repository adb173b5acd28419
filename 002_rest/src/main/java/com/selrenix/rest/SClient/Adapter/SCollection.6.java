/*
 * Keeps a local index of named entries for one server-side collection and fills it through
 * requests sent over a ServerApi client. Index loads hand an IndexCallback a private copy of the
 * map. loadElement fetches a single entry, decrypts its payload with the current document key,
 * deserializes it by the prototype's class, stores it in the shared map and notifies every
 * registered DocChangeListener.
 */
package com.selrenix.rest.SClient.Adapter;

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
import com.selrenix.rest.data.CryptException;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.doccontroller.DocController2;
import com.selrenix.rest.doccontroller.DocControllerHandler;
import com.selrenix.serialization.JsonSerializer;
import com.selrenix.serialization.data.Serializable;
import com.selrenix.tools.AppLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class SCollection implements Serializable, ClientListener, ClientEventSource, Resettable, DocControllerHandler, DocChangeListener {

    public static Logger logger = Logger.getLogger(SCollection.class.getName());
    

    public String parentCollection;
    protected ServerApi client;
    
    /**
     * Key used to decrypt each entry's "LoadRealElement" payload; it starts as NullKey, and being
     * volatile, a key replaced on one thread is seen by response callbacks on another.
     */
    protected volatile KeyInterface docKey = new NullKey();
    
    /**
     * Shared between callers and response callbacks; a concurrent map lets loadElement put entries
     * while copyIndex iterates.
     */
    protected  ConcurrentHashMap<String, IndexEntry> index = new ConcurrentHashMap<>();
    /**
     * Copy-on-write so listeners can be added while loadElement iterates over them to notify.
     */
    List<DocChangeListener> docChangeListener = new CopyOnWriteArrayList();
    
    

    public interface IndexCallback
            extends ResultCallback< HashMap<String, IndexEntry>, Exception> {

    }
    
    /**
     * The result is a new HashMap holding the same IndexEntry objects, so adding or removing keys
     * leaves the index untouched while changes to an entry are shared.
     */
    public HashMap<String, IndexEntry> getIndex(){
        if (index!=null){
            return copyIndex();
        }
        
        return null;
    }
    /**
     * Clears the real elements of expired entries, then always asks the server, because
     * cacheControl is passed as true.
     */
    public void loadIndex(IndexCallback callback) {
        removeInvalidEntries();
        loadIndex(callback, true);
    }
    
    /**
     * Same server load as loadIndex(callback) but without clearing expired entries first.
     */
    public void reloadIndex(IndexCallback callback) {
        loadIndex(callback, true);
    }
    
    
    /**
     * cacheControl. Wenn true werden die Index vom Server erneut geladen.<br>
     * Wenn  false wird der schon geladene Index übergeben 
     * @param callback
     * @param cacheControl 
     */
    public void loadIndex(IndexCallback callback, boolean cacheControl) {

        // With cacheControl false and an index present, the callback gets a copy at once and no
        // request is made.
        if (index != null && !cacheControl) {
            if (callback != null) {
                callback.onResult(copyIndex(), null);
            }
            return;
        }
        
    

        // The callback receives a copy taken after the load reports true, or null with the load's
        // exception otherwise.
        loadFromServer(new ResultCallback2() {
            @Override
            public void onResult(Boolean b, Exception e) {
                if (b == true) {
                    if (callback != null) {
                        callback.onResult(copyIndex(), null);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(null, e);
                    }
                }
            }
        },null);
    }
    
    private HashMap<String, IndexEntry> copyIndex(){
        HashMap<String, IndexEntry> out = new HashMap<>();
        for (Map.Entry<String, IndexEntry> e : index.entrySet() ) {
            out.put(e.getKey(), e.getValue());
        }
        return out;
        
    }



    // Leert das geladene Element abgelaufener Einträge
    private void removeInvalidEntries() {
        // Only loaded real elements are cleared; the expired entries themselves stay in the index.
        if (index != null && !index.isEmpty()) {
            for (IndexEntry e : index.values()) {
                if (e.isExpired()) {
                    if (e.isRealElementLoaded()) {
                        e.getRealElement().clear();

                    }
                }
            }
        }

    }

    /**
     * Reports TRUE once the named entry is stored, or FALSE with a DataException when the response
     * fails or holds no usable matching key.
     */
    public void loadElement(final ResultCallback2 callback, final String elementName){
        
        final SAction action = new SAction("get", "index", elementName, "collection", getPath());
        // Asks the server only for the element fields the entry prototype names.
        action.addParameter("elements", getEntryPrototype().getElementsName());
        action.setCallback(new BlockCallback() {

            @Override
            public void onResponse(SResponse response, DataException exception) {
                if (response.isSuccess()) {
                    JSONObject obj = response.getJsonObject();
                    
                    //sollte nicht passieren. Falls doch erfolgreiche Meldung   
                    if (obj==null){
                        // A successful but empty body counts as success although nothing is
                        // stored.
                        if(callback!=null) callback.onResult(Boolean.TRUE, null);
                        return;
                    }

                        Iterator<String> it = obj.keys();
                        while (it.hasNext()) {
                            try {
                                String key = it.next();
                                // Matching ignores case, so a request for "foo" accepts a key
                                // "Foo" and the entry is stored under "Foo", the server's
                                // spelling.
                                if (!key.equalsIgnoreCase(elementName)) continue;
                                if (obj.getJSONObject(key).has("LoadRealElement")) {
                                    try {
                                        // Replaces the encrypted payload in place with its
                                        // decrypted form before deserialization reads it.
                                        obj.getJSONObject(key).put("LoadRealElement",
                                                FuzData.decrypt(obj.getJSONObject(key).getJSONObject("LoadRealElement"),
                                                        docKey, 0));

                                    } catch (CryptException ex) {
                                         Logger.getLogger(SCollection.class.getName()).log(Level.SEVERE, null, ex);
                                        // On a decryption failure the payload is dropped, so the
                                        // entry is still built, only without its real element.
                                        obj.getJSONObject(key).remove("LoadRealElement");
                                    }
                                }

                                // The prototype's runtime class decides the concrete IndexEntry
                                // type created.
                                IndexEntry ent = (IndexEntry) JsonSerializer.deserialize(obj.getJSONObject(key), 
                                        getEntryPrototype().getClass().getName());
                                ent.parentCollection = SCollection.this ;
                                ent.setName(key);
                                // Replaces any earlier entry stored under the same key.
                                index.put(key, ent);
                                
                                 DocController2 docController = new DocController2();
                                for (DocChangeListener d : docChangeListener) {
                                    d.docChanged(docController);
                                }
                                
                                if(callback!=null) callback.onResult(Boolean.TRUE, null);
                                // Stops after the first matching key, so later keys are not read.
                                return;
                                
                            } catch (JSONException ex) {
                                // A JSON error on one key is logged and the loop moves on to the
                                // next key.
                                logger.log(AppLog.ERROR, "SCOllection getIndex ", ex);
                            }

                        }
                        
                   
     
                }
                // Reached when the response failed, no key matched, or every matching key threw;
                // the response's exception is wrapped as the cause.
                if(callback!=null) callback.onResult(Boolean.FALSE, new DataException(3,"Cant get Index",2121212, exception));
            }

        });
        // Results reach the caller only through the BlockCallback set above.
        client.send(action);
        
    }
   
}
