package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.Message.InviteMessage;
import com.selrenix.rest.SClient.Message.Message;
import com.selrenix.rest.SClient.Message.UnInviteMeMessage;
import com.selrenix.rest.SClient.Message.UnInviteYouMessage;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import java.util.logging.Level;

// Shares and unshares collections with users and sends invite and uninvite messages.
public class UserAdapter extends RestBasicUserAdapter {

    /**
     * Order matters: the uninvite message goes out first, and the collection is unshared only
     * after the send reports true. On failure the user keeps access.
     */
    public void unInviteYou(final ResultCallback2 callback, String ownerSuid, String colSuid, String userSuid, String chatSuid) {
        UnInviteYouMessage message = new UnInviteYouMessage(ownerSuid, colSuid, chatSuid);
        sendMessage(new ResultCallback2() {
            public void onUnShared(Boolean aBoolean, Exception e) {
                logger.log(Level.FINE, "UnShare Collection: " + aBoolean, e);
                // The result must be a non-null Boolean, because the cast and the unboxing in this
                // test require it.
                if (aBoolean) {
                    unshareCollection(new ResultCallback2() {
                        public void onCollectionUnShared(Boolean aBoolean, Exception e) {
                            callback.onResult(aBoolean, e);
                        }

                        @Override
                        public void onResult(Object result, Exception e) {
                            onCollectionUnShared((Boolean) result, e);
                        }
                    }, ownerSuid + '/' + colSuid, userSuid);
                } else {
                    callback.onResult(aBoolean, e);
                }
            }

            @Override
            public void onResult(Object result, Exception e) {
                onUnShared((Boolean) result, e);
            }
        }, userSuid, (Message) message);
    }

    /**
     * Reverse order from uninvite: share first, then send the invite only if sharing succeeded.
     */
    public void sendInvite(final ResultCallback2 callback, SCollection collection, String userSuid, int type, final InviteMessage message) {
        shareCollection(new ResultCallback2() {
            public void onShared(Boolean aBoolean, Exception e) {
                if (aBoolean) {
                    sendMessage(new ResultCallback2() {
                        public void onCollectionShared(Boolean aBoolean, Exception e) {
                            logger.log(Level.FINE, "Share Collection: " + aBoolean, e);
                            callback.onResult(aBoolean, e);
                        }

                        @Override
                        public void onResult(Object result, Exception e) {
                            onCollectionShared((Boolean) result, e);
                        }
                    }, userSuid, message);
                } else {
                    // Reports false with the share step's exception, and no message is sent.
                    callback.onResult(false, e);
                }
            }

            @Override
            public void onResult(Object result, Exception e) {
                onShared((Boolean) result, e);
            }
        }, collection, userSuid, type);
    }

    /**
     * Same message-then-unshare order as unInviteYou, but the key comes from the message's
     * ColParent and ColSuid fields.
     */
    public void sendUnInviteYou(final ResultCallback2 callback, String userSuid, final UnInviteYouMessage message) {
        sendMessage(new ResultCallback2() {
            public void onUnInviteSent(Boolean aBoolean, Exception e) {
                logger.log(Level.FINE, "UnShare Collection: " + aBoolean, e);
                if (aBoolean) {
                    unshareCollection(new ResultCallback2() {
                        public void onUnInviteCollectionUnShared(Boolean aBoolean, Exception e) {
                            callback.onResult(aBoolean, e);
                        }

                        @Override
                        public void onResult(Object result, Exception e) {
                            onUnInviteCollectionUnShared((Boolean) result, e);
                        }
                    }, message.ColParent + '/'+ message.ColSuid, userSuid);
                } else {
                    callback.onResult(aBoolean, e);
                }
            }

            @Override
            public void onResult(Object result, Exception e) {
                onUnInviteSent((Boolean) result, e);
            }
        }, userSuid, (Message) message);
    }

    /**
     * Only sends the message. No unshare is done here, so the result reflects just the send.
     */
    public void unInviteMe(final ResultCallback2 callback, String ownerSuid, String colSuid, String parentSuid, String userSuid) {
        UnInviteMeMessage message = new UnInviteMeMessage(ownerSuid, colSuid, parentSuid);
        sendMessage(new ResultCallback2() {
            public void onUnInviteMeSent(Boolean aBoolean, Exception e) {
                logger.log(Level.FINE, "UnShare Collection: " + aBoolean, e);
                callback.onResult(aBoolean, e);
            }

            @Override
            public void onResult(Object result, Exception e) {
                onUnInviteMeSent((Boolean) result, e);
            }
        }, userSuid, message);
    }
}
