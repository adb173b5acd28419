/*
 * Hands ServerAction submissions to an SClientApi one at a time, in submission order. The response
 * for the current action comes back through onResponse. For error code 6001 or 6002, onResponse
 * puts the action back as the next one to poll and throws EmptyClientException. Otherwise it frees
 * the slot and submits the next action. A switch to online also triggers dispatch, and clear fails
 * every waiting action with error code 6004.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.connection.Clearable;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.ConnectionState;
import com.selrenix.rest.SClient.connection.EmptyClientException;
import com.selrenix.rest.SClient.connection.ResultListener;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.connection.StateListener;
import com.selrenix.rest.SClient.logging.LogSetup;

import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActionQueue implements Clearable {

	Logger log = LogSetup.getLogger(ActionQueue.class);
	
	private Deque<ServerAction> pendingActions = new LinkedBlockingDeque<ServerAction>();

	private SClientApi client;
	private ServerAction current;
	private boolean stopped = false;

	public ActionQueue(SClientApi client) {
		this.client = client;
		this.client.getConnectionState().addListener(new StateListener() {

			@Override
			public void onStateChanged(ConnectionState state, Boolean online) {
				if (online) {
					dispatchNext();
				}
			}
		});
		
	}

	public void submit(ServerAction action) {
		if (stopped) return;
		// Adding at the head while dispatchNext polls the tail gives first-in, first-out order; a
		// requeued action added at the tail jumps ahead of later submissions.
		pendingActions.addFirst(action);
		dispatchNext();
	}

	private synchronized void dispatchNext() {
		log.log(Level.FINE, "Push Action");
		if (current != null) return;

		current = pendingActions.pollLast();
		if (current != null) {
			log.log(Level.FINE, "Add Action To Client");
			client.submitAction(current);
		}
	}

	/**
	 * A response for any action other than the current one passes straight through: its exception
	 * is rethrown, otherwise the response is returned, and the queue does not move.
	 */
	public synchronized ServerResponse onResponse(ServerAction action, ServerResponse response, ClientException ex) throws ClientException {
		if (action == current) {
			log.log(Level.FINE, "Response Action from Client");
			if ((response!=null) && !response.isOk()) {
				if (response.getErrorCode() == 6002 || response.getErrorCode() == 6001) {
					// Wait till Client will clear us !
					pendingActions.addLast(current);
					current = null;
					log.log(Level.FINE, "Put Action back To List");
					throw new EmptyClientException();
				}
			}
			if (ex != null && (ex.errorCode == 6002 || ex.errorCode == 6001)) {
				// Wait till Client will clear us !
				pendingActions.addLast(current);
				current = null;
				log.log(Level.FINE, "Put Action back To List");
				throw new EmptyClientException();
			}
			// clear current
			current = null;
			// go ahead with next
			dispatchNext();
			if (ex!=null) throw ex;
			return response;
		} else {
			if (ex!=null) throw ex;
			return response;
		}
	}

	@Override
	public boolean clear() {
		// Only waiting actions are drained; the action already handed to the client is untouched,
		// and every listener of a drained action receives a ServerResponse wrapping the same
		// error.
		if ((pendingActions != null) && !pendingActions.isEmpty()) {
			ClientException err = new ClientException(3, "Client Terminating", 6004);
			while (!pendingActions.isEmpty()) {
				ServerAction next = pendingActions.pollLast();
				if (next != null) {
					for (ResultListener r : next.responseListeners) {
						r.onResult(new ServerResponse(err),err);
					}
				}
			}
		}
		return true;
	}

}
