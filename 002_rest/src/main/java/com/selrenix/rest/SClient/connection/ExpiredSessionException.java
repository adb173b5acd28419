package com.selrenix.rest.SClient.connection;

/**
 * The server no longer accepts the session; SAction then logs in again through the ServerManager.
 */
public class ExpiredSessionException extends DataException {

    public ExpiredSessionException(int code, String message) {
        super(TYPE_THREE, message, code);
    }
}
