package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.Message.InviteMessage;
import com.selrenix.rest.SClient.User.KeyBound;
import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.block.BlockCallback;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.serialization.JsonSerializer;
import java.util.logging.Level;
import org.json.JSONObject;

public class UserAdapter extends RestBasicUserAdapter {

    private volatile SUser defaultUser;
    public boolean enabled = false;
    private SAction action;

    public boolean deleteUser(ResultCallback2 callback, SUser deletedUser) throws DataException {
        // Does nothing while disabled. The return value is always false; the outcome arrives only
        // through the callback.
        if (enabled) {
            if (deletedUser == null) {
                // A null target means the default user deletes itself.
                deletedUser = this.defaultUser;
            }
            // Deleting another user still authenticates with the default user's token, so a
            // default user must be set even when a target is passed.
            action = new SAction("userAction", "deleteUser", deletedUser.getUserId());
            action.addParameter("userToken", defaultUser.getToken(client.getAuthKey()));
            action.setCallback(new BlockCallback() {
                @Override
                public void onResponse(SResponse response, DataException failure) {
                    if (response != null && response.isSuccess()) {
                        callback.onResult(true, failure);
                    } else {
                        String msg = response != null ? response.getMessage() : null;
                        // The block's own failure is replaced here. Callers get code 6003 with the
                        // server message, or the text "null" when no response arrived.
                        callback.onResult(false, new DataException(1, "Cant delete User:" + msg, 6003, null));
                    }
                }
            });
            client.sendAction(action);
        }
        return false;
    }

    public void createUser(ResultCallback2 result, String fname, String lname, String email, String pwd) {
        SUser defUser = new SUser();
        defUser.setDetails(fname, lname, email, pwd);
        sendRegistration(result, defUser);
    }

    public void createUserWithKey(ResultCallback2 result, KeyBound bound, String fname, String lname, String email, String pwd, boolean share, UserKeySSL keySsl) {
        SUser defUser = new SUser();
        defUser.setKeyDetails(bound, fname, lname, email, pwd);
        defUser.shareUserAccess = share;
        // The key is attached only for shared access; with share false, keySsl is ignored and may
        // be null.
        if (share) {
            defUser.setSsl(keySsl);
        }
        sendRegistration(result, defUser);
    }

    public void createUser(ResultCallback2 result, String fname, String lname, String email, String login, String pwd) throws DataException {
        SUser defUser = new SUser();
        defUser.setDetails(fname, lname, email, login, pwd);
        sendRegistration(result, defUser);
    }

    private void sendRegistration(ResultCallback2 result, final SUser user) {
        // Session setup runs before the header is created, so every registration starts a fresh
        // session.
        session.initialize();
        action = null;
        this.action = new SAction("userAction", "registerUser", null);
        this.action.setPayload((JSONObject) JsonSerializer.serialize(user, true));
        this.action.addParameter("_sendHeader", createHeader());
        this.action.setCallback(new BlockCallback() {
            @Override
            public void onResponse(SResponse response, DataException failure) {
                if (response != null && response.isSuccess()) {
                    UserAdapter.this.logger.log(Level.FINE, "Register User" + user.firstName + "  " + user.lastName);
                    result.onResult(true, failure);
                } else {
                    result.onResult(false, failure);
                }
            }
        });
        client.sendAction(action);
    }

    public void registerDefaultUser(ResultCallback2 result) {
        this.submitUser(result, this.defaultUser);
    }

    public void registerUser(ResultCallback2 res, SUser user) {
        submitUser(new ResultCallback2() {
            public void onBooleanResult(Boolean result, Exception failure) {
                res.onResult(result, failure);
            }

            @Override
            public void onResult(Object result, Exception failure) {
                // A non-Boolean result fails the cast here instead of reaching res.
                this.onBooleanResult((Boolean) result, failure);
            }
        }, user);
    }

    public void inviteUser(ResultCallback2 callback, SCollection call, String email, int ttl) throws DataException {
        invite(callback, call, email, ttl, new InviteMessage(call, this.getInviteText()));
    }


}
