package com.selrenix.rest.SClient.Adapter;

import java.util.logging.Logger;

import org.json.JSONObject;

import com.selrenix.rest.SClient.action.HttpServerApi;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.connection.ActionCallback;
import com.selrenix.rest.SClient.connection.ServerApi;
import com.selrenix.rest.SClient.logging.LogSetup;

public class ClientSession{
	public static final Logger log = LogSetup.getLogger(ClientSession.class);

	public ServerApi serverApi;
	
	public ClientSession(String server){
		this.serverApi = new HttpServerApi(server);
	}
	
	public ClientSession(ServerApi api){
		this.serverApi = api;
	}
	
	/**
	 * Sends straight through serverApi, not through ActionQueue. The callback is attached before
	 * sending, and the returned action lets the caller match its response.
	 */
	public SAction request(String clourl, String action,String sessionId,JSONObject params, ActionCallback callback)
	{
		SAction act = new SAction(clourl,action,sessionId);
		act.setParams(params);
		act.addCallback(callback);
		serverApi.send(act);
		return act;
	}
	
}
