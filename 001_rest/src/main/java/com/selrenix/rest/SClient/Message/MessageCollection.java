/*
 * Stores messages in a chunked, versioned collection and reads back the ones not yet consumed.
 * createMessage sends an add action one version ahead and copies the id back on success. Reading
 * goes index first: getUnconsumedMessages loads the index, keeps the keys of entries not marked
 * consumed, and loadMessages fetches those keys and joins the replies with a latch. loadIndex with
 * a message callback narrows that list to server messages.
 */
package com.selrenix.rest.SClient.Message;

import com.selrenix.rest.SClient.Adapter.IndexEntry;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SCollectionList;
import com.selrenix.rest.SClient.request.ClickHandler;
import com.selrenix.rest.SClient.request.ResultCallback;
import com.selrenix.rest.SClient.request.BaseDocumentController;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.AddAction;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.serialization.data.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import org.json.JSONObject;

public class MessageCollection extends SCollectionList {

    /**
     * Builds the collection from an inline schema: an auto-increment suid, a system-time date, an
     * integer _stype and a JSON value, a colMap index keyed by suid, and properties for
     * transaction saves, version counting, saved actions and chunking.
     */
    public MessageCollection(SCollection.Owner pd, BaseDocumentController bdc, String pcolumnname, String pparentid, JSONObject pccParam, KeyInterface pki) {
        super(pd, bdc, "{\"elements\":{\"suid\":\"AUTO,AUTOINCREMENT\", \"date\": \"AUTO,DATE,SYSTEMTIME\",\"_stype\":\"INTEGER\",\"value\":\"JSON\"},\"maps\":{\"colMap\":{\"mapKey\":\"suid\",\"mapElements\":\"date,_stype\"}},\"colProps\":{\"transactionsave\":true,\"versioncount\":true,\"saveactions\":true,\"chunked\" : \"chunk1000\"}}';\n", pcolumnname, pparentid, pccParam, pki, MessageCollection.class.getName());

    }

    public MessageCollection(SCollection.Owner pd, BaseDocumentController bdc, String pcolumnname, String pparentid) {
        super(pd, bdc, pcolumnname, pparentid, MessageCollection.class.getName());
    }

    public interface MessageCallback extends ClickHandler<Message,Exception>{};
    public interface MessageListCallback extends ClickHandler<ArrayList<Message>,Exception>{};

    public void createMessage(final ResultCallback callback, final Message message){
        try {
            BlockAction action = new BlockAction();
            final AddAction addAction = new AddAction();
            addAction.element = message;
            action.setAction(addAction);
            // The action targets the next version; e.g. with the collection at version 7 the
            // action carries 8.
            action.version = this.getVersion()+1;
            action.description = new ActionDescr(" neue Message");
            sendAction(new ResultCallback(){
                public void handleResult(Boolean res, Exception e) {
                    // Only on success is the id of the add action's element written onto the
                    // caller's message, before the caller's callback runs.
                    if (res){
                        message.setId(addAction.element.getId());
                    }
                    callback.onResult(res,e);
                }

                @Override
                public void onResult(Object result, Exception e) {
                    handleResult((Boolean) result, e);
                }
            },action,null);
        } catch (Throwable te){
            callback.onResult(false,new Exception(te)); ;
        }
    }

    public void getUnconsumedMessages(final MessageListCallback callback){

        // Uses the inherited loader that takes an IndexCallback, not this class's loadIndex
        // overload, which itself calls back into this method.
        loadIndex(new IndexCallback() {
            @Override
            public void onResult(HashMap<String, IndexEntry> map, Exception e) {
                if (e!=null){
                    callback.onResult(null,e);
                    return;
                }
                ArrayList<String> keylist = new ArrayList<>();
                Set set = map.entrySet();
                Iterator iter = set.iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    logger.log(Level.FINE, "getUnconsumed Messages" + MessageCollection.this.suid + " und" + entry.getKey() + " und " + ((IndexEntry) entry.getValue()).getIndex());
                    // The cast relies on createIndexEntry producing MessageIndexEntry objects;
                    // getMessage() of the entry is the key that is loaded.
                    MessageIndexEntry ie = (MessageIndexEntry) entry.getValue();
                    if (!ie.isConsumed) {
                        keylist.add(ie.getMessage());
                    }
                }
                if (keylist!=null && !keylist.isEmpty()){
                    loadMessages(new MessageListCallback() {
                        @Override
                        public void onResult(ArrayList<Message> result, Exception e) {
                            callback.onResult(result,e);
                        }
                    },keylist);
                } else {
                    // With no unconsumed entries the callback gets an empty list, not null; e is
                    // null here, because a non-null error returned above.
                    callback.onResult(new ArrayList<Message>(),e);
                }
            }
        });
    }

    private void loadMessages(final MessageListCallback callback, ArrayList<String> keys){
        // With null or empty keys nothing loads and the callback never fires;
        // getUnconsumedMessages only calls this with a non-empty list.
        if (keys!=null && !keys.isEmpty()){
            // One count per key. The callback fires only from the load that brings the count to
            // zero, e.g. the third reply for three keys. Results that are not a Message are
            // dropped, so the list can be shorter than keys, and the first exception any load
            // carried is passed on.
            final CountDownLatch countDownLatch = new CountDownLatch(keys.size());
            final ArrayList<Message> messages = new ArrayList<>();
            // A one-slot array lets the anonymous callbacks record the first error, since captured
            // locals must be effectively final.
            final Exception[] firstError = new Exception[1];
            for (String key:keys){
                loadData(new DataCallback() {
                    @Override
                    public void onResult(Data data, Exception e) {
                        if (e != null && firstError[0] == null) {
                            firstError[0] = e;
                        }
                        countDownLatch.countDown();
                        if (data!=null && data instanceof Message){
                            messages.add((Message)data);
                        }
                        if (countDownLatch.getCount()==0) {
                            callback.onResult(messages,firstError[0]);
                        }
                    }
                },key,null);
            }
        }
    }

     // Delivers the unconsumed messages, keeping only server messages
     public void loadIndex(final MessageListCallback callback){

         getUnconsumedMessages(new MessageListCallback() {
             @Override
             public void onResult(ArrayList<Message> result, Exception e) {
                 if (result != null){
                     // Removing through the iterator avoids a ConcurrentModificationException;
                     // e.g. an UnInviteMeMessage stays, as it extends ServerMessage.
                     Iterator<Message> msgIter = result.iterator();
                     while (msgIter.hasNext()){
                         if (! (msgIter.next() instanceof ServerMessage)){
                             msgIter.remove();
                         }
                     }
                 }
                 // A null result is passed on unchanged with its error.
                 callback.onResult(result,e);

             }
         });
    }

    /**
     * These three overrides only delegate to the superclass.
     */
    @Override
    public void loadData(DataCallback callbackdata, String key){
        super.loadData(callbackdata,key);
    }

    @Override
    public HashMap<String, Object> getData(int version) {
        return super.getData(version);
    }

    @Override
    public void setData(HashMap<String, Object> dat, int v) {
        super.setData(dat,v);
    }

    /**
     * getUnconsumedMessages casts index entries to MessageIndexEntry, so this must keep returning
     * that type.
     */
    @Override
    public IndexEntry createIndexEntry() {

        return new MessageIndexEntry();
    }
}
