package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.api.ClientEventSource;
import com.selrenix.rest.SClient.api.ClientListener;
import com.selrenix.rest.SClient.api.DataException;
import com.selrenix.rest.SClient.api.ResultCallback2;
import com.selrenix.rest.SClient.api.ServerApi;
import com.selrenix.rest.SClient.logging.LogFactory;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.doccontroller.ActionListener2;
import com.selrenix.rest.gui.icon.Element2;
import com.selrenix.serialization.JsonSerializer;
import com.selrenix.serialization.data.Document;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A collection whose name and ID come from the attached Document when one is set.
 */
public class SDocCollection<T extends Document> extends SCollection
        implements ActionListener2, ClientEventSource, ClientListener {

    public static Logger logger = LogFactory.getLogger(SDocCollection.class);
    private T doc;



    @Override
    public String getName() {
        // Without an attached document the name falls back to the collection's own name.
        if (doc != null) {
            return doc.getName();
        } else {
            return super.getName();
        }
    }

    @Override
    public void setName(String name) {
        // Without an attached document the new name is ignored.
        if (doc != null) {
            doc.setName(name);
        }
    }

    /**
     * Creates a document-backed Smart Collection
     * @param serverApi using ServerApi 
     * @param name on define the Document Collection Name
     * @param suid on define the Document Collection Unique ID
     */

    public synchronized static void create(
            final SCollection.SCollectionCallback callback,
            ServerApi serverApi,
            String name, String suid ){
        // Creates the collection without a document, passing this class name as the collection
        // type.
        SCollection.create(callback,serverApi,name, suid,SDocCollection.class.getName());
    }

    @Override
    public String getId() {
        if (doc != null) {
            return  doc.getId();
        } else {
            return getSuid();
        }
    }



    /**
     * Creates a document-backed Smart Collection
     * @param serverApi using ServerApi 
     * @param name on define the Document Collection Name
     * @param suid on define the Document Collection Unique ID
     * @param document on Define above all the Document as DataStore
     * @param ki on define the Key to crypt
     * @throws DataException when the Document can't be prepared in its Json Serialize Version 
     */
    public synchronized static void create(
            final SCollection.SCollectionCallback callback,
            ServerApi serverApi,
            String name, String suid,
            Document document, KeyInterface ki
    ) throws DataException {
        // Same as the full variant, without progress reporting.
        create(callback,serverApi,name,suid,document,ki,null);
    }

    /**
     * Creates a document-backed Smart Collection
     * @param serverApi using ServerApi 
     * @param name on define the Document Collection Name
     * @param suid on define the Document Collection Unique ID
     * @param document on Define above all the Document as DataStore
     * @param ki on define the Key to crypt
     * @param progress on receive the progress Change Event
     * @throws DataException when the Document can't be prepared in its Json Serialize Version 
     */
    public synchronized static void create(
            final SCollection.SCollectionCallback callback,
            ServerApi serverApi,
            String name, String suid,
            Document document, KeyInterface ki,
            final Element2 progress) throws DataException {
        if(progress!=null) {
            progress.setProgress(0.01, "Create Document");
        }
        JSONObject dataJSON = (JSONObject) JsonSerializer.serialize(document,false);

        try {
            // The unique ID is written into the serialized document too, so the stored data
            // carries the same suid the collection is created with.
            dataJSON.put("suid", suid);
            if( dataJSON.has("_c")){
               // The serializer's "_c" entry is copied to "_docColClass" and then removed, so the
               // stored JSON holds that value only under the new key.
               dataJSON.put("_docColClass", dataJSON.get("_c"));
               dataJSON.remove("_c");
            }
        } catch (JSONException e) {
            // JSON errors are rethrown as DataException code 3 with DOCUMENT_ERROR, before
            // anything is sent to the server.
            throw new DataException(3,
                    e.getMessage(),
                    DataException.DOCUMENT_ERROR);

        }
        // Collection schema: "suid" is a required unique string and "value" holds JSON, plus the
        // collection properties sent to the server.
        final String elements = "{\"elements\":{\"suid\":\"STRING,UNIQUE,REQUIRED\",\"value\":\"JSON\"},\"colProps\":{\"transactionsave\":true,\"versioncount\":true,\"saveactions\":true,\"chunked\" : \"chunk1000\"}}';\n";

        SCollection.create(
            new SCollection.SCollectionCallback() {
                @Override
                public void onDone(final SCollection collection, Exception e) {
                    // The instanceof check also rejects a null collection; in that case the caller
                    // gets e, or a DataException with code 3 when e is null.
                    if(collection!=null && collection instanceof SDocCollection) {
                        final SDocCollection docCollection =   (SDocCollection)collection;
                        Element2 subProgress=null;
                        if(progress!=null){
                            progress.withTimeout(1000L);

                            // Without a progress element, subProgress stays null and the save runs
                            // without progress reporting.
                            subProgress=progress.withTimeout(19000L);
                        }
                        docCollection.save(new ResultCallback2<Boolean>() {
                            @Override
                            public void onResult(Boolean bool, final Exception e) {
                                if (bool == true) {
                                    logger.log(Level.FINE,"Save Doc " +
                                            docCollection.getName() +
                                            " width key" +
                                            docCollection.getId());
                                    // The caller receives the collection only after the document
                                    // has been saved in it.
                                    callback.onDone(docCollection, null);

                                } else {
                                    logger.log(Level.INFO,"Cant Save Doc " +
                                            docCollection.getName() +
                                            " width key" +
                                            docCollection.getId());

                                    // A failed save deletes the collection just created, and the
                                    // caller is told only after the delete returns, whether the
                                    // delete worked or not.
                                    docCollection.delete(new ResultCallback2<Boolean>() {
                                        @Override
                                        public void onResult(Boolean bool, Exception deleteException) {
                                            if (bool == true) {
                                                logger.log(Level.INFO,"Delete Doc " +
                                                        docCollection.getName() +
                                                        " width key" +
                                                        docCollection.getId());
                                            } else {
                                                logger.log(Level.SEVERE,"Cant Delete Doc " +
                                                        docCollection.getName() +
                                                        " width key" +
                                                        docCollection.getId());
                                            }
                                            // reports the failure of the save, not of the delete
                                            callback.onDone(null, e != null ? e : new DataException(3,
                                                    "Cants save Document",
                                                    DataException.DOCUMENT_ERROR));
                                        }
                                    });
                                }
                            }
                        }, document, subProgress);
                    }else{
                        callback.onDone(null,e!=null?e : new DataException(3,
                                "Cants save Document",
                                DataException.DOCUMENT_ERROR));
                    }

                }
            },
            serverApi, elements, name, suid,
                dataJSON,ki,
                SDocCollection.class.getName()
        );


    }

}
