/*
 * Keeps an index of collection entries keyed by string and turns delete and update requests into
 * single-action BlockAction batches that are passed to sendAction, with the outcome reported
 * through a caller-supplied callback. loadElement looks up a loaded index entry and hands its
 * query to the static getCollection. getCollection wraps a "get collection" SAction and converts
 * its SResponse into either a JSONObject body or a DataException. Exceptions thrown while an
 * action is being built in delete or update are wrapped and reported through the same callback.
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
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.DelAction;
import com.selrenix.rest.data.actions.UpdateAction;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.doccontroller.DocControllerHandler;
import com.selrenix.serialization.data.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public class SCollection implements Serializable, ClientListener,
        ClientEventSource, Resettable, DocControllerHandler, DocChangeListener {

    /**
     * Delete stamps its block with this value plus one, so version 4 yields a block at version 5;
     * nothing in these methods changes this field.
     */
    public long version = 0;
    protected ServerApi client;


    /**
     * Update looks entries up by the element's getId(), while loadElement looks them up by its
     * command string.
     */
    protected ConcurrentHashMap<String, IndexEntry> index = new ConcurrentHashMap<>();


    public void delete (final ResultCallback2 callback, final FuzData element) {

        // A null element is reported as a failure at once, and no action is built or sent.
        if (element == null) {
            callback.onResult(false, new DataException(3,"Delete Element is Null", 546864 ));
            return;
        }
        try {

            final BlockAction blockAction = new BlockAction();
            DelAction delAction = new DelAction();
            delAction.element = element;
            blockAction.addAction(delAction);
            blockAction.version = this.version + 1;
            blockAction.isUnrejectable = true;
            blockAction.description = new ActionDescr(" delete Element");

            sendAction(new ResultCallback2() {

                public void handleResult(Boolean aVoid, Exception error) {
                    // On success, listeners are notified first, then processAction runs with the
                    // same block, and only then is the caller told true.
                    if (aVoid) {
                        notifyListeners();
                        processAction(blockAction);
                        callback.onResult(true, null);
                    } else if (error != null && error instanceof  DataException &&
                            (((DataException) error).errorCode == DataException.ERROR_CODE_RESTRICTED) ){
                        // A restricted-error rejection is also reported to the caller as success,
                        // but processAction is not run for it.
                        notifyListeners();
                        callback.onResult(true, null);
                    }else{
                        // This substitutes a DataException when no error came back, so a failed
                        // delete never reports a null error.
                        if (error == null)
                            error = new DataException(3, "Cant Delete Element",
                                    DataException.ERROR_CANT_CHANGE);
                        callback.onResult(false, error);
                    }
                }

                @Override
                public void onResult(Object result, Exception error) {
                    // The raw result is cast to Boolean here, and all branching happens in
                    // handleResult.
                    handleResult((Boolean) result, error);
                }
            }, blockAction, null);


        }catch (Throwable e){
            callback.onResult(false, new Exception(e));
        }
    }


    public void update(ResultCallback2 callback, FuzData newElement) {
        // Only ids already present in the index are updated; any other id falls through to the
        // ERROR_CANT_CHANGE failure below.
        if (index.containsKey(newElement.getId())) {
            try {
                IndexEntry entry = index.get(newElement.getId());
                // The index entry is updated before the action is sent, so this step does not
                // depend on the server's answer.
                entry.update(newElement);

                BlockAction blockAction = new BlockAction();
                UpdateAction updateAction = new UpdateAction();
                updateAction.newElement = newElement;
                blockAction.addAction(updateAction);
                blockAction.isUnrejectable = true;
                blockAction.description = new ActionDescr(" update Element");

                sendAction(callback, blockAction, null);
            }catch (Throwable e){
                callback.onResult(false, new Exception(e));
            }
            return;
        }

        callback.onResult(false, new DataException(3, "Cant Update Element",
                DataException.ERROR_CANT_CHANGE));

    }

    public void loadElement(final ResultCallback<JSONObject, Exception> callback, String command) {
        // A missing key and an entry that is not yet loaded both produce the same error below.
        if (index.containsKey(command)) {
            IndexEntry entry = index.get(command);
            if (entry.isLoaded()) {
                getCollection(callback, client, entry.getQuery());
                return;
            }
        }
        callback.onResult(null, new DataException(3, "Cant Update Element",
                DataException.ERROR_CANT_CHANGE));
    }



    public static void getCollection(final ResultCallback<JSONObject, Exception> callback, ServerApi client,  String type){
        SAction action = new SAction("get", "collection", null, "collection", type);
        action.setCallback(new BlockCallback() {
            @Override
            public void onResult(SResponse result, DataException error) {
                // A successful response hands back its JSON body with no error.
                if (result.isSuccess()) {
                    callback.onResult(result.getBody(), null);
                } else if (error == null && result.getErrorMessage() != null) {
                    callback.onResult(null, new DataException(
                            3, result.getErrorMessage(), result.getErrorDetails()));
                } else {
                    // Any remaining case forwards the transport error as it is, which may be null.
                    callback.onResult(null, error);
                }
            }
        });
        // The outcome arrives later through the BlockCallback set above, not from this call.
        client.execute(action);
    }

}
