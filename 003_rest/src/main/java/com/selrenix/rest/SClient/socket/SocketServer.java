/*
 * Listens for TCP connections on the first free port from 8500 upward and answers each connection
 * with at most one reply. Binding in the constructor starts a daemon poller that watches the local
 * address and submits this object to a single-thread executor whose run enters the accept loop.
 * Each accepted socket goes to a ConnectionHandler thread, which reads one framed message as a
 * ServerAction, offers it to the registered ActionPerformer handlers in order and writes back the
 * first non-null response, falling back to a pong for ping. stopServer ends the loop at the next
 * 5000 ms accept timeout, which then closes the server socket.
 */
package com.selrenix.rest.SClient.socket;

import com.selrenix.rest.SClient.Actions.ActionPerformer;
import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.connection.ValueThread;
import com.selrenix.rest.SClient.util.SocketMessageIO;
import com.selrenix.tools.LogLevels;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

public class SocketServer extends Thread implements Runnable {

    /**
     * Starting port for the search in bindPort; afterwards it holds the port actually bound.
     */
    public int port = 8500;
    ServerSocket serverSocket;
    private boolean running;
    public String localAddress;
    public String hostName;
    /**
     * Set only by stopServer; listen checks it after each accept timeout to choose between waiting
     * again and closing the server socket.
     */
    private boolean stopped = false;

    /**
     * Single daemon thread that runs this server's run method, so the accept loop does not keep
     * the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });
    /**
     * Consulted in registration order by every connection thread through getHandlers.
     */
    private ArrayList<ActionPerformer> handlers = new ArrayList<ActionPerformer>();

    /**
     * Binding here also starts the address poller and the accept loop, so a newly constructed
     * server is already accepting connections.
     */
    public SocketServer() {
        this.setDaemon(true);

        port = bindPort(port);
    }

    Socket accept(ServerSocket serverSocket) throws IOException {
        Socket socket = serverSocket.accept();
        return socket;
    }

    public void addHandler(ActionPerformer handler) {
        handlers.add(handler);
    }

    public ArrayList<ActionPerformer> getHandlers() {
        return handlers;
    }

    /**
     * Runs on the executor thread submitted from bindPort, not through Thread.start.
     */
    @Override
    public void run() {
        int i = 0;
        running = true;
        listen();

    }

    public void listen() {
        if (stopped) {
            return;
        }
        try {
            // accept gives up after 5000 ms (set in bindPort); the timeout only repeats this loop
            // unless stopped is set.
            while (running) {
                /**
                 * blocks until the next connection request and then creates a
                 * new ConnectionHandler to service each individual connection.
                 */
                Socket server;
                try {
                    server = serverSocket.accept();
                } catch (SocketTimeoutException timeout) {
                    // Rethrown so the outer handler closes the server socket; when not stopped the
                    // loop simply waits again.
                    if (stopped) {
                        throw timeout;
                    }
                    continue;
                }
                // Each connection gets its own thread, so a slow client does not hold up accepting
                // the next one.
                ConnectionHandler connection = new ConnectionHandler(this, server);
                Thread t = new Thread(connection);
                t.start();
            }
        } catch (java.net.SocketTimeoutException timeout) {
            if (stopped) {
                try {
                    serverSocket.close();
                } catch (IOException ex) {
                    LogLevels.logger.log(LogLevels.INFO, "\n cSocketServer Server Closed2 !");
                    Logger.getLogger(SocketServer.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                listen();
            }
        } catch (IOException ioe) {
            /**
             * simply log that there was a problem while listening and
             * let the thread finish.
             */
            LogLevels.logger.log(LogLevels.ERROR, "IOException on cSocketServer socket listen: ", ioe);
        } catch (Exception ioe) {
            LogLevels.logger.log(LogLevels.ERROR, "cSocketServer Server.accept Exeption ", ioe);
        }

    }

    /**
     * Takes effect at the next accept timeout, so listening can go on for up to 5000 ms after this
     * call.
     */
    public void stopServer() {
        this.stopped = true;
        this.running = false;
    }

    /**
     * Tries ports upward from testPort until one binds; with 8500 and 8501 in use and 8502 free it
     * binds and returns 8502. Then it records the local address and host name, sets the 5000 ms
     * accept timeout, starts the address poller and submits this server to the executor.
     */
    public int bindPort(int testPort) {
        serverSocket = null;
        port = testPort;
        do {
            try {
                serverSocket = new ServerSocket(port);
                LogLevels.logger.log(LogLevels.INFO, "\n cSocketServer Server run " + serverSocket.toString());
            } catch (IOException ex) {
                port++;
                LogLevels.logger.log(LogLevels.INFO, "\n cSocketServer try new Port" + port);
                serverSocket = null;
            }
        } while (serverSocket == null);

        InetAddress inetAddresse;
        try {
            inetAddresse = InetAddress.getLocalHost();
            localAddress = inetAddresse.getHostAddress();
            hostName = inetAddresse.getHostName();
            LogLevels.logger.log(LogLevels.INFO, "\n cSocketServer InetAddres " + localAddress);
        } catch (UnknownHostException ex) {
            LogLevels.logger.log(LogLevels.ERROR, null, ex);
        }

        try {
            serverSocket.setSoTimeout(5000);
        } catch (SocketException ex) {
            LogLevels.logger.log(LogLevels.INFO, ".");
        }
        // If the local host lookup failed, localAddress is null, and the first poll then treats
        // the current address as a change.
        watchIp(localAddress);
        executor.submit(this);
        return port;
    }

    // Polls the local address every second and logs when it changes.
    public void watchIp(String ip) {
        // The poller ends when the server socket is closed, when the local host cannot be
        // resolved, or when it is interrupted during its one-second sleep.
        Thread poller = new Thread(new ValueThread<SocketServer, String>(this, ip) {
            @Override
            public void run() {
                // first and second carry the server and the starting address passed to the
                // ValueThread constructor; ip is then updated locally after each detected change.
                SocketServer socketS = first;
                String ip = second;
                boolean runner = true;
                while (runner && !socketS.serverSocket.isClosed()) {
                    try {
                        try {
                            InetAddress newAddress = InetAddress.getLocalHost();
                            if (!newAddress.getHostAddress().equalsIgnoreCase(ip)) {

                                LogLevels.logger.log(LogLevels.INFO, "\n \n \n NEW IP : " + newAddress.getHostAddress() + " old Ip " + ip);
                                socketS.localAddress = newAddress.getHostAddress();
                                ip = newAddress.getHostAddress();
                                LogLevels.logger.log(LogLevels.ERROR, "\n SocketServer GEHLENDE IMPLEMENTIERUNG ÄNDERE BONJOUR SERVICE NACH IPCHANGE");
                                runner = true;

                            }
                            // Logs when the bound port differs from the port field.
                            if (socketS.serverSocket.getLocalPort() != socketS.port) {
                                LogLevels.logger.log(LogLevels.ERROR, "\n SocketServer GEHLENDE IMPLEMENTIERUNG ÄNDERE BONJOUR SERVICE NACH IPCHANGE");
                            }

                        } catch (java.net.UnknownHostException ex) {
                            runner = false;
                        }

                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        LogLevels.logger.log(LogLevels.INFO, "\n cSocketServer CheckIp Interruptet ex" + ip);
                        runner = false;
                    }

                }

            }
        });
        poller.setDaemon(true);
        poller.start();

    }

    /**
     * Closing makes a blocked accept throw, ending listen through its IOException handler, and
     * stops the address poller at its next check; errors on close are ignored.
     */
    public void closeSocket() {
        try {
            this.serverSocket.close();
        } catch (IOException e) {

        }
    }

    /**
     * Serves one request and one reply per connection; run closes the socket in its finally block
     * whatever happens.
     */
    private class ConnectionHandler extends Thread implements Runnable {

        private SocketServer owner;
        private Socket socket;
        private String hostLabel;
        private String nameLabel;

        ConnectionHandler(SocketServer server, Socket sock) {
            this.owner = server;
            this.socket = sock;
            this.setDaemon(true);
        }

        @Override
        public void run() {
            LogLevels.logger.log(LogLevels.INFO, "Server empfängt..");
            ServerAction message;
            try {
                message = readAction(socket);
                handleMessage(socket, message);
            } catch (IOException ex) {
                LogLevels.logger.log(LogLevels.ERROR, "\n SocketServer doComs", ex);
            } finally {
                try {
                    socket.close();
                } catch (IOException ex) {
                }
            }
        }

        void writeResponse(Socket socket, ServerResponse message) throws IOException {
            SocketMessageIO.writeMessage(message.getJson().toString(), socket.getOutputStream());
        }

        ServerAction readAction(Socket socket) {
            try {
                LogLevels.logger.log(LogLevels.INFO, "Server read Message..");
                ServerAction getAction = new ServerAction(SocketMessageIO.readMessage(socket.getInputStream()));
                // The remote address is recorded with the action; InetAddress.toString gives a
                // host name part, a slash and the literal address.
                getAction.setEndpoint(socket.getInetAddress().toString(), socket.getPort());
                LogLevels.logger.log(LogLevels.DEBUG, "Server empfängt.." + getAction.toString());
                return getAction;
            } catch (JSONException ex) {
                LogLevels.logger.log(LogLevels.ERROR, "\n SocketServer readMessage", ex);
            } catch (IOException ex) {
                LogLevels.logger.log(LogLevels.ERROR, "\n SocketServer readMessage", ex);
            }
            // A null here makes handleMessage return without writing, so the client sees the
            // connection closed with no reply.
            return null;
        }

        void handleMessage(Socket socket, ServerAction message) throws IOException {
            try {

                if (message == null) {
                    return;
                }
                try {
                    LogLevels.logger.log(LogLevels.DEBUG, "\n cSocketServer handleMessage " + message.toString(4));
                } catch (JSONException j) {

                }

                // Registered handlers take precedence; the built-in ping reply is only reached
                // when every handler returned null.
                ServerResponse resp = findHandler(message);
                if (resp != null) {
                    writeResponse(socket, resp);
                    return;
                }
                
                // An action named ping in any letter case is answered with value pong; any other
                // unhandled action gets no reply before the socket is closed.
                if (message.getString("action").equalsIgnoreCase("ping")) {
                    ServerResponse res = new ServerResponse(message, true);
                    res.putString("value", "pong");
                    writeResponse(socket, res);
                }
            } catch (JSONException ex) {
                LogLevels.logger.log(LogLevels.ERROR, "Implementierung fehlt", ex);
            }

        }

        /**
         * Returns the first non-null response, so later handlers are not called; with handlers A
         * and B, if A returns null and B a response, B's response is sent.
         */
        private ServerResponse findHandler(ServerAction message) {
            ArrayList<ActionPerformer> handler = owner.getHandlers();
            if (handler != null) {
                for (ActionPerformer h : handler) {
                    ServerResponse result = h.performAction(message);
                    if (result != null) {
                        return result;
                    }
                }
            }
            return null;
        }
    }
}
