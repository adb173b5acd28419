/*
 * Creates and deletes server-side collections by sending SAction requests through a ServerApi and
 * reporting the outcome through callbacks. The long create overload builds a "create" action that
 * carries the collection definition under colParams plus a params object, with key data added when
 * a key is given. On a successful response it deserializes the returned value into an instance of
 * the named class, wires that instance to the client and key, loads it and hands it to the caller.
 * delete sends a "delete" action and reports true or false; deleteCollection uses the client field
 * that setClient assigns.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.block.BlockCallback;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.ClientListener;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.Resettable;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.SClient.connection.ServerApi;
import com.selrenix.rest.SClient.connection.Versioned;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.NullKey;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.doccontroller.DocControllerHandler;
import com.selrenix.serialization.JsonSerializer;
import com.selrenix.serialization.data.Serializable;
import com.selrenix.tools.LogLevels;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class SCollection implements Serializable, ClientListener, Resettable, Versioned,
        DocChangeListener, DocControllerHandler {

    public static Logger logger = Logger.getLogger(SCollection.class.getName());
    public String parentCollection;
    public String suid;
    public long version = 0L;
    public static String uniqueIdentifier = "suid";
    public static String COL_PARAMS = "colParams";

    public static interface SCollectionCallback extends ResultCallback<SCollection, Exception> {
    }

    /**
     * Parses a fixed collection definition on every call, so each caller gets its own JSONObject;
     * a parse failure is logged and null is returned instead of an exception.
     */
    public static JSONObject getSchema() {
        final String SCHEMA = "{\"elements\":{\"suid\":\"STRING, REQUIRED, UNIQUE\",\"id2\":\"INTEGER,AUTO,AUTOINCREMENT\", \"date\": \"AUTO,DATE,SYSTEMTIME\",\"_stype\":\"INTEGER\",\"value\":\"JSON\"},\"maps\":{\"colMap\":{\"mapKey\":\"suid\",\"mapElements\":\"id,date,_stype\"}},\"colProps\":{\"transactionsave\":true,\"versioncount\":true,\"saveactions\":true,\"chunked\" : \"chunk1000\"}}';\n";

        try {
            JSONObject colDef = new JSONObject(SCHEMA);
            return colDef;

        } catch (JSONException ex) {

            Logger.getLogger(SCollection.class.getName()).log(Level.SEVERE, null, ex);
            return null;

        }
    }

    /**
     * Delegates with the same definition text as getSchema and this class's name, so the created
     * collection comes back as a plain SCollection.
     */
    public static void create(final SCollectionCallback callback,
            final ServerApi client,
            String parentCollection,
            String suid,
            JSONObject params,
            KeyInterface ki) {
        create(callback, client,
                "{\"elements\":{\"suid\":\"STRING, REQUIRED, UNIQUE\",\"id2\":\"INTEGER,AUTO,AUTOINCREMENT\", \"date\": \"AUTO,DATE,SYSTEMTIME\",\"_stype\":\"INTEGER\",\"value\":\"JSON\"},\"maps\":{\"colMap\":{\"mapKey\":\"suid\",\"mapElements\":\"id,date,_stype\"}},\"colProps\":{\"transactionsave\":true,\"versioncount\":true,\"saveactions\":true,\"chunked\" : \"chunk1000\"}}';\n",
                parentCollection, suid, params, ki, SCollection.class.getName());
    }

    public static void create(final SCollectionCallback callback,
            final ServerApi client,
            String colDef,
            final String parentCollection,
            final String suid,
            JSONObject params,
            final KeyInterface ki,
            String className) {

        // A null className falls back to this class so deserialization always has a target type; a
        // subclass can pass its own name to get an instance of itself.
        if (className == null) {
            className = SCollection.class.getName();
        }

        // The final copy is needed because the anonymous callback captures it and className itself
        // may be reassigned above.
        final String classNameValue = className;

        final SAction action = new SAction("create", "collection", suid, "collection", parentCollection);

        JSONObject colParams;
        // An unparsable colDef ends the request before anything is sent, and the parse exception
        // is passed to the callback.
        try {
            colParams = new JSONObject(colDef);
        } catch (JSONException ex) {
            callback.onResult(null, new DataException(1, "JSONException", 5654456, ex));
            return;
        }

        if (colParams != null) {
            action.addParam(SCollection.COL_PARAMS, colParams);
        }

        // Caller-supplied params are used as given, with no suid or type added; only when params
        // is null is a minimal object built, holding suid under the uniqueIdentifier key and type
        // "collection".
        JSONObject o = params;

        if (o == null) {
            o = new JSONObject();
            try {

                o.put(uniqueIdentifier, suid);
                o.put("type", "collection");

            } catch (JSONException ex) {
                callback.onResult(null, new DataException(1, "JSONException", 345345));
                return;
            }
        }

        final KeyInterface key;
        // With a key, its data goes into the params under _crypt, including into a caller-supplied
        // object; if that write fails it is only logged and the request is still sent. Without a
        // key, a NullKey is used so the created collection always gets a non-null key.
        if (ki != null) {
            key = ki;
            try {
                o.put("_crypt", key.getKeyData());
            } catch (JSONException ex) {
                logger.log(LogLevels.ERROR, "SCollection Cant Write KEy 1684", ex);
            }

        } else {
            key = new NullKey();
        }

        action.setParams(o);
        action.setCallback(new BlockCallback() {

            @Override
            public void onResponse(SResponse b, DataException e) {

                // The response's "value" is cast to SCollection. Parent id, client and key are set
                // before load() so that load can use them. Any unsuccessful or null response falls
                // through to the last line, which uses the response's own exception when there is
                // one and a generic DataException otherwise.
                if (b != null && b.isSuccess()) {
                    try {
                        JSONObject collection = b.getResponse().getJSONObject("value");
                        SCollection c = (SCollection) JsonSerializer.deserialize(collection, classNameValue);

                        c.parentCollection = parentCollection;
                        c.setClient(client);
                        c.setKeyInterface(key);
                        c.load();

                        callback.onResult(c, null);
                        return;

                    } catch (JSONException ex) {
                        callback.onResult(null, new DataException(1, "SCollection-> cant Create Collection: ", 345345, ex));
                        return;

                    }
                }
                callback.onResult(null, (b != null && b.getException() != null ? b.getException() : new DataException(1, "SCollection-> cant Create Collection: ", 345345)));
            }
        });
        client.execute(action);
    }

    protected ServerApi client;

    /**
     * Also registers this instance as a listener on the client's event source, so it starts
     * receiving client events; client must not be null.
     */
    public void setClient(ServerApi client) {
        this.client = client;
        this.client.getEventSource().addListener(this);
    }

    public void deleteCollection(ResultCallback2 callback) {
        delete(client, callback, parentCollection, suid);
    }

    /**
     * Deletes the collection with the given SUID under the parent returned by
     * getParentCollectionId, using this instance's client.
     */
    public void deleteCollection(ResultCallback2 callback, String SUID) {
        delete(client, callback, this.getParentCollectionId(), SUID);
    }

    @Override
    public long getVersion() {
        return version;
    }

    /**
     * Reports true only for a non-null successful response. On failure the transport exception e
     * is passed only when no response arrived; otherwise the DataException message includes the
     * response's error message.
     */
    public static void delete(final ServerApi client, final ResultCallback2 callback, String parentCollection, String suid) {
        SAction action = new SAction("delete", "collection", suid, "collection", parentCollection);

        action.setCallback(new BlockCallback() {

            @Override
            public void onResponse(SResponse b, DataException e) {
                if (b != null && b.isSuccess()) {
                    callback.onResult(true, null);
                } else {
                    callback.onResult(false, b == null && e != null ? e : new DataException(1, "SCollecrion-> cant delete" + (b != null ? b.getErrorMessage() : ""), 212121212));
                }
            }
        });
        client.execute(action);
    }

}
