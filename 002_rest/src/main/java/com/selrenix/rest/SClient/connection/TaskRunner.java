/*
 * Abstract base that holds an executor (a new single-thread one by default, or one supplied) and a
 * callback list, and leaves onError and onFinished to subclasses. execute blocks on a new
 * AwaitableResult and returns its value cast to the caller's type.
 */
package com.selrenix.rest.SClient.connection;

import com.selrenix.serialization.data.Serializable;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class TaskRunner {
    private final ExecutorService executor;
    private final ArrayList<ResultCallback> callbacks = new ArrayList();
    
    public TaskRunner() {
        executor = Executors.newSingleThreadExecutor();
    }
    public TaskRunner(ExecutorService ex) {
        executor = ex;
    }
    public abstract void onError(final String task, Exception exception);
    public abstract void onFinished();
    
    /**
     * On interruption, the thread's interrupt flag is restored so callers can still see it, then
     * the error is logged and null returned. A ClientException is logged and also gives null.
     */
    public <T> T execute(String name, T payload)
    {
        AwaitableResult holder = new AwaitableResult<>();
        try {
            return (T)holder.awaitValue();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            Logger.getLogger(TaskRunner.class.getName()).log(Level.SEVERE, null, ex);
            
        } catch (ClientException ex) {
            Logger.getLogger(TaskRunner.class.getName()).log(Level.SEVERE, null, ex);            
        }
        return null;        
    }
    
    public <T extends Serializable> T passThrough(T payload) {
        return payload;
    }
    
    public static void configure(String args[]){}
}
