/*
 * Maps an empty string to null and rejects null when the required flag is set; format turns null
 * into "", so the view never gets null.
 */
package com.selrenix.rest.gui.validation;

import com.selrenix.rest.gui.filter.FilterException;
import com.selrenix.rest.gui.filter.RequiredException;

import com.selrenix.rest.i18n.Messages;

public class RequiredStringConverter extends AbstractConverter<String, String> {

    public RequiredStringConverter() {
        super();
    }

    public RequiredStringConverter(Boolean required) {
        super(required);
    }

    @Override
    public String format(String f) throws FilterException {
        if(f == null){
            // Gives the view an empty string for a missing model value.
            return new String();
        }
       return f;
    }

    @Override
    public String parse(String f) throws FilterException {
        if (f != null) {
            // Only a string of length zero becomes null; whitespace such as " " is kept as it is.
            if (f.isEmpty()) {
                f = null;
            }
        }
        // The required flag is inherited from AbstractConverter and is false unless a constructor
        // sets it.
        if (f == null && required) {
            throw new RequiredException(this, Messages.getString("FilterDasFeldDarfNichtLeerSein"));
        }
        return f;
    }

    @Override
    public Class<?> getModelType() {
        return String.class;
    }

    @Override
    public Class<?> getViewType() {
        return String.class;
    }

}
