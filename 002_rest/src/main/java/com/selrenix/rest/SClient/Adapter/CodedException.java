/*
 * Adapter exception that carries a string code alongside its description, stored unchanged.
 */
package com.selrenix.rest.SClient.Adapter;

public class CodedException extends AdapterException {
    public String code;

    public CodedException(String description, String code) {
        super(description);
        this.code = code;
    }
}
