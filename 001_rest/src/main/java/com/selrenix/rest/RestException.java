package com.selrenix.rest;

/**
 * Checked exception, so callers must catch or declare it. The four constructors only pass message
 * and cause through to Exception.
 */
public class RestException extends Exception {

    /**
     * Creates a new instance of <code>RestException</code> without detail
     * message.
     */
    public RestException() {

    }

    /**
     * Constructs an instance of <code>RestException</code> with the specified
     * detail message.
     *
     * @param msg the detail message.
     */
    public RestException(String msg) {
        super(msg);
    }

    /**
     * Constructs an instance of <code>RestException</code> with the specified
     * detail message and cause.
     *
     * @param msg the detail message.
     * @param cause Throwable
     */
    public RestException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Constructs an instance of <code>RestException</code> with the specified
     * cause.
     *
     * @param cause Throwable
     */
    public RestException(Throwable cause) {
        super(cause);
    }

}
