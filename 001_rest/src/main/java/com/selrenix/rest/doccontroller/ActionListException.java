/*
 * Checked exception that may carry a list of actions along with its message; only the
 * message-and-list constructor sets that list, so it stays null after the others.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.data.actions.Action;

import java.util.List;

/**
 * Exception that can carry a list of actions.
 */
public class ActionListException extends Exception {
    /**
     * Package-private, so classes in this package read it directly.
     */
    List<Action> actions;


    public ActionListException(String msg)
    {
        super(msg);
    }

    public ActionListException(String msg, List<Action> list)
    {
        super(msg);
        actions=list;
    }

    public ActionListException()
    {
    }

    public ActionListException(Throwable cause)
    {
        super(cause);
    }

    public ActionListException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
