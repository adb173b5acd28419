package com.selrenix.rest.gui.validation;

public class MinLengthException extends ValidationException {

    public MinLengthException() {
        super();
    }

    public MinLengthException(Object source, String message) {
        super(source, message);
    }

}
