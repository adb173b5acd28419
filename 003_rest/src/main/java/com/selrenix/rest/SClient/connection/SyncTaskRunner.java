package com.selrenix.rest.SClient.connection;

import com.selrenix.serialization.data.Serializable;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract base for subclasses that implement start and onError. It owns a single-thread executor
 * unless one is passed in, and offers a blocking wait on an AwaitableResult.
 */
public abstract class SyncTaskRunner{
    private final ExecutorService executor;
    private final ArrayList<ResultCallback> listeners;

    public SyncTaskRunner() {
        listeners = new ArrayList<>();
        executor = Executors.newSingleThreadExecutor();
    }

    public SyncTaskRunner(ExecutorService argEx) {
        listeners = new ArrayList<>();
        executor = argEx;
    }
    public abstract void  onError(String text, Exception error);
    public abstract void  start();
    
 
    // waits until the given result is set
    public <T> T awaitResult(String desciption,AwaitableResult<T> res) {
        try {
            return res.awaitValue();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            Logger.getLogger(SyncTaskRunner.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (ClientException ex) {
            Logger.getLogger(SyncTaskRunner.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
    
    /**
     * Returns the argument unchanged; the bound only lets the compiler check that it is
     * Serializable.
     */
    public <T extends Serializable> T requireSerializable(T obj){
        return obj;
    }

    public static void main(String[] args) {
    }

}
