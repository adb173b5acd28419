/*
 * Counts identical actions by the MD5 of their JSON text within a fixed two-minute window and
 * throws once one is seen more than maxRetries times. Responses pass through unchanged.
 */
package com.selrenix.rest.SClient.http;

import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.connection.ActionInterceptor;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.ErrorCodeException;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.util.Md5Hash;

import java.util.HashMap;

/**
 * Limits how often the same action may be sent within a time window. Throws an
 * ErrorCodeException with the code 15683451 when the limit is exceeded.
 * Registers itself as interceptor of the given client.
 *
 */
public class RetryLimiter implements ActionInterceptor {

	/**
	 * Maps the hash of an action's text to how many times it was sent in the current window.
	 */
	protected HashMap<String, Integer> retryCounts; 
	protected SClientApi client;
 
	protected int maxRetries = 60;
	 
	protected long  windowMillis= 2*60*1000; 
	protected long windowStart;
	
	
	public RetryLimiter(SClientApi client) {
		super();
		this.client = client;
		client.addInterceptor(this);  
		this.retryCounts = new HashMap<>();
		windowStart	= 	System.currentTimeMillis(); 
	}
	 
	@Override
	public ServerAction process(ServerAction c) throws ClientException {
		// A clock that went backwards restarts the window at now.
		if(windowStart  > System.currentTimeMillis()){
			windowStart = System.currentTimeMillis();
		}
		// When the window expires, all counts are dropped at once rather than aged out one by one.
		if(windowStart+windowMillis< System.currentTimeMillis()){
			windowStart = System.currentTimeMillis();
			retryCounts.clear();
		}
		
		String key = Md5Hash.md5Encoded(c.toString());
		if (retryCounts.containsKey(key)) {
			
			retryCounts.put(key, (1 + retryCounts.get(key)));

			// The count is raised before the check: the 61st identical action in a window throws,
			// and so does every later one until the reset.
			if (retryCounts.get(key) > maxRetries) {
				throwTooManyRetries(c);
			}
		}  else {
			retryCounts.put(key, 1);
		}
	
		return c;
	}
	 
	@Override
	public ServerResponse process(ServerResponse c) throws ClientException {
		
		return c;
	}
	
	protected void throwTooManyRetries(ServerAction a) throws ClientException{
		throw new ErrorCodeException(15683451, "Run over max Retrys"+a.toString());
	}
}
