/*
 * Notified by ConnectionState with itself and the new online flag on each change.
 */
package com.selrenix.rest.SClient.connection;

public interface StateListener{
    public void onStateChanged(ConnectionState state, Boolean online);
}
