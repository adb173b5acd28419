/*
 * Keeps a client-side index of one named collection's entries, plus the version of the last block
 * applied, and sends batches of actions to the server. performAction stamps a block with the next
 * version, encrypts it with docKey and sends it as an SAction. On success it copies
 * server-assigned ids into added elements, then applyBlockAction updates the index and version and
 * notifies a DocController2. On an action-failed reply it resynchronises through setServerVersion.
 * setElement builds a fresh IndexEntry unless the existing one is locked, in which case only its
 * value changes.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.block.BlockCallback;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.ClientEventSource;
import com.selrenix.rest.SClient.connection.ClientListener;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.Resettable;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.SClient.connection.ServerApi;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.NullKey;
import com.selrenix.rest.data.CryptException;
import com.selrenix.rest.data.actions.Action;
import com.selrenix.rest.data.actions.AddAction;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.CollectionAddAction;
import com.selrenix.rest.data.actions.CollectionDelAction;
import com.selrenix.rest.data.actions.CollectionUpdateAction;
import com.selrenix.rest.data.actions.DelAction;
import com.selrenix.rest.data.actions.UpdateAction;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.doccontroller.DocController2;
import com.selrenix.rest.doccontroller.DocControllerHandler;
import com.selrenix.rest.gui.icon.Element2;
import com.selrenix.serialization.data.Serializable;
import com.selrenix.tools.AppLog;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCollection
        implements Serializable, ClientListener, ClientEventSource,
        Resettable, DocControllerHandler, DocChangeListener {
    public static Logger logger = Logger.getLogger(SCollection.class.getName());
    /**
     * Key under which each returned value carries the server-assigned id.
     */
    public static String SUID = "suid";

    protected ServerApi client;
    /**
     * Entries keyed by element id; a concurrent map, since response callbacks may update it while
     * other threads read it.
     */
    protected ConcurrentHashMap<String, IndexEntry> index = new ConcurrentHashMap<>();
    /**
     * Version of the last block applied locally; it advances only inside applyBlockAction.
     */
    public long version = 0;

    /**
     * Starts as NullKey; volatile so a key swapped in on another thread is seen by later
     * performAction calls.
     */
    protected volatile KeyInterface docKey = new NullKey();

    // <editor-fold defaultstate="collapsed" desc="BLOCK ACTIONS">
    // *************************************************************************
    // BLOCK ACTIONS
    // *************************************************************************
    // setzt eine blockAction auf die Collection an
    // **

    public void performAction(final ResultCallback2 callback, final BlockAction blockAction, Element2 elt) {
        logger.log(Level.FINE, "perform SCollection Server Action");
        // The block claims the version after the local one, e.g. 7 when version is 6. The local
        // version stays 6 until a successful response applies the block.
        blockAction.version = version + 1;
        SAction action = new SAction("perform", "action", null, "collection", getCollectionName());

        Element2 eltLocal = null;
        // Timeouts are only set when elt is given; otherwise eltLocal stays null and is passed to
        // toJSON as such.
        if (elt != null) {
            eltLocal = elt.withTimeout(2000);
            action.connectTimeout = elt.withTimeout(20000);
            action.readTimeout = elt.withTimeout(5000);
        }

        try {
            // If encryption fails, nothing is sent and the caller gets false together with the
            // CryptException.
            action.setBody(blockAction.toJSON(docKey, true, true, eltLocal));
        } catch (CryptException c) {
            reportError(c);
            callback.onResult(false, c);
            return;
        }

        action.setCallback((BlockCallback) (SResponse response, DataException exception) -> {
            logger.log(Level.FINE, "Response Scollection Server Action");

            // A null response carries no server data, so the transport exception is passed
            // straight to the caller.
            if (response == null) {
                callback.onResult(false, exception);
                return;
            }

            if (response.isSuccess()) {
                clearErrors();
                // *****************************
                // vom Server vergebene IDs der neuen Elemente übernehmen
                try {
                    // The i-th returned value is matched to the i-th action of the block, so the
                    // server must answer in the same order.
                    JSONArray ar = response.getJSONObject().getJSONArray("values");
                    for (int i = 0; i < ar.length(); i++) {
                        Action a = blockAction.list.get(i);
                        if (a instanceof AddAction) {
                            AddAction aa = (AddAction) a;
                            Object suid = ((JSONObject) ar.get(i)).getJSONObject("value").get(SUID);
                            // The id may arrive as a string or an integer, e.g. 42 becomes "42".
                            // Any other type leaves the element's id unchanged.
                            if (suid instanceof String) {
                                aa.element.setId((String) suid);
                            } else if (suid instanceof Integer) {
                                aa.element.setId("" + (Integer) suid);
                            }
                        }
                    }

                    // Applied only after the ids are copied, so the index stores the new elements
                    // under their server ids.
                    applyBlockAction(blockAction);
                    callback.onResult(true, null);

                } catch (JSONException e) {
                    // On malformed JSON the block is not applied and the local version is not
                    // advanced.
                    SCollection.logger.log(AppLog.ERROR, "SCollection perform action ", e);
                    callback.onResult(false, e);
                }

            } else {
                // *******************************
                // Version geändert?
                // *****************************
                if (response.getErrorCode() != 0 && response.getErrorCode() == DataException.CODE_ACTION_FAILED) {
                    clearErrors();

                    if (response.getServerVersion() != null) {
                        Long ClientVersion=null;
                        // The header value is optional; if it is missing or does not parse, null
                        // is passed as the second version.
                        String s= response.getHeader("_actServerVersion");
                      
                        if(s!=null) {
                            try {
                                ClientVersion=Long.parseLong(s);
                            } catch (Exception e) {
                                  SCollection.logger.log(Level.WARNING,"Wo ist die Version", e);
                            }
                        }
                        
                        setServerVersion(response.getServerVersion(), ClientVersion);
                    }

                }

                // Every unsuccessful response ends in failure for the caller, including after a
                // resync, and keeps the server's error code.
                callback.onResult(
                        false,
                        new DataException(
                                1,
                                "SCollection-> perform Action " + response.getMessage(),
                                response.getErrorCode()));
            }

        });

        // senden
        client.send(action);
    }

    // aktualisiert den Index durch die blockAction
    public void applyBlockAction(BlockAction blockAction) {

        // A null block changes nothing and notifies no one.
        if (blockAction != null) {
            for (Action a : blockAction.list) {

                if (a instanceof AddAction) {
                    AddAction aa = (AddAction) a;

                    setElement(aa.element.getId(), aa.element);
                    // Each recognised action sets the version, so a block holding none of these
                    // action types leaves the version as it was.
                    version = blockAction.version;
                } else if (a instanceof UpdateAction) {
                    UpdateAction ua = (UpdateAction) a;
                    setElement(ua.newElement.getId(), ua.newElement);
                    version = blockAction.version;
                } else if (a instanceof DelAction) {
                    DelAction da = (DelAction) a;
                    index.remove(da.element.getId());
                    version = blockAction.version;
                }

                // Ab hier die Action für diese Collection
                if (a instanceof CollectionAddAction) {
                    CollectionAddAction aa = (CollectionAddAction) a;

                    // Only the id is recorded here; the entry's value is null.
                    setElement(aa.element.getId(), null);
                    version = blockAction.version;
                } else if (a instanceof CollectionUpdateAction) {
                    CollectionUpdateAction ua = (CollectionUpdateAction) a;
                    ua.applyTo(this);
                    version = blockAction.version;
                } else if (a instanceof CollectionDelAction) {
                    CollectionDelAction da = (CollectionDelAction) a;
                    index.remove(da.suid);
                    version = blockAction.version;
                }
            }

            // Einen DocController Informieren
            DocController2 dc = new DocController2();
            dc.blockAction = blockAction;
            dc.collection = this;

            notifyDocController(dc);
        }
    }

    protected void setElement(String key, Object value) {
        logger.log(Level.FINE, " set ELment" + key);
        // A new entry replaces the old one unless an existing entry is locked. A locked entry
        // keeps its identity and settings, and only its value is overwritten.
        if (index == null || !index.containsKey(key) || !index.get(key).isLocked()) {
            IndexEntry e = createIndexEntry();
            e.parentCollection = this;
            e.setKey(key);
            e.setType(IndexEntry.indexTypeElement);
            e.setValue(value);
            index.put(key, e);
        } else {
            IndexEntry e = index.get(key);
            e.setValue(value);
        }
    }
    // *************************************************************************

}
