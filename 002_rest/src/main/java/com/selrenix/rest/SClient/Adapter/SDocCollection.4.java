/*
 * Fetches a collection's stored elements and recent actions from the server, then rebuilds a typed
 * document and its controller from them. loadIndex sends one asynchronous request. Its callback
 * turns the actions into a version-sorted history and decrypts every element with docKey. It then
 * deserializes the document from value, links the elements to it and hands document and history to
 * the controller before replaying the history. Right after sending, loadVersion runs on its own,
 * so both callbacks can write the shared volatile docVersion.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.connection.ClientEventSource;
import com.selrenix.rest.SClient.connection.ClientListener;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.SClient.logging.LogFactory;
import com.selrenix.rest.data.CryptException;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.ActionListener2;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.doccontroller.DocHistory;
import com.selrenix.rest.doccontroller.DocOpenException;
import com.selrenix.rest.gui.icon.Element2;
import com.selrenix.rest.i18n.Translator;
import com.selrenix.serialization.DeserializationException;
import com.selrenix.serialization.JsonSerializer;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one document of type T and the controller built over it; both are replaced or reused on
 * each successful load.
 */
public class SDocCollection<T extends Document> extends SCollection implements ActionListener2, ClientEventSource, ClientListener {

    public static Logger logger = LogFactory.getLogger(SDocCollection.class);


    /**
     * Created lazily on the first successful load and kept across later loads, so it is attached
     * again each time.
     */
    private DocController docA;
    private T doc;
    /**
     * Volatile because it is assigned from asynchronous callbacks; whichever callback writes last
     * decides its value.
     */
    public volatile BlockAction docVersion = null;


    // Loads the document index and its actions from the server and builds the document controller from them.
    @Override
    public void loadIndex(ResultCallback2 callback, Element2 parent) {
        // A terminating collection fails at once and sends no request.
        if(isTerminating){
            callback.onResult(false,new DataException(3, "Cant get Index", 235929));
            return;
        }
        // The key is needed both to deserialize actions and to decrypt elements, so loading stops
        // early without it.
        if(docKey == null)
        {
            callback.onResult(false,new ActionByName("No Key in Load INdex"));
            return;
        }

        SAction action = new SAction("get", "allElementsAndLastAction", "*","collection",getCollectionKey());
        if (parent != null) {
            // The values returned by parent.setDelay for 1000 and 20000 become the poll interval
            // and timeout; the parent's delay is then set to 5000.
            action.pollInterval = parent.setDelay(1000);
            action.pollTimeout = parent.setDelay(20000);
            parent.setDelay(5000);
        }
        action.addParameter("actionCount", "50");
        action.setCallback((t, e) -> {
            if (t.isOk()) {
                try {
                    JSONObject ans = t.getBody();
                    JSONObject elements = ans.getJSONObject("elements");
                    JSONObject actions = ans.getJSONObject("action");
                    if (ans == null||elements == null||actions == null) {
                        callback.onResult(true, null);
                        return;
                    }

                    // Action keys come from a JSON object whose iteration order is not by version,
                    // hence the sort below.
                    LinkedList<BlockAction> actionHistory = new LinkedList<>();
                    Iterator i = actions.keys();
                    while (i.hasNext()) {
                        BlockAction a = BlockAction.deserialize(actions.getJSONObject((String) i.next()), this.docKey,null);
                        actionHistory.add(a);
                    }
                    // Ascending by version, so getLast yields the newest action: versions 7, 3, 5
                    // become 3, 5, 7 and docVersion takes 7.
                    actionHistory.sort((o1, o2) -> Long.compare(o1.version, o2.version));
                    ArrayList<Data> collection = new ArrayList<>();
                    Iterator<String> states = elements.keys();
                    int i2 = 0;
                    Element2 statusItem = null;
                    if (parent != null) {
                        if (!parent.getStack().isEmpty()) {
                            // Progress is reported on the topmost entry of the parent's stack.
                            statusItem = parent.getStack().get(parent.getStack().size() - 1);
                        }
                    }


                    while (states.hasNext()) {
                        if (statusItem != null) {
                            // The fraction is taken before each element, so four elements show 0,
                            // 0.25, 0.5, 0.75; completion is signalled by the message set after
                            // the loop.
                            statusItem.setProgress(1f / elements.length() * i2, "Decrypting ( " + (i2) + " / " + elements.length() + " )");
                        }
                        JSONObject e2 = elements.getJSONObject(states.next());
                        collection.add((Data) JsonSerializer.deserializeData(FuzData.decrypt(e2, this.docKey, 0)));

                        i2++;

                    }





                    // The concrete document class is read from the _docColClass field of value, so
                    // the stored data decides the runtime type.
                    this.doc = (T) JsonSerializer.deserialize(this.value, this.value.getString("_docColClass"));
                    docVersion = actionHistory.getLast();
                    this.doc.addAll(collection);
                    // A non-null result is applied to the controller with setVersion once the
                    // controller is set up.
                    BlockAction oldVersion = this.doc.repairDocIfNecessary();
                    // Linking runs after addAll, first for the document and then for each element,
                    // each linked against the document.
                    JsonSerializer.link(this.doc, this.doc, 0);
                    for (Data d : collection) {
                        JsonSerializer.link(d, this.doc, 0);
                    }


                    if (this.docA == null) {
                        this.docA = createDocController();
                    }

                    if (statusItem != null)
                        statusItem.setMessage("Decrypting Done");

                    this.docA.attach(this);
                    // Each load replaces the controller's history with a fresh deque of the sorted
                    // actions.
                    this.docA.history = new DocHistory(new LinkedBlockingDeque(actionHistory));
                    this.docA.history.getEntries();
                    this.docA.document = this.doc;

                    if (oldVersion != null) {
                        this.docA.setVersion(oldVersion);
                    }


                    // Replays the history from the collection's current version number, with the
                    // flag true only when the collection is not locked.
                    applyHistory(this.docA.history.getEntries(), this.getVersionNumber(), !this.isLocked());

                    callback.onResult(true, null);

                }  catch (JSONException ex) {
                    logger.log(Level.WARNING, "Cant load Doc1 ", ex);
                    callback.onResult(false, ex);


                } catch (CryptException ex) {
                    logger.log(Level.WARNING, "Cant load Doc2 ", ex);
                    callback.onResult(false, ex);
                } catch (Throwable ex) {
                    logger.log(Level.WARNING, "Cant load Doc3 ", ex);

                    // Deserialization failures become a DocOpenException with a translated
                    // message; any other throwable is wrapped in a plain Exception.
                    if (ex instanceof DeserializationException) {
                        callback.onResult(false, new DocOpenException(Translator.translate(("KannDocNichtDeserialisierenEx")), ex));
                    } else {
                        callback.onResult(false, new Exception(ex));
                    }
                }
            } else {
                // A failed response passes the transport error straight to the caller.
                callback.onResult(false, e);
            }
        });
        client.send(action);

        // Runs without waiting for the request above, so docVersion may be set here before or
        // after the index callback sets it.
        loadVersion(new BlockActionCallback() {
            @Override
            public void onLoaded(BlockAction v, Exception e) {
                if (v != null) {

                    docVersion = v;
                    if (docKey == null) {
                        callback.onResult(false, new ActionByName("No Key in Load INdex"));
                        return;
                    }
                } else
                    logger.log(Level.WARNING, "Cant Load Action", e);


            }
        }, version);

    }

}
