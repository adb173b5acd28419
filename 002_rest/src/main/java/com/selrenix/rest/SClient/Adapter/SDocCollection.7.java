/*
 * Sends queued document actions to the server one request at a time. processQueue() returns early
 * unless the collection is initialized, not terminating, connected, storage-ready, not loading and
 * given a positive delay. It then takes the ActionQueue lock, fetches actions from the handler's
 * queue and sends only the first as a BlockAction. The callback releases the lock, refreshes
 * documents on success and calls processQueue() again, so sending repeats until the fetch comes
 * back empty. Request errors of type ActionBase and all crypt errors go to exceptionHandler.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.connection.ClientEventSource;
import com.selrenix.rest.SClient.connection.ClientListener;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.SClient.hash.ActionQueue;
import com.selrenix.rest.SClient.logging.LogFactory;
import com.selrenix.rest.data.CryptException;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.ActionListener2;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.serialization.data.Document;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SDocCollection<T extends Document> extends SCollection implements
		ActionListener2, ClientEventSource, ClientListener {

	public static Logger logger = LogFactory.getLogger(SDocCollection.class);

	private DocController docA;
	/**
	 * Holds the single-send lock; tryLock/enter/exit around the token keep at most one request in
	 * flight.
	 */
	private ActionQueue isSendingNewAction = new ActionQueue(5);
    protected ServerApi exceptionHandler;
	private volatile boolean isInit = false;

	// Sends the next pending action to the server, unless a send is already in progress.
	public void processQueue() {
		if (isTerminating)
			return;
		if (!isInit)
			return;

		try {

			if (!client.getConnection().isOpen()) {
				return;
			}

			if (client.getStorage() == null
					|| !client.getStorage().ready) {
				return;
			}

			// While loading nothing is sent; a retry is scheduled only if the queue still holds
			// work.
			if (isLoading()
				) {
				if (!isSendingNewAction.isEmpty()) {
					retryLater();
				}
				return;
			}

			long d = getNextDelay();
			if (d <= 0) {
				if (!isSendingNewAction.isEmpty())
					retryLater();
				return;
			}

			// A failed tryLock means a send is in flight, and its callback calls processQueue()
			// again, so pending actions still go out.
			if (!isSendingNewAction.tryLock()) {
				return;
			}
			final Object token = isSendingNewAction.enter();
			try {
				ArrayList actions = getHandler().queue.fetch(getLastId(), 10,
						true);
				if (actions == null || actions.isEmpty()) {
					// Released before returning, as no send follows.
					isSendingNewAction.exit(token);
					if (!isSendingNewAction.isEmpty()) {
						retryLater();
					}

					return;
				}
				markBusy();
				sendRequest(new ResultCallback2() {
					public void handleResult(Boolean isSuccess, Exception e) {
						// The token must be released before the recursive processQueue(), or its
						// tryLock would fail and sending would stall.
						isSendingNewAction.exit(token);
						if (e != null) {
                            handleException(e);
                        }
						if (isSuccess) {
							updateDocuments(docA.queue.getCollection(),
                                    getLastId(), !isLoading());
							processQueue();
						} else {
							processQueue();
						}
					}

					@Override
					public void onResult(Object result, Exception e) {
                        handleResult((Boolean) result, e);
                    }
				}, (BlockAction) actions.get(0), null);
			} catch (Throwable e) {
				Logger.getLogger(SDocCollection.class.getName()).log(
						Level.SEVERE, "Ex", e);
				// Releasing here keeps a failed send from holding the lock for good.
				isSendingNewAction.exit(token);
				retryLater();
			}
		} catch (DataException ex) {
			Logger.getLogger(SDocCollection.class.getName()).log(Level.SEVERE,
					null, ex);
		}
	}

	private void handleException(Exception e) {
        // Every request exception is logged, but only ActionBase ones reach the handler.
        if (exceptionHandler!=null && e instanceof ActionBase) {
            exceptionHandler.handle(this,(ActionBase)e);
        }
        logger.log(Level.INFO, "\n REQUEST EXCEPTION",e);
    }

    @Override
	protected void onCryptException(CryptException e) {
		if (exceptionHandler != null) {
			// The crypt error is wrapped in ActionWithData so the same handler can take it.
			exceptionHandler.handle(this, new ActionWithData(e));
		}
	}
}
