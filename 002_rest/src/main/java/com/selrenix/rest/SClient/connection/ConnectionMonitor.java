/*
 * Tracks whether a connection is in the OK or error status and tells registered StateListeners
 * when that status changes. setOk and setError both go through a synchronized setStatus. reset
 * only clears listeners and leaves the status unchanged.
 */
package com.selrenix.rest.SClient.connection;

import com.selrenix.rest.SClient.logging.LogSetup;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionMonitor extends ConnectionState implements Resettable 
{
	public static final Logger LOGGER = LogSetup.getLogger(ConnectionMonitor.class);
	private ArrayList<StateListener> listeners = new ArrayList<StateListener>();

	public static int STATE_OK = 1;
	public static int STATE_ERROR = 2;
	public int status = STATE_OK;

	/**
	 * The same int goes to ConnectionState and becomes the starting status, so passing STATE_ERROR
	 * starts in error without notifying anyone.
	 */
	public ConnectionMonitor(int i) {
		super(i);
		status = i;
	}

	private synchronized void setStatus(int status, DataException error)
	{
		// Because an unchanged status returns early, calling setError twice notifies listeners
		// only once.
		if(this.status == status) return;
		if(status == STATE_ERROR)
			LOGGER.log(Level.INFO, "setOnline");
		else
			LOGGER.log(Level.INFO, "setOffline");

		this.status = status;
		ArrayList<StateListener> listeners = null;
		// Looping over a copy lets a listener add or remove listeners during the callback without
		// disturbing this loop.
		listeners = new ArrayList<StateListener>(this.listeners);
		// Walks backwards, so the most recently added listener hears first.
		for(int i = listeners.size() - 1; i >= 0; i--)
			listeners.get(i).onStateChanged(this, isError());
	}

	public void setError()
	{
		setStatus(STATE_ERROR, null);
	}
	public void setOk()
	{
		setStatus(STATE_OK, null);
	}

	public boolean isError()
	{
		if(status == STATE_ERROR) return true;
		return false;
	}
	public boolean isOk()
	{
		if(status == STATE_OK) return true;
		return false;
	}

	public void addListener(StateListener listener)
	{
		// A listener already present is ignored, so each one is notified once per change.
		if(!listeners.contains(listener))
			listeners.add(listener);
	}

	public boolean removeListener(StateListener listener)
	{
		if(listeners.contains(listener))
			return listeners.remove(listener);
		return false;
	}

	@Override
	public boolean reset()
	{
		if(listeners != null) listeners.clear();
		return true;
	}
}
