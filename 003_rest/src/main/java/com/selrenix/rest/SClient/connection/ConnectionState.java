/*
 * Holds an online or offline state and notifies registered StateListeners when it changes.
 */
package com.selrenix.rest.SClient.connection;

import com.selrenix.rest.SClient.logging.LogSetup;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionState implements Clearable{

    public final static Logger LOG = LogSetup.getLogger(ConnectionState.class);
    private ArrayList<StateListener> listeners;

    public static int STATE_OFFLINE = 1;
    public static int STATE_ONLINE = 2;

    /**
     * Public and directly writable; only setOnline and setOffline notify listeners.
     */
    public int state = STATE_OFFLINE;

    public ConnectionState(int argState){
        listeners = new  ArrayList<StateListener>();

        this.state = argState;

    }
  
    /**
     * Synchronized, and a no-op when the state is unchanged. Listeners are called from a copy of
     * the list, last registered first, so one may add or remove listeners while being notified.
     * They run while this object's lock is held.
     */
    private synchronized void setState(int newState,ClientException error){
        if (state == newState) return;
        if(newState == STATE_ONLINE)LOG.log(Level.INFO, "setOnline");
             else LOG.log(Level.INFO, "setOffline");
        state = newState;
        ArrayList<StateListener> aktListener = new ArrayList<>(listeners);
        for (int i = aktListener.size()-1; i >= 0; i--) {
           StateListener listener = aktListener.get(i);
           listener.onStateChanged(this, isOnline());       
        }

    }

    public void setOnline(){
        setState(STATE_ONLINE, null);
    }

    public void setOffline(){
        setState(STATE_OFFLINE, null);
    }
  
    public boolean isOnline(){
        if(state == STATE_ONLINE)return true;
        return false;
    }

    public boolean isOffline(){
        if(state == STATE_OFFLINE)return true;
        return false;
    }

    /**
     * Duplicates by equals are ignored, so a listener is notified at most once per change.
     */
    public void addListener(StateListener st){
        if(!this.listeners.contains(st)){
            this.listeners.add(st);
        }  
  
    }

    public boolean removeListener(StateListener st){
        if(listeners.contains(st)){
            return this.listeners.remove(st);
        }
        return false;
    }

    @Override
    public boolean clear() {
       if(listeners!= null )listeners.clear();
       return true;
    }

}
