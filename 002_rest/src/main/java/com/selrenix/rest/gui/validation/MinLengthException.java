/*
 * FilterException subtype for input that is too short, thrown by LengthStringConverter; both
 * constructors hand their arguments straight to the superclass.
 */
package com.selrenix.rest.gui.validation;

import com.selrenix.rest.gui.filter.FilterException;

public class MinLengthException extends FilterException {

    public MinLengthException() {
        super();
    }

    public MinLengthException(Object source, String message) {
        super(source, message);
    }

}
