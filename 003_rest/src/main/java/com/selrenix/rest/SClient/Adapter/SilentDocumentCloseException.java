package com.selrenix.rest.SClient.Adapter;

/**
 * Document sollte geschlossen werden
 */
public class SilentDocumentCloseException extends DocumentCloseException {

    /**
     * Creates a new instance of
     * <code>SilentDocumentCloseException</code> without detail message.
     */
    public SilentDocumentCloseException() {
    }

    /**
     * Constructs an instance of
     * <code>SilentDocumentCloseException</code> with the specified detail message.
     *
     * @param msg the detail message.
     */
    SilentDocumentCloseException(String msg) {
        // Package-private, so only this package can create one with a message. closeDocSilent
        // keeps its default false.
        super(msg);
    }

}
