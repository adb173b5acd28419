/*
 * Makes run abstract, so each subclass must supply its own execution.
 */
package com.selrenix.rest.SClient.Actions;

public abstract class AbstractServerAction extends ServerAction {
    
    @Override
    public abstract void run();
    
    

}
