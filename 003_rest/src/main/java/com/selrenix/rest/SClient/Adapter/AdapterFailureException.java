package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.data.DataException;

//wenn der Adapter die Methode nicht durchführen konnte oder wollte wird diese Exception geworfen

public class AdapterFailureException extends AdapterException 
{

    public AdapterFailureException(String cause) {
        super(cause);
    }
    
    /**
     * Wraps a data-layer failure, which stays reachable through getCause().
     */
    public AdapterFailureException(DataException cause) {
        super(cause);
    }
    
}
