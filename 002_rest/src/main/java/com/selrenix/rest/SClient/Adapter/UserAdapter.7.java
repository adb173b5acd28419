package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.block.BlockCallback;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.UserFiles.UserFilesCollection;
import com.selrenix.rest.UserFiles.UserLinkedFile;
import java.util.logging.Level;

public class UserAdapter extends RestBasicUserAdapter {

    public static final String USERS = "users";

    public interface BooleanCallback {
        boolean onResult(boolean isOk);
    }

    /**
     * Chains two asynchronous steps: the callback gets true only when both the link request and
     * the file load succeed, otherwise false with the exception from the failing step.
     */
    public void linkFile(final ResultCallback2 callback, final UserFilesCollection userFiles, final UserLinkedFile file, final String fromUserId) {
        // first request the link, then load the linked file into the collection
        requestLink(new ResultCallback2<Boolean>() {
            @Override
            public void onResult(Boolean b, Exception e) {
                if (b) {
                    userFiles.loadFile(new ResultCallback2<Boolean>() {
                        @Override
                        public void onResult(Boolean b, Exception e) {
                            if (b) {
                                // The user lookup runs only after a successful load, before
                                // success is reported.
                                getKeyBound().lookupUser(file.keyName);
                                callback.onResult(true,null);
                            } else {
                                callback.onResult(false,e);
                            }
                        }
                    },file);
                } else {
                    callback.onResult(false,e);
                }
            }
        },file.linkParent, file.linkSuid,fromUserId,file.fromUserId);
    }


    public void grantRights(final ResultCallback2 callback,final SCollection collection,final String userId, final int rights){
        final SAction f1 = new SAction("userAction","grandRights",null);
        f1.add("collectionSuid",collection.getSuid());
        f1.add("UserID",userId);
        // Rights are sent as a decimal string, e.g. 5 becomes "5".
        f1.add("userRights",""+rights);
        f1.setCallback( new BlockCallback() {
            @Override
            public void onResponse(SResponse b, DataException error) {
                logger.log(Level.FINE,"n Grand Rights"+b.getPayload().toString());
                if (b != null && b.isSuccess()) {
                    // The local rights map changes only on a successful response, so it never
                    // holds rights the server did not accept.
                    collection.getRights().getMap().put(userId, rights);
                    if (getUser() != null && getUser().userCollection != null ) {
                        // No load callback is passed, so success is reported without waiting for
                        // this reload.
                        getUser().userCollection.load((SCollection.LoadCallback) null);
                    }
                    callback.onResult(true,error);
                } else {
                    callback.onResult(false,error);
                }

            }

        });
        client.send(f1);

    }


}
