/*
 * Runs queued ClientAction objects one at a time against an SClientApi, and starts them only while
 * the connection state reports online. enqueue gives each action a callback that frees the single
 * current slot and starts the next action. An action that fails with ClientException code 6001 or
 * 6002 is put back so it runs again first. Registering as a state listener lets a switch to online
 * resume the queue.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.ConnectionState;
import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.connection.StateListener;

import java.util.concurrent.LinkedBlockingDeque;

public class ActionDispatcher implements StateListener {

	SClientApi client;
	private LinkedBlockingDeque<ClientAction> queue;
	private ClientAction current;

	public ActionDispatcher(SClientApi client) {
		this.client = client;
		this.client.getConnectionState().addListener(this);
		queue = new LinkedBlockingDeque<ClientAction>();
	}

	public void enqueue(ClientAction act) {
		// Installs the result callback, then queues the action and dispatches it when online.
		act.setResult(new FutureResult() {

			@Override
			public void onResult(Boolean result, Exception ex) {
				// Only the action in the current slot may report, so a callback from any other
				// action is refused here.
				if (act != current) {
					// Das darf eigentlich nicht passieren !
					throw new UnsupportedOperationException("Das sollte nciht passieren");
				}
				if (!result) {
					if (ex != null && ex instanceof ClientException) {
						ClientException sex = (ClientException) ex;
						if (sex.errorCode == 6001 || sex.errorCode == 6002) {
							// Try Again when online
							if (current != null) {
								queue.addLast(current);
								current = null;
							}
							if (client.getConnectionState().isOnline()) {
								dispatchNext();
							}
							return;
						}
					}
				}
				current = null;
				if (client.getConnectionState().isOnline()) {
					dispatchNext();
				}
			}
		});
		// New actions go to the head and dispatchNext polls the tail, so actions run in arrival
		// order; a retried action is pushed at the tail and therefore runs before anything queued
		// after it.
		queue.addFirst(act);
		if (client.getConnectionState().isOnline()) {
			dispatchNext();
		}
	}

	private void dispatchNext() {
		// The current slot stays taken until its callback clears it, which keeps execution
		// strictly sequential.
		if (current != null) return;

		current = queue.pollLast();
		if (current != null) {
			current.execute();
		}
	}

	@Override
	public void onStateChanged(ConnectionState state, Boolean online) {
		if (online) {
			dispatchNext();
		}
	}
}
