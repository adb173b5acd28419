/*
 * Thrown by PasswordFilter when hashing fails; the constructors mirror FilterException's, with one
 * taking an Exception cause.
 */
package com.selrenix.rest.gui.filter;

public class PasswordException extends FilterException{
    public PasswordException() {
    }
    
    public PasswordException(Object argSource, String message) {
        super(argSource, message);
    }
    
    public PasswordException(Object argSource, Exception ex) {
        super(argSource,ex);
    }
}
