/*
 * Hook mapping a ServerAction to a ServerAction and a ServerResponse to a ServerResponse; either
 * step may throw ClientException.
 */
package com.selrenix.rest.SClient.connection;

import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;

public interface ActionInterceptor {
   ServerAction process(ServerAction before) throws ClientException;
   ServerResponse process(ServerResponse before) throws ClientException;
}
