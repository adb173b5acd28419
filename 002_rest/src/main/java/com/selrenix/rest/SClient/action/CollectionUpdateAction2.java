/*
 * Polls the server for updates to a set of registered RemoteRequest listeners, each identified by
 * a path. Each run builds a JSON body mapping every listener's path to its time, adds a
 * comebackNow flag when any listener is out of sync, and passes it to the inherited ServerAction
 * run. perform sends the action as a GET through the client. Responses arrive in onResult, since
 * the constructor registers this object as its own response listener; onResult hands each matching
 * key's object to its listener and then applies any "_actServerVersion" values as new listener
 * times. run skips the round trip when stopped, disabled, empty, or when the executor reports idle
 * tasks.
 */
package com.selrenix.rest.SClient.action;

import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.connection.ResultListener;
import com.selrenix.rest.SClient.connection.RemoteRequest;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.IdleAwareExecutor;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.SClient.timing.RequestTimings;
import com.selrenix.tools.AppLog;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionUpdateAction2 extends ServerAction implements
		ResultListener {
	protected final static Logger LOG = LogSetup.getLogger(CollectionUpdateAction2.class);

	protected RequestTimings timings = new RequestTimings();
	/**
	 * Copy-on-write lets addListener remove entries inside its own loop, and lets buildJson and
	 * onResult iterate while other threads add or remove listeners.
	 */
	public CopyOnWriteArrayList<RemoteRequest> listeners = new CopyOnWriteArrayList<RemoteRequest>();

	private ApacheHttpClient client;

	public HttpRequestBase request;
	private IdleAwareExecutor executor;

	/**
	 * Set by stop during its 100 ms abort window; run returns early while it is true.
	 */
	public volatile boolean working = false;

	protected int actionCode = 35;
	public volatile boolean enabled = true;
	public volatile boolean stopped = false;
	private boolean comeBackNow = false;

	CollectionUpdateAction2(ApacheHttpClient client) {

		super("action", "getCollectionUpdates");
		super.setServer(client);
		this.client = client;
		super.addResponseListener(this);

	}

	/**
	 * @param clientchangedObject
	 * @return true if add or substitution
	 */
	public boolean addListener(RemoteRequest clientchangedObject) {
		// Any listener whose path matches ignoring case is replaced. The log call carries an
		// exception only to record the caller's stack.
		for (RemoteRequest l : listeners) {
			if (l.getPath().equalsIgnoreCase(clientchangedObject.getPath())) {
				LOG.log(Level.INFO, "Synchronizable exists"
						+ clientchangedObject.getPath(),
						new UnsupportedOperationException());
				removeListener(l);
			}
		}
		listeners.add(clientchangedObject);
		return true;
	}

	public boolean removeListener(RemoteRequest clientchangedObject) {
		return listeners.remove(clientchangedObject);
	}

	@Override
	public void run() {
		try {

			// The executor is given the current thread first, before any early return.
			executor.workerThread = Thread.currentThread();

			// wait briefly until the executor has at least two active workers
			int succ = 1;
			// succ runs from 1 to 10, so there are at most 9 sleeps of 10 ms, about 90 ms. The
			// loop ends early once stopped or two workers are active.
			j: while (succ < 10) {
				if (stopped || executor.getActiveCount() >= 2) {
					break j;
				}
				succ++;
				Thread.sleep(10);
			}

			if (working) {
				return;
			}

			// The one-second sleep keeps a caller that re-runs this action repeatedly from
			// spinning while there is nothing to poll.
			if ((listeners.isEmpty() && !stopped) || !enabled) {
				Thread.sleep(1000);
				return;
			}

			if (stopped
					|| (executor.getIdleTasks() > 0 || !client.getServerInfo().updatesEnabled)) {
				return;
			}

			// The body is rebuilt on every run so it carries the listeners' current times.
			super.setJsonValue(buildJson());
			try {
				LOG.log(Level.INFO,
						"\n SHTTPCLientAciton Run2" + super.getValueObject().toString(4));
			} catch (JSONException ex) {
				Logger.getLogger(CollectionUpdateAction2.class.getName()).log(Level.SEVERE, null, ex);
			}
			super.run();


		} catch (InterruptedException e) {
			LOG.log(AppLog.LEVEL_RUN, "SHTTPClientAction run", e);
		} catch (ClientException ex) {
			Logger.getLogger(CollectionUpdateAction2.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	@Override
	public synchronized ServerResponse perform() throws ClientException {

		ServerAction action = client.prepare(this);

		// request holds the in-flight GET so that other threads can see it, and it is cleared once
		// execute returns.
		request = client.createGet(action.toString(), null);
		ServerResponse resp = new ServerResponse(this,
				client.execute(request, actionCode, timings, null));
		request = null;
		client.process(resp);
		return resp;
	}

	public void setEnabled(boolean enab) {
		enabled = enab;
	}

	private JSONObject buildJson() {
		JSONObject updateRequest = new JSONObject();

		JSONObject possibleUpdates = new JSONObject();

		// Reset on each build. For example, if A is in sync and B is not, the body is
		// {"value":{"A":tA,"B":tB},"comebackNow":"true"}.
		comeBackNow = false;
		for (RemoteRequest changedObject : listeners) {

			if (changedObject.isOutOfSync()) {
				comeBackNow = true;
			}
			try {
				possibleUpdates.put(changedObject.getPath(),
						changedObject.getTime());
			} catch (JSONException e) {
				LOG.log(AppLog.LEVEL_JSON, "SHttpClientUpdateAciton create Value",
						e);
			}
		}

		try {

			updateRequest.put("value", possibleUpdates);
			if (comeBackNow) {
				updateRequest.put("comebackNow", "true");
			}
		} catch (JSONException e) {
		}

		return updateRequest;
	}

	/**
	 * stopped stays true afterwards, so every later run returns without a request. working blocks
	 * run only during the wait.
	 */
	public boolean stop() {
		stopped = true;
		working = true;
		client.abort();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {

		} finally {
			working = false;
		}
		request = null;

		return true;
	}

	@Override
	public void onResult(ServerResponse resp, ClientException ex) {
		LOG.log(Level.FINE, "SHTTPCLientAciton Response"
				+ (resp == null ? null : resp.getJson()));
		if (resp != null && resp.isSuccess()) {

			JSONObject json = resp.getJson();

			if (json == null) {
				return;
			}

			// First pass: keys that match a listener path get their object and an optional parsed
			// version. Keys with no listener, or a non-object value, are skipped.
			Iterator keys = json.keys();

			while (keys.hasNext()) {
				String key = (String) keys.next();
				try {
					RemoteRequest cl = findListener(key);

					if (cl != null) {
						JSONObject value = json.getJSONObject(key);
						Long actServerVersion = null;

						String u = key + "_actServerVersion";
						if (json.has(u)) {
							try {
								actServerVersion = Long.parseLong(json
										.getString(u));
							} catch (Exception e) {
								LOG.log(Level.WARNING, "Wo ist die Version", e);
							}
						}

						cl.onResponse(value, actServerVersion);
					}
				} catch (JSONException e) {
					LOG.log(Level.FINE, "JSON EX", e);
				}
			}
			// Second pass, after every onResponse call: "users_actServerVersion":"42" strips its
			// 17-character suffix and calls setTime(42) on listener "users".
			keys = json.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				try {
					if (!key.contains("_actServerVersion")) {
						continue;
					}
					String value = json.getString(key);
					// strip the "_actServerVersion" suffix (17 characters)
					RemoteRequest cl = findListener(key.substring(0,
							key.length() - 17));
					Long actServerVersion = null;
					if (cl != null) {
						try {
							actServerVersion = Long.parseLong(value);
							cl.setTime(actServerVersion);
						} catch (Exception e) {
							LOG.log(Level.WARNING, "Wo ist die Version", e);
						}
					}
				} catch (JSONException e) {
					LOG.log(Level.FINE, "JSON EX", e);
				}
			}
		} else {
			if (LOG.isLoggable(Level.INFO))
				LOG.log(Level.INFO, "ClientUpdate Actin Failed", ex);
		}
	}

	/**
	 * Linear, case-insensitive search that returns the first match, or null.
	 */
	private RemoteRequest findListener(String name) {

		Iterator<RemoteRequest> next = listeners.iterator();
		while (next.hasNext()) {
			RemoteRequest nextEntry = next.next();
			if (nextEntry.getPath().equalsIgnoreCase(name)) {
				return nextEntry;
			}
		}
		return null;
	}

	/**
	 * Must be called before run, which dereferences executor right away.
	 */
	public void setExecutor(IdleAwareExecutor executor2) {
		this.executor = executor2;

	}
}
