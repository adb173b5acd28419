/*
 * General DocBaseException subtype; its constructors pass message and cause straight through,
 * leaving all flags false.
 */
package com.selrenix.rest.doccontroller;

public class DocException extends DocBaseException {

    public DocException() {
    }

    public DocException(String message) {
        super(message);
    }

    public DocException(Throwable cause) {
        super(cause);
    }

    public DocException(String message, Throwable cause) {
        super(message, cause);
    }

}
