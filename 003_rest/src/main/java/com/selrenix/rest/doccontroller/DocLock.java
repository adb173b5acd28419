package com.selrenix.rest.doccontroller;

import com.selrenix.rest.data.actions.BlockAction;

/**
 * Gate on incoming actions; DocController drops a refused action and releases the lock.
 */
public interface DocLock {
    /**
     * @return false if it can be discarded.
     */
    public boolean isLocked(); 
    public void unlock();
    public String describe();
    public boolean canAccept(BlockAction action);
}
