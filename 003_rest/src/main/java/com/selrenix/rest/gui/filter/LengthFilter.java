/*
 * Requires entered text, after StringFilter's handling and trimming, to be 5 to 100 characters
 * long, both limits included.
 */
package com.selrenix.rest.gui.filter;

import com.selrenix.rest.i18n.Messages;

public class LengthFilter extends StringFilter{
    public LengthFilter() {
    }
    public LengthFilter(Boolean required){
        super(required);
    }
    @Override
    public String convertReverse(String to) throws FilterException{
        String s = super.convertReverse(to);
        
        if(s != null) {
            // Upstream only an exact "" becomes null, so "   " survives, trims to "" and fails the
            // minimum even when the field is not required.
            s = s.trim();
            if(s.length()<5 ) throw new MinLengthException(this, Messages.formatPlain("_FilterMindestensXZeichenEingeben", 5));
            if(s.length()>100) throw new MaxLengthException(this, Messages.formatPlain("_FilterMaximalXZeichenEingeben",100));
        }
        return s;
    }  
}
