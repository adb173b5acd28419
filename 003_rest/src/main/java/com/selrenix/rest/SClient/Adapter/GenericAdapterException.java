/*
 * Adapter exception with no message or cause of its own.
 */
package com.selrenix.rest.SClient.Adapter;

public class GenericAdapterException extends AdapterException{
    
}
