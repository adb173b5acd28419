/*
 * Adapter exception with two independent flags, retryable and fatal, both false unless set; only
 * the description-and-flag constructor sets retryable.
 */
package com.selrenix.rest.SClient.Adapter;

public class ClientException extends AdapterException {
    public boolean retryable = false;
    public boolean fatal = false;

    public ClientException() {
    }

    public ClientException(String description) {
        super(description);
    }

    public ClientException(String description, boolean retryable2) {
        super(description);
        retryable = retryable2;
    }

    public ClientException(String description, Throwable thr) {
        super(description, thr);
    }

    public ClientException(Throwable thr) {
        super(thr);
    }

    /**
     * Returns this instance so the flag can be chained onto construction, e.g. new
     * ClientException(msg).setFatal(true).
     */
    public ClientException setFatal(boolean fatal) {
        this.fatal = fatal;
        return this;
    }

    public boolean isFatal() {
        return fatal;
    }
}
