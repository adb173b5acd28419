/*
 * Checked IOException subtype for failures while encrypting, decrypting or building data objects;
 * constructors pass straight through.
 */
package com.selrenix.rest.data;

import java.io.IOException;

public class DataIOException extends IOException{

    public DataIOException() {
        super();
    }

    public DataIOException(String message) {
        super(message);
    }

    public DataIOException(Throwable cause) {
        super(cause);
    }

    public DataIOException(String message, Throwable cause) {
        super(message, cause);
    }
    
    
}
