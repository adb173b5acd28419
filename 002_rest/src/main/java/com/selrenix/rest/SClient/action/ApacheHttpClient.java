package com.selrenix.rest.SClient.action;

import com.selrenix.rest.SClient.Adapter.TrustedServerEntry;
import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.Adapter.ActionQueue;
import com.selrenix.rest.SClient.Adapter.RestBasicUserAdapter;
import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.SClient.User.KeyBound;
import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.connection.ConnectionChecker;
import com.selrenix.rest.SClient.connection.ConnectionMonitor;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.Resettable;
import com.selrenix.rest.SClient.connection.ServerApi;
import com.selrenix.rest.SClient.connection.IdleAwareExecutor;
import com.selrenix.rest.SClient.connection.Listener;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.SClient.metrics.ConnectionTimings;
import com.selrenix.rest.SClient.request.PingRequest;
import com.selrenix.rest.SClient.request.SAction;
import com.selrenix.rest.SClient.request.SResponse;
import com.selrenix.rest.gui.icon.Element2;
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

public class ApacheHttpClient implements ServerApi, Resettable {

    protected static final Logger LOG = LogSetup.getLogger(ApacheHttpClient.class);

    protected ConnectionChecker connectionChecker = new ConnectionChecker(ConnectionChecker.DEFAULT);

    public static final String METHOD = "method";

    public static final String LONGPOLL = "longpoll";
    protected TrustedServerEntry serverEntry=new  TrustedServerEntry("http://server1.service.example/");
   
    private CloseableHttpClient httpClient;
    private LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    public final IdleAwareExecutor executor = new IdleAwareExecutor(queue);
    private ArrayList<Listener> listeners = new ArrayList<>();
    private HttpRequestBase currentRequest;
    public boolean online = false;
    private RestBasicUserAdapter restBasicUserAdapter;

    ConnectionMonitor connectionMonitor;
    ActionQueue actionQueue;
    private AtomicBoolean aborted = new AtomicBoolean(false);
    public Logger appLog;
    protected int timeout = 300;
    protected int retries = 10;

   
    public static final int BUFFER_SIZE = 8 * 512;
    
    public boolean closed=false;
  
    
    protected ApacheHttpClient() {
    }
    
    /**
     * Requires createClient to have run, because connectionMonitor is created there.
     */
    public ApacheHttpClient setOffline(boolean offline){
         closed=offline;
          connectionMonitor.online=!offline;
        return this;
    }
    
    

    public ApacheHttpClient (TrustedServerList trustedServerList) {
        
         if (trustedServerList != null) {
            serverEntry = trustedServerList.getFirst();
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
    
    protected void init() {
        
        serverEntry.setSecure(true);
      
       LOG.log(Level.INFO,"ApacheClient set Offline"+serverEntry.getUrl());

       try {
            // another user adapter already works with a different server entry
            if(getUserAdapter()!=null
                    &&getUserAdapter().getServerEntry()!=serverEntry
                    ){
                    return;
                }
        } catch (DataException ex) {
            Logger.getLogger(ApacheHttpClient.class.getName()).log(Level.FINE, null, ex);
        }
       
        connectionChecker.restart();
    }
    
    
    
    public static ApacheHttpClient  getNewBasicClientAndBasicAdapter(TrustedServerList trustedServerList,TrustedServerEntry entry){
        
        ApacheHttpClient apacheHttpClient = new ApacheHttpClient();
        // The entry must be set before the adapter is created and checked, since both are given
        // this client.
        apacheHttpClient.serverEntry=entry;
        
        RestBasicUserAdapter restBasicUserAdapter = new RestBasicUserAdapter(apacheHttpClient,trustedServerList);
        LOG.log(Level.INFO,"ApacheClient getNewBasicClientAndBasicAdapter On CheckServer to :"+entry.getUrl());

        restBasicUserAdapter.checkServer(entry);
        
        
        // createClient must run before setOffline, which uses the connection monitor that
        // createClient builds.
        apacheHttpClient.createClient();
        apacheHttpClient.setOffline(true);
        
        apacheHttpClient.init();
        
        return  apacheHttpClient ;
        
    }
    protected void createClient() {
        httpClient = HttpClients.createSystem();
        new ClientBinding(this);
        
        connectionChecker.setExecutor(executor);
        connectionMonitor = new ConnectionMonitor(this);
        actionQueue = new ActionQueue(this);
    }
    
    @Override
    public void setServerEntry (TrustedServerEntry entry){
        // The entry is replaced only when one is already set, the client is not closed, and the
        // new entry differs.
        if((serverEntry==null||!isClosed())&&serverEntry!=null&&!serverEntry.isSame(entry)){
                this.serverEntry = entry;
        }
    }
    
    @Override
    public TrustedServerEntry getServerEntry (){
        return this.serverEntry;
    }


    private HttpRequestBase createPost(String resultCrypt, Element2 listener) throws DataException {
        HttpPost request = null;

        request = new HttpPost(serverEntry.getUrl());
       
        int size = resultCrypt.length();

            UploadProgressStream inputStream = new UploadProgressStream(resultCrypt, listener);

            // The declared length is the string length and chunking is off, so the request carries
            // a fixed Content-Length.
            InputStreamEntity reqEntity = new InputStreamEntity(inputStream, size, ContentType.APPLICATION_JSON);
            reqEntity.setChunked(false);

            request.setEntity(reqEntity);
        return request;
    }

    public HttpRequestBase createGet(String  postMessage, Element2 listener) throws DataException {

        HttpRequestBase request;

        try {
            // The whole message becomes the query string, encoded as ISO-8859-1.
            String url = URLEncoder.encode(postMessage, "ISO-8859-1");
            request = new HttpGet(serverEntry.getUrl() + "?" + url);
            if (listener != null) {
                listener.onProgress("Uploaded");
            }

        } catch (UnsupportedEncodingException e) {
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
                // getAndSet makes only one caller abort the running request until the flag is
                // cleared by the IO error handler. This method is not synchronized, so it can run
                // from another thread while execute() is blocked.
                if (currentRequest != null && !aborted.getAndSet(true)) {
                    currentRequest.abort();
                }
            }
        } catch (Throwable t) {
            LOG.log(Level.INFO, "Abort Request");
        }
    }

    /**
     * Synchronized, so only one request runs per client at a time and currentRequest always refers
     * to that one.
     */
    synchronized JSONObject execute(HttpRequestBase request, int timeoutSec, ConnectionTimings timings, Element2 listener) throws DataException {

       
        StringBuffer json = null;
        // All three timeouts use the same number of seconds; 300 gives 300000 ms. Redirects are
        // off, so a redirect status comes back as the response itself.
        RequestConfig defaultRequestConfig = RequestConfig.copy(RequestConfig.DEFAULT)
                .setSocketTimeout(timeoutSec * 1000)
                 .setConnectTimeout(timeoutSec * 1000)
                .setConnectionRequestTimeout(timeoutSec * 1000)
                .setRedirectsEnabled(false)
                .build();
        request.setConfig(defaultRequestConfig);

        CloseableHttpResponse response = null;

        try {
             
            timings.start();
            currentRequest = request;

            response = httpClient.execute(request);
                    
            timings.stop();
            currentRequest = null;
            response.addHeader("accept", "application/json");
            HttpEntity responseEntity = response.getEntity();

            long  count=-1 ;
            // the ETag header may carry the expected response size for the download progress
            for (Header header : response.getHeaders("ETag")) {
               if(header.getValue().contains("RespSize##")){
                  
                   try{
                       // The ETag value is expected in a form like "RespSize##4096" including its
                       // quotes: the first 11 characters (the opening quote plus RespSize##) are
                       // skipped and the closing quote removed, giving 4096. A value that does not
                       // parse leaves -1, meaning unknown size; if several headers match, the last
                       // one wins.
                       count= Long.parseLong(header.getValue().substring(11).replace("\"", ""));
                    } catch (Throwable t) {
                       
                       count=-1;
                   }
                   
               }
            }
            if (responseEntity != null) {
                DownloadProgressReader isr = new DownloadProgressReader(response.getEntity().getContent());

                BufferedReader reader = new BufferedReader(isr.wrap( listener,count), BUFFER_SIZE);
               
                json = new StringBuffer();
                String line = null;
                // readLine drops line breaks, so lines are joined without separators before
                // parsing.
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                }
                timings.finish();

                if (appLog != null) {
                    appLog.log(Level.INFO, "Response: " + json);
                }

                JSONObject response2 = new JSONObject(json.toString());
              
                // A parsed response clears the secure flag that init() sets, so timings are
                // requested again only after the next init().
                serverEntry.setSecure(false);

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
            // Unlike the other branches, currentRequest is not null-checked here.
            currentRequest.abort();
            currentRequest = null;
            handleIllegalState(e);
            
        } catch (Throwable e) {
            if (currentRequest != null) {
                currentRequest.abort();
            }
            currentRequest = null;
            handleIOException(e);
            
        } finally {
            // Runs on success and failure: the entity is drained and the connection released so it
            // can be reused.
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
        // Reached only when the response has no entity; every catch branch ends in a handler that
        // always throws.
        return null;
    }

    public void close() {
        try {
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
    public boolean stop() {
        
        // Shutdown runs in the background, so true is returned before the checker, monitor,
        // executor and client are stopped.
        Tasks.runAsync(() -> {
            AppLog.LOG.log(AppLog.INFO, "Server Stopp");
             if (connectionChecker!=null){
              connectionChecker.stop();
            }
            
              connectionMonitor.shutdown();
            
            executor.shutdown();
            close();   
        });
        return true;
    }

    private void handleIOException(Throwable e) throws DataException {
        LOG.log(Level.INFO, "HTTPClient handle IO Exception ", e);
        // Code 6090 is used when a DocListener is the exception itself, its cause, or its cause's
        // cause; all other IO errors get 6001.
        if (e instanceof DocListener || (e != null && (e.getCause() instanceof DocListener) || (e != null && e.getCause() != null &&(e.getCause().getCause() instanceof DocListener)))) {
            
        DataException d =new DataException(1, "Server IO Exception", 6090, e);
      
        throw d;
            
        } else {
     
            DataException d =new DataException(1, "Server IO Exception", 6001, e);
            
              // When the IO error follows a call to abort(), the abort flag is cleared here and
              // init() is skipped; any other IO error restarts the connection checker before
              // throwing.
              if (aborted.compareAndSet(true, false)) {
                
                  throw d;
                  
              }else{
                  init();
                  throw d;
              }

        }
    }

    private void handleOffline( ) throws DataException {
        DataException d =new DataException(2, "Server Offline",  6002);

        throw d;
    }

    private void handleIllegalState(Throwable e) throws DataException {
        
        DataException d =new DataException(2, "Server " +"IllegalStateException",  1100, e);
        LOG.log(AppLog.SEVERE, "HTTPClient IllegalStateException" );
        init();

        throw d;
    }

    private void handleUnsupportedEncoding(UnsupportedEncodingException e) throws DataException {
        DataException d =new DataException(2, "Server " +"Unsuportet Emcoding Exception",  1111, e);
        LOG.log(AppLog.SEVERE, "HTTPClient "+"Unsuportet Emcoding Exception " );
        init();
        throw d;
     
    }

    private void handleJsonException(JSONException e) throws DataException {

        DataException d =new DataException(2, "Server " +"JSONException ",  1110, e);
        LOG.log(AppLog.SEVERE, "HTTPClient"+"Server JSONException");
        init();
        throw d;
    }

  

    @Override
    public void addAction(final SAction action) {
        
        action.setClient(this);
        try{
            executor.submit(action);
        } catch (Throwable t) {
            action.addMessage( new SResponse(new DataException(3, "SAction addMessage", 6010, t)),new DataException(3, "SAction addMessage", 6010, t));
        }
    }
    
    @Override
    public void addMessage(final SAction action) {
            actionQueue.addMessage(action);
    }
    
    public SAction prepare(SAction action) throws DataException {

        // Each listener receives the action returned by the previous one, in registration order.
        for (Listener l : listeners) {
            action = l.onPrepare(action);
        }
        return action;
    }

    /**
     * Passes the response through all registered listeners.
     */
    public void process(SResponse response ) throws DataException {

        // Listeners run in registration order, each receiving the previous listener's result.
        for (Listener l : listeners) {
                    response = l.onResponse(response);
        }
    }

    @Override
    public SResponse send(SAction action) throws DataException {
        SResponse action2 = null;
        DataException exc = null;

        try {
            action2 = doSend(action);

        } catch (DataException d) {
            exc = d;
        }
        // A failed send is not thrown here; the exception is handed to the action queue together
        // with a null response.
        return actionQueue.finish(action, action2, exc);
    }

    private SResponse doSend(SAction action) throws DataException {

        // Pings still go out while offline so that the checker can detect the server coming back.
        if(connectionChecker.areOffline() &&!(action instanceof PingRequest)){
                handleOffline();
        }
        
        int timeoutSec = timeout;
       
        if (action instanceof PingRequest) {
            // Pings take their timeout from retries, 10 seconds by default, not from the
            // 300-second timeout.
            timeoutSec = retries;
        }else{
            if (appLog != null) {
                 try {
                    appLog.log(Level.INFO, "POST: " + action.toString(4));
                } catch (JSONException ex) {
                    Logger.getLogger(ApacheHttpClient.class.getName()).log(Level.SEVERE, null, ex);
                }
            } 
            // Pings skip the listeners both before sending and after the response.
            action = prepare(action);
        }

        if (appLog != null) {
           try {
                        appLog.log(Level.INFO, "POST-encr: " + action.toString(4));
                    } catch (JSONException ex) {
                        Logger.getLogger(ApacheHttpClient.class.getName()).log(Level.SEVERE, null, ex);
                    }
        }
        
        ConnectionTimings timings = new ConnectionTimings();
        // Pings always ask the server for timings; other actions do so only while the entry is
        // still marked secure.
        if ( (action instanceof PingRequest)  || serverEntry.isSecure()) {
            action.put("_requestTimings", "true");
           
        }
        
        
        String postMessage = action.toString();
        SResponse response = null;
        
        int requestSize = postMessage.length();
        
        timings.setRequestSize(requestSize);
         // Logged in thousands of characters by integer division; 2999 logs 2.
         LOG.log(AppLog.INFO,"--> send Message lenght:"+requestSize/1000);

        try {

            HttpRequestBase request;

            // longer messages do not fit into a GET url
            if (postMessage.length() > 3000) {
                request = createPost(postMessage,action.listener);
                response = new SResponse(action, execute(request, timeoutSec, timings, action.downloadListener));
                
            } else {
                request = createGet(postMessage,action.listener);
                
                response = new SResponse(action, execute(request, timeoutSec, timings, action.downloadListener));
            }
            
            timings.setResponse(response, null);

            response.timings = timings;
        } catch (DataException e) {
             timings.setResponse(response, e);
            throw e;
        }
        
        // The response size is measured as the length of its string form.
        int responceSize=response.toString().length();
        timings.setResponseSize(responceSize);
        
         LOG.log(AppLog.INFO,"<-- respo Message lenght:"+responceSize/1000);

        if(!(action instanceof PingRequest))  {
            process(response);  
            
            if (appLog != null) { 
                try {
                    appLog.log(Level.INFO, "Response: " +  response.getJson().toString(4));
                } catch (JSONException ex) {
                }

            }
        } else{
             ((PingRequest)action).setTimings(timings);
        }

        return response;
    }

    @Override
    public ConnectionChecker getConnectionChecker() {
        return connectionChecker;
    }

    @Override
    public void addListener(Listener listener) {

        if (listener instanceof RestBasicUserAdapter) {
            // Only one RestBasicUserAdapter may be registered; a second one is rejected before it
            // is added to the listeners.
            if (restBasicUserAdapter != null) {
                throw new UnsupportedOperationException("You cant set the Useradapter twice!");
            }
            restBasicUserAdapter = (RestBasicUserAdapter) listener;
        }
        listeners.add(listener);

    }
    
     @Override
    public KeyBound getKeyBound() throws DataException {
        if (getUserAdapter() != null) {
            return getUserAdapter().getKeyBound();
        }
        return null;
    }
  @Override
    public SUser getUser() throws DataException {
        if (getUserAdapter() != null) {
            return getUserAdapter().getUser();
        }
        throw new DataException(3, "ApacheClinet getUser is null",DataException.NO_USER);
    }
    public RestBasicUserAdapter getRestBasicUserAdapter() throws DataException {
        if (restBasicUserAdapter != null) {
            return restBasicUserAdapter;
        }
        throw new DataException(3, "ApacheClinet getUserAdapter is null",DataException.NO_USER);
    }
     @Override
    public UserAdapter getUserAdapter() throws DataException {
        if (restBasicUserAdapter != null&&restBasicUserAdapter instanceof UserAdapter) {
            return (UserAdapter)restBasicUserAdapter;
        }
        throw new DataException(3, "ApacheClinet getUserAdapter is null",DataException.NO_USER);
    }
  @Override  
    public boolean isClosed() {
        return closed;
    }

}
