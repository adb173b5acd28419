package com.selrenix.rest.SClient.block;

import com.selrenix.rest.SClient.request.ResultCallback;

/**
 * Callback for block request results.
 */
public interface ResponseListener  extends ResultCallback {
    
    
}
