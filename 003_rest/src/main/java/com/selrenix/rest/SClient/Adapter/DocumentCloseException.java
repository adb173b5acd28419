package com.selrenix.rest.SClient.Adapter;

/**
 * Document sollte geschlossen werden
 */
public class DocumentCloseException extends AdapterException {

    /**
     * Creates a new instance of
     * <code>DocumentCloseException</code> without detail message.
     */
    public DocumentCloseException() {
    }

    /**
     * Constructs an instance of
     * <code>DocumentCloseException</code> with the specified detail message.
     *
     * @param msg the detail message.
     */
    public DocumentCloseException(String msg) {
        super(msg);
    }
    
    public DocumentCloseException(String msg, boolean arg) {
        super(msg);
        this.closeDocSilent=arg;
    }

    /**
     * Set only through the (String, boolean) constructor. It is independent of closeDoc, which
     * setCloseDoc changes.
     */
    public boolean closeDocSilent=false;
    public DocumentCloseException(String message, Throwable cause) {
        super(message, cause);
    }

    public DocumentCloseException(Throwable cause) {
        super(cause);
    }
    
    public boolean closeDoc=false;
    
    /**
     * Returns this, so the flag can be set inside the throw, e.g. throw new
     * DocumentCloseException(msg).setCloseDoc(true).
     */
    public DocumentCloseException setCloseDoc(boolean closeIt)
    {
        this.closeDoc=closeIt;
        return this;
    }
    
    public boolean isCloseDoc()
    {
        return this.closeDoc;
    }
}
