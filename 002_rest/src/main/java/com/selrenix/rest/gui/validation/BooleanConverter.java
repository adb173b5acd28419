/*
 * Passes Boolean values through unchanged in both directions, including null, and never checks
 * required.
 */
package com.selrenix.rest.gui.validation;

public class BooleanConverter extends AbstractConverter<Boolean, Boolean> {

    @Override
    public Boolean format(Boolean f) {
        return f;
    }

    @Override
    public Boolean parse(Boolean t) {
        return t;
    }

    @Override
    public Class<?> getModelType() {
        return Boolean.class;
    }

    @Override
    public Class<?> getViewType() {
        return Boolean.class;
    }
}
