package com.selrenix.rest.SClient.block;

import com.selrenix.rest.SClient.connection.ResultListener;

/**
 * Callback for block request results.
 */
public interface ResponseListener  extends ResultListener {
    
    
}
