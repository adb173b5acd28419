/*
 * Pairs a server action with its result listener and an abort flag; abort() sets the flag and also
 * aborts the Apache HTTP request held in httpRequest, if one is set.
 */
package com.selrenix.rest.SClient.request;

import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.connection.ResultListener;

import org.apache.http.client.methods.HttpRequestBase;

public class RequestAborter implements Runnable {
	private ServerAction request;
	ResultListener callback;
	private boolean aborted = false;
	private HttpRequestBase httpRequest;

	public RequestAborter(ServerAction request, ResultListener callback) {
		this.request = request;
		this.callback = callback;
	}

	@Override
	public void run() {
		if (this.aborted) {
			return;
		}
	}

	public boolean isAborted() {
		return this.aborted;
	}

	public boolean hasRetries() {
		return this.request.hasRetries();
	}

	public void abort() {
		this.aborted = true;
		// The null check lets abort() run before any HTTP request has been attached.
		if (this.httpRequest != null)
			this.httpRequest.abort();
	}
}
