/*
 * Sends server actions over TCP and turns each single reply message into a JSON-backed
 * ServerResponse, opening a fresh socket per action and closing it afterwards. submitAction queues
 * an action on a single background thread after calling setServer(this), while executeAction runs
 * connect on the caller's thread. Long-poll actions are coordinated through the action,
 * longPollSocket and cancelledLongPolls fields under the object lock, so a newer submission can
 * drop a waiting long poll. Lookup, connect, write and parse failures are logged and produce a
 * null response instead of an exception.
 */
package com.selrenix.rest.SClient.client;

import com.selrenix.rest.SClient.Adapter.TrustedServerEntry;
import com.selrenix.rest.SClient.User.KeyBound;
import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.connection.ConnectionState;
import com.selrenix.rest.SClient.connection.ActionInterceptor;
import com.selrenix.rest.SClient.connection.Clearable;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.SClient.util.SocketMessageIO;
import com.selrenix.tools.AppLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient implements SClientApi, Clearable {

    private int port;
    private String host;
    private final ExecutorService executor;
    private Socket socket;
    private Socket longPollSocket;
    /**
     * The long-poll action currently outstanding, if any; cleared when it finishes or when a newer
     * action is submitted.
     */
    private ServerAction action;
    // Long-poll actions superseded before they stored their socket; guarded by this.
    private final Set<ServerAction> cancelledLongPolls = Collections.newSetFromMap(new IdentityHashMap<ServerAction, Boolean>());
    /**
     * Starts offline and is never changed by any method here; getConnectionState hands out this
     * same object.
     */
    private ConnectionState monitor = new ConnectionState(ConnectionState.STATE_OFFLINE);

    public SocketClient() {
        // A single worker thread makes submitted actions run one at a time, in submission order.
        executor = Executors.newSingleThreadExecutor();
    }

    public SocketClient(String host, int port) {
        executor = Executors.newSingleThreadExecutor();
        setAddress(host, port);
    }

    /**
     * Only updates the fields; the new address takes effect on the next connect for an action that
     * carries no host of its own.
     */
    public void setAddress(final String host, final int port) {
        AppLog.LOGGER.log(AppLog.TAG, "\n setPort to " + port + " adresse " + host);

        this.port = port;
        this.host = host;

    }
    
    // Loop without a body; performs no retries.
    void retry() throws IOException {
        for (int i = 0;i<10;i++) {
            
        }
    }

  

    private ServerResponse connect(ServerAction action) {
        try {
            // An action's own host and port overwrite the fields, so later actions without a host
            // reuse that address too.
            if(action.getHost() != null ) {
                host = action.getHost();
                port = action.getPort();
            }
            InetAddress byName = InetAddress.getByName(host);
            AppLog.LOGGER.log(AppLog.TAG, "\n setSocket Iaddress " + byName.toString() + " ");
            InetSocketAddress address = new InetSocketAddress(byName, port);
            // Only one socket is tracked, so any socket still held from an earlier call is closed
            // before a new one replaces it.
            if (socket != null) {
                socket.close();
            }
            socket = new Socket();
            if(action.isLongPoll()) {
                AppLog.LOGGER.log(AppLog.TAG, "n Server Set Longpoll");
                // The check and the store happen under the same lock that submitAction takes, so a
                // long poll is either cancelled here or its socket becomes visible there to be
                // closed. Example: long poll A is queued, then B is submitted before A runs;
                // longPollSocket is still null, so A goes into the set, and when A reaches this
                // point it returns null without connecting.
                synchronized (this) {
                    if (cancelledLongPolls.remove(action)) {
                        socket.close();
                        socket = null;
                        return null;
                    }
                    longPollSocket = socket;
                }
            }
            AppLog.LOGGER.log(AppLog.TAG, "\n setSocket Socketaddress "+address.toString() + " ");
            // The connect timeout is 5000 ms; if submitAction closes this long-poll socket
            // mid-call, the connect or read fails with an IOException that is logged, and null is
            // returned.
            socket.connect(address, 5000);
            sendRequest(socket, action);
            ServerResponse response = readResponse(socket);
            socket.close();
            socket = null;
            synchronized (this) {
                longPollSocket = null;
                // The identity check keeps a newer long poll registered by submitAction from being
                // forgotten when an older action finishes.
                if (this.action == action) {
                    this.action = null;
                }
            }
            return response;
        } catch (UnknownHostException e) {
            AppLog.LOGGER.log(AppLog.ERROR, "\n \n cSocketClientUNBEKANNTER HOST", e);
        } catch (SocketTimeoutException e) {
            AppLog.LOGGER.log(AppLog.ERROR, "\n \n cSocketClient Timeout  Exeption", e);
        } catch (IOException e) {
             AppLog.LOGGER.log(AppLog.ERROR, "\n \n cSocketClient IO Exeption", e);
        }

        return null;
    }

    void sendRequest(Socket socket, ServerAction action) throws IOException {
        SocketMessageIO.writeMessage(action.toString(), socket.getOutputStream());
    }

    /**
     * Reads exactly one message; text that is not valid JSON, or a read failure, yields null.
     */
    private ServerResponse readResponse(Socket socket) {

        try {
            String s = SocketMessageIO.readMessage(socket.getInputStream());
            return new ServerResponse(null, new JSONObject(s));
        } catch (JSONException e) {
            AppLog.LOGGER.log(AppLog.ERROR, "\n cSocketClient readMessage IP Exeption ", e);
        } catch (IOException e) {
            AppLog.LOGGER.log(AppLog.ERROR, "n cSocketClient readMessage IP Exeption ", e);
        }
        return null;
    }

    @Override
    public void submitAction(ServerAction action) {
       action.setServer(this);
       synchronized (this) {
        // Removing the action first means one that was cancelled earlier and is now resubmitted
        // still runs.
        cancelledLongPolls.remove(action);
        if (this.action != null) {
            // A null socket means the previous long poll has not stored its socket yet, so it is
            // marked to abort itself in connect.
            if (longPollSocket == null) {
                cancelledLongPolls.add(this.action);
            }
            this.action = null;
        }
        // A running long-poll connection is dropped before the next action runs.
        if(longPollSocket != null) {
            try {
                longPollSocket.close();
            } catch (IOException ex) {
                Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
            }
            longPollSocket = null;
        }
        if(action.isLongPoll() ) {
            this.action = action;
        }
       }

       // Queued outside the lock, so the caller never blocks on the worker.
       executor.submit(action);
    }

    @Override
    public ServerResponse executeAction(ServerAction action) {
       AppLog.LOGGER.log(AppLog.TAG, "\n HTTPClient send Action");
        return connect(action);
    }

    @Override
    public boolean clear() {
        try {
            // shutdownNow interrupts the running action and discards queued ones; true is returned
            // whether or not closing the socket fails.
            executor.shutdownNow();
            if(socket != null) {
                socket.close();
            }
            return true;
        } catch (IOException e) {
        }
        return true;
    }

    @Override
    public ConnectionState getConnectionState() {
       return monitor;
    }

    @Override
    public void addInterceptor(ActionInterceptor listener) {
      	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public KeyBound getKeyBound() throws ClientException {
         throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
  	public SUser getUser() throws ClientException {
          throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public UserAdapter getServerInfo() throws ClientException {
    	throw new UnsupportedOperationException("Not supported yet."); 
    }

      @Override
    public void cancelAction(ServerAction action) {
    	throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public void setTrustedServer(TrustedServerEntry tServerEntry) {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public TrustedServerEntry getTrustedServer() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isOnline() {
        // Always false, independent of the monitor state.
        return false; 
    }

  
}
