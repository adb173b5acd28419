package com.selrenix.rest.SClient.Adapter;

/**
 * An ApiException with an additional detail
 */
public class ErrorDetailException extends ApiException {

    public String detail;

    /**
     * @see com.selrenix.rest.SClient.Adapter.ApiException
     * @param detailMessage message if the user should be notified
     * @param s message which explains the detail. for devs/debugging
     */
    public ErrorDetailException(String detailMessage, String s) {
        // Only detailMessage becomes the exception message. The detail is kept in the public
        // field.
        super(detailMessage);
        this.detail=s;

    }
}
