/*
 * Converts between an Integer and its decimal text: forward formats the number, with null giving
 * "", and reverse parses the text, wrapping any parse failure in FilterException.
 */
package com.selrenix.rest.gui.filter;

public class IntegerFilter extends Filter{
    
    public String formatInteger(Integer from) {
        String ret = from == null ? "" : ""+from;
        return ret;
    }
    
    public Integer parseInteger(String to) throws FilterException{
        try{
            // Integer.valueOf neither trims nor accepts empty text, so null, "", " 42" and "4x"
            // all fail, while "-42" gives -42.
            int ret = Integer.valueOf(to);
            return ret;
        }catch(Exception ex){
            throw new FilterException(this,"Cant Cast to Integer");
        }
    }


    
    @Override
    public Class<?> getFromType() {
        return Integer.class;
    }
    
    @Override
    public Class<?> getToType() {
        return String.class;
    }
    
    @Override
    public Object convertReverse(Object to) throws FilterException{
        return parseInteger((String)to);
    }
    
    @Override
    public Object convertForward(Object from) throws FilterException {
        return formatInteger((Integer)from);
    }
}
