/*
 * Stores and reads messages as a versioned collection built on SCollectionList. Reads start from
 * loadIndex: getUnconsumed scans the index entries, which newIndexEntry creates as
 * MessageIndexEntry objects, and collects the IDs of entries not marked consumed. loadMessages
 * then fetches each ID with loadData and reports the gathered list once. getServerMessages narrows
 * that list to ServerMessage instances. addMessage wraps a message in an add action stamped with
 * the next version and sends it. All results arrive through callbacks, not return values.
 */
package com.selrenix.rest.SClient.Message;

import com.selrenix.rest.SClient.Adapter.IndexEntry;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SCollectionList;
import com.selrenix.rest.SClient.connection.BooleanCallback;
import com.selrenix.rest.SClient.connection.Callback;
import com.selrenix.rest.SClient.connection.ClientSession;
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
     * Passes a schema string declaring the element fields (suid, date, _stype, value), a colMap
     * index keyed by suid that holds date and _stype, and collection properties, together with
     * colProps and crypt.
     */
    public MessageCollection(SCollection.SCollectionCallback callback, ClientSession session, String suid, String key, JSONObject colProps, KeyInterface crypt) {
        super(callback, session, "{\"elements\":{\"suid\":\"AUTO,AUTOINCREMENT\", \"date\": \"AUTO,DATE,SYSTEMTIME\",\"_stype\":\"INTEGER\",\"value\":\"JSON\"},\"maps\":{\"colMap\":{\"mapKey\":\"suid\",\"mapElements\":\"date,_stype\"}},\"colProps\":{\"transactionsave\":true,\"versioncount\":true,\"saveactions\":true,\"chunked\" : \"chunk1000\"}}';\n"
                , suid, key, colProps, crypt, MessageCollection.class.getName());
    }

    /**
     * Unlike the other constructor, passes no schema, colProps or crypt; only the ID, key and
     * class name go to the superclass.
     */
    public MessageCollection(SCollection.SCollectionCallback callback, ClientSession session, String suid, String key) {
        super(callback, session, suid, key, MessageCollection.class.getName());
    }

    @Override
    public IndexEntry newIndexEntry() {
        // getUnconsumed casts every index entry to MessageIndexEntry, so this factory must keep
        // returning that type or the cast fails.
        return new MessageIndexEntry();
    }

    /**
     * Each ID is requested separately through loadData. A null or empty list starts no request and
     * never calls the callback, so callers check for an empty list before calling.
     */
    private void loadMessages(MessageListCallback callback, ArrayList<String> messageIDs) {
        if (messageIDs != null && !messageIDs.isEmpty()) {
            // The latch counts answers, not successes, so the callback fires exactly once, on the
            // last answer, with the first exception any answer carried.
            final CountDownLatch latch = new CountDownLatch(messageIDs.size());
            final ArrayList<Message> messages = new ArrayList<>();
            final Exception[] firstError = new Exception[1];

            for (String messageID : messageIDs) {
                loadData(new SCollection.DataCallback() {
                    @Override
                    public void onResult(Data data, Exception e) {
                        if (e != null && firstError[0] == null) {
                            firstError[0] = e;
                        }
                        latch.countDown();

                        // The instanceof test also rejects null. For example, with three IDs where
                        // one load fails, the latch goes from 3 to 0 and the callback receives two
                        // messages plus that failure's exception.
                        if (data != null && data instanceof Message) {
                            messages.add((Message) data);
                        }
                        // Report once every requested message has answered
                        if (latch.getCount() == 0) {
                            callback.onResult(messages, firstError[0]);
                        }
                    }
                }, messageID, null);
            }
        }
    }

    public void getServerMessages(final MessageListCallback callback) {
        getUnconsumed(new MessageListCallback() {
            @Override
            public void onResult(ArrayList<Message> messages, Exception e) {
                if (messages != null) {
                    for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                        // Removing through the iterator filters the list in place without a
                        // ConcurrentModificationException. The same list object is then handed on.
                        if (!(it.next() instanceof ServerMessage)) {
                            it.remove();
                        }
                    }
                }
                callback.onResult(messages, e);
            }
        });
    }

    public void getUnconsumed(final MessageListCallback callback) {
        loadIndex(new SCollection.IndexCallback() {
            @Override
            public void onResult(HashMap<String, IndexEntry> result, Exception e) {
                if (e != null) {
                    callback.onResult(null, e);
                    return;
                }
                ArrayList<String> unconsumedMessages = new ArrayList<>();
                Set set = result.entrySet();
                ArrayList<String> messagesIDs = new ArrayList<>();
                for (Iterator it = set.iterator(); it.hasNext(); ) {
                    Map.Entry me = (Map.Entry) it.next();
                    MessageCollection.logger.log(Level.FINE, "getUnconsumed Messages" + suid + " und" + me.getKey() + " und " + ((IndexEntry) me.getValue()).getIndex());
                    // Only entries whose isConsumed flag is false are loaded. The map key is
                    // logged, but the ID that is loaded comes from getId.
                    if (!((MessageIndexEntry) me.getValue()).isConsumed) {
                        messagesIDs.add(((MessageIndexEntry) me.getValue()).getId());
                    }
                }

                if (messagesIDs != null && !messagesIDs.isEmpty()) {
                    loadMessages(new MessageListCallback() {
                        @Override
                        public void onResult(ArrayList<Message> messages, Exception e) {
                            callback.onResult(messages, e);
                        }
                    }, messagesIDs);
                } else {
                    // This branch runs only when no entry is unconsumed. e is null here, because
                    // an error already returned above, so the caller gets an empty list and no
                    // error.
                    callback.onResult(new ArrayList<Message>(), e);
                }
            }
        });
    }


    public void addMessage(final BooleanCallback callback, final Message message) {
        try {
            BlockAction action = new BlockAction();
            final AddAction addAction = new AddAction();
            addAction.element = message;
            action.setAction(addAction);
            // The action carries one past the collection's current version. For example, current
            // version 7 gives action version 8.
            action.version = super.getVersion() + 1L;
            action.description = new ActionDescr(" neue Message");

            BooleanCallback bcallback = new BooleanCallback() {
                @Override
                public void onResult(Boolean object, Exception e) {
                    if (object) {
                        message.setId(addAction.element.getId());
                    }
                    callback.onResult(object, e);
                }
            };

            // The wrapper callback receives the outcome of sendAction before the caller's callback
            // does.
            sendAction(bcallback, action, null);
        } catch (Throwable t) {
            // Any Throwable thrown while building or sending the action becomes a false result
            // with the throwable wrapped in an Exception, so the caller still gets an answer.
            callback.onResult(false, new Exception(t));
        }
    }

    /**
     * These three overrides only delegate to the superclass and change no behaviour.
     */
    @Override
    public void loadData(SCollection.DataCallback callback, String ID) {
        super.loadData(callback, ID);
    }

    @Override
    public HashMap<String, Object> getData(int i) {
        return super.getData(i);
    }

    @Override
    public void setData(HashMap<String, Object> ID, int version) {
        super.setData(ID, version);
    }

    public interface MessageCallback extends Callback<Message, Exception> {
    }

    public interface MessageListCallback extends Callback<ArrayList<Message>, Exception> {
    }
}
