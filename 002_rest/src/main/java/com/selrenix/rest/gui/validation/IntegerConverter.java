package com.selrenix.rest.gui.validation;

public class IntegerConverter extends AbstractConverter<Integer, String>{
   

    @Override
    public String format(Integer f) {
        return f+"";
    }

    @Override
    public Integer parse(String t) throws ValidationException {
        
        try {
            return Integer.valueOf(t);
        } catch (Exception ex) {
            throw new ValidationException(this, "Cant Cast to Integer");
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
