// Stand-in for the maker's serialization library (not available): another name of SerializationException.
package com.selrenix.serialization;

public class SerializeException extends SerializationException {

    public SerializeException(String message) {
        super(message);
    }

    public SerializeException(String message, Throwable cause) {
        super(message, cause);
    }
}
