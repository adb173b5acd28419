package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.block.BlockCallback;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.serialization.JsonSerializer;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User Adapter
 */
public class UserAdapter extends RestBasicUserAdapter {

	public final static String LOGOUT_USER = "logoutUser";
	public final static String GRAND_RIGHTS = "grandRights";

    private SAction action;

	/**
	 * Reports the new expiry in milliseconds, or -1 together with the error when the call fails.
	 */
	public void reassignProjectKey(final ResultCallback<Long, Exception> callback, String collectionSuid, String projectKey) {
		SAction action = new SAction("action", "reassignProjectKey", null);
		action.addParameter("collectionSuid", collectionSuid);
		action.addParameter("projectKey", projectKey);
		action.setCallback(new BlockCallback() {

			@Override
			public void onResponse(SResponse response, DataException e) {
				log.log(Level.FINE, "n reassignProjectKey" + response.getJson().toString());
				if (response != null && response.isSuccess()) {

					try {
						// the server sends the expiry date in seconds
						callback.onResult((long) (response.getJson().getInt("newExpireDate") * 1000l), e);
					} catch (JSONException e1) {
						// A missing or malformed newExpireDate is still reported as -1, with the
						// parse error.
						callback.onResult((long) (-1), e1);
					}

				} else {
					// Prefer the transport error, and fall back to the error carried in the
					// response.
					if (e == null) {
						e = response.getException();
					}
					callback.onResult((long) (-1), e);
				}
			}
		});

		connection.execute(action);
	}

	public void updateUser(final ResultCallback2 callback, final SUser user) {

        // Sends the current user's stored password as the old password, so currentUser must
        // already be set.
        updateUserInternal(callback, user, currentUser.password, true);

    }

    private volatile SUser currentUser;

    public synchronized void updateUserInternal(final ResultCallback2 callback, final SUser user, String oldPass, final boolean changeCurrent) {

		// Reports failure through the callback without contacting the server.
		if (user == null || oldPass == null) {
			callback.onResult(false, new Exception("Cant Update User"));
			return;
		}

		action = null;
		action = new SAction("userAction", "updateUser", null);
		session.refresh();
		// setParameters replaces all parameters, so oldPassword has to be added after it.
		action.setParameters((JSONObject) JsonSerializer.serialize(user, true));
        action.addParameter("oldPassword", oldPass);

		action.setCallback(new BlockCallback() {

			@Override
			public void onResponse(SResponse response, DataException e) {

                if(callback != null){
                    if (response.isSuccess()) {
                        try {
                            SUser unserialized = (SUser) JsonSerializer.deserialize(response.getData(), SUser.class.getName());
                            // Local-only fields are copied across only when the returned login
                            // matches, ignoring case.
                            if (user.getOwner() != null) {
                                if (user.getLogin().equalsIgnoreCase(unserialized.getLogin())) {
                                    unserialized.ServerAdminID = user.ServerAdminID;
                                    unserialized.setRights(user);
                                    unserialized.setOwner(user.getOwner());
                                    if (changeCurrent) {
                                        // Collection and messages carry over from the previous
                                        // current user.
                                        unserialized.userCollection = currentUser.userCollection;
                                        unserialized.userMessages = currentUser.userMessages;
                                        currentUser = unserialized;
                                    }
                                }

                            }
                        } catch (Throwable t) {
                            // A parse failure is only logged; the callback still reports success.
                            log.log(Level.SEVERE, "Cant unserialize Userdate", t);
                        }

                        callback.onResult(true, e);
                    } else {

                        callback.onResult(false, e);
                    }
                }
			}
		});
		connection.execute(action);
	}

	public void execute(SAction action) {
		connection.execute(action);
	}
}
