/*
 * Both constructors set the unrejectable flag, so isUnrejectable() returns true for every
 * instance.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.tools.errors.UnrejectableError;

public class DocUnrejectableException extends DocException implements UnrejectableError {

    public DocUnrejectableException() {
        setUnrejectable(true);
    }

    public DocUnrejectableException(String message) {
        super(message);
        setUnrejectable(true);

    }

}
