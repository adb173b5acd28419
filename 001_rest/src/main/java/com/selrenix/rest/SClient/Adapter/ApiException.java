/*
 * Base checked exception for the API, built from a message, a cause, both, or a message plus a
 * JSON object.
 */
package com.selrenix.rest.SClient.Adapter;

import org.json.JSONObject;

/**
 * All exceptions within the api should extend this exception.
 */
public class ApiException extends Exception {
    public ApiException(){}
    public ApiException(String detailMessage){
        super(detailMessage);
    }

    public ApiException(String detailMessage, Throwable throwable){
        super(detailMessage,throwable);
    }

    public ApiException(Throwable throwable){
        super(throwable);
    }

    public ApiException(String baseMessage, JSONObject json) {
        super(baseMessage);
        this.json =json;
    }
    /**
     * Stays null unless the JSONObject constructor was used.
     */
    public JSONObject json;
}
