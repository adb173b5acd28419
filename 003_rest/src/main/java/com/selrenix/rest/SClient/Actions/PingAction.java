/*
 * Builds a ping message. Each constructor sets type to action and action to ping, and then may
 * record a trusted server entry or a host and port.
 */
package com.selrenix.rest.SClient.Actions;

import com.selrenix.rest.SClient.Adapter.TrustedServerEntry;
import com.selrenix.rest.SClient.timing.RequestTimings;

/**
 * ServerAction für einen Ping an einen Server.
 */
public class PingAction extends ServerAction {

    public final static String PING = "ping";
    public final static String ACTION = "action";

    protected TrustedServerEntry serverEntry;

    protected RequestTimings resultHandler;

    public PingAction() {
        super(ACTION, PING);
    }

    public PingAction(TrustedServerEntry server) {
        super(ACTION, PING);
        serverEntry = server;
    }

    public PingAction(String ip, int port) {
        super(ACTION, PING);
        setEndpoint(ip, port);
    }

    /**
     * Stores the RequestTimings that getResultHandler returns; this overloads ServerAction's
     * setServer and leaves the connection untouched.
     */
    public void setServer(RequestTimings re) {

        resultHandler = re;

    }

    public RequestTimings getResultHandler() {
        return resultHandler;
    }
}
