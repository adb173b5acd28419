package com.selrenix.rest.SClient.request;

import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.connection.ActionInterceptor;
import com.selrenix.rest.SClient.connection.ClientException;

/**
 * Each hook returns the object to carry on with, or throws ClientException to stop.
 */
public abstract interface RetryStrategy extends ActionInterceptor {
	public ServerAction process(ServerAction request)
			throws ClientException;

	public ServerResponse process(ServerResponse response)
			throws ClientException;
}
