package com.selrenix.rest.SClient.connection;

/**
 * The request was taken back and ends without a response; SAction then tells no listener.
 */
public class ActionRetryException extends DataException {

    public ActionRetryException() {
        super(TYPE_ONE, "Do Nothing", 0);
    }
}
