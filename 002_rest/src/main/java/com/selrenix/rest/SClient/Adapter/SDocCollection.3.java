/*
 * Fetches a numbered range of document actions from the server and splices them in front of the
 * local history when they connect to it. loadActions builds a "get actions" request keyed by the
 * collection's doc key, attaches a callback, then sends it through the client. The callback parses
 * and sorts the actions, then checks and rebuilds the DocController history on the Swing event
 * thread, reporting each outcome to the caller's ResultCallback2.
 */
package com.selrenix.rest.SClient.Adapter;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.ActionListener2;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.doccontroller.DocHistory;
import com.selrenix.rest.SClient.block.BlockCallback;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.ClientEventSource;
import com.selrenix.rest.SClient.connection.ClientListener;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.data.CryptException;
import com.selrenix.serialization.data.Document;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import org.json.JSONException;
import org.json.JSONObject;

public class SDocCollection <T extends Document> extends SCollection implements ActionListener2, ClientEventSource, ClientListener {

    /**
     * Controller whose history state is checked and whose history object is replaced when loaded
     * actions connect.
     */
    private DocController docA;

    /**
     * Loads the actions in the given number range and, if they connect to the current
     * history state, prepends them to the document history.
     */
    public void loadActions(long i1, long i2, ResultCallback2 callback) {
        SAction action = new SAction("get",
                "actions",
                "*",
                "collection",
                getDocKey());
        action.addParam("actionNumberFrom", "" + i1);
        action.addParam("actionNumberTo", "" + i2);
        action.setCallback(new BlockCallback() {
            @Override
            public void onResponse(SResponse response, DataException e) {
                if (response.isSuccess()){
                    try {
                        JSONObject result = response.getJson();
                        LinkedList<BlockAction> l = new LinkedList<>();
                        // JSON object key order is not guaranteed, so actions are collected
                        // unordered and sorted below.
                        for (Iterator<String> it = result.keys(); it.hasNext();) {
                            String k = it.next();
                            l.add(BlockAction.fromJson(result.getJSONObject(k),
                                    SDocCollection.this.docKey, null));
                        }
                        // Ascending version order makes getLast the newest loaded action, the one
                        // that must touch the current state.
                        l.sort((action1, action2) ->
                                Long.compare(action1.version, action2.version));

                        // History is read and replaced only on the event thread; parse failures,
                        // by contrast, reach the callback on the response thread.
                        SwingUtilities.invokeLater(() -> {
                            // Example: a newest loaded version of 41 connects to a state version
                            // of 42; an empty result fails here as a wrong version.
                            if (!l.isEmpty() && l.getLast().version + 1L == SDocCollection.this.docA.history.getState().version) {
                                if (l.getLast().uid.equalsIgnoreCase(SDocCollection.this.docA.history.getState().lastAction)) {
                                    // Appends the existing queued actions after the loaded ones,
                                    // emptying the old queue, so the new deque runs oldest to
                                    // newest.
                                    SDocCollection.this.docA.history.getQueue().drainTo(l);
                                    SDocCollection.this.docA.history = new DocHistory(new LinkedBlockingDeque<>(l));
                                    callback.onResult(true, null);
                                } else {
                                    callback.onResult(false, new CryptException("SDocCollection LoadActions Wrong UID"));
                                }
                            } else {
                                callback.onResult(false, new CryptException("SDocCollection LoadActions Wrong Version"));
                            }
                        });

                    } catch (CryptException ex) {
                        Logger.getLogger(SDocCollection.class.getName()).log(Level.SEVERE, null, ex);
                        callback.onResult(false, ex);
                    } catch (JSONException ex) {
                        callback.onResult(false, ex);
                    }
                } else {
                    callback.onResult(false, e);
                }
            }
        });
        // Sent only after the callback is attached, so the reply always has a handler.
        client.send(action);
    }

}
