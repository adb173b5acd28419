/*
 * Base for a deferred request whose execute starts the work and reports through callback, which
 * RequestQueue swaps via setCallback before executing.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.connection.ResultCallback;

public abstract class QueuedRequest<T extends ResultCallback> {
    public QueuedRequest(T callback){
        this.callback=callback;
    }
    public abstract void execute();
    protected T callback;
    private T result;

    public final T getResult(){
        return result;
    }

    public void setCallback(T callback2) {
        callback=callback2;
    }
}
