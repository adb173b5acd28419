package com.selrenix.rest.SClient.connection;

/**
 * Extends ServerApi, so implementers must also provide all of its methods.
 */
public interface ResponseListener extends ServerApi {
    public boolean addClientListener (ClientListener clientListener);
    public boolean removeClientListener (ClientListener clientListener);
    public void resetClient ();
    public void onConnectionStateChanged(boolean connected);
}
