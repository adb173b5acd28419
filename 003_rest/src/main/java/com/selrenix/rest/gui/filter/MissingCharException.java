/*
 * FilterException that also records the string that was absent, as EmailFilter does for "@".
 */
package com.selrenix.rest.gui.filter;

public class MissingCharException extends FilterException{
    
    public String missingString;
    
    public MissingCharException(Object argSource, String message, String missingString) {
        super(argSource, message);
        this.missingString = missingString;
    }
    
}
