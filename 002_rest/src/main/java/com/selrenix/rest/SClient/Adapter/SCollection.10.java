/*
 * SCollection holds one collection's state (its value JSON, parameters, user rights, parent and
 * version) and syncs it with a server through client. setData fills these fields from a map, and
 * getData builds a map from all of them except version; fetchCollection chains the two to copy a
 * fresh server copy into this instance. restoreActions decodes a JSON object of numbered actions
 * with docKey and applies, in key order, those whose version comes right after the current one.
 * Changes reported through docChanged are relayed to the registered listeners on the Swing event
 * thread, and reset ends this chain by clearing them.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.block.BlockCallback;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.ClientEventSource;
import com.selrenix.rest.SClient.connection.ClientListener;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.SClient.connection.Resettable;
import com.selrenix.rest.SClient.connection.ServerApi;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.NullKey;
import com.selrenix.rest.data.CryptException;
import com.selrenix.rest.data.DataFormatException;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.doccontroller.DocController2;
import com.selrenix.rest.doccontroller.DocControllerHandler;
import com.selrenix.serialization.JsonSerializer;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Serializable;
import com.selrenix.tools.AppLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCollection implements Serializable, ClientListener, ClientEventSource,
        Resettable, DocControllerHandler, DocChangeListener {
    public String parentCollection;
    public String suid;
    public JSONObject value;
    public SCollectionColParams colParams;
    public SCollectionUserRights colUser;
    /**
     * Starts as a NullKey; volatile makes a key assigned on one thread visible to restoreActions
     * running on another.
     */
    protected volatile KeyInterface docKey = new NullKey();
    /**
     * A copy-on-write list lets the Runnable in notifyDocChanged read listeners on the Swing
     * thread while other threads add or remove them.
     */
    List<DocChangeListener> docChangeListener = new CopyOnWriteArrayList<>();
    /**
     * Key under which setData reads suid from inside value.
     */
    public static String SUID = "suid";

    public interface SCollectionCallback extends ResultCallback<SCollection, Exception>{}
    public interface IndexCallback extends ResultCallback<HashMap<String, IndexEntry>, Exception>{}
    public interface DataCallback extends ResultCallback<Data, Exception>{}
    public interface BlockActionCallback extends ResultCallback<BlockAction, Exception>{}

    public static Logger logger = Logger.getLogger(SCollection.class.getName());

    /**
     * restoreActions compares this with each action and applies only the one numbered version + 1.
     */
    public long version = 0;

    /*
        server actions
     */
    private void restoreActions(JSONObject a1, Long a2) {
        logger.log(AppLog.INFO, "SCollection restore Server Actions");

        // An object carrying "result" is read as a response. When it reports an error, the method
        // ends here, resetting first for the three listed codes.
        if (a1.has("result")) {
            SResponse res = new SResponse(null, a1);
            if (res.hasError()) {
                if ((res.getErrorCode() == DataException.ERROR_A) || (res.getErrorCode() == DataException.ERROR_B) || (res.getErrorCode() == DataException.ERROR_C)) {
                    reset();
                }
                return;
            }
        }

        JSONObject collectionJSON = a1;

        // Parse actions

        Iterator<String> i = collectionJSON.keys();

        // Keys must be decimal integer strings, since each is parsed with Integer.parseInt before
        // storing.
        HashMap<Integer, BlockAction> actionsQ = new HashMap<>();

        JSONArray serverActions = new JSONArray();

        while (i.hasNext()) {


            String key = i.next();

            // A CryptException aborts the whole parse, so nothing is applied; a JSONException only
            // skips that entry. logError takes a CryptException, so the wrapped
            // DataFormatException is logged the same way.
            try {
                BlockAction docController = BlockAction.create(collectionJSON.getJSONObject(key), docKey, null);
                actionsQ.put(Integer.parseInt(key), docController);
                logger.log(AppLog.INFO, "add action!!! " + key + " und " + docController.version);

            } catch (CryptException dEx) {
                logError(dEx);
                return;
            } catch (JSONException e) {
                logError(new DataFormatException(e));
            }
        }

        // Now take care of versions, applying only the action that follows the current version
       Set<Integer> keys = new TreeSet<>(actionsQ.keySet());

       Iterator<Integer> keysIt = keys.iterator();

        while (keysIt.hasNext()) {
            Integer key = keysIt.next();
            BlockAction action = actionsQ.get(key);

            // Only an action whose version is exactly one above the current version is applied.
            // With version 4 and actions of versions 5 and 6, version 6 is applied in this pass
            // only if applyBlockAction has raised version to 5 by then.
            if (( version + 1) == action.version) {
                applyBlockAction(action);
            }
        }
    }

    /*
    Data Serialisation
     */

    public HashMap<String, Object> getData(int opt) {
        // version is not written, so a getData/setData round trip leaves the receiver's version
        // unchanged. suid is not written either, but setData rebuilds it from value.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("value", this.value);
        data.put("colParams", this.colParams);
        data.put("_USER_RIGHTS", this.colUser);
        data.put("parentCollection", this.parentCollection);
        return data;
    }

    public void setData(HashMap<String, Object> map, int opt) {

        // Without this key the current parentCollection is kept.
        if (map.containsKey("parentCollection")) {
            this.parentCollection = (String) map.get("parentCollection");
        }

        // value is required: getString is called on it directly, and a missing suid falls back to
        // an empty string.
        this.value = (JSONObject) map.get("value");
        try {
            this.suid = this.value.getString(SCollection.SUID);
            if (this.suid == null) {
                this.suid = "";
            }
        } catch (JSONException e) {

            logger.log(Level.INFO, "\n SColleciton Serializaion ex", e);
            this.suid = "";
        }

        // colParams may arrive as a built object or as raw data for JsonSerializer to convert.
        if (map.get("colParams") != null && map.get("colParams") instanceof SCollectionColParams) {
            this.colParams = (SCollectionColParams) map.get("colParams");

        } else {
            this.colParams = (SCollectionColParams) JsonSerializer.deserialize(map.get("colParams"), SCollectionColParams.class.getName());
        }
        
        // When _USER_RIGHTS is absent the earlier colUser stays in place.
        if (map.containsKey("_USER_RIGHTS")) {

            if (map.get("_USER_RIGHTS") instanceof SCollectionUserRights) {
                this.colUser = (SCollectionUserRights) map.get("_USER_RIGHTS");

            } else {
                this.colUser = (SCollectionUserRights) JsonSerializer.deserialize(map.get("_USER_RIGHTS"), SCollectionUserRights.class.getName());
            }
        }
        
        
        // version is taken from an Integer or a numeric String, e.g. "7" gives 7; any other type,
        // or no entry, keeps the current version.
        Object v = map.get("version");

        if (v instanceof Integer) {
            this.version = (Integer)v;
        } else if (v instanceof String) {
            this.version = Integer.parseInt((String) v);
        }
    }





    /**
     * Set to true by reset.
     */
    protected boolean isTerminating = false;

    /**
     * Must be set before fetchCollection or getUserAdapter, which use it without a null check.
     */
    protected ServerApi client;


    /* doc controller changes */
    @Override
    public void addDocChangeListener(DocChangeListener u1) {
        // The contains check keeps a listener from being registered twice, so it is called once
        // per change.
        if (docChangeListener != null && !docChangeListener.contains(u1)) {
            docChangeListener.add(u1);
        }
    }


    @Override
    public void removeDocChangeListener(DocChangeListener u1) {
        docChangeListener.remove(u1);
    }

    @Override
    public void notifyDocChanged(DocController2 controller) {
        // With no listeners, no Runnable is queued at all.
        if (!docChangeListener.isEmpty()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // Runs from the last listener to the first, so the most recently added one is
                    // called first. The list is read when the Runnable runs, so a listener removed
                    // or cleared before then is skipped.
                    for (int i = docChangeListener.size() - 1; i >= 0; i--) {
                        docChangeListener.get(i).docChanged(controller);
                    }
                }

            });
        }
    }


    protected void logError(CryptException e) {

        logger.log(Level.SEVERE, "Data Exception in SCollection", e);
    }


    public UserAdapter getUserAdapter() throws DataException {
        // Any DataException from the client passes straight to the caller.
        return client.getAdapter();
    }


    @Override
    public void docChanged(DocController2 docController) {
        // Forwards a controller's change to this collection's own listeners.
        notifyDocChanged(docController);
    }

    @Override
    public boolean reset() {

        // The flag is set first, then setSynchronizedOff runs, then listeners are cleared before
        // releaseResources. Any notification still queued then finds an empty list and calls no
        // one.
        isTerminating = true;
        setSynchronizedOff();

        docChangeListener.clear();
        releaseResources();
        return true;
    }


    public void fetchCollection(final ResultCallback2 callback) {

        // When offline no request is sent; the callback fails at once with error 6002.
        if (client.getState().isConnected()) {

            SAction b = new SAction("get", "collection", null, "collection", this.getPath());

            b.setCallback(new BlockCallback() {
                @Override
                public void onResponse(SResponse res, DataException error) {
                    // On success the response is deserialized as this object's runtime class and
                    // its fields are copied in through getData and setData, so version is not
                    // carried over.
                    if (!res.hasError()) {

                        SCollection colletion = (SCollection) JsonSerializer.deserialize(res.getData(), SCollection.this
                                .getClass().getName());

                        SCollection.this.setData(colletion.getData(0), 0);
                        // Reports true, passing along whatever error value the response handler
                        // was given.
                        callback.onResult(true, error);

                    } else {
                        callback.onResult(false, error);
                    }
                }
            });


            // The callback is called only from the BlockCallback above, once a response reaches
            // it.
            client.send(b);

        } else {

            callback.onResult(false, new DataException(3, "Client Offline", 6002));
            return;
        }

    }

}
