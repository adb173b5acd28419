/*
 * Callback for a ServerResponse result and a ClientException error.
 */
package com.selrenix.rest.SClient.connection;

import com.selrenix.rest.SClient.Actions.ServerResponse;

public interface ResultListener extends ResultCallback<ServerResponse,ClientException> {
}
