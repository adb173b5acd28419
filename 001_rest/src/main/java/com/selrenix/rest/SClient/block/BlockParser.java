/*
 * Contract for turning a ServerAction into a ServerResponse.
 */
package com.selrenix.rest.SClient.block;

import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;

public interface BlockParser {
    public ServerResponse parse(ServerAction response);
}
