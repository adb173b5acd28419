package com.selrenix.rest.SClient.Adapter;

/**
 * Exceptions which inherit this should have a custom
 * on user notification.
 */
public class StatusException extends ApiException {

    /**
     * Defines whether the exception is at first place retryable.
     */
    public boolean retryable = false;
    /**
     * Defines whether the user was notified about the exception or more precise if a notification has been displayed/dismissed.
     */
    public boolean notified = false;

    /**
     * @see com.selrenix.rest.SClient.Adapter.ApiException
     */
    public StatusException() {
        super();
    }

    /**
     * @see com.selrenix.rest.SClient.Adapter.ApiException
     * @param detailMessage message to analyse the exception
     */
    public StatusException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * @see com.selrenix.rest.SClient.Adapter.ApiException
     * @param detailMessage message to analyse the exception
     */
    public StatusException(String detailMessage, boolean retry) {
        // Only this constructor sets retryable. All others leave it false unless the public field
        // is written.
        super(detailMessage);
        this.retryable=retry;
    }
    /**
     * @see com.selrenix.rest.SClient.Adapter.ApiException
     * @param cause
     */
    public StatusException(Throwable cause) {
        // Per Throwable(Throwable), the message becomes cause.toString(), or null when cause is
        // null.
        super(cause);
    }

   /**
     * @see com.selrenix.rest.SClient.Adapter.ApiException
     * @param detailMessage message to analyse the exception
     * @param throwable the thorwable cause
     */
    public StatusException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Sets to which aspects the user has been notified.
     * @param notifiedUser whether the user has been notified;
     * @return a self reference in order to chain the methods
     */
    public StatusException setNotified(boolean notifiedUser) {
        this.notified = notifiedUser;
        return this;
    }

    /**
     * Reads the same public field that callers may also write directly.
     */
    public boolean isNotified() {
        return this.notified;
    }
}
