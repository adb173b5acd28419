/*
 * Checked exception for a server error that keeps the response body and request URL alongside the
 * message and cause.
 */
package com.selrenix.rest.SClient.Adapter;

public class ServerErrorException extends Exception {
    private String url;

    public ServerErrorException(String s, Throwable cause, String body, String url) {
        super(s,cause);
        this.url=url;
        this.body=body;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    private String body;

}
