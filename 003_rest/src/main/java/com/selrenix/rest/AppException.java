package com.selrenix.rest;

/**
 * Checked exception; the constructors taking a Throwable keep it as the cause for the stack trace.
 */
public class AppException extends Exception{

    /**
     * Creates a new instance of <code>AppException</code> without detail
     * message.
     */
    public AppException() {
    }

    /**
     * Constructs an instance of <code>AppException</code> with the specified
     * detail message.
     *
     * @param msg the detail message.
     */
    public AppException(String msg) {
        super(msg);
    }

    public AppException(String msg, Throwable tr) {
        super(msg, tr);
    }

    public AppException(Throwable tr) {
        super(tr);
    }

}
