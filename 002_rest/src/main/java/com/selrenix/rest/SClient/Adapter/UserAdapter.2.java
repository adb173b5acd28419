package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.block.BlockCallback;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback2;

public class UserAdapter extends BasicUserAdapter {

    public boolean loggedIn = false;
    private volatile SUser user;
    public BooleanCallback callback = null;
    private SAction action;

    public boolean logout(final boolean force, final ResultCallback2 resultCallback) {
        // Logout sends nothing and returns false unless a user is set, loggedIn is true and the
        // callback approves the force flag.
        if (user != null && loggedIn && callback != null && callback.check(force)) {
            action = new SAction("userAction", "logoutUser", null);
            action.addParam("userToken", user.getToken(sessionHelper.getSessionKey()));
            if (resultCallback != null) {
                action.execute(new BlockCallback() {
                    @Override
                    public void onResponse(SResponse response, DataException error) {
                        // Listeners are told of the logout only once the response arrives, with
                        // the force flag, whether or not it succeeded.
                        UserAdapter.this.notifyResult(Boolean.valueOf(force));
                        // A missing response counts as a failed logout, the same as an
                        // unsuccessful one.
                        if (response == null || !response.isSuccess()) {
                            resultCallback.onResult(false, error);
                        } else {
                            resultCallback.onResult(true, error);
                        }
                    }
                });
            } else {
                // With no result callback, listeners are notified at once, before the action is
                // passed to sessionHelper.
                notifyResult(Boolean.valueOf(force));
            }
            sessionHelper.execute(action);
            return true;
        }
        return false;
    }

    public void login(ResultCallback2 resultCallback, String username, String password) {
        SUser sUser = new SUser();
        sUser.setCredentials(username, password);
        doLogin(resultCallback, sUser, password, false, true, 0);
    }

    public boolean setLoggedInUser(SUser loggedInUser, String token) {
        // Null input is rejected without touching the current user.
        if (loggedInUser == null || token == null) {
            return false;
        }
        try {
            if (loggedInUser.checkToken(token)) {
                // Listeners see the previous user end before the new one is stored.
                if (user != null) {
                    notifyResult(Boolean.valueOf(true));
                    user = null;
                }
                user = loggedInUser;
                loggedIn = true;
                setState(ProxyUtils.ProxyEndpoint.IsLoggingIn);
                return true;
            }
        } catch (Throwable e) {
            // any failure while checking the token counts as a rejected login
        }
        return false;
    }

    public void loginSimple(ResultCallback2 resultCallback, String username, String password) {
        SUser sUser = new SUser();
        sUser.setCredentials(username, password);
        doLogin(resultCallback, sUser, password, false, false, 0);
    }

    public void loginExtended(ResultCallback2 resultCallback, String username, String password, String token1, String token2) {
        SUser sUser = new SUser();
        sUser.setCredentials(username, password);
        doLogin(resultCallback, sUser, password, false, false, 0, token1, token2);
    }
}
