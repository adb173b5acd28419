/*
 * A daemon thread base holding up to three values in public fields; any field a constructor does
 * not set stays null.
 */
package com.selrenix.rest.SClient.request;

public class WorkerThread<T, E> extends Thread implements Runnable {
	public T first = null;
	public E second = null;
	public Object extra = null;

	public WorkerThread(T first) {
		// As a daemon, it never keeps the JVM alive; setDaemon must run before start().
		setDaemon(true);
		this.first = first;
	}

	public WorkerThread(T first, E second) {
		setDaemon(true);
		this.first = first;
		this.second = second;
	}

	public WorkerThread(T first, E second, Object extra) {
		setDaemon(true);
		this.first = first;
		this.second = second;
		this.extra = extra;
	}

	public boolean isRetryable() {
		return false;
	}
}
