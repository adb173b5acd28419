/*
 * SClientApi extended with a RemoteRequest queue that can be added to, removed from, cleared and
 * paused.
 */
package com.selrenix.rest.SClient.connection;

public interface ActionQueue extends SClientApi {

    public boolean enqueue(RemoteRequest request);
    public boolean remove(RemoteRequest request);
    public void clearQueue();
    public void setPaused(boolean paused);
    
}
