/*
 * Client contract: submit, run or cancel ServerActions, read user, key and server information, and
 * manage the trusted server and connection state.
 */
package com.selrenix.rest.SClient.connection;

import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.Adapter.RestUserAdapter;
import com.selrenix.rest.SClient.Adapter.TrustedServerEntry;
import com.selrenix.rest.SClient.User.KeyBound;
import com.selrenix.rest.SClient.User.SUser;

public interface SClientApi extends Clearable{
    
    /**
     * Status codes; CODE_RUNNING shares 1110 with ClientException.CODE_SERVER_BUSY.
     */
    public static int CODE_START = 1100;
    public static int CODE_RUNNING = 1110;
    public static int CODE_STOPPED = 1111;
    
    public void addInterceptor(ActionInterceptor intercept);
    
    public void submitAction(final ServerAction action);
    
    public void cancelAction(final ServerAction action);
    
    /**
     * Returns the ServerResponse directly or throws ClientException, unlike submitAction, which
     * returns nothing.
     */
    public ServerResponse executeAction(final ServerAction action) throws ClientException;
    
    public KeyBound getKeyBound() throws ClientException;
    
    public SUser getUser() throws ClientException;
 
    public RestUserAdapter getServerInfo() throws ClientException;
    
     public ConnectionState getConnectionState();
    
    public void setTrustedServer(TrustedServerEntry master);
    
    public TrustedServerEntry getTrustedServer();

    public boolean isOnline();
}
