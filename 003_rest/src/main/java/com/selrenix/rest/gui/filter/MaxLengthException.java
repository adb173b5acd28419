/*
 * FilterException subtype thrown by LengthFilter when trimmed text is longer than 100 characters.
 */
package com.selrenix.rest.gui.filter;

public class MaxLengthException extends FilterException{
    public MaxLengthException() {
    }

    public MaxLengthException(Object argSource, String message) {
       super(argSource, message);  
    }
    
    public MaxLengthException(Object argSource, Throwable cause) {
        super(argSource, cause);
    }
    
}
