// Stand-in for the maker's serialization library (not available): another name of SerializationException.
package com.selrenix.serialization;

public class SerialException extends SerializationException {

    public SerialException(String message, Throwable cause) {
        super(message, cause);
    }
}
