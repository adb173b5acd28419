/*
 * Fetches a collection from the server by its path, deserializes the JSON reply into an
 * SCollection or a subclass, attaches the API client and a document key, and then loads its index
 * before handing the collection to the caller. Control is asynchronous: api.execute sends the
 * request, and each outcome reaches the caller through SCollectionCallback from inside the
 * response handler. An optional progress element is seeded, checked for abort, and split into
 * weighted children for the index load.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.block.BlockCallback;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ClientEventSource;
import com.selrenix.rest.SClient.connection.ClientListener;
import com.selrenix.rest.SClient.connection.Resettable;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.SClient.connection.ServerApi;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.NullKey;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.doccontroller.DocControllerHandler;
import com.selrenix.rest.doccontroller.DocumentException;
import com.selrenix.rest.gui.icon.Element2;
import com.selrenix.serialization.JsonSerializer;
import com.selrenix.serialization.data.Document;
import com.selrenix.serialization.data.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class SCollection implements Serializable, ClientListener, ClientEventSource,  Resettable, DocControllerHandler, DocChangeListener {

	/**
	 * Set by load to the parent argument; initDocKey uses it to look up the key under the parent's
	 * path.
	 */
	public String parentCollection;
	public String suid;
    /**
     * Document key; NullKey by default
     */
    protected volatile KeyInterface docKey = new NullKey();

	/**
	 * Delivers either the loaded collection or the exception that stopped it.
	 */
	public interface SCollectionCallback extends ResultCallback<SCollection, Exception> {
	}

    /**
     * Loads a collection and its index
     * @param callback
     * @param api
     * @param suid
     */
	public static void load(final SCollectionCallback callback, final ServerApi api, final String parent, final String suid, String clazz) {
        // A null progress element disables all progress reporting and abort checks.
        load(callback, api, parent, suid, clazz, (Element2)null);
	}

    /**
     * Loads a collection and its index, reporting progress if given
     * @param callback
     * @param api
     * @param suid
     */
    public static void load(final SCollectionCallback callback, final ServerApi api, final String parent, final String suid, String clazz, final Element2 progress) {
        // Without a class name, the reply is deserialized as a plain SCollection.
        final String className = (clazz == null)? SCollection.class.getName() : clazz;
        final String parentPath = parent;
        // Parent "a" and suid "b" give "a/b"; a null or empty parent gives just "b".
        final String path = (parentPath == null || parentPath.isEmpty())? suid: parentPath + "/" + suid;

        if(progress!=null) progress.setProgress((float)0.01, "Load Collection");

		SAction action = new SAction("get", "collection", null, "collection",  path);
		action.setCallback(new BlockCallback() {
			@Override
			public void onResponse(final SResponse response, DataException ex) {
				if (response == null || response.isError()) {
					// With no transport exception, the error is built from the response's status
					// and message with code 3.
					if (ex == null) {
						ex = new DataException(3, response.getStatus(), response.getMessage());
						callback.onResult(null, ex);
					} else {
						callback.onResult(null, ex);
					}
				} else {
                    // Abort is checked only after a successful response and before deserializing,
                    // so nothing is built for an aborted load.
                    if(progress!=null && progress.isAborted()){
                        progress.done(SCollection.class);
                        callback.onResult(null, new DocumentException("Process was aborted."));
                        return;
                    }
					try {
                        JSONObject obj = response.getJson();
                        String className2 = className;
                        try{
                            // A requested class that extends Document is swapped for
                            // SDocCollection; an unknown class name is only logged, and
                            // deserialization still tries the original name.
                            Class clazz = Class.forName(className);
                            if(Document.class.isAssignableFrom(clazz)){
                                className2 = SDocCollection.class.getName();
                            }
                        } catch (ClassNotFoundException var) {
                            Logger.getLogger(SCollection.class.getName()).log(Level.WARNING, null, var);
                        }
                        final SCollection result = (SCollection) JsonSerializer.deserialize(obj, className2);
                        // Must be set before initDocKey, which reads it to find the parent's key.
                        result.parentCollection = parentPath;
                        result.setClient(api);
                        initDocKey(result, api);

                        Element2 progress2 = null;
                        if(progress!=null){
                            // Child weights 5000 and 95000 give the index load most of the
                            // remaining progress.
                            Element2 progress1 = progress.createChild(5000);
                            progress2 = progress.createChild(95000);
                            progress1.setText("Load Index");
                        }

                        result.loadIndex(new ResultCallback2() {
                            @Override
                            public void onResult(Object result2, Exception ex) {
                                Boolean success2 = (Boolean) result2;
                                if (success2) {
                                    // Synchronizing starts only after a successful index load. On failure
                                    // the collection is still returned, together with the
                                    // exception.
                                    result.setSynchronizedOn();
                                    callback.onResult(result, null);
                                    return;
                                }
                                // On index failure the collection is still returned, but
                                // synchronizing is not switched on.
                                callback.onResult(result, ex);
                            }
                        }, progress2);
                    } catch (DataException var) {
                        // Deserialization or key lookup failures yield no collection at all.
                        callback.onResult(null, var);
                    }

				}
			}
		});
		// Returns at once; the response handler above runs when the reply arrives.
		api.execute(action);
	}

    /**
     * The parent path's key is tried first; if that leaves no key or a NullKey, the key stored
     * under the collection's own suid is used when one exists. With no key manager the default
     * NullKey stays.
     */
    protected static void initDocKey(SCollection coll, ServerApi api) throws DataException {
        if(coll.parentCollection!= null && api.getKeyManager() != null){
            coll.setDocKey(api.getKeyManager().getKey(coll.parentCollection));
        }
        // Also catches a null key set by the parent lookup above.
        if((coll.docKey == null || coll.docKey instanceof NullKey) && api.getKeyManager() != null){
            KeyInterface parentKey = api.getKeyManager().getKey(coll.suid);
            if(parentKey != null)
                coll.setDocKey(parentKey);
        }
    }

}
