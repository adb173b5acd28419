/*
 * Counts how often each server action passes through the ApacheClient's interceptor chain, and
 * throws an ErrorCodeException once one action is seen more than maxRetries times in the current
 * window. Counts are keyed by an MD5 hash of the action's toString(), so actions with equal text
 * share a count. Responses pass through unchanged.
 */
package com.selrenix.rest.SClient.transfer;

import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.ErrorCodeException;
import com.selrenix.rest.SClient.http.ApacheClient;
import com.selrenix.rest.SClient.request.RetryStrategy;
import com.selrenix.rest.SClient.util.Md5Hash;

import java.util.HashMap;

public class RetryHandler implements RetryStrategy {
	protected HashMap<String, Integer> retryCounts = null;
	protected ApacheClient context;
	protected int maxRetries = 60;
	/**
	 * In milliseconds, so all counts are dropped two minutes after lastReset.
	 */
	protected long retryWindow = 120000;
	protected long lastReset;

	public RetryHandler(ApacheClient context) {
		this.context = context;
		// Registering here means every request the client intercepts reaches
		// process(ServerAction).
		this.context.addInterceptor(this);
		this.retryCounts = new HashMap<>();
		this.lastReset = System.currentTimeMillis();
	}

	@Override
	public ServerAction process(ServerAction request)
			throws ClientException {
		// the clock went backwards
		if (lastReset > System.currentTimeMillis()) {
			lastReset = System.currentTimeMillis();
		}

		// forget all counts once the retry window has passed
		if (lastReset + retryWindow < System.currentTimeMillis()) {
			lastReset = System.currentTimeMillis();
			retryCounts.clear();
		}

		String key = Md5Hash.md5Encoded(request.toString());
		if (retryCounts.containsKey(key)) {
			// Example: with maxRetries 60, the first sighting stores 1 and the 61st within one
			// window raises it to 61, which triggers onMaxRetriesExceeded.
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
	public ServerResponse process(ServerResponse response)
			throws ClientException {
		return response;
	}

	/**
	 * Subclasses may override this; returning normally lets the request carry on.
	 */
	protected void onMaxRetriesExceeded(ServerAction request) throws ClientException {
		throw new  ErrorCodeException(15683451, "Run over max Retrys"+request.toString());
	}
}
