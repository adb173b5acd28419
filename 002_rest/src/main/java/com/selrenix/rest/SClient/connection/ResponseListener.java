package com.selrenix.rest.SClient.connection;

/**
 * Extends SClientApi, so implementers must also provide all of its methods.
 */
public interface ResponseListener extends SClientApi {
    public boolean handle (RemoteRequest clientListener);
    public boolean filter (RemoteRequest clientListener);
    public void clearPending ();
    public void setActive(boolean connected);
}
