/*
 * Converts between Integer and its decimal text; required is never checked.
 */
package com.selrenix.rest.gui.validation;

import com.selrenix.rest.gui.filter.FilterException;

public class IntegerConverter extends AbstractConverter<Integer, String>{
   

    @Override
    public String format(Integer f) {
        // Null becomes "", e.g. 42 becomes "42".
        return f == null ? "" : f+"";
    }

    @Override
    public Integer parse(String t) throws FilterException {
        
        try {
            // Null, empty, non-numeric or out-of-range text such as "3000000000" all fail here and
            // are reported as one FilterException.
            return Integer.valueOf(t);
        } catch (Exception ex) {
            throw new FilterException(this, "Cant Cast to Integer");
        }
    }

    @Override
    public Class<?> getModelType() {
        return Integer.class;
    }

    @Override
    public Class<?> getViewType() {
        return String.class;
    }
    
}
