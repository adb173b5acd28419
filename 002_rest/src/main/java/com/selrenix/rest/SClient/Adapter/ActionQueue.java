/*
 * Sends queued server actions one at a time through a ServerApi, keeping the oldest waiting action
 * first. A single in-flight action is tracked, and pushAction sends the next one only when nothing
 * is in flight. Calls to add, reconnect events from the connection monitor, and finished responses
 * all call pushAction. onResponse puts actions that get codes 6001 or 6002 back in the queue for a
 * retry. reset fails every waiting action's callbacks.
 */
package com.selrenix.rest.SClient.Adapter;

import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.ActionCallback;
import com.selrenix.rest.SClient.connection.ActionRetryException;
import com.selrenix.rest.SClient.connection.ClientEventSource;
import com.selrenix.rest.SClient.connection.ConnectionMonitor;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.Resettable;
import com.selrenix.rest.SClient.connection.ServerApi;
import com.selrenix.rest.SClient.logging.LogFactory;

public class ActionQueue implements Resettable{
	Logger log = LogFactory.getLogger(ActionQueue.class);
	
	/**
	 * New actions go in at the head and are taken from the tail, so the oldest is sent first.
	 */
	private Deque<SAction> queue = new LinkedBlockingDeque<SAction>();
	private ServerApi serverApi;
	/**
	 * The action sent and awaiting its response; while it is set, pushAction sends nothing else.
	 */
	private SAction current ;
	private boolean closed=false;
	
	public ActionQueue(ServerApi serverApi)
	{
		this.serverApi = serverApi;
		// After a reconnect, the next waiting action goes out if none is in flight.
		this.serverApi.getMonitor().addListener(new ClientEventSource(){
			@Override
			public void onConnectionChanged(ConnectionMonitor monitor,Boolean connected) {
				if (connected)
					pushAction();
			}}
		);
	}
	
	public void add(SAction action)
	{
		if (closed)
			return ;
		queue.addFirst(action);
		pushAction();
	}
	
	
	private synchronized void pushAction() {
		log.log(Level.FINE, "Push Action");
		if ( current != null)
			return;
		current = queue.pollLast();
		if (current != null) {
			log.log(Level.FINE, "Add Action To Client");
			serverApi.send(current);
		}
	}
	
	public synchronized SResponse onResponse(SAction action, SResponse response,DataException exception) throws DataException
	{
		if (action == current) {
			log.log(Level.FINE, "Response Action from Client");
			//retry
			if ( response != null && !response.isSuccess()  
					&&  (response.getCode() == 6002 || response.getCode() == 6001)) {
				// At the tail it is the next one polled, ahead of newer actions, but it is only
				// resent on the next add or reconnect.
				queue.addLast(current);
				current = null;
				log.log(Level.FINE, "Put Action back To List");
				throw new ActionRetryException();	
			}
			if ( exception != null   
					&& (exception.code == 6002 || exception.code == 6001)) {
				queue.addLast(current);
				current = null;
				log.log(Level.FINE, "Put Action back To List");
				throw new ActionRetryException();	
			}
			// Clearing current before pushAction lets the next action go out before this result or
			// error reaches the caller.
			current = null;
			pushAction();	
			if (exception != null)
				throw exception;
			return response;
			
		}
		// A response for any action other than the one in flight passes straight through without
		// touching the queue.
		if (exception!=null)
			throw exception;
		return response;
	}

	@Override
	public boolean reset() {
		if (queue != null && !queue.isEmpty()) {
			// Every waiting action's callbacks get this code 6004 failure; the action in flight is
			// left untouched.
			DataException error = new DataException(3, "Client Terminating", 6004);
			while (!queue.isEmpty()) {
				SAction action = queue.pollLast();
				if (action != null) {
					for (ActionCallback cb : action.callbacks)
						cb.onFailure(new SResponse(error), error);
				}
			}
				
		}
		return true;
	}

}
