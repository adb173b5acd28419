/*
 * Checked exception implementing ErrorFlags, with four boolean flags that all start false and are
 * set through setters that return this for chaining. When the wrapped cause is a DataException, it
 * is also exposed directly through the public dataError field.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.tools.errors.ErrorFlags;

public class DocumentException extends Exception implements ErrorFlags {

    protected boolean recoverable = false;
    protected boolean fatal = false;
    protected boolean checked = false;
    protected boolean silent = false;
    public DataException dataError = null;

    /**
     * Only this constructor fills dataError, and only when wrap is a DataException; any other
     * cause leaves it null.
     */
    public DocumentException(Throwable wrap) {
        super(wrap);
        if (wrap instanceof DataException) {
            this.dataError = (DataException) wrap;
        }
    }

    /**
     * Sets fatal without a message or cause, so getMessage returns null.
     */
    public DocumentException(boolean fatal) {
        this.fatal = fatal;
    }

    public DocumentException(String message, Throwable cause) {
        super(message, cause);
    }

    public DocumentException(String message) {
        super(message);
    }

    public DocumentException() {
        super();
    }

    /**
     * Returning this allows chaining, e.g. new
     * DocumentException(msg).setRecoverable(true).setChecked(true).
     */
    public DocumentException setRecoverable(boolean recoverable) {
        this.recoverable = recoverable;
        return this;
    }

    public DocumentException setFatal(boolean fatal) {
        this.fatal = fatal;
        return this;
    }

    public DocumentException setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    /**
     * Protected, so only subclasses or code in this package can mark an exception silent.
     */
    protected DocumentException setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public boolean isRecoverable() {
        return recoverable;
    }

    public boolean isFatal() {
        return fatal;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSilent() {
        return silent;
    }

    public static void main(String[] args) {
        try {
            // The cause constructor takes its message from cause.toString(), so msg becomes
            // "java.lang.Exception".
            throw new DocumentException(new Exception());
        } catch (DocumentException e) {
            String msg = e.getMessage();
            DocumentException f = e;
        }
    }


}
