package com.selrenix.rest.doccontroller;

/**
 * Handler that is given a document handle.
 */
public interface DocHandler
{
    /**
     * Single abstract method, so a lambda can implement this handler.
     */
    public void handle(DocumentHandle docHandle);

}
