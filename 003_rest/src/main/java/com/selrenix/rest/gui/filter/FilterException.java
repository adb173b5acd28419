/*
 * Checked failure raised by filters, holding the object that raised it as its source; the
 * no-argument constructor leaves source null.
 */
package com.selrenix.rest.gui.filter;

public class FilterException extends Exception{
    protected Object source;
    public FilterException() {
    }
    
    public FilterException(Object argSource, String message) {
        super(message);
        this.source = argSource;
    }
    
     public FilterException(Object argSource, Throwable cause) {
        super(cause);
       this.source = argSource;
    }

    /**
     * Returns this, so the source can be set inside a throw statement.
     */
    public FilterException setSource(Object argSource) {
        this.source = argSource;
        return this;
    }
       
    public Object getSource() {
        return source;
    } 
    
}
