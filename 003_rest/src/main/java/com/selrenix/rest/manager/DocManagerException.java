package com.selrenix.rest.manager;

public class DocManagerException extends Exception {

    public DocManagerException() {
    }

    /**
     * Constructs an instance of
     * <code>DocManagerException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public DocManagerException(String msg) {
        super(msg);
    }

    public DocManagerException(Throwable t) {
        super(t);
    }

    public DocManagerException(String message, Throwable cause) {
        super(message, cause);
    }
    /**
     * Defaults to false; only setRetryable changes it.
     */
    private boolean retryable = false;

    /**
     * Returns this so it can be chained, e.g. throw new
     * DocManagerException(msg).setRetryable(true).
     */
    public DocManagerException setRetryable(boolean is) {
        retryable = is;
        return this;

    }

    public boolean isRetryable() {
        return retryable;
    }
}
