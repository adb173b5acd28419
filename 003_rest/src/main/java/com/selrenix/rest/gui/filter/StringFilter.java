/*
 * Text filter that passes values through but normalises emptiness: forward turns null into "" for
 * display, and reverse turns "" back into null and enforces the required flag.
 */
package com.selrenix.rest.gui.filter;

import com.selrenix.rest.i18n.Messages;

public class StringFilter extends Filter<String,String>{
    public StringFilter() {
    }
    
    public StringFilter(Boolean required){
        super(required);
    }
    @Override
    public String convertForward(String from) throws FilterException {
        if (from == null) {
            return new String();
        }
        return from;
    }

    @Override
    public String convertReverse(String to) throws FilterException {
        // Whitespace does not count as empty here, so "  " is returned as is and passes the
        // required check; LengthFilter trims afterwards.
        if (to != null && to.isEmpty()) {
            to = null;
        }
        if (to == null && required) {
            throw new RequiredException(this, Messages.get("FilterDasFeldDarfNichtLeerSein"));
        }
        return to;
    }

    
    @Override
    public Class<?> getFromType() {
        return String.class;
    }
  

    @Override
    public Class<?> getToType() {
        return String.class;
    }

    
}
