/*
 * Checked exception thrown when an action cannot be applied and recorded, optionally carrying the
 * actions to revert.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.data.actions.Action;

import java.util.List;

public class DocRollbackException extends Exception {

    /**
     * When non-null, DocController swaps it into the failed action's list before undoing.
     */
    List<Action> actionsToUndo;

    public DocRollbackException(String message) {
        super(message);
    }

    public DocRollbackException(String message, List<Action> argToUndoActions) {
        super(message);
        actionsToUndo = argToUndoActions;
    }

    public DocRollbackException() {
    }

    public DocRollbackException(Throwable cause) {
        super(cause);
    }

    public DocRollbackException(String message, Throwable cause) {
        super(message, cause);
    }

}
