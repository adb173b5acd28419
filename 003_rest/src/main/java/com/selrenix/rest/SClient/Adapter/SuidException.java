/*
 * Adapter exception that also keeps the full suid the message concerns.
 */
package com.selrenix.rest.SClient.Adapter;

public class SuidException  extends AdapterException
{
    public SuidException(String message, String suid) {
        super(message);
        this.fullSuid=suid;
    }
    
    public String fullSuid;
}
