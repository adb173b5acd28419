/*
 * Two-argument callback that receives a result and an error.
 */
package com.selrenix.rest.SClient.connection;

public interface ResultCallback<T,E>  {

    public void onResult(T result, E error);
}
