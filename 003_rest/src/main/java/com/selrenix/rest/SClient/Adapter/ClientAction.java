/*
 * Base for a queued operation: subclasses implement execute and report through the result
 * callback, which dispatchers may replace.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.connection.ResultCallback;

public abstract class ClientAction<T extends ResultCallback> {

	protected T result;
	private T output;

	public ClientAction(T result) {
		this.result = result;
	}

	public final T getOutput() {
		return output;
	}

	public void setResult(T result) {
		this.result = result;
	}

	public abstract void execute();
}
