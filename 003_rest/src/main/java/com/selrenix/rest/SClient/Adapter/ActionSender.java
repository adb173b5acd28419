/*
 * Wraps an SClientApi so a caller can send one request in a single call: sendAction builds a
 * ServerAction from method, element and id, attaches the JSON value and one result listener,
 * submits it and returns the action. The connection is either passed in or an ApacheClient built
 * from a URL.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.http.ApacheClient;
import com.selrenix.rest.SClient.connection.ResultListener;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.logging.LogSetup;

import java.util.logging.Logger;

import org.json.JSONObject;

public class ActionSender {

    public static final Logger LOGGER = LogSetup.getLogger(ActionSender.class);

    public SClientApi server;

    public ActionSender(String url) {
        server = new ApacheClient(url);
    }

    public ActionSender(SClientApi argServ) {
        server = argServ;
    }

    public ServerAction sendAction(String method, String element, String id, JSONObject value, ResultListener res) {
        ServerAction act = new ServerAction(method, element, id);
        act.setJsonValue(value);
        act.addResponseListener(res);
        server.submitAction(act);
        return act;
    }

}
