/*
 * Adapter exception built from a message alone, with no cause.
 */
package com.selrenix.rest.SClient.Adapter;

public class AdapterMessageException extends AdapterException
{

    public AdapterMessageException(String message) {
        super(message);
    }

}
