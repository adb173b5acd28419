/*
 * ClientException subtype whose description constructor is package-private, so only this package
 * can call it.
 */
package com.selrenix.rest.SClient.Adapter;

public class ConnectionException extends ClientException {
    public ConnectionException() {
    }

    ConnectionException(String description) {
        super(description);
    }
}
