/*
 * Accepts text whose trimmed length is 5 to 100 characters, after the required check inherited
 * from RequiredStringConverter, and returns the trimmed value.
 */
package com.selrenix.rest.gui.validation;

import com.selrenix.rest.gui.filter.FilterException;
import com.selrenix.rest.gui.filter.MaxLengthException;

import com.selrenix.rest.i18n.Messages;

public class LengthStringConverter extends RequiredStringConverter {

    public LengthStringConverter() {
        
    }

    public LengthStringConverter(Boolean required) {
        super(required);
    }
    
    @Override
    
    public String parse(String f) throws FilterException {
        // Turns "" into null and throws if the field is required, so only a non-required empty
        // value skips the length checks.
        f = super.parse(f);
        if (f != null) {
            // Trimming comes after the emptiness check, so "   " becomes "" and fails the minimum,
            // and "  abc  " becomes "abc" with length 3 and also fails.
            f = f.trim();
            if(f.length()<5){
                throw new MinLengthException(this, Messages.getString("_FilterMindestensXZeichenEingeben", 5));
            }
            if(f.length()>100){
                throw new MaxLengthException(this, Messages.getString("_FilterMaximalXZeichenEingeben", 100));
            }
        }
        return f;
    }
}
