/*
 * Callback interface reporting login state changes and session replacement for a RestUserAdapter.
 */
package com.selrenix.rest.SClient.Adapter;

public interface ConnectionListener {
    public enum LoginState{LoggedIn, LoggedOut, IsLoggingIn};
    void onLoginStateChanged(RestUserAdapter session, LoginState loggedIn);
    void onSessionChanged(RestUserAdapter newSession);
}
