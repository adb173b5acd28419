/*
 * DocBaseException subtype with only message and cause constructors, leaving every flag at its
 * false default.
 */
package com.selrenix.rest.doccontroller;

public class DocWrapperException extends DocBaseException{

    public DocWrapperException(String message) {
        super(message);
    }

    public DocWrapperException(Throwable cause) {
        super(cause);
    }

    public DocWrapperException(String message, Throwable cause) {
        super(message, cause);
    }

   
    
    
}
