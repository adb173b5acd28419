/*
 * Thrown by StringFilter when a required field's value is null or empty.
 */
package com.selrenix.rest.gui.filter;

public class RequiredException extends FilterException {

    public RequiredException() {
    }

    public RequiredException(Object argSource, String message) {
       super(argSource, message);  
    }
    
}
