/*
 * Thrown by LengthFilter when trimmed text is shorter than 5 characters.
 */
package com.selrenix.rest.gui.filter;

public class MinLengthException extends FilterException{
    public MinLengthException() {
    }

    public MinLengthException(Object argSource, String message) {
        super(argSource, message);
    }
    
}
