/*
 * Sends each ServerAction as one framed message over a fresh TCP connection and turns the single
 * JSON reply into a ServerResponse, returning null on any resolution, connect, I/O or parse
 * failure. executeAction runs the exchange on the caller's thread, while submitAction sets this
 * client as the action's server and queues it on a one-thread executor. At most one long-poll is
 * kept active: submitting any new action closes the open long-poll socket, or marks a long-poll
 * that has not yet published its socket as cancelled so exchange drops it. longPollSocket,
 * longPollAction and the cancelled set are shared between the submitting thread and the executor
 * thread and are changed under the instance lock.
 */
package com.selrenix.rest.SClient.socket;

import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.Adapter.RestUserAdapter;
import com.selrenix.rest.SClient.Adapter.TrustedServerEntry;
import com.selrenix.rest.SClient.User.KeyBound;
import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.connection.ActionInterceptor;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.Clearable;
import com.selrenix.rest.SClient.connection.ConnectionState;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.util.SocketMessageIO;
import com.selrenix.tools.LogLevels;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient implements SClientApi, Clearable {

    /**
     * Target used by exchange when an action carries no host of its own; exchange overwrites both
     * fields with an action's host and port, so the last such action becomes the default for later
     * ones.
     */
    private int port;
    private String host;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Connection of the exchange in progress; replaced on each exchange and set back to null after
     * a completed round trip.
     */
    private Socket socket;
    /**
     * Socket of the running long-poll exchange, published under the lock so submitAction can close
     * it and cut that exchange short.
     */
    private Socket longPollSocket;
    /**
     * Most recent long-poll action handed to submitAction that has not finished yet; compared by
     * identity, both here and in exchange.
     */
    private ServerAction longPollAction;
    // Long-poll actions superseded before they stored their socket; guarded by this.
    private final java.util.Set<ServerAction> cancelledLongPolls = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<ServerAction, Boolean>());
    private ConnectionState status = new ConnectionState(ConnectionState.STATE_OFFLINE);

    public SocketClient() {
    }

    public SocketClient(String ip, int port) {

        setAddress(ip, port);
    }

    public void setAddress(String ip, int newPort) {
        LogLevels.logger.log(LogLevels.INFO, "\n setPort to " + newPort + " adresse " + ip);

        port = newPort;
        host = ip;
    }

    void pause() throws IOException {
        for (int i = 0; i < 10; i++) {

        }
    }

    /**
     * Performs one blocking request and reply on a new socket: resolve the host, connect with a
     * 5000 ms timeout, write the action, read one message and close. Returns null on an
     * unresolvable host, a timeout, an I/O or parse failure, or when the action was cancelled
     * before its socket was published.
     */
    private ServerResponse exchange(ServerAction action) {
        InetAddress iAddr;
        try {
            if (action.getHost() != null) {
                host = action.getHost();
                port = action.getPort();
            }
            iAddr = InetAddress.getByName(host);

            LogLevels.logger.log(LogLevels.INFO, "\n setSocket Iaddress " + iAddr.toString() + " ");
            SocketAddress sockaddr = new InetSocketAddress(iAddr, port);

            // Only one exchange socket is tracked, so one still held from before is closed before
            // it is replaced.
            if (socket != null) {
                socket.close();
            }
            socket = new Socket();

            if (action.isLongPoll()) {
                LogLevels.logger.log(LogLevels.INFO, "n Server Set Longpoll");
                // The check and the publish happen under the lock that submitAction holds, so
                // either submitAction already marked this action cancelled and it is dropped here,
                // or it later finds longPollSocket set and closes it, ending the blocked connect
                // or read with an IOException.
                synchronized (this) {
                    if (cancelledLongPolls.remove(action)) {
                        socket.close();
                        socket = null;
                        return null;
                    }
                    longPollSocket = socket;
                }
            }

            LogLevels.logger.log(LogLevels.INFO, "\n setSocket Socketaddress " + sockaddr.toString() + " ");
            socket.connect(sockaddr, 5000);
            writeAction(socket, action);
            ServerResponse response= readResponse(socket);
            socket.close();
            socket=null;
            // Cleared after every completed exchange; longPollAction is reset only when it is this
            // same action, so a newer long-poll registered in the meantime stays in place.
            synchronized (this) {
                longPollSocket=null;
                if (longPollAction == action) {
                    longPollAction = null;
                }
            }
            return response;
        } catch (UnknownHostException ex) {
            LogLevels.logger.log(LogLevels.ERROR, "\n \n cSocketClientUNBEKANNTER HOST", ex);
            return null;
        } catch (SocketTimeoutException ex) {
            LogLevels.logger.log(LogLevels.ERROR, "\n \n cSocketClient Timeout  Exeption", ex);
            return null;
        } catch (IOException ex) {
            LogLevels.logger.log(LogLevels.ERROR, "\n \n cSocketClient IO Exeption", ex);
            return null;
        }
    }

    void writeAction(Socket socket, ServerAction message) throws IOException {
        SocketMessageIO.writeMessage(message.toString(), socket.getOutputStream());
    }

    /**
     * Reads one framed message and parses it as a JSON object; the response is built with no
     * originating action, and null is returned for malformed JSON or a read error.
     */
    private ServerResponse readResponse(Socket socket) {
        String message;
        try {
            message = SocketMessageIO.readMessage(socket.getInputStream());
            ServerResponse res = new ServerResponse(null, new JSONObject(message));
            return res;
        } catch (JSONException ex) {
            LogLevels.logger.log(LogLevels.ERROR, "\n cSocketClient readMessage IP Exeption ", ex);
        } catch (IOException ex) {
            LogLevels.logger.log(LogLevels.ERROR, "n cSocketClient readMessage IP Exeption ", ex);
        }
        return null;
    }

    @Override
    public void submitAction(ServerAction action) {
        action.setServer(this);
        synchronized (this) {
        // A resubmitted action must not stay marked as cancelled from an earlier replacement.
        cancelledLongPolls.remove(action);
        if (longPollAction != null) {
            // The superseded long-poll has not yet reached the point where it publishes its
            // socket, so it is marked here and exchange discards it when it gets there.
            if (longPollSocket == null) {
                cancelledLongPolls.add(longPollAction);
            }
            longPollAction = null;
        }
        if (longPollSocket != null) {
            try {
                longPollSocket.close();
            } catch (IOException ex) {
                Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
            }
            longPollSocket = null;
        }

        if (action.isLongPoll()) {
            longPollAction = action;
        }
        }

        executor.submit(action);
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public ServerResponse executeAction(ServerAction action) {
        LogLevels.logger.log(LogLevels.INFO, "\n HTTPClient send Action");
        ServerResponse resp = exchange(action);
        return resp;
    }

    /**
     * shutdownNow interrupts the running task and drops queued ones; the current exchange socket
     * is closed as well, and the result is true even when closing fails.
     */
    @Override
    public boolean clear() {
        try {
            executor.shutdownNow();
            if (socket != null) {
                socket.close();
            }
            return true;

        } catch (IOException ex) {
            return true;
        }

    }

    @Override
    public ConnectionState getConnectionState() {
        return status;
    }

    @Override
    public void addInterceptor(ActionInterceptor interceptor) {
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
    public RestUserAdapter getServerInfo() throws ClientException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void cancelAction(ServerAction action) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setTrustedServer(TrustedServerEntry BaseUrl) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public TrustedServerEntry getTrustedServer() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
