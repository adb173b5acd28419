/*
 * Passes Boolean values through unchanged in both directions, so a Boolean field can use the same
 * filter plumbing as converting filters; the casts throw ClassCastException for any non-Boolean
 * argument.
 */
package com.selrenix.rest.gui.filter;

public class BooleanFilter  extends Filter{

    public Boolean reverseBoolean(Boolean from){
        return from;
    }
    
    public Boolean forwardBoolean(Boolean to){
        return to;
    }
    
    @Override
    public Class<?> getFromType() {
        return Boolean.class;
    }
    
    @Override
    public Class<?> getToType() {
        return Boolean.class;
    }
    
    @Override
    public Object convertReverse(Object to) throws FilterException{
        return forwardBoolean((Boolean)to);
    }
    
    @Override
    public Object convertForward(Object from) throws FilterException {
        return reverseBoolean((Boolean)from);
    }
}
