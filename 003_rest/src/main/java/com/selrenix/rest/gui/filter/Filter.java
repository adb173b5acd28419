/*
 * Base for field filters: convertForward maps a stored value of type F to an entered form T, and
 * convertReverse maps it back, throwing FilterException on bad input.
 */
package com.selrenix.rest.gui.filter;

public abstract class Filter<F,T> {

    boolean required = false;
    
    public Filter() {
    }
    
    public Filter(Boolean required){
        this.required = required;
    }
    
    public boolean isRequired(){
        return required;
    }

    /**
     * Runs convertReverse only to check the value and discards the result, returning the
     * exception's message or null when the value converts. Runtime exceptions, such as the
     * defaults' UnsupportedOperationException, are not caught.
     */
    public String validate(T to) {
        try {
            this.convertReverse(to);
        } catch (FilterException ex) {
            return ex.getMessage();
        }
        return null;
    }

    public T convertForward(F from) throws FilterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public F convertReverse(T to) throws FilterException{
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Class<?> getFromType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Class<?> getToType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
