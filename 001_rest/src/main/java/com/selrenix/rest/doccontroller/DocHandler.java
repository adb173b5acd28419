package com.selrenix.rest.doccontroller;

import com.selrenix.rest.SClient.Actions.ServerAction;

/**
 * Handler that is given a document handle.
 */
public interface DocHandler
{
    /**
     * Single abstract method, so a lambda can implement this handler.
     */
    public void handle(ServerAction docHandle);

}
