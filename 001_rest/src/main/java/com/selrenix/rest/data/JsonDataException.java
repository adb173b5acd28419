/*
 * DataIOException for JSON parse or build failures; FuzData wraps JSONException in it.
 */
package com.selrenix.rest.data;

public class JsonDataException extends DataIOException{

    public JsonDataException() {
        super();
    }

    public JsonDataException(String message) {
        super(message);
    }

    public JsonDataException(Throwable cause) {
        super(cause);
    }

    public JsonDataException(String message, Throwable cause) {
        super(message, cause);
    }
    
    
}
