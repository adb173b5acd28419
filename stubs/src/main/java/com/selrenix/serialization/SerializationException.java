// Stand-in for the maker's serialization library (not available): an object can't be written,
// read or copied, or a document is not sound.
package com.selrenix.serialization;

public class SerializationException extends RuntimeException {

    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(Throwable cause) {
        super(cause);
    }

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
