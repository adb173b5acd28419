/*
 * Base checked exception for adapter errors; besides the usual message and cause forms, one
 * constructor attaches a JSON payload, which stays null otherwise.
 */
package com.selrenix.rest.SClient.Adapter;

import org.json.JSONObject;

public class AdapterException extends Exception 
{

    public AdapterException() {
    }

    public AdapterException(String message) {
        super(message);
    }

    public AdapterException(String message, Throwable cause) {
        super(message, cause);
    }

    public AdapterException(String message,JSONObject payload) {
        super(message);
        this.payload=payload;
    }
    
    public AdapterException(Throwable cause) {
        super(cause);
    }
    
    public JSONObject payload=null;
}
