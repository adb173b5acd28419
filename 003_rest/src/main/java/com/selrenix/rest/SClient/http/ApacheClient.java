/*
 * Sends ServerActions to one server through Apache HttpClient and turns the JSON replies into
 * ServerResponses. In performAction, non-ping actions are rejected while the connection state is
 * offline; otherwise the action goes through the registered interceptors in order and is encoded
 * as a GET query or a POST body. execute then sends it with timeouts and parses the reply, and the
 * interceptors run again over the response. executeAction hands the result or the failure to the
 * ActionQueue. Every failure becomes a ClientException, and most of them call goOffline.
 * currentRequest and abortRequested let another thread abort the blocking call, and initClients
 * must run before setFixed or submitAction.
 */
package com.selrenix.rest.SClient.http;

import com.selrenix.rest.SClient.Actions.PingAction;
import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.Adapter.ActionQueue;
import com.selrenix.rest.SClient.Adapter.RestBasicUserAdapter;
import com.selrenix.rest.SClient.Adapter.RestUserAdapter;
import com.selrenix.rest.SClient.Adapter.TrustedServerEntry;
import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.User.KeyBound;
import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.SClient.connection.ActionExecutor;
import com.selrenix.rest.SClient.connection.ActionInterceptor;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.Clearable;
import com.selrenix.rest.SClient.connection.ConnectionState;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.connection.ServerMonitor;
import com.selrenix.rest.SClient.timing.RequestTimings;
import com.selrenix.rest.gui.UserGui.ProgressTracker;
import com.selrenix.tools.LogLevels;
import com.selrenix.tools.concurrent.BackgroundTasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a Client with a direct connection to one trusted server
 *
 */
public class ApacheClient implements SClientApi, Clearable {

	protected static final Logger log = LogSetup.getLogger(ApacheClient.class);

	/**
	 * Starts online, but the two public constructors and createClient call goOffline, which sets
	 * it offline unless a user adapter lists a different server.
	 */
	protected ConnectionState serverState = new ConnectionState(ConnectionState.STATE_ONLINE);
	public static final String METHOD_KEY = "method";
	public static final String LONGPOLL_KEY = "longpoll";

	protected TrustedServerEntry server = new TrustedServerEntry("http://server1.example/");
	private CloseableHttpClient httpClient;

	/**
	 * Shared with actionExecutor, which is built on this same queue.
	 */
	private LinkedBlockingQueue<Runnable> requestQueue = new LinkedBlockingQueue<>();

	public final ActionExecutor actionExecutor = new ActionExecutor(requestQueue);
	private ArrayList<ActionInterceptor> adapters = new ArrayList<>();
	/**
	 * Non-null only while httpClient.execute is waiting for the response headers, so
	 * abortCurrentRequest has something to abort only in that span.
	 */
	private HttpRequestBase currentRequest;
	public boolean enabled = false;

	private RestBasicUserAdapter userAdapter;
	ServerMonitor serverChecker;
	ActionQueue messageAdapter;
	/**
	 * Set by abortCurrentRequest and cleared at the start of each execute. handleIOException
	 * consumes it so that an aborted request does not call goOffline.
	 */
	private AtomicBoolean abortRequested = new AtomicBoolean(false);

	public Logger debugLog;
	/**
	 * Seconds, multiplied by 1000 in execute: 300 gives 300000 ms for normal actions, and
	 * checkTimeout of 10 gives 10000 ms for pings.
	 */
	protected int requestTimeout = 300;
	protected int checkTimeout = 10;
	public static final int BUFFER_SIZE = 4096;

	/**
	 * isOnline returns this flag, not serverState, and setTrustedServer refuses to switch servers
	 * while it is true.
	 */
	public boolean fixed = false;

	/**
	 * Leaves httpClient, serverChecker and messageAdapter null; createClient sets the server and
	 * then calls initClients.
	 */
	protected ApacheClient() {

	}

	/**
	 * serverChecker is created in initClients, so calling this first would throw a
	 * NullPointerException.
	 */
	public ApacheClient setFixed(boolean fixed) {
		this.fixed = fixed;
		serverChecker.autoConnect = !fixed;
		return this;
	}

	/**
	 * Uses the active server of the given list
	 *
	 * @param list the known servers, may be null
	 */
	public ApacheClient(TrustedServerList list) {
		// With a null list the default server entry is kept.
		if (list != null) {
			server = list.getActiveServer();
		}
		// initClients runs first so that actionExecutor is already registered on serverState when
		// goOffline changes it.
		initClients();
		goOffline();
	}

	public ApacheClient(String url) {
		if (url != null) {
			server = new TrustedServerEntry(url);
		}
		initClients();
		goOffline();
	}

	protected void goOffline() {
		// The entry is always marked offline, even when the early return below leaves serverState
		// untouched.
		server.setOffline(true);
		log.log(Level.INFO, "ApacheClient set Offline" + server.getUrl());
		try {
			// If the user adapter lists another server, this client's entry is offline but the
			// shared connection state is not.
			if (getServerInfo() != null && getServerInfo().getListedServer() != server) {
				return;
			}
		} catch (ClientException ex) {
			// With no user adapter, getServerInfo throws; that is logged and control falls through
			// to setOffline.
			Logger.getLogger(ApacheClient.class.getName()).log(Level.FINE, null, ex);
		}
		serverState.setOffline();

	}

	/**
	 * Builds a client pinned to trs. setFixed(true) makes isOnline true and turns off the
	 * monitor's autoConnect, and it must follow initClients.
	 */
	public static ApacheClient createClient(TrustedServerList list, TrustedServerEntry trs) {

		ApacheClient clientrs = new ApacheClient();
		clientrs.server = trs;
		RestBasicUserAdapter adapter = new RestBasicUserAdapter(clientrs, list);
		log.log(Level.INFO, "ApacheClient getNewBasicClientAndBasicAdapter On CheckServer to :" + trs.getUrl());
		adapter.setMaster(trs);
		clientrs.initClients();
		clientrs.setFixed(true);
		clientrs.goOffline();
		return clientrs;

	}

	/**
	 * Calling this again would add a second RetryLimiter, a second state listener and a new
	 * monitor and queue.
	 */
	protected void initClients() {
		httpClient = HttpClients.createSystem();

		// The limiter registers itself through addInterceptor in its constructor, so no reference
		// is kept here.
		new RetryLimiter(this);

		serverState.addListener(actionExecutor);

		serverChecker = new ServerMonitor(this);
		messageAdapter = new ActionQueue(this);
	}

	@Override
	public void setTrustedServer(TrustedServerEntry ts) {
		// The check reduces to: a server is set, the client is not fixed, and ts is a different
		// server. A fixed client never switches, and a null server is never replaced.
		if ((server == null || !isOnline()) && server != null && !server.isSameAs(ts)) {
			server = ts;
		}
	}

	@Override
	public TrustedServerEntry getTrustedServer() {
		return server;
	}

	/**
	 * The length is the string's character count and chunking is off, so a fixed Content-Length is
	 * declared; tracker goes to UploadStream for progress.
	 */
	private HttpRequestBase createPostRequest(String strToEncode, ProgressTracker tracker) throws ClientException {
		HttpPost request = new HttpPost(server.getUrl());

		int size = strToEncode.length();

		InputStream in = new UploadStream(strToEncode, tracker);

		InputStreamEntity body = (new InputStreamEntity(in, size, ContentType.APPLICATION_JSON));

		body.setChunked(false);

		request.setEntity(body);

		return request;
	}

	/**
	 * The whole JSON text, URL-encoded as ISO-8859-1, forms the entire query after "?" with no
	 * parameter name. The tracker completes at once because no body is uploaded.
	 */
	public HttpRequestBase createGetRequest(String strEncode, ProgressTracker tracker) throws ClientException {
		try {
			String strToEncode = URLEncoder.encode(strEncode, "ISO-8859-1");
			HttpRequestBase request = new HttpGet(server.getUrl() + "?" + strToEncode);

			if (tracker != null) {
				tracker.complete("Uploaded");
			}
			return request;
		} catch (UnsupportedEncodingException ex) {
			handleEncodingException(ex);
		}
		return null;
	}

	/**
	 * Not synchronized, so another thread can abort while execute blocks. getAndSet makes sure
	 * only one caller aborts. The flag stays set until handleIOException consumes it or the next request starts.
	 */
	public void abortCurrentRequest() {
		try {

			if (!abortRequested.get() && currentRequest != null) {
				if (!abortRequested.getAndSet(true)) {
					currentRequest.abort();
				}
			}
		} catch (Throwable e) {
			log.log(Level.INFO, "Abort Request");
		}
	}

	/**
	 * Synchronized, so one request runs at a time per client. It returns the parsed JSON, or null
	 * when the response has no entity. Every exception goes to a handler, and every handler
	 * throws.
	 */
	synchronized JSONObject execute(HttpRequestBase request, int timeout, RequestTimings timings, ProgressTracker dp) throws ClientException {

		StringBuffer response = null;

		RequestConfig originalConfig = RequestConfig.DEFAULT;
		// One timeout in seconds covers the socket read, the connect and the wait for a pooled
		// connection; redirects are not followed.
		RequestConfig requestConfig = RequestConfig.copy(originalConfig).setSocketTimeout(1000 * timeout).setConnectTimeout(1000 * timeout)
				.setConnectionRequestTimeout(1000 * timeout).setRedirectsEnabled(false).build();
		request.setConfig(requestConfig);
		CloseableHttpResponse execute = null;
		try {
			timings.markSent();

			// Cleared before currentRequest is published, so an abort left over from an earlier
			// request cannot keep this one's failure from calling goOffline.
			abortRequested.set(false);
			currentRequest = request;
			request.addHeader("accept", "application/json");
			execute = httpClient.execute(request);
			timings.markReceived();

			// From here on abortCurrentRequest finds nothing to abort, even while the body is
			// still being read.
			currentRequest = null;

			HttpEntity entity = execute.getEntity();
			long lf = -1;

			// the server announces the response size in the ETag header
			for (Header hdl : execute.getHeaders("ETag")) {
				if (hdl.getValue().contains("RespSize##")) {
					try {
						// For the ETag "RespSize##5120" with its quotes, substring(11) skips the
						// leading quote and the 10 marker characters to give 5120" and the quotes
						// are then removed, leaving 5120. A parse failure falls back to -1, which
						// means the size is unknown. If several headers match, the last one wins.
						String numb = hdl.getValue().substring(11).replace("\"", "");
						lf = Long.parseLong(numb);
					} catch (Throwable tw) {
						lf = -1;
					}
				}
			}

			if (entity != null) {

				// readLine drops the line breaks, so the lines are joined directly; this does not
				// matter for JSON.
				BufferedReader bis = new BufferedReader(new ProgressReader(execute.getEntity().getContent()).setProgress(dp, lf), BUFFER_SIZE);
				response = new StringBuffer();
				String inputLine = "";
				while ((inputLine = bis.readLine()) != null) {
					response.append(inputLine);
				}
				timings.markFinished();
				if (debugLog != null) {
					debugLog.log(Level.INFO, "Response: " + response);
				}
				JSONObject ret = new JSONObject(response.toString());
				// Marks only the entry online after a successful parse; serverState is not changed
				// here.
				server.setOffline(false);

				execute.close();
				return ret;
			}
			// With no entity, the method falls through to return null.
			execute.close();
		} catch (JSONException e) {
			log.log(LogLevels.SEVERE, "\n HTTPCLIENT JSONEXeption " + response);

			handleJsonException(e);
		} catch (HttpHostConnectException e) {
			// Connection failures abort the in-flight request before it is cleared and handed to
			// handleIOException.
			if (currentRequest != null) {
				currentRequest.abort();
			}
			currentRequest = null;
			handleIOException(e);
		} catch (SocketException e) {
			if (currentRequest != null) {
				currentRequest.abort();
			}
			currentRequest = null;
			handleIOException(e);
		} catch (UnknownHostException e) {
			if (currentRequest != null) {
				currentRequest.abort();
			}
			currentRequest = null;
			handleIOException(e);
		} catch (IOException e) {
			if (currentRequest != null) {
				currentRequest.abort();
			}
			currentRequest = null;
			handleIOException(e);
		} catch (IllegalStateException ex) {
			// An IllegalStateException always takes the server offline, even when an abort was
			// requested.
			if (currentRequest != null) {
				currentRequest.abort();
			}
			currentRequest = null;
			handleIllegalState(ex);
		} catch (Throwable e) {
			if (currentRequest != null) {
				currentRequest.abort();
			}
			currentRequest = null;
			handleIOException(e);
		} finally {
			// Consuming the rest of the entity lets the connection be reused; releaseConnection is
			// deferred to BackgroundTasks.runLater.
			try {
				if (execute != null) {
					EntityUtils.consumeQuietly(execute.getEntity());
				}
			} catch (Throwable tw) {
				log.log(LogLevels.WARNING, tw.getMessage(), tw);
			} finally {
				BackgroundTasks.runLater(() -> request.releaseConnection());
			}
		}
		return null;
	}

	public void closeHttpClient() {
		try {
			httpClient.close();
		} catch (IOException ex) {
			Logger.getLogger(ApacheClient.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	@Override
	public boolean clear() {
		BackgroundTasks.runInBackground(() -> {
			LogLevels.LOG.log(LogLevels.DEBUG, "Server Stopp");

			if (serverState != null) {
				serverState.clear();
			}
			serverChecker.shutdown();
			actionExecutor.shutdown();
			closeHttpClient();
		});

		return true;
	}

	private void handleIOException(Throwable cause) throws ClientException {
		log.log(Level.INFO, "HTTPClient handle IO Exception ", cause);

		// Looks for CancelledException as the cause itself or up to two levels down its cause
		// chain. Those failures get code 6090 and never call goOffline.
		if (cause instanceof com.selrenix.tools.exceptions.CancelledException || (cause != null && cause.getCause() instanceof com.selrenix.tools.exceptions.CancelledException) || (cause != null && cause.getCause() != null && cause.getCause().getCause() instanceof com.selrenix.tools.exceptions.CancelledException)) {
			ClientException cex = new ClientException(1, "Server IO Exception", 6090, cause);
			throw cex;
		}

		ClientException cex = new ClientException(1, "Server IO Exception", 6001, cause);
		// an aborted request does not take the server offline
		if (abortRequested.compareAndSet(true, false)) {
			throw cex;
		}

		goOffline();
		throw cex;
	}

	private void throwOffline() throws ClientException {
		// Code 6002, thrown by performAction before any request is made.
		ClientException cex = new ClientException(2, "Server Offline", 6002);

		throw cex;
	}

	private void handleIllegalState(Throwable cause) throws ClientException {

		// Code 1100; this handler and the encoding (1111) and JSON (1110) handlers all call
		// goOffline before throwing.
		ClientException cex = new ClientException(2, "Server IllegalStateException", 1100, cause);
		log.log(LogLevels.WARNING, "HTTPClient IllegalStateException");
		goOffline();

		throw cex;
	}

	private void handleEncodingException(UnsupportedEncodingException cause) throws ClientException {
		ClientException cex = new ClientException(2, "Server Unsuportet Emcoding Exception", 1111, cause);
		log.log(LogLevels.WARNING, "HTTPClient Unsuportet Emcoding Exception ");
		goOffline();

		throw cex;

	}

	private void handleJsonException(JSONException cause) throws ClientException {

		ClientException cex = new ClientException(2, "Server JSONException ", 1110, cause);
		log.log(LogLevels.WARNING, "HTTPClientServer JSONException");
		goOffline();

		throw cex;
	}

	@Override
	public void submitAction(ServerAction msg) {

		// Binds the action to this client before it is queued.
		msg.setServer(this);

		try {
			actionExecutor.submit(msg);
		} catch (Throwable tw) {
			// A failed submission is reported to the action's listeners with code 6010 rather than
			// thrown to the caller.
			msg.notifyListeners(
					new ServerResponse(new ClientException(3, "SAction addMessage", 6010, tw)),
					new ClientException(3, "SAction addMessage", 6010, tw));
		}

	}

	@Override
	public void cancelAction(ServerAction msg) {
		messageAdapter.submit(msg);
	}

	public ServerAction applyAdapters(ServerAction action) throws ClientException {
		// Interceptors run in registration order, each getting the previous one's output; one that
		// throws stops the chain and the send.
		for (ActionInterceptor rbas : adapters) {
			action = rbas.process(action);
		}
		return action;
	}

	public void applyAdaptersToResponse(ServerResponse serv) throws ClientException {
		// Each result goes to the next interceptor, but nothing is returned, so the caller keeps
		// the object it passed in.
		for (ActionInterceptor rbas : adapters) {
			serv = rbas.process(serv);
		}
	}

	@Override
	public ServerResponse executeAction(ServerAction action) throws ClientException {

		ServerResponse resp = null;

		// A failure is passed to messageAdapter.onResponse together with the null response instead
		// of being rethrown here; the caller gets whatever onResponse returns.
		ClientException exception = null;
		try {
			resp = performAction(action);
		} catch (ClientException cx) {
			exception = cx;
		}
		resp = messageAdapter.onResponse(action, resp, exception);
		return resp;

	}

	private ServerResponse performAction(ServerAction action) throws ClientException {

		// Pings are exempt so they can still probe a server that is marked offline.
		if (serverState.isOffline() && !(action instanceof PingAction)) {
			throwOffline();
		}
		int timeout = requestTimeout;

		// Pings use the short check timeout and skip the interceptors, so the RetryLimiter does
		// not count them.
		if (action instanceof PingAction) {
			timeout = checkTimeout;
		} else {
			if (debugLog != null) {
				try {

					debugLog.log(Level.INFO, "POST: " + action.toString(4));
				} catch (JSONException ex) {
					Logger.getLogger(ApacheClient.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
			action = applyAdapters(action);
		}

		if (debugLog != null) {
			try {

				debugLog.log(Level.INFO, "POST-encr: " + action.toString(4));
			} catch (JSONException ex) {
				Logger.getLogger(ApacheClient.class.getName()).log(Level.SEVERE, null, ex);
			}
		}

		RequestTimings call = new RequestTimings();

		if (action instanceof PingAction || server.isDebugTimings()) {
			// Asks the server for timing data on every ping, or on other actions when the entry
			// has debug timings enabled.
			action.setField("_requestTimings", "true");
		}

		String request = action.toString();
		ServerResponse result = null;

		int size = request.length();

		// Records the request length in characters in the timings object.
		call.setThreadId(size);

		log.log(LogLevels.DEBUG, "--> send Message lenght:" + size / 1000);
		try {
			// long messages are posted, short ones go in the query string
			if (request.length() > 3000) {
				result = new ServerResponse(action, execute(createPostRequest(request, action.successCallback), timeout, call, action.errorCallback));
			} else {
				result = new ServerResponse(action, execute(createGetRequest(request, action.successCallback), timeout, call, action.errorCallback));
			}
			call.applyResponse(result, null);
			result.context = call;
		} catch (ClientException ex) {
			// On failure the timings receive the exception with a null result before it is
			// rethrown.
			call.applyResponse(result, ex);
			throw ex;
		}

		int sz = result.toString().length();
		call.setSequence(sz);

		log.log(LogLevels.DEBUG, "<-- respo Message lenght:" + sz / 1000);
		if (!(action instanceof PingAction)) {
			applyAdaptersToResponse(result);

			if (debugLog != null) {
				try {
					debugLog.log(Level.INFO, "Response: " + result.getJson().toString(4));
				} catch (JSONException ex) {

				}
			}

		} else {
			((PingAction) action).setServer(call);
		}

		return result;
	}

	@Override
	public ConnectionState getConnectionState() {
		return serverState;
	}

	@Override
	public void addInterceptor(ActionInterceptor iceptor) {
		// Only one RestBasicUserAdapter is accepted and a second one throws. Other interceptors
		// can be added any number of times, duplicates included.
		if (iceptor instanceof RestBasicUserAdapter) {
			if (userAdapter != null) {
				throw new UnsupportedOperationException("You cant set the Useradapter twice!");
			}

			userAdapter = (RestBasicUserAdapter) iceptor;

		}

		adapters.add(iceptor);
	}

	@Override
	public KeyBound getKeyBound() throws ClientException {
		// getServerInfo throws when no user adapter is set, so that exception reaches the caller
		// instead of null being returned.
		if (getServerInfo() != null) {
			return getServerInfo().getKeyBound();
		}

		return null;
	}

	@Override
	public SUser getUser() throws ClientException {
		if (getServerInfo() != null) {
			return getServerInfo().getCurrentUser();
		}

		throw new ClientException(3, "ApacheClinet getUser is null", ClientException.CODE_INVALID_INPUT);

	}

	public RestBasicUserAdapter getUserAdapter() throws ClientException {

		if (userAdapter != null) {
			return userAdapter;
		}

		throw new ClientException(3, "ApacheClinet getUserAdapter is null", ClientException.CODE_INVALID_INPUT);

	}

	@Override
	public RestUserAdapter getServerInfo() throws ClientException {

		// Succeeds only when the registered user adapter is also a RestUserAdapter; otherwise it
		// throws CODE_INVALID_INPUT.
		if (userAdapter != null && userAdapter instanceof RestUserAdapter) {
			return (RestUserAdapter) userAdapter;
		}

		throw new ClientException(3, "ApacheClinet getUserAdapter is null", ClientException.CODE_INVALID_INPUT);

	}

	@Override
	public boolean isOnline() {
		return fixed;
	}

}
