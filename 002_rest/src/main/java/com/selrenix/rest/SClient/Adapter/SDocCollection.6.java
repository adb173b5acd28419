/*
 * Sends client actions for a document to a server in strict version order and tracks the last
 * action the server confirmed. perform checks each action against docVersion, stamps it with the
 * next version and the predecessor UID, encodes it with docKey and hands it to client. The
 * response listener then moves docVersion forward on success. On a version conflict it reloads the
 * server content and resets. Other errors go to exceptionHandler after the caller's callback.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.block.BlockCallback;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.ClientEventSource;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.SClient.connection.ClientListener;
import com.selrenix.rest.SClient.connection.ExpiredSessionException;
import com.selrenix.rest.SClient.logging.LogFactory;
import com.selrenix.rest.data.CryptException;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.ActionListener2;
import com.selrenix.rest.gui.icon.Element2;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.AppLog;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SDocCollection<T extends Document> extends SCollection
		implements
			ActionListener2,
			ClientEventSource,
			ClientListener {

	public static Logger logger = LogFactory.getLogger(SDocCollection.class);

	/**
	 * The last action the server accepted. While null, nothing is confirmed, so the next action
	 * gets version 1.
	 */
	public volatile BlockAction docVersion = null;
	protected ServerApi exceptionHandler;

	/**
	 * Sends the action to the server after checking that its version and UID
	 * follow the last confirmed action, and reports the outcome to the callback.
	 */
	@Override
	public void perform(final ResultCallback2 callback, final BlockAction action,
			final Element2 progress) {
		try {
			if (action.isUnrejectable) {
			}
			// Refused with code 6003, which the response handler also treats as a sync error.
			if (isTerminating) {
				callback.onResult(false, new DataException(3, "Cllection is Terminating", 6003));
				return;
			}
			if (docVersion != null) {
				// Example: with confirmed version 4, the action must carry version 5 and a
				// lastAction equal to the confirmed uid. Otherwise the caller is failed, the
				// handler is told, and nothing is sent.
				if (action.version != docVersion.version + 1) {
					logger.log(Level.SEVERE,
							"Docversion muss stimmen " + action.version + " und doc"
									+ docVersion.version);
					ActionWithData failure = new ActionWithData("Docversion muss stimmen "
							+ action.version + " und doc" + docVersion.version);
					callback.onResult(false, failure);

					exceptionHandler.handle(SDocCollection.this, failure);
					return;
				}
				if (!action.lastAction.equalsIgnoreCase(docVersion.uid)) {
					logger.log(Level.SEVERE,
							"Doc UID muss stimmen " + action.lastAction + " und doc"
									+ docVersion.uid);
					logger.log(Level.SEVERE,
							"Docversion: " + action.version + " und doc"
									+ docVersion.version);

					ActionWithData failure = new ActionWithData("Doc UID muss stimmen "
							+ action.lastAction + " und doc" + docVersion.uid);
					callback.onResult(false, failure);
					exceptionHandler.handle(SDocCollection.this, failure);
					return;
				}
			}
			// Runs only after the checks pass. With no confirmed action, the version is forced to
			// 1 and lastAction is left as the caller set it.
			if (docVersion != null) {
				action.lastAction = docVersion.uid;
				action.version = docVersion.version + 1;
			} else {
				action.version = 1;
			}
			final SAction request = new SAction("perform", "action", null, "collection",
					toArgs());

			Element2 located = null;
			if (progress != null) {
				// Sets the encoding limit to 2000, connect to 20000 and read to 5000. Without
				// progress, the request keeps its defaults and encoding gets null.
				located = progress.withTimeout(2000);
				request.connectTimeout = progress.withTimeout(20000);
				request.readTimeout = progress.withTimeout(5000);
			}
			try {
				request.setBody(action.encode(docKey, false, true, located));
			} catch (CryptException e) {
				callback.onResult(false, e);
				exceptionHandler.handle(SDocCollection.this, new ActionWithData(e));
				return;
			}
			request.setListener(new BlockCallback() {

				@Override
				public void onResponse(SResponse response, DataException error) {
					// docVersion is replaced with this action, so the next perform must carry this
					// action's version plus one.
					if (response.isOk()) {
						SDocCollection.this.clearState();
						docVersion = action;
						callback.onResult(true, null);
						return;
					}
					try {
						// A version conflict clears the state and reads the server's version
						// header. An unparsable value is logged and leaves version null.
						if (response.getErrorCode() != 0 && response.getErrorCode() != 0
								&& response.getErrorCode() == DataException.VERSION_CONFLICT) {
							SDocCollection.this.clearState();
							Long version = null;
							String serverVersion = response.getHeader("_actServerVersion");
							if (serverVersion != null) {
								try {
									version = Long.parseLong(serverVersion);
								} catch (Exception e) {
									logger.log(Level.WARNING, "Wo ist die Version", e);
								}
							}
							// Whatever load reports, the caller is told the action failed with the
							// original error, and the collection is then reset.
							SDocCollection.this.load(response.getContent(), version, new ResultCallback2() {

								public void handleResult(Boolean loaded, Exception exception) {
									callback.onResult(false, error);
									SDocCollection.this.reset();
								}

								@Override
								public void onResult(Object result, Exception exception) {
									handleResult((Boolean) result, exception);
								}
							});
							return;
						} else if (response.getErrorCode() != 0 && response.getError() != null) {
							DataException e = response.getError();
							if (e != null && e.code == DataException.FATAL) {
								logger.log(AppLog.ERROR,
										"DOCUMENT ADAPTER SERROR" + e.errorMessage, e.errorCause);
								exceptionHandler.handle(SDocCollection.this, new ClientException(e)
										.wrap(true));
							} else if (e instanceof ExpiredSessionException) {
								logger.log(AppLog.ERROR,
										"DOCUMENT ADAPTER SERROR" + e.errorMessage, e.errorCause);
								exceptionHandler.handle(SDocCollection.this, new ClientException(e));
							} else if (e.code == 6002
									|| e.code == 6001
									|| e.code == 6003) {
								logger.log(AppLog.WARNING,
										"DOCUMENT ADAPTER SERROR" + e.errorMessage, e.errorCause);
								exceptionHandler.handle(SDocCollection.this, new SyncError(e));
							}
						}
						callback.onResult(false, error);
					} catch (Throwable e) {
						// If error handling itself throws, the caller still gets the failure with
						// the original error.
						callback.onResult(false, error);
					}
				}
			});
			client.send(request);
		} catch (Throwable ex) {
			// Any throwable before sending ends here, such as a null lastAction in the UID check.
			// It is wrapped in a plain Exception.
			callback.onResult(false, new Exception(ex));
		}
	}
}
