/*
 * Builds server actions and submits them through an SClientApi, either supplied by the caller or
 * an ApacheClient created for a server address.
 */
package com.selrenix.rest.SClient.Adapter;

import java.util.logging.Logger;

import org.json.JSONObject;

import com.selrenix.rest.SClient.http.ApacheClient;
import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.connection.ResultListener;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.logging.LogSetup;

public class ClientSession{
	public static final Logger log = LogSetup.getLogger(ClientSession.class);

	public SClientApi serverApi;
	
	public ClientSession(String server){
		this.serverApi = new ApacheClient(server);
	}
	
	public ClientSession(SClientApi api){
		this.serverApi = api;
	}
	
	/**
	 * The listener is attached before submitAction, so it is in place when the action is handed
	 * over, and the submitted action is returned.
	 */
	public ServerAction request(String clourl, String action,String sessionId,JSONObject params, ResultListener callback)
	{
		ServerAction act = new ServerAction(clourl,action,sessionId);
		act.setJsonValue(params);
		act.addResponseListener(callback);
		serverApi.submitAction(act);
		return act;
	}
	
}
