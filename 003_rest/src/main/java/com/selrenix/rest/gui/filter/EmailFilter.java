/*
 * Checks email text after StringFilter's handling of empty input and of the required flag.
 */
package com.selrenix.rest.gui.filter;

import com.selrenix.rest.i18n.Messages;

public class EmailFilter extends StringFilter{
    public EmailFilter() {
    }

    public EmailFilter(Boolean required){
        super(required);
    }   
    @Override
    public String convertReverse(String to) throws FilterException{
        String s = super.convertReverse(to);
        if(s != null) {
            s = s.toLowerCase();
            if(!s.contains("@")) throw new MissingCharException(this, Messages.formatPlain("_FilterEsMussEinXEnthaltenSein", "@"), "@");
            if(!s.contains(".")) throw new FilterException(this,Messages.get("FilterUngueltigeEmail"));
        }
        return s;
    }
}
