/*
 * Sends server actions to one HTTP server through Apache HttpClient and turns the JSON replies
 * into ServerResponse objects, with each failure mapped to a ClientException that carries a
 * numeric code. Actions handed to submitAction run on the executor, which calls executeAction,
 * then doSend, then execute; the result or error goes to actionQueue.onResponse. Registered
 * interceptors rewrite each non-ping action before sending (prepare) and see each response
 * afterwards (process). serverEntry, currentRequest and the aborted flag are shared between the
 * sending thread and abort(). createClient must run before setOffline, init or clear, because it
 * creates the executor wiring and connectionMonitor they use.
 */
package com.selrenix.rest.SClient.action;

import com.selrenix.rest.SClient.Adapter.TrustedServerEntry;
import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.Adapter.ActionQueue;
import com.selrenix.rest.SClient.Adapter.RestBasicUserAdapter;
import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.SClient.User.KeyBound;
import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.connection.ConnectionChecker;
import com.selrenix.rest.SClient.connection.ConnectionState;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.Clearable;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.connection.IdleAwareExecutor;
import com.selrenix.rest.SClient.connection.ActionInterceptor;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.SClient.timing.RequestTimings;
import com.selrenix.rest.SClient.Actions.PingAction;
import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.gui.UserGui.ProgressTracker;
import com.selrenix.rest.SClient.http.ProgressReader;
import com.selrenix.rest.SClient.http.RetryLimiter;
import com.selrenix.rest.SClient.http.UploadStream;
import com.selrenix.tools.AppLog;
import com.selrenix.tools.concurrent.Tasks;
import com.selrenix.tools.errors.DocListener;

import java.io.BufferedReader;
import java.io.IOException;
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

public class ApacheHttpClient implements SClientApi, Clearable {

    protected static final Logger LOG = LogSetup.getLogger(ApacheHttpClient.class);

    /**
     * Starts online; doSend rejects every action except PingAction while this reports offline, and
     * init switches it offline. The executor is registered as its listener in createClient.
     */
    protected ConnectionState connectionChecker = new ConnectionState(ConnectionState.STATE_ONLINE);

    public static final String METHOD = "method";

    public static final String LONGPOLL = "longpoll";
    /**
     * Server that requests go to; it is replaced by the constructors, by the factory method or by
     * setTrustedServer.
     */
    protected TrustedServerEntry serverEntry=new  TrustedServerEntry("http://server1.service.example/");
   
    /**
     * Created in createClient and closed by close, so requests fail once clear has run.
     */
    private CloseableHttpClient httpClient;
    private LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    /**
     * Runs submitted ServerActions from the queue above; it gets connection state changes as a
     * listener of connectionChecker.
     */
    public final IdleAwareExecutor executor = new IdleAwareExecutor(queue);
    /**
     * Interceptors in registration order; prepare and process walk them front to back.
     */
    private ArrayList<ActionInterceptor> listeners = new ArrayList<>();
    /**
     * Request that is in flight, set in execute until the response headers arrive, so that abort()
     * on another thread can cancel it.
     */
    private HttpRequestBase currentRequest;
    public boolean online = false;
    private RestBasicUserAdapter restBasicUserAdapter;

    ConnectionChecker connectionMonitor;
    ActionQueue actionQueue;
    /**
     * Set by abort(), cleared at the start of each execute, and consumed by handleIOException to
     * tell a requested abort apart from a real network failure.
     */
    private AtomicBoolean aborted = new AtomicBoolean(false);
    public Logger appLog;
    /**
     * Timeout in seconds for normal actions, used for the socket, connect and pool-lease timeouts
     * alike.
     */
    protected int timeout = 300;
    /**
     * Used by doSend as the timeout in seconds for PingAction requests.
     */
    protected int retries = 10;

   
    /**
     * Read buffer in characters for the response reader (8 * 512 = 4096).
     */
    public static final int BUFFER_SIZE = 8 * 512;
    
    /**
     * Written by setOffline and returned by isOnline; setTrustedServer reads it through isOnline.
     */
    public boolean closed=false;
  
    
    /**
     * Leaves httpClient, connectionMonitor and actionQueue null; the factory method calls
     * createClient itself after setting the entry.
     */
    protected ApacheHttpClient() {
    }
    
    /**
     * Stores the flag in closed and its inverse in connectionMonitor.online, so it throws a
     * NullPointerException if createClient has not run yet.
     */
    public ApacheHttpClient setOffline(boolean offline){
         closed=offline;
          connectionMonitor.online=!offline;
        return this;
    }
    
    

    /**
     * Uses the list's active server when a list is given and otherwise keeps the default entry;
     * createClient must come before init, which reads the connection state.
     */
    public ApacheHttpClient (TrustedServerList trustedServerList) {
        
         if (trustedServerList != null) {
            serverEntry = trustedServerList.getActiveServer();
        }
         
        createClient();
        init();
    }
    public ApacheHttpClient (String url) {
        
        if (url != null) {
            serverEntry = new TrustedServerEntry(url);
        }
        createClient();
        init();
    }
    
    /**
     * Always marks serverEntry offline, then also marks the shared connection state offline unless
     * an attached adapter lists a different entry object. With no adapter, getServerInfo throws,
     * the exception is logged at FINE, and the method falls through to setOffline.
     */
    protected void init() {
        
        serverEntry.setOffline(true);
      
       LOG.log(Level.INFO,"ApacheClient set Offline"+serverEntry.getUrl());

       try {
            // another user adapter already works with a different server entry
            if(getServerInfo()!=null
                    &&getServerInfo().getListedServer()!=serverEntry
                    ){
                    return;
                }
        } catch (ClientException ex) {
            Logger.getLogger(ApacheHttpClient.class.getName()).log(Level.FINE, null, ex);
        }
       
        connectionChecker.setOffline();
    }
    
    
    
    /**
     * Builds a client around the given entry without the public constructors, attaches a new
     * RestBasicUserAdapter with the entry as master, and only then creates the HTTP client, sets
     * closed and init. The order matters because setOffline needs connectionMonitor from
     * createClient.
     */
    public static ApacheHttpClient  getNewBasicClientAndBasicAdapter(TrustedServerList trustedServerList,TrustedServerEntry entry){
        
        ApacheHttpClient apacheHttpClient = new ApacheHttpClient();
        apacheHttpClient.serverEntry=entry;
        
        RestBasicUserAdapter restBasicUserAdapter = new RestBasicUserAdapter(apacheHttpClient,trustedServerList);
        LOG.log(Level.INFO,"ApacheClient getNewBasicClientAndBasicAdapter On CheckServer to :"+entry.getUrl());

        restBasicUserAdapter.setMaster(entry);
        
        
        apacheHttpClient.createClient();
        apacheHttpClient.setOffline(true);
        
        apacheHttpClient.init();
        
        return  apacheHttpClient ;
        
    }
    /**
     * Uses the system-property-based client configuration (proxies, SSL). It also builds the
     * connection monitor and action queue, both bound to this client.
     */
    protected void createClient() {
        httpClient = HttpClients.createSystem();
        new RetryLimiter(this);
        
        connectionChecker.addListener(executor);
        connectionMonitor = new ConnectionChecker(this);
        actionQueue = new ActionQueue(this);
    }
    
    @Override
    public void setTrustedServer (TrustedServerEntry entry){
        // The condition reduces to serverEntry != null && !isOnline() &&
        // !serverEntry.isSameAs(entry). The entry is replaced only when isOnline() is false and
        // the new entry differs; a null current entry is never replaced.
        if((serverEntry==null||!isOnline())&&serverEntry!=null&&!serverEntry.isSameAs(entry)){
                this.serverEntry = entry;
        }
    }
    
    @Override
    public TrustedServerEntry getTrustedServer (){
        return this.serverEntry;
    }


    /**
     * Streams the message from an UploadStream so the listener sees upload progress. The declared
     * length is the string's character count, and chunking is off, so a Content-Length header is
     * sent.
     */
    private HttpRequestBase createPost(String resultCrypt, ProgressTracker listener) throws ClientException {
        HttpPost request = null;

        request = new HttpPost(serverEntry.getUrl());
       
        int size = resultCrypt.length();

            UploadStream inputStream = new UploadStream(resultCrypt, listener);

            InputStreamEntity reqEntity = new InputStreamEntity(inputStream, size, ContentType.APPLICATION_JSON);
            reqEntity.setChunked(false);

            request.setEntity(reqEntity);
        return request;
    }

    /**
     * Sends the whole message as the query string, URL-encoded as ISO-8859-1. There is no body to
     * upload, so the listener is told right away that the upload is complete.
     */
    public HttpRequestBase createGet(String  postMessage, ProgressTracker listener) throws ClientException {

        HttpRequestBase request;

        try {
            String url = URLEncoder.encode(postMessage, "ISO-8859-1");
            request = new HttpGet(serverEntry.getUrl() + "?" + url);
            if (listener != null) {
                listener.complete("Uploaded");
            }

        } catch (UnsupportedEncodingException e) {
            // handleUnsupportedEncoding always throws, so the return below is never reached.
            handleUnsupportedEncoding(e);
            return null;
        }
        return request;
    }

    /**
     * Aborts the running request once; the flag is reset when the resulting IO error is handled.
     */
    public void abort() {
         try{
            if(!aborted.get()){
                // getAndSet makes sure only one caller aborts the request even if two pass the
                // outer check at the same time; any throwable from abort is only logged.
                if (currentRequest != null && !aborted.getAndSet(true)) {
                    currentRequest.abort();
                }
            }
        } catch (Throwable t) {
            LOG.log(Level.INFO, "Abort Request");
        }
    }

    /**
     * Synchronized, so each client runs one request at a time and currentRequest always refers to
     * that request. It returns the parsed JSON, returns null when the response has no entity, and
     * otherwise throws a ClientException from a handler. With timeout 300 each timeout is 300000
     * ms; redirects are not followed.
     */
    synchronized JSONObject execute(HttpRequestBase request, int timeoutSec, RequestTimings timings, ProgressTracker listener) throws ClientException {

       
        StringBuffer json = null;
        RequestConfig defaultRequestConfig = RequestConfig.copy(RequestConfig.DEFAULT)
                .setSocketTimeout(timeoutSec * 1000)
                 .setConnectTimeout(timeoutSec * 1000)
                .setConnectionRequestTimeout(timeoutSec * 1000)
                .setRedirectsEnabled(false)
                .build();
        request.setConfig(defaultRequestConfig);

        CloseableHttpResponse response = null;

        try {
             
            timings.markSent();
            // Resets the flag before publishing the request, so an abort from this point on is
            // counted for this request.
            aborted.set(false);
            currentRequest = request;
            request.addHeader("accept", "application/json");

            response = httpClient.execute(request);
                    
            timings.markReceived();
            // Cleared once headers arrive, so abort() no longer cancels the request while the body
            // is read.
            currentRequest = null;
            HttpEntity responseEntity = response.getEntity();

            long  count=-1 ;
            // the ETag header may carry the expected response size for the download progress
            for (Header header : response.getHeaders("ETag")) {
               if(header.getValue().contains("RespSize##")){
                  
                   try{
                       // Skips 11 characters and removes quotes: the value "\"RespSize##1234\""
                       // gives "1234\"", then 1234. A value that does not parse leaves -1 (size
                       // unknown), and the last matching header wins.
                       count= Long.parseLong(header.getValue().substring(11).replace("\"", ""));
                    } catch (Throwable t) {
                       
                       count=-1;
                   }
                   
               }
            }
            if (responseEntity != null) {
                ProgressReader isr = new ProgressReader(response.getEntity().getContent());

                // The progress reader reports to the listener against the expected size, or -1
                // when no size was sent.
                BufferedReader reader = new BufferedReader(isr.setProgress( listener,count), BUFFER_SIZE);
               
                json = new StringBuffer();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so the lines are joined without them; JSON text
                    // stays valid because raw newlines can only appear as whitespace between
                    // tokens.
                    json.append(line);
                }
                timings.markFinished();

                if (appLog != null) {
                    appLog.log(Level.INFO, "Response: " + json);
                }

                JSONObject response2 = new JSONObject(json.toString());
              
                // A reply that parses as JSON marks the server entry online again, undoing init.
                serverEntry.setOffline(false);

                response.close();
                
                return  response2;
            }

            response.close();
        } catch (JSONException e) {
            LOG.log(AppLog.WARNING, "\n HTTPCLIENT JSONEXeption " + json);
            handleJsonException(e);

       } catch (HttpHostConnectException e) {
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
            
        } catch (IllegalStateException e) {
            // As in the other branches, currentRequest is null-checked here.
            if (currentRequest != null) {
                currentRequest.abort();
            }
            currentRequest = null;
            handleIllegalState(e);
            
        } catch (Throwable e) {
            if (currentRequest != null) {
                currentRequest.abort();
            }
            currentRequest = null;
            handleIOException(e);
            
        } finally {
            // Consuming the entity lets the connection be reused; releaseConnection runs in the
            // inner finally so it happens even if consuming fails.
            try {
                if (response != null) {
                    EntityUtils.consumeQuietly(response.getEntity());
                }
            } catch (Throwable ex) {
                LOG.log(AppLog.SEVERE, ex.getMessage(), ex);
            } finally {
                 Tasks.runSafely(() -> request.releaseConnection());
            }

        }
        return null;
    }

    public void close() {
        try {
             // Failures on close are logged at SEVERE and not passed on.
             httpClient.close();
           
        } catch (IOException ex) {
            Logger.getLogger(ApacheHttpClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

     /**
     * Stops the connection checker, the connection monitor and the executor in the background
     * and closes the http client.
     */
    @Override
    public boolean clear() {
        
        // Returns true at once, before the shutdown has finished. connectionMonitor is not
        // null-checked, so createClient must have run.
        Tasks.runAsync(() -> {
            AppLog.LOG.log(AppLog.INFO, "Server Stopp");
             if (connectionChecker!=null){
              connectionChecker.clear();
            }
            
              connectionMonitor.shutdown();
            
            executor.shutdown();
            close();   
        });
        return true;
    }

    private void handleIOException(Throwable e) throws ClientException {
        LOG.log(Level.INFO, "HTTPClient handle IO Exception ", e);
        // An exception that is a DocListener, or has one as its cause or its cause's cause, gives
        // code 6090 with no re-init.
        if (e instanceof DocListener || (e != null && (e.getCause() instanceof DocListener) || (e != null && e.getCause() != null &&(e.getCause().getCause() instanceof DocListener)))) {
            
        ClientException d =new ClientException(1, "Server IO Exception", 6090, e);
      
        throw d;
            
        } else {
     
            ClientException d =new ClientException(1, "Server IO Exception", 6001, e);
            
              // After a requested abort the flag is cleared and the client stays online; any other
              // IO failure goes through init, which marks the server offline, before code 6001 is
              // thrown.
              if (aborted.compareAndSet(true, false)) {
                
                  throw d;
                  
              }else{
                  init();
                  throw d;
              }

        }
    }

    /**
     * Thrown by doSend, with code 6002, for non-ping actions while the connection state is
     * offline.
     */
    private void handleOffline( ) throws ClientException {
        ClientException d =new ClientException(2, "Server Offline",  6002);

        throw d;
    }

    /**
     * Code 1100; init marks the server offline before the throw.
     */
    private void handleIllegalState(Throwable e) throws ClientException {
        
        ClientException d =new ClientException(2, "Server " +"IllegalStateException",  1100, e);
        LOG.log(AppLog.SEVERE, "HTTPClient IllegalStateException" );
        init();

        throw d;
    }

    /**
     * Code 1111; init marks the server offline before the throw.
     */
    private void handleUnsupportedEncoding(UnsupportedEncodingException e) throws ClientException {
        ClientException d =new ClientException(2, "Server " +"Unsuportet Emcoding Exception",  1111, e);
        LOG.log(AppLog.SEVERE, "HTTPClient "+"Unsuportet Emcoding Exception " );
        init();
        throw d;
     
    }

    /**
     * Code 1110 for a reply that is not valid JSON; init marks the server offline before the
     * throw.
     */
    private void handleJsonException(JSONException e) throws ClientException {

        ClientException d =new ClientException(2, "Server " +"JSONException ",  1110, e);
        LOG.log(AppLog.SEVERE, "HTTPClient"+"Server JSONException");
        init();
        throw d;
    }

  

    @Override
    public void submitAction(final ServerAction action) {
        
        // Binds the action to this client before it is queued, so the executor can run it against
        // this server.
        action.setServer(this);
        try{
            // If submitting throws, the action's listeners get an error response with code 6010
            // instead of the exception reaching the caller.
            executor.submit(action);
        } catch (Throwable t) {
            action.notifyListeners( new ServerResponse(new ClientException(3, "SAction addMessage", 6010, t)),new ClientException(3, "SAction addMessage", 6010, t));
        }
    }
    
    @Override
    public void cancelAction(final ServerAction action) {
            // Hands the action to actionQueue rather than to the executor.
            actionQueue.submit(action);
    }
    
    public ServerAction prepare(ServerAction action) throws ClientException {

        // Each interceptor gets the previous one's result, so any of them may replace the action
        // that is sent.
        for (ActionInterceptor l : listeners) {
            action = l.process(action);
        }
        return action;
    }

    /**
     * Passes the response through all registered listeners.
     */
    public void process(ServerResponse response ) throws ClientException {

        for (ActionInterceptor l : listeners) {
                    // The returned responses are only kept in the local variable, so the caller
                    // sees only changes that interceptors make to the response object in place.
                    response = l.process(response);
        }
    }

    @Override
    public ServerResponse executeAction(ServerAction action) throws ClientException {
        ServerResponse response = null;
        ClientException exc = null;

        try {
            response = doSend(action);

        } catch (ClientException d) {
            exc = d;
        }
        // A failed send passes a null response with the exception; the queue's result is what the
        // caller gets.
        return actionQueue.onResponse(action, response, exc);
    }

    private ServerResponse doSend(ServerAction action) throws ClientException {

        // Ping actions are allowed while offline because they are how the connection is checked.
        if(connectionChecker.isOffline() &&!(action instanceof PingAction)){
                handleOffline();
        }
        
        int timeoutSec = timeout;
       
        if (action instanceof PingAction) {
            timeoutSec = retries;
        }else{
            if (appLog != null) {
                 try {
                    appLog.log(Level.INFO, "POST: " + action.toString(4));
                } catch (JSONException ex) {
                    Logger.getLogger(ApacheHttpClient.class.getName()).log(Level.SEVERE, null, ex);
                }
            } 
            // Only non-ping actions pass through the interceptors, so the second log line shows
            // the prepared form.
            action = prepare(action);
        }

        if (appLog != null) {
           try {
                        appLog.log(Level.INFO, "POST-encr: " + action.toString(4));
                    } catch (JSONException ex) {
                        Logger.getLogger(ApacheHttpClient.class.getName()).log(Level.SEVERE, null, ex);
                    }
        }
        
        RequestTimings timings = new RequestTimings();
        // Asks the server for timing data on pings and while the entry is marked offline.
        if ( (action instanceof PingAction)  || serverEntry.isServerOffline()) {
            action.put("_requestTimings", "true");
           
        }
        
        
        String postMessage = action.toString();
        ServerResponse response = null;
        
        int requestSize = postMessage.length();
        
        // Request length in characters goes into the timing record; the log below prints it in
        // thousands with integer division (2500 gives 2).
        timings.setThreadId(requestSize);
         LOG.log(AppLog.INFO,"--> send Message lenght:"+requestSize/1000);

        try {

            HttpRequestBase request;

            // longer messages do not fit into a GET url
            if (postMessage.length() > 3000) {
                // Messages over 3000 characters go as a POST body and shorter ones as a GET query,
                // e.g. 3001 characters gives POST and 2500 gives GET. successCallback tracks the
                // upload and errorCallback is passed as the download progress listener.
                request = createPost(postMessage,action.successCallback);
                response = new ServerResponse(action, execute(request, timeoutSec, timings, action.errorCallback));
                
            } else {
                request = createGet(postMessage,action.successCallback);
                
                response = new ServerResponse(action, execute(request, timeoutSec, timings, action.errorCallback));
            }
            
            timings.applyResponse(response, null);

            response.context = timings;
        } catch (ClientException e) {
             // response is still null here when execute threw, so timings get only the exception.
             timings.applyResponse(response, e);
            throw e;
        }
        
        int responceSize=response.toString().length();
        timings.setSequence(responceSize);
        
         LOG.log(AppLog.INFO,"<-- respo Message lenght:"+responceSize/1000);

        // Ping responses skip the interceptors and instead give their timing record to the
        // PingAction.
        if(!(action instanceof PingAction))  {
            process(response);  
            
            if (appLog != null) { 
                try {
                    appLog.log(Level.INFO, "Response: " +  response.getJson().toString(4));
                } catch (JSONException ex) {
                }

            }
        } else{
             ((PingAction)action).setServer(timings);
        }

        return response;
    }

    @Override
    public ConnectionState getConnectionState() {
        // Returns the same state object the executor listens to, so changes made by callers reach
        // it.
        return connectionChecker;
    }

    @Override
    public void addInterceptor(ActionInterceptor listener) {

        // Only one RestBasicUserAdapter may be attached; a second one throws before it is added to
        // the listeners.
        if (listener instanceof RestBasicUserAdapter) {
            if (restBasicUserAdapter != null) {
                throw new UnsupportedOperationException("You cant set the Useradapter twice!");
            }
            restBasicUserAdapter = (RestBasicUserAdapter) listener;
        }
        listeners.add(listener);

    }
    
     @Override
    public KeyBound getKeyBound() throws ClientException {
        // getServerInfo throws when no adapter is attached, so the null branch is never reached.
        if (getServerInfo() != null) {
            return getServerInfo().getKeyBound();
        }
        return null;
    }
  @Override
    public SUser getUser() throws ClientException {
        // Throws with CODE_INVALID_INPUT, through getServerInfo or directly, when no user can be
        // found.
        if (getServerInfo() != null) {
            return getServerInfo().getCurrentUser();
        }
        throw new ClientException(3, "ApacheClinet getUser is null",ClientException.CODE_INVALID_INPUT);
    }
    public RestBasicUserAdapter getRestBasicUserAdapter() throws ClientException {
        if (restBasicUserAdapter != null) {
            return restBasicUserAdapter;
        }
        throw new ClientException(3, "ApacheClinet getUserAdapter is null",ClientException.CODE_INVALID_INPUT);
    }
     @Override
    public UserAdapter getServerInfo() throws ClientException {
        // Returns the attached adapter only if it also implements UserAdapter; otherwise it throws
        // with CODE_INVALID_INPUT.
        if (restBasicUserAdapter != null&&restBasicUserAdapter instanceof UserAdapter) {
            return (UserAdapter)restBasicUserAdapter;
        }
        throw new ClientException(3, "ApacheClinet getUserAdapter is null",ClientException.CODE_INVALID_INPUT);
    }
  @Override  
    public boolean isOnline() {
        // Returns the closed flag last written by setOffline, which is false until setOffline is
        // called.
        return closed;
    }

}
