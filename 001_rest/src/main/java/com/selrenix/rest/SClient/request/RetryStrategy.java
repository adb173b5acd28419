package com.selrenix.rest.SClient.request;

import com.selrenix.rest.SClient.block.BlockRequest;
import com.selrenix.rest.SClient.block.BlockResponse;

/**
 * Each hook returns the object to carry on with, or throws ServiceFault to stop.
 */
public abstract interface RetryStrategy {
	public BlockRequest onRequest(BlockRequest request)
			throws ServiceFault;

	public BlockResponse onResponse(BlockResponse response)
			throws ServiceFault;
}
