/*
 * Subclass of DocException offering only the no-argument and message constructors.
 */
package com.selrenix.rest.doccontroller;

public class DocumentFault extends DocException {

    public DocumentFault() {
        super();
    }

    public DocumentFault(String message) {
        super(message);
    }
}
