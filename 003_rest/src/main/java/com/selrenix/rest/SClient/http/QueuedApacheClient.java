package com.selrenix.rest.SClient.http;

import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.connection.ActionQueue;
import com.selrenix.rest.SClient.connection.RemoteRequest;
import com.selrenix.tools.concurrent.BackgroundTasks;

public class QueuedApacheClient extends ApacheClient implements ActionQueue {

	private CollectionUpdateAction2 limiter;

	/**
	 * The super constructor runs initClients before limiter exists. limiter stays null until the
	 * next line, hence the null check in setPaused.
	 */
	public QueuedApacheClient(String master) {
		super(master);
		limiter = new CollectionUpdateAction2(this);
	}

	/**
	 * Uses the active server of the given list
	 *
	 * @param serverList the known servers, may be null
	 */
	public QueuedApacheClient(TrustedServerList serverList) {
		super(serverList);

		limiter = new CollectionUpdateAction2(this);

	}

	/**
	 * Adds the request to the update action and sets that action as idle action
	 *
	 * @param sync the request to add
	 * @return false if the request was not added
	 */
	@Override
	public boolean enqueue(RemoteRequest sync) {
		// A successful request first stops the running idle action. The limiter becomes the idle
		// action whenever a request is added.
		if (limiter.addSynchronizable(sync)) {
			if (sync.isOutOfSync()) {
				actionExecutor.stopIdleAction();
			}
			actionExecutor.setIdleAction(limiter);
			return true;
		}

		return false;
	}

	@Override
	public void setPaused(boolean pause) {
		if (limiter != null) {
			limiter.setEnabled(!pause);
		}
	}

	@Override
	public boolean remove(RemoteRequest sync) {
		return limiter.removeSynchronizable(sync);
	}

	@Override
	public void clearQueue() {
		// Clears the collection directly, without going through removeSynchronizable.
		limiter.synchronizables.clear();
	}

	@Override
	public boolean clear() {
		// Runs alongside the parent's background shutdown, with no order between the two.
		BackgroundTasks.runInBackground(() -> {
			this.limiter.aborting = true;
			this.limiter.cancel();
		});

		boolean retval = super.clear();

		return retval;

	}

}
