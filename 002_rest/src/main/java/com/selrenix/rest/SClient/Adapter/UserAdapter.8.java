package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.common.DataException;
import com.selrenix.rest.SClient.common.ResultListener;
import com.selrenix.rest.SClient.request.ResponseCallback;
import com.selrenix.rest.SClient.request.RestRequest;
import com.selrenix.rest.SClient.request.RestResponse;
import java.util.logging.Level;

/**
 * Sends user-rights requests and keeps a collection's cached rights in step with results the
 * server confirms.
 */
public class UserAdapter extends RestBasicUserAdapter {

    public interface BooleanCallback {
        void callback(boolean result);
    }

    //Update rights in Listing
    public void updateRights(final ResultListener listener, SCollection collection, final String userId, final int rights) throws DataException {
        RestRequest request = new RestRequest("userAction","updateRights",null);
        request.addParameter("collectionSuid", collection.getSuid());
        request.addParameter("UserID", userId);
        // Rights travel as a decimal string, e.g. 5 becomes "5".
        request.addParameter("userRights", rights + "");
        // Cached rights and the listener are touched only inside this callback, so nothing changes
        // locally until the server answers.
        request.setCallback(new ResponseCallback() {
            @Override
            public void onResponse(RestResponse response, DataException exception) {
                logger.log(Level.FINE, " Update Rights" + response.getMessage().toString());
                if (response.isSuccess()) {
                    // Replace the cached rights of this user in the collection
                    collection.getRights().getUserRights().remove(userId);
                    collection.getRights().getUserRights().put(userId, rights);

                    if (getUser() != null && getUser().userCollection != null) {
                        getUser().userCollection.setCallback((SCollection.Callback) null);
                    }
                    listener.process(true, exception);
                } else {
                    listener.process(false, exception);
                }
            }
        });
        requestClient.send(request);
    }

    //Delete rights in listing
    public void deleteRights(final ResultListener listener, String collectionSuid, final String userId) {
        RestRequest request = new RestRequest("userAction","deleteRights",null);
        request.addParameter("collectionSuid", collectionSuid);
        request.addParameter("UserID", userId);
        request.setCallback(new ResponseCallback() {
            @Override
            public void onResponse(RestResponse response, DataException exception) {
                logger.log(Level.FINE, "Delete Rights" + response.getMessage().toString());
                // Unlike updateRights, the user collection's callback is cleared whether or not
                // the deletion succeeded.
                if (getUser() != null && getUser().userCollection != null) {
                    getUser().userCollection.setCallback((SCollection.Callback) null);
                }
                if (response.isSuccess()) {
                    listener.process(true, exception);
                } else {
                    listener.process(false, exception);
                }
            }
        });

        requestClient.send(request);
    }

    // Deletes the user's rights and, on success, drops them from the collection's cached rights
    public void handleRightsResult(final ResultListener listener, SCollection collection, final String userId) {

        ResultListener rightsListener = new ResultListener() {
            public void onResult(Boolean success, Exception e) {
                // The cached entry is dropped only on success, so a failed delete leaves local
                // rights unchanged.
                if (success) {
                    collection.getRights().getUserRights().remove(userId);
                    if (getUser() != null && getUser().userCollection != null) {
                        getUser().userCollection.setCallback((SCollection.Callback) null);
                    }
                }
                // The caller is told in both cases, with the same flag and exception.
                listener.process(success, e);
            }

            @Override
            public void process(Object result, Exception e) {
                // Callers must pass a Boolean here; any other result type throws
                // ClassCastException.
                onResult((Boolean) result, e);
            }
        };

        deleteRights(rightsListener, collection.getSuid(), userId);
    }
}
