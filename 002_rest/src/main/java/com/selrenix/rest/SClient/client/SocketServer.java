/*
 * Runs a TCP server that binds the first free port from 8500 upward, accepts connections on a
 * daemon executor thread, and answers one JSON request per connection. The constructor calls open,
 * which binds the socket, records the local address, starts a poller that checks the address once
 * a second, and submits this object to the executor, so listening can begin before the constructor
 * returns. Each accepted socket gets its own thread running ConnectionHandler. The handler reads
 * one SAction, asks the registered factories in order for a response, falls back to answering ping
 * with pong, and closes the socket.
 */
package com.selrenix.rest.SClient.client;

import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.RequestFactory;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.ValueThread;
import com.selrenix.rest.SClient.util.SocketMessageIO;
import com.selrenix.tools.AppLog;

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
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

/**
 * 
 * Simpler Multithreaded Socket Server 
 * <p>
 * Einfherige Implementierung mittels ExecutorService
 * Spawnt neuen Thread für jedes eingehende Request => Multithread
 * <p>
 * Ruft handleMessage auf um Antwort zu bilden
 * <p>
 */

public class SocketServer extends Thread implements Runnable
{
    /**
     * Where the port search starts; after construction it holds the port actually bound, for
     * example 8502 if 8500 and 8501 were taken.
     */
    public int port = 8500;
    ServerSocket serverSocket; 
    /**
     * Set true by run and false by stopListening; the accept loop in listen continues only while
     * it is true.
     */
    private boolean running;
    /**
     * Filled by open from InetAddress.getLocalHost and left null if that lookup fails; the checkIp
     * poller updates localIp when the host address changes.
     */
    public String localIp, localHostName;
    /**
     * Set by stopListening; it tells listen that an accept timeout means shutdown rather than an
     * idle period, and makes a later call to listen return at once.
     */
    private boolean closed = false;
    
    /**
     * The single thread that runs this object's run method, and so the whole accept loop; it is
     * marked daemon so an idle listener does not keep the JVM alive. It exists before the
     * constructor body calls open, which submits to it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable r)
        {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Create a Simpe Server Socket
     */
    public SocketServer() 
    {
        super();
        setDaemon(true);
        // open already starts the listener, so requests can arrive before addFactory is called;
        // those requests only get the ping reply.
        port = open(port);
    }
    /**
     * Warte auf Verbindung
     * 
     * @param serverSocket Vorhandene Socket
     * @return neue Socket verbindung
     * 
     * @throws IOException
     */
    Socket accept(ServerSocket serverSocket) throws IOException
    {
        return serverSocket.accept();
    } 
    
    @Override
    public void run()
    {
        // Called on the executor thread submitted in open, not through start.
        running = true;
        this.listen();
    }
    
    /**
     * Warte auf neue Verbindungen => Loop
     */
    public void listen()
    {
        if(this.closed) return;
        try
        {
            while( this.running )
            {
                Socket socket;
                try
                {
                    // Blocks for at most 5 seconds because open sets SO_TIMEOUT; if close has
                    // closed the socket, this throws SocketException, which the IOException branch
                    // below logs before listening ends.
                    socket = serverSocket.accept();
                }
                catch(SocketTimeoutException ste)
                {
                    // No client came in 5 seconds. Listening resumes unless closed is set.
                    if(this.closed) throw ste;
                    continue;
                }
                // Sobald Socket aufgemacht wurde => send to handler
                Runnable r = this.new ConnectionHandler( this, socket );
                // The handler runs as a plain Runnable inside a new thread, which inherits daemon
                // status from the daemon executor thread that creates it.
                Thread client = new Thread(r);
                client.start();
            }
        }
         catch(SocketTimeoutException ste)
         {
             // Reached when a timeout is rethrown after stopListening; only then is the server
             // socket closed, which also stops the poller on its next pass.
             if(this.closed)
             {
                 try 
                 {
                     this.serverSocket.close();
                 } catch (IOException ex) 
                 {
                     AppLog.logger.log(AppLog.TAG, "\n cSocketServer Server Closed2 !");
                     Logger.getLogger(SocketServer.class.getName()).log(Level.SEVERE, null, ex);
                 }
             }
             else
             {
                 this.listen();
             }
            
         // An error accepting an inbound connection.
         }
         catch(IOException e)
         {
             AppLog.logger.log(AppLog.WARNING,"IOException on cSocketServer socket listen: ", e);
         }
         catch(Exception ex)
         {
             AppLog.logger.log(AppLog.WARNING,"cSocketServer Server.accept Exeption ", ex);
         }
    }

    
    public void stopListening()
    {
    	// running ends the loop after the current accept, and closed makes the next timeout close
    	// the socket, so shutdown can take up to 5 seconds.
    	closed = true;
    	running = false;
    }
    
    /**
     * findResponse consults these in insertion order for every request, so a factory added earlier
     * shadows the ones after it.
     */
    private ArrayList<RequestFactory> factories = new ArrayList<>();
    public void addFactory(RequestFactory f)
    {
    	factories.add(f);
    }
    public ArrayList<RequestFactory> getFactories()
    {
    	return this.factories;
    }
    /**
     * Eine Server Implementation in einem einzelnen Thread
     */
    private class ConnectionHandler extends Thread implements Runnable
    {
        private SocketServer server;
        private Socket socket;
        private String localAddress;
        private String remoteAddress;

        ConnectionHandler( SocketServer server, Socket socket)
        {
            super();
            this.server = server;
            this.socket = socket;
            setDaemon(true);
        }

        @Override 
        public void run() 
        {
            AppLog.logger.log(AppLog.TAG, "Server empfängt..");
            try 
            {
                // readMessage returns null on unreadable input, and handleMessage then writes
                // nothing; the finally block still closes the socket, so each connection carries
                // at most one request and one reply.
                SAction action = readMessage(socket);
                this.handleMessage( socket, action);
            } 
            catch (IOException ex) 
            {
                AppLog.logger.log(AppLog.WARNING, "\n SocketServer doComs", ex);
            }
            finally
            {
                try
                {
                    socket.close();
                }
                catch (IOException ex)
                {
                }
            }
        }
        void writeResponse( Socket socket , SResponse response) throws IOException
        {
            // The response is written as its JSON text and framed by SocketMessageIO, the same
            // helper readMessage uses to read.
            SocketMessageIO.writeMessage( response.getJson().toString(), socket.getOutputStream() );
        }

        SAction readMessage(Socket socket) 
        {
            try 
            {
                AppLog.logger.log(AppLog.TAG, "Server read Message..");
                // Parses one framed message; a JSONException or an IOException is logged and
                // yields null instead of propagating.
                SAction ac = new SAction( SocketMessageIO.readMessage(socket.getInputStream() ) );
                // Records the peer's address and remote port on the action so factories can see
                // who sent it.
                ac.setInterface(socket.getInetAddress().toString(), socket.getPort());
                AppLog.logger.log(AppLog.INFO, "Server empfängt.." + ac.toString());
                return ac;
            } catch (JSONException ex) 
            {
                AppLog.logger.log(AppLog.WARNING, "\n SocketServer readMessage", ex);
            } catch (IOException ex) 
            {
                AppLog.logger.log(AppLog.WARNING, "\n SocketServer readMessage", ex);
            }
            return null;
        }

        void handleMessage(Socket socket , SAction action) throws IOException
        {
            try 
            {
                if( action == null) return;
                try 
                {
                    // Pretty printing with indent 4 is only for the log; if it fails, the request
                    // is still handled.
                    AppLog.logger.log(AppLog.INFO, "\n cSocketServer handleMessage " + action.toString(4));
                } 
                catch (JSONException ex) 
                {
                }
                // A factory response takes precedence, and the built-in ping reply is used only
                // when every factory returned null.
                SResponse response = findResponse(action);
                if( response != null)
                {
                    this.writeResponse(socket, response);
                    return;
                }
                // Any other action with no factory response gets no reply before the caller closes
                // the socket; a JSONException from getString is logged below.
                if( action.getString("action").equalsIgnoreCase("ping") )
                {
                    // Builds the reply from the request and sets value to pong.
                    SResponse ping = new SResponse( action, true );
                    ping.put("value", "pong");
                    this.writeResponse( socket, ping );
                }
            } 
            catch (JSONException ex) 
            {
                AppLog.logger.log(AppLog.WARNING, "Implementierung fehlt", ex);
            }
        }

        private SResponse findResponse( SAction action )
        {
            ArrayList<RequestFactory> fs = this.server.getFactories();
            if( fs != null )
            {
                for( RequestFactory f : fs)
                {
                    // The first non-null result wins; a factory returns null to pass the action on
                    // to the next one.
                    SResponse response = f.createRequest(action);
                    if( response != null ) 
                    {
                        return response;
                    }
                }
            }
            return null;
        }
    } 
    /**
     * Öffnet die Server Socket auf dem ersten freien Port ab dem gegebenen Port
     */
    public int open( int port )
    {
        this.serverSocket = null;
        this.port = port;
        // Tries ports upward until a bind succeeds, with no upper limit. For example, if 8500 and
        // 8501 are busy, both attempts fail, the socket binds 8502, and 8502 is returned.
        while( serverSocket == null)
        {
            try 
            {
                serverSocket =  new ServerSocket( this.port );
                AppLog.logger.log(AppLog.TAG, "\n cSocketServer Server run " + serverSocket.toString() );
            } 
            catch (IOException ex) 
            {
                this.port += 1;
                AppLog.logger.log(AppLog.TAG, "\n cSocketServer try new Port" + this.port);
                serverSocket = null;
            }
        }
        InetAddress localhost;
        try 
        {
            // If this lookup fails, the error is logged and localIp and localHostName keep their
            // earlier values, possibly null.
            localhost = InetAddress.getLocalHost();
            this.localIp = localhost.getHostAddress();
            this.localHostName = localhost.getHostName();
            AppLog.logger.log(AppLog.TAG, "\n cSocketServer InetAddres " + this.localIp);
        } catch (UnknownHostException ex) 
        {
            AppLog.logger.log(AppLog.WARNING, null, ex);
        }
        try 
        {
            // This timeout lets listen notice the closed flag; if setting it fails, accept blocks
            // until a client connects or the socket is closed.
            serverSocket.setSoTimeout(5000);
        } catch (SocketException ex) 
        {
            AppLog.logger.log(AppLog.TAG, ".");
        }
        // Every call of open starts another poller and submits another listener run.
        checkIp( this.localIp );
        this.executor.submit(this);
        return this.port;
    }
    
    /**
     * Prüft jede Sekunde, ob sich die lokale IP oder der Port geändert hat
     */
    public void checkIp( String localIp )
    {
        // ValueThread carries the server and the starting address into the poller, where they are
        // read back as first and second.
        Thread poller = new Thread( new ValueThread<SocketServer,String> (this,localIp )
        {
            @Override
            public void run()
            {
                SocketServer server = this.first;
                String localIp = this.second;
                boolean on = true;
                // Polls once a second until the server socket is closed, the host lookup fails or
                // the thread is interrupted.
                while(on && !server.serverSocket.isClosed() )
                {
                    try
                    {
                        try
                        {
                            InetAddress localhost = InetAddress.getLocalHost();
                            // Compares with the last address seen; if open stored null,
                            // equalsIgnoreCase returns false, so the first successful lookup is
                            // reported and stored as a new address.
                            if( ! localhost.getHostAddress().equalsIgnoreCase(localIp) )
                            {
                                AppLog.logger.log(AppLog.TAG, "\n \n \n NEW IP : " + localhost.getHostAddress() + " old Ip " + localIp);
                                server.localIp = localhost.getHostAddress();
                                localIp = localhost.getHostAddress();
                                on = true;
                                // TODO Server bonjour neustarten
                                AppLog.logger.log(AppLog.WARNING, "\n SocketServer GEHLENDE IMPLEMENTIERUNG ÄNDERE BONJOUR SERVICE NACH IPCHANGE");
                            }
                            // Only logs when the bound port differs from the port field; nothing
                            // is rebound.
                            if(server.serverSocket.getLocalPort() != server.port )
                            {
                                AppLog.logger.log(AppLog.WARNING, "\n SocketServer GEHLENDE IMPLEMENTIERUNG ÄNDERE BONJOUR SERVICE NACH IPCHANGE");
                            }

                        } 
                        catch (UnknownHostException ex) 
                        {
                            on = false;
                        }
                        Thread.sleep(1000);
                    } 
                    catch (InterruptedException ex) 
                    {
                        AppLog.logger.log(AppLog.TAG, "\n cSocketServer CheckIp Interruptet ex" + localIp);
                        on = false;
                    }
                }
            }
        });
        poller.setDaemon(true);
        poller.start();
        
    }
    public void close()
    {
        try 
        {
            // Closing makes a blocked accept in listen throw SocketException, which ends the loop,
            // and the poller stops at its next check; close errors are ignored.
            this.serverSocket.close();
        } catch (IOException ex) {
        }
    }
}
