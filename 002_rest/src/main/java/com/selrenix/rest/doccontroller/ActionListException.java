/*
 * Checked exception that may carry a list of Action objects alongside its message.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.data.actions.Action;

import java.util.List;

public class ActionListException extends Exception {

    /**
     * Package-private, and set only by the message-and-list constructor; every other constructor
     * leaves it null.
     */
    List<Action> actions;

    public ActionListException(String message) {
        super(message);
    }

    public ActionListException(String message, List<Action> actions) {
        super(message);
        this.actions = actions;
    }

    public ActionListException() {
        super();
    }

    public ActionListException(Throwable cause) {
        super(cause);
    }

    public ActionListException(String message, Throwable cause) {
        super(message, cause);
    }
}
