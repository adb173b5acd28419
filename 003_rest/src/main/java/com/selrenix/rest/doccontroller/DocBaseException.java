/*
 * Checked exception with four flags: showError, dontSaveDoc, reportAsBug and unrejectable. All are
 * false by default, and handlers read them through the is… getters. The public setters return
 * this, so a thrower can chain them, as in new
 * DocException("x").setShowError(true).setDontSaveDoc(true).
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.tools.errors.FlaggedError;

public class DocBaseException extends Exception implements FlaggedError {

    protected boolean showError = false;
    protected boolean dontSaveDoc = false;
    protected boolean reportAsBug = false;
    protected boolean unrejectable = false;

    /**
     * Set only by the Throwable constructor, and only when the cause is a ClientException; it
     * stays null in every other case.
     */
    public ClientException clientCause = null;

    public DocBaseException(Throwable cause) {
        super(cause);
        if (cause instanceof ClientException) {
            clientCause = (ClientException) cause;
        }
    }

    /**
     * Sets only dontSaveDoc; the message and cause stay null.
     */
    public DocBaseException(boolean dontSaveDoc) {
        this.dontSaveDoc = dontSaveDoc;
    }

    public DocBaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public DocBaseException(String message) {
        super(message);
    }

    public DocBaseException() {
    }

    public DocBaseException setShowError(boolean is) {
        showError = is;
        return this;
    }

    public DocBaseException setDontSaveDoc(boolean ds) {
        dontSaveDoc = ds;
        return this;
    }

    public DocBaseException setReportAsBug(boolean ds) {
        reportAsBug = ds;
        return this;
    }

    /**
     * Protected, so only subclasses such as DocUnrejectableException can mark an error
     * unrejectable.
     */
    protected DocBaseException setUnrejectable(boolean ds) {
        unrejectable = ds;
        return this;
    }

    public boolean isShowError() {
        return showError;
    }

    public boolean isDontSaveDoc() {
        return dontSaveDoc;
    }

    public boolean isReportAsBug() {
        return reportAsBug;
    }

    public boolean isUnrejectable() {
        return unrejectable;
    }

    

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {
            throw new DocBaseException(new Exception());
        } catch (DocBaseException ex) {
            ex.getMessage();
        }

    }

}
