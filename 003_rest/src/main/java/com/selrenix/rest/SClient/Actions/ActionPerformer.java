/*
 * Contract for turning a ServerAction into the ServerResponse it produces.
 */
package com.selrenix.rest.SClient.Actions;

public interface ActionPerformer {
    
    
    public ServerResponse performAction(ServerAction action);

}
