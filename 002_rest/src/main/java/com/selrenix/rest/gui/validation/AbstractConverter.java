package com.selrenix.rest.gui.validation;

public abstract class AbstractConverter<F, T> {

    boolean required = false;

    public AbstractConverter() {

    }

    public AbstractConverter(Boolean required) {
        this.required = required;
    }

    public boolean isRequired() {
        return required;
    }

    public String validate(T t) {
        try {
            parse(t);
            return null;
        } catch (ValidationException ex) {
            return ex.getMessage();
        }
    }

    public T format(F f) throws ValidationException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public F parse(T t) throws ValidationException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Class<?> getModelType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Class<?> getViewType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
