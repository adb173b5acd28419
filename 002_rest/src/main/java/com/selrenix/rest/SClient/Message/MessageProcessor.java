/*
 * Turns messages from the user's message collection into local account changes: an invite becomes
 * a linked file with its key registered, and an uninvite unlinks a collection or removes a key.
 * Messages are handled one at a time in a chain. init registers this object as a listener and
 * queues a load. The load keeps only ServerMessage entries, sorts them by numeric id and handles
 * the first. When that handling ends, saveMessage writes the message back and queues the next
 * load. The chain stops when a load yields no server messages or fails. Document changes also
 * queue a load, and reset detaches the listener so init can run again.
 */
package com.selrenix.rest.SClient.Message;

import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.SClient.block.RunnableRequest;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.Resettable;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.SClient.log.LogFactory;
import com.selrenix.rest.UserFiles.UserLinkedFile;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.doccontroller.DocController2;
import com.selrenix.serialization.JsonSerializer;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageProcessor implements DocChangeListener,Resettable {
    /**
     * Static so that the static fetchMessages can log through the same logger as the instance
     * methods.
     */
    protected static Logger logger = LogFactory.getLogger(MessageProcessor.class);

    protected UserAdapter userAdapter;
    protected MessageCollection messageCollection;

    /**
     * Becomes true only after the listener is registered, so repeated init calls do not add this
     * object twice; reset sets it back to false.
     */
    public boolean initialized=false;

    public MessageProcessor(UserAdapter userAdapter) {
        this.userAdapter = userAdapter;
        // init can return early, leaving messageCollection null; a caller must then call init
        // again once the user data is ready.
        init();
    }

    public void init(){
        if (initialized) return;
        // Precondition: the user data must be ready, because the message collection is read from
        // it; until then nothing is registered and no load is queued.
        if (!userAdapter.userDataReady) return;
        messageCollection = userAdapter.getUserData().userMessages;
        messageCollection.addListener(this);
        initialized=true;
        // The first load is queued only after the listener is in place, so later document changes
        // can also start loads.
        scheduleLoad();
    }

    public void loadMessages() {
        // The error argument is ignored here: a failed fetch delivers null, processMessages
        // returns at once, and the chain ends.
        MessageProcessor.fetchMessages(
                new ResultCallback<ArrayList<ServerMessage>, Exception>() {
                    @Override
                    public void onResult(ArrayList<ServerMessage> result, Exception error) {
                        processMessages(result);
                    }
                }, messageCollection);

    }
    public void scheduleLoad() {
        // The load is wrapped as a request and handed to the user adapter's queue rather than run
        // on the calling thread.
        RunnableRequest request = new RunnableRequest() {
            @Override
            public void run() {
                loadMessages();
            }
        };
        userAdapter.addRequest( request );
    }

    // Orders the messages by ascending numeric id; the given list is emptied.
    private ArrayList<ServerMessage> sortMessages(ArrayList<ServerMessage> orig) {
        // Selection sort: it pulls the smallest remaining id out of the list until the list is
        // empty. For ids "10", "2", "7" the result is 2, 7, 10; comparing the strings would have
        // put "10" first.
        ArrayList<ServerMessage> res = new ArrayList<ServerMessage>();
        ServerMessage smallest;
        while ((smallest = removeSmallest(orig)) != null) {
            res.add(smallest);
        }
        return res;
    }

    private ServerMessage removeSmallest(ArrayList<ServerMessage> arrayList) {

        ServerMessage smallest = null;
        if (arrayList == null || arrayList.isEmpty()) {
            return null;
        }
        for (ServerMessage message : arrayList) {
            if (smallest != null) {
                // Ids are compared as parsed integers, so Integer.parseInt throws
                // NumberFormatException for a non-numeric id. Because the comparison is strict,
                // the earlier of two equal ids stays the smallest.
                if (Integer.parseInt(smallest.getId()) > Integer.parseInt(message.getId())) {
                    smallest = message;
                }
            } else {
                smallest = message;
            }
        }
        if (smallest != null) {
            // remove(Object) drops the first element equal to the chosen message, which shrinks
            // the list until sortMessages stops.
            arrayList.remove(smallest);
        }
        return smallest;
    }

    // Handles only the oldest message; once it is saved the next load is scheduled.
    private synchronized void processMessages(ArrayList<ServerMessage> messages) {
        if (messages == null) {
            return;
        }
        ArrayList<ServerMessage> sorted = sortMessages(messages);
        // The break means only the lowest id is processed; the rest are not lost, because the next
        // scheduled load fetches them again.
        for (final ServerMessage sM : sorted) {
            logger.log(Level.FINE,"prozessMessages" + sM.getClass().getName());
            processMessage(sM);
            break;
        }
    }

    /**
     * Dispatches on the message subclass. Any other type falls through with no save and no
     * scheduleLoad, so the load chain stops at that message.
     */
    protected void processMessage(final ServerMessage serverMessage) {
        if (serverMessage instanceof InviteMessage) {
            final InviteMessage inviteMessage = (InviteMessage)serverMessage;

            logger.log(Level.FINE," prozessMessages" + inviteMessage.getClass().getName());

            final UserLinkedFile linkedFile = new UserLinkedFile();

                // The message is serialized only to produce the FINE log text; a JSONException is
                // swallowed so logging can never block processing.
                try {
                    logger.log(Level.FINE,"prozessMessages1" + ((JSONObject) JsonSerializer.serialize(inviteMessage,true)).toString(4));
                } catch (JSONException e) {
                }

            linkedFile.name=inviteMessage.name;
            linkedFile.linkClassName=inviteMessage.className;
            linkedFile.linkParent=inviteMessage.ColParent;
            linkedFile.linkSuid=inviteMessage.ColSuid;
            linkedFile.hasChanges=true;
            linkedFile.fromUserId=inviteMessage.from;
            linkedFile.docClassName=inviteMessage.docClassName;
            if (inviteMessage.key!=null){
                linkedFile.keyName=inviteMessage.key.getName();
            }
            // Builds the link id from the collection path, with every slash turned into an
            // underscore: parent "a/b" and suid "c" give "link_a/b/c", which becomes "link_a_b_c".
            linkedFile.setId(("link_"+inviteMessage.ColParent+"/"+inviteMessage.ColSuid).replace("/","_"));
            userAdapter.getKeyManager().addKey(inviteMessage.key);
            // The result and error of saveChanges are not checked; linking continues either way.
            userAdapter.saveChanges(new ResultCallback2<Boolean, Exception>() {
                @Override
                public void onResult(Boolean result, Exception error) {
                    onLinkSaved(result,error);
                }

                public void onLinkSaved(Boolean result, Exception error) {
                    // The flag is set before the message is saved later in this chain, so the
                    // stored copy carries the consumed state.
                    inviteMessage.isConsumed=true;

                    userAdapter.getUserData().userCollection.addLinkedFile(new ResultCallback2<Boolean, Exception>() {

                        @Override
                        public void onResult(Boolean result, Exception error) {
                            onLinkAdded(result, error);
                        }

                        public void onLinkAdded(Boolean result, Exception error) {
                            // A link that already exists counts as success and processing goes on.
                            // Any other failure is logged and a new load is queued without saving,
                            // so the same message comes back on the next load.
                            if (!result) {
                             if (((error instanceof DataException))&&(((DataException)error).code==DataException.CODE_LINK_EXISTS)) {

                              }
                                else {
                                 logger.log(Level.WARNING,"prozessMessages Error0 ",error);
                                 scheduleLoad();
                                 return;
                              }
                            }
                            // The update is started but its result is ignored; saveMessage runs at
                            // once without waiting for it.
                            userAdapter.getUserData().userCollection.updateLinkedFile(new ResultCallback2<Boolean, Exception>() {
                                public void onDone(Boolean result, Exception error) {
                                }

                                @Override
                                public void onResult(Boolean result, Exception error) {
                                    onDone(result,error);
                                }
                            },linkedFile.getId());
                            saveMessage(serverMessage);

                        }
                    },linkedFile);
                }
            });

        } else if (serverMessage instanceof UnInviteMeMessage) {
            final UnInviteMeMessage unInviteMeMessage = ((UnInviteMeMessage)serverMessage);
            // The unlink target is the collection path "parent/suid" together with the sender's
            // user id.
            userAdapter.unlink(new ResultCallback2<Boolean, Exception>() {
                @Override
                public void onResult(Boolean result, Exception error) {
                    onUnlinked(result,error);
                }

                public void onUnlinked(Boolean result, Exception error) {
                    if (result) {
                        saveMessage(unInviteMeMessage);
                    } else {
                        // With error code 6002 the message is not saved and a fresh load is
                        // queued, so it is retried. Any other failure still saves the message,
                        // which lets the chain move on.
                        if ((error != null)
                                && (error instanceof DataException)
                                && ((((DataException) error).code == 6002)
                                || ( ((DataException)error).code==6002))){

                            scheduleLoad();

                        }else{
                            saveMessage(unInviteMeMessage);
                        }
                    }
                }

            }, unInviteMeMessage.ColParent + "/"+unInviteMeMessage.ColSuid, unInviteMeMessage.from);
        } else if (serverMessage instanceof UnInviteYouMessage) {
            final UnInviteYouMessage unInviteYouMessage = ((UnInviteYouMessage)serverMessage);
            userAdapter.getUserData().userCollection.unlink(new ResultCallback2<Boolean, Exception>() {
                @Override
                public void onResult(Boolean result, Exception error) {
                    onCollectionUnlinked(result, error);
                }

                public void onCollectionUnlinked(Boolean result, Exception error) {
                    // With error code 6002 nothing further happens: the message is not saved and
                    // no load is queued, so the chain waits until a document change or init starts
                    // another load.
                    if ((error != null)
                            && (error instanceof DataException)
                            && ((((DataException) error).code == 6002)
                            || (((DataException) error).code == 6002))) {

                    } else {

                        // The key is removed by the collection suid, and the change is persisted
                        // before the message is saved.
                        userAdapter.getKeyManager().removeKey(unInviteYouMessage.ColSuid);

                        userAdapter.saveChanges(new ResultCallback2<Boolean, Exception>() {
                            public void onRemoved(Boolean result, Exception error) {
                                // The message is saved whatever saveChanges reported.
                                saveMessage(unInviteYouMessage);
                            }

                            @Override
                            public void onResult(Boolean result, Exception error) {
                                onRemoved(result, error);
                            }
                        });

                    }
                }

            }, unInviteYouMessage.ColParent + "/"+unInviteYouMessage.ColSuid);
        }
    }


    /**
     * Saves the message and then queues the next load, which continues the chain. A failed save is
     * logged and retried once, and the next load is queued after the retry whatever its result.
     */
    protected void saveMessage(ServerMessage serverMessage) {
        messageCollection.save(new ResultCallback2<Boolean, Exception>() {
            @Override
            public void onResult(Boolean result, Exception error) {
                onSaved(result,error);
            }

            public void onSaved(Boolean result, Exception error) {
                if (!result) {
                    if(error!=null) {
                        logger.log(Level.WARNING, "prozessMessages Error1 " + error.getMessage(), error);
                    }else{
                        logger.log(Level.WARNING, "prozessMessages Error1 ");
                    }
                    messageCollection.save(new ResultCallback2<Boolean, Exception>() {
                        @Override
                        public void onResult(Boolean result, Exception error) {
                            onSaveRetried(result,error);
                        }

                        public void onSaveRetried(Boolean result, Exception error) {

                            scheduleLoad();
                        }
                    },(FuzData) serverMessage);
                } else {
                    scheduleLoad();
                }
            }
        },(FuzData) serverMessage);
    }

    /**
     * Loads every message in the collection, keeps only the ServerMessage instances and passes
     * them to the callback with a null error.
     */
    public static void fetchMessages(final ResultCallback<ArrayList<ServerMessage>, Exception> callBack,MessageCollection messageCollection) {
        logger.log(Level.FINE,"prozess Message GET NEW");
        messageCollection.load(new MessageCollection.MessageListCallback() {
            @Override
            public void onResult(ArrayList<Message> messages, Exception error) {
                // A null list means the load failed: the error is logged as SEVERE and passed on
                // with a null result.
                if (messages!=null){
                    ArrayList<ServerMessage> serverMessages = new ArrayList<>();
                    for (Message message:messages){
                        logger.log(Level.FINE,"ServerMessageNR " + message.getId());
                        if (message instanceof ServerMessage){
                            logger.log(Level.FINE,"ServerMessageNR2 " + message.getId());
                            serverMessages.add((ServerMessage)message);
                        }
                    }
                    callBack.onResult(serverMessages,null);
                }else{
                    logger.log(Level.SEVERE,null,error);
                    callBack.onResult(null,error);
                }

            }
        });
    }

    @Override
    public void docChanged(DocController2 docController) {
        // Only a document that reports changes triggers a load; each trigger queues its own
        // request.
        if (docController.isChanged()){
            scheduleLoad();
        }
    }

    @Override
    public boolean reset() {
        // initialized is cleared only when a collection was attached. messageCollection itself is
        // kept, and a later init reads it again from the user data. The method reports true in
        // every case.
        if (messageCollection!=null){
            messageCollection.removeListener(this);
            initialized=false;
        }
        return true;
    }
}
