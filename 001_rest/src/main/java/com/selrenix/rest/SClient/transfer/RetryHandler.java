package com.selrenix.rest.SClient.transfer;

import com.selrenix.rest.SClient.block.BlockRequest;
import com.selrenix.rest.SClient.block.BlockResponse;
import com.selrenix.rest.SClient.util.ClickHandler;
import com.selrenix.rest.SClient.request.RequestException;
import com.selrenix.rest.SClient.request.RetryStrategy;
import com.selrenix.rest.SClient.request.ServiceFault;

import java.util.HashMap;

/**
 * Counts how often the same request is seen within a 120000 ms window, and throws once any count
 * passes maxRetries.
 */
public class RetryHandler implements RetryStrategy {
	protected HashMap<String, Integer> retryCounts = null;
	protected ClientContext context;
	protected int maxRetries = 60;
	protected long retryWindow = 120000;
	protected long lastReset;

	public RetryHandler(ClientContext context) {
		this.context = context;
		this.context.setRetryHandler(this);
		this.retryCounts = new HashMap<>();
		this.lastReset = System.currentTimeMillis();
	}

	@Override
	public BlockRequest onRequest(BlockRequest request)
			throws ServiceFault {
		// the clock went backwards
		if (lastReset > System.currentTimeMillis()) {
			lastReset = System.currentTimeMillis();
		}

		// forget all counts once the retry window has passed
		if (lastReset + retryWindow < System.currentTimeMillis()) {
			lastReset = System.currentTimeMillis();
			retryCounts.clear();
		}

		// Requests whose toString gives the same key share one count. The first sighting stores 1,
		// so the 61st sighting within a window throws.
		String key = ClickHandler.keyOf(request.toString());
		if (retryCounts.containsKey(key)) {
			retryCounts.put(key, retryCounts.get(key) + 1);
			if (retryCounts.get(key) > maxRetries) {
				onMaxRetriesExceeded(request);
			}
		} else {
			retryCounts.put(key, 1);
		}

		return request;
	}

	@Override
	public BlockResponse onResponse(BlockResponse response)
			throws ServiceFault {
		return response;
	}

	protected void onMaxRetriesExceeded(BlockRequest request) throws ServiceFault {
		throw new  RequestException(15683451, "Run over max Retrys"+request.toString());
	}
}
