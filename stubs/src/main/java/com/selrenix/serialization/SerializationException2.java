// Stand-in for the maker's serialization library (not available): another name of SerializationException.
package com.selrenix.serialization;

public class SerializationException2 extends SerializationException {

    public SerializationException2(String message) {
        super(message);
    }

    public SerializationException2(Throwable cause) {
        super(cause);
    }

    public SerializationException2(String message, Throwable cause) {
        super(message, cause);
    }
}
