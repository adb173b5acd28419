/*
 * Lets implementers handle results in onResponse alone: the default onResult passes both arguments
 * straight through, so any ResultListener slot accepts such a listener.
 */
package com.selrenix.rest.SClient.Actions;

import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.ResultListener;

/**
 * A ResultListener that ServerAction calls once, through onResponse.
 */
public interface ResponseListener extends ResultListener{

    public void onResponse(ServerResponse res, ClientException ex);

    @Override
    default void onResult(ServerResponse res, ClientException ex){
        onResponse(res, ex);
    }
}
