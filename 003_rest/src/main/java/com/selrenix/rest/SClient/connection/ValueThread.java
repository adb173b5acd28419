package com.selrenix.rest.SClient.connection;

/**
 * Daemon Thread holding up to three public values given at construction. With no Runnable target,
 * run does nothing unless a subclass overrides it, and isReady returns false.
 */
public class ValueThread<T,E> extends Thread implements Runnable{

    public T first = null;
    public E second = null;
    public Object extra = null;
    
    public ValueThread(T el) {
        setDaemon(true);
        first = el;
    }

    public ValueThread(T el,E el2) {
        setDaemon(true);
        first = el;
        second = el2;
    }

     public ValueThread(T el,E el2,Object el3) {
        setDaemon(true);
        first = el;
        second = el2;
        extra = el3;
    }
    
    public boolean isReady(){
        return false;
    }
}
