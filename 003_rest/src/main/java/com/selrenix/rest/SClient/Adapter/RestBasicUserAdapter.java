/*
 * Intercepts every outgoing action and incoming response on an SClientApi to handle server trust,
 * server-list sync and optional encryption. Outgoing, process loads the master server's key if it
 * is missing and, when settings demand it, validates the master against other trusted servers. It
 * fetches the list header while the list has no version and refuses an untrusted master. It may
 * also wrap the action in an AES-encrypted "_scrypt" action. Incoming, process decrypts "_scrypt"
 * payloads with the key kept on the originating action, applies "_ResponseHeader" to the server
 * list and master, and raises RetryException for failures after a master change. Helper requests
 * switch master and currentAction around a direct run() call; inRequest and the currentAction
 * comparison keep them from re-entering those checks.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.Actions.AbstractServerAction;
import com.selrenix.rest.SClient.Actions.PingAction;
import com.selrenix.rest.SClient.Actions.ResponseListener;
import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.connection.ActionInterceptor;
import com.selrenix.rest.SClient.connection.ActionQueue;
import com.selrenix.rest.SClient.connection.AwaitableResult;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.ErrorCodeException;
import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.SClient.connection.RetryException;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.connection.ServerMonitor;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.SClient.timing.TimingException;
import com.selrenix.rest.SClient.util.Md5Hash;
import com.selrenix.rest.crypt.AESCrossPlattformKey;
import com.selrenix.rest.crypt.CryptException;
import com.selrenix.rest.crypt.KeyHolder;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.rest.data.Server.ServerList;
import com.selrenix.rest.manager.ServerManager;
import com.selrenix.serialization.Serializer;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RestBasicUserAdapter implements ActionInterceptor {

    Logger logger = LogSetup.getLogger(RestBasicUserAdapter.class);

    public final static String VERSION_KEY = "_version";
    public final static String CRYPT_KEY = "_crypt";
    public final static String ROOT_KEY = "_root";
    public final static String USER_TOKEN_KEY =  "userToken";

    public final static String GET_SERVER_KEY_ACTION = "getServerKey";
    public final static String ENCRYPT_USER_KEY_ACTION = "encryptUserKey";
    public final static String ID_KEY = "id";
    public final static String VALUE_KEY = "value";
    public final static String SERVER_KEY_KEY = "serverkey";
    public final static String GET_RESPONSE_ACTION = "getSResponseAction";
    public final static String SEND_HEADER_KEY = "_sendHeader";
    
    public final static String RESPONSE_HEADER_KEY = "_ResponseHeader";

    public static final int STATUS_CODE_4100 = 4100;
    public static final int STATUS_CODE_4101 = 4101;
    public static final int STATUS_CODE_4102 = 4102;
    public static final int STATUS_CODE_4200 = 4200;
    public static final int STATUS_CODE_4221 = 4221;
    public static final int STATUS_CODE_4222 = 4222;
    public static final int STATUS_CODE_4223 = 4223;
    /**
     * Responses with this code make response processing sleep 30 seconds before the retry is
     * raised.
     */
    public static final int SERVER_BUSY_CODE = 4224;
    public static final int STATUS_CODE_4300 = 4300;
    public static final int STATUS_CODE_4301 = 4301;
    public static final int STATUS_CODE_4302 = 4302;
    public static final int STATUS_CODE_4501 = 4501;

    /**
     * The helper request now in flight; process(ServerAction) skips the list-version and trust
     * checks for this exact instance, so a helper never triggers itself again.
     */
    protected ServerAction currentAction;
    protected SClientApi connection;
    /**
     * True only while loadServerKey runs, so the nested key request passes through process
     * untouched instead of starting another key load.
     */
    private boolean inRequest = false;
    protected TrustedServerList serverList;
    /**
     * Kept in step with the connection's trusted server by setMaster; the key, trust flag and
     * upload time are read from this entry.
     */
    protected TrustedServerEntry masterServer;
    private boolean serverChecked = false;

    /**
     * Builds the server list from the connection's current trusted server and the service name,
     * then pushes the list's active server to the connection as master.
     */
    public RestBasicUserAdapter(SClientApi serverApi, String ServiceName) {
        connection = serverApi;
        connection.addInterceptor(this);
        serverList = new TrustedServerList(connection.getTrustedServer(), ServiceName);
        setMaster(serverList.getActiveServer());
    }
    
    /**
     * Read anew on each call, so changed rights take effect on the next processed action.
     */
    protected SecuritySettings getSettings() {
        return ServerManager.getCurrentRights();
    }

    public RestBasicUserAdapter(SClientApi serverApi, TrustedServerList tm) {
        connection = serverApi;
        connection.addInterceptor(this);
        serverList = tm;
        setMaster(serverList.getActiveServer());
    }

    /**
     * @return true when the entry changed
     */
    public boolean setMaster(TrustedServerEntry entry) {
        // Compares with areSameServer rather than by reference; only a different server is stored
        // and pushed to the connection, and only then is true returned.
        if (!TrustedServerEntry.areSameServer(entry, masterServer)) {
            logger.log(Level.INFO, "SetMaster to :" + entry.url);
            masterServer = entry;
            connection.setTrustedServer(entry);
            return true;
        }
        return false;
    }
    
    public TrustedServerEntry getListedServer(){
        return serverList.getActiveServer();
    }
    
    public TrustedServerEntry getCurrentServer(){
        return connection.getTrustedServer();
    }

    /**
     * Switches only when the list accepts the failover, then makes the list's new active server
     * the master; returns false and changes nothing otherwise.
     */
    public boolean setToFailover(TrustedServerEntry entry) {
        if (serverList.setFailover(entry)) {
            logger.log(Level.WARNING, "setToFailover to :" + entry.url);
            setMaster(serverList.getActiveServer());
            return true;
        }
        return false;
    }

    public TrustedServerList getServerList() {
        return serverList;
    }

    /**
     * Pauses (true) or resumes (false) the queue only when the connection is an ActionQueue; on
     * any other connection the flag has no effect.
     */
    public void setSecureFlag(boolean secure) {
        if (connection instanceof ActionQueue) {
            ((ActionQueue) connection).setPaused(secure);
        }
    }

    /**
     * A null key means no handshake has happened with the master yet; process uses that to start
     * loadServerKey.
     */
    public UserKeySSL getUserKey() {
        return masterServer.loadServerKey();
    }

    public boolean hasServerList() {
        if (serverList != null) {
            return serverList.isActiveTrusted();
        }
        return false;
    }

    /*
     Pings the given server and stores the result in its entry
     */
    protected void pingServer(TrustedServerEntry entry) {
        // The listener copies the ping's start time and clock offset onto the entry; a
        // TimingException is only logged, so the entry keeps its old timing.
        final PingAction ping = new PingAction(entry);
        ping.addResponseListener(new ResponseListener() {
            @Override
            public void onResponse(ServerResponse result, ClientException ex) {
                if (ping.getResultHandler() != null) {
                    try {
                        entry.setTimeOffset(ping.getResultHandler().getStartTime(), ping.getResultHandler().getClockOffset());
                    } catch (TimingException ex1) {
                        java.util.logging.Logger.getLogger(ServerMonitor.class.getName()).log(Level.INFO, null, ex1);
                    }

                }
            }
        });
        ping.setServer(connection);
        // When the entry is already the connection's trusted server, it is set as master for the
        // run and the previous master is put back afterwards.
        if (connection.getTrustedServer() != entry) {
            ping.run();
        } else {
            TrustedServerEntry oldMaster = masterServer;
            setMaster(entry);
            ping.run();
            setMaster(oldMaster);
        }
    }

    public boolean isServiceAvailable() {
        return connection.getConnectionState().isOnline();
    }

    /**
     * The version is captured before the request so the future reports whether the list got newer:
     * version 3 before and 4 after completes with true. Any error is logged, and the future still
     * completes in finally, with the exception argument always null.
     */
    public void refreshServersAsync(final FutureResult futureRes) {
        final int oldvers = serverList.Version;
        ServerAction ru = new AbstractServerAction() {
            @Override
            public void run() {
                try {
                    fetchServerResponse();
                } catch (Throwable ex) {
                    java.util.logging.Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    futureRes.complete(oldvers < serverList.Version, null);
                }

            }
        };

        connection.submitAction(ru);
    }

    /*
     * Getting SResponse supports sync
     */
    protected void fetchServerResponse() throws ClientException {
        // Sends GET_RESPONSE_ACTION carrying the serialized server list as send header. Because
        // the action becomes currentAction, process lets it through without another version check,
        // and its response header updates the list in process(ServerResponse). The finally block
        // restores the previous currentAction and then rethrows the exception the callback
        // reported, if any.
        ServerAction lastuserAction = currentAction;
        final AwaitableResult<ClientException> errorback = new AwaitableResult<>();
        try {
            currentAction = new ServerAction("userAction", GET_RESPONSE_ACTION, "");
            currentAction.addResponseListener(new ResponseListener() {
                @Override
                public void onResponse(ServerResponse res, ClientException ex) {
                    errorback.setValue(ex);
                }
            });
            currentAction.setObject(SEND_HEADER_KEY, getSendHeader());

            currentAction.setServer(connection);

            currentAction.run();
        } finally {
            currentAction = lastuserAction;
            if (errorback.getValue() != null) {
                throw errorback.getValue();
            }
            
        }
    }

    /*
     Loads the servers current key
     */
    protected void loadServerKey(final TrustedServerEntry entry) {
        // Requests "getServerKey" from the given entry by making it master for the run. On success
        // the returned value becomes the entry's public key; every branch of the listener restores
        // the previous currentAction, and a failed response only logs its value.
        final ServerAction oldAction = currentAction;
        currentAction = new ServerAction("userAction", RestBasicUserAdapter.GET_SERVER_KEY_ACTION,"users");
        final KeyHolder kh = new KeyHolder();

        currentAction.addResponseListener(new ResponseListener() {
            @Override
            public void onResponse(ServerResponse res, ClientException ex) {

                if (res.isOk()) {
                    try {
                        logger.log(Level.FINE, " getServerKey2 " + res.getValueObject().toString());
                        entry.setPubKey(res.getValue());
                        currentAction = oldAction;
                    } catch (Exception e) {
                        logger.log(Level.FINE, " getServerKey3 " + e.getLocalizedMessage());                        
                        currentAction = oldAction;
                    }

                } else {
                    currentAction = oldAction;
                    if (res.getValueObject() != null) {
                        logger.log(Level.SEVERE, " getServerKey2 " + res.getValueObject().toString());
                    }

                }
            }
        });

        // The master is swapped only around the run call and restored afterwards, so other traffic
        // keeps its current server.
        TrustedServerEntry oldMaster = masterServer;
        logger.log(Level.INFO, "Load ServerKey SetMaster to :" + entry.url);
        setMaster(entry);
        currentAction.setServer(connection);
        currentAction.run();
        logger.log(Level.INFO, "Load ServerKey SetMaster back to :" + entry.url);
        setMaster(oldMaster);
    }

    /*
     Tries to validate the TrustedServer
     */
    private boolean validateTrusted(final TrustedServerEntry entry) throws ErrorCodeException {
        // Validates one entry against the list's online servers by wrapping it in a one-element
        // list.
        ArrayList<TrustedServerEntry> s = new ArrayList<>();
        s.add(entry);
        return validateTrustedUrls(serverList.getOnlineServers(), s);
    }

    /*
     validated server with the sum of the trusted server 
     marks all serverurls in server as trusted
     
     */
    private boolean validateTrustedUrls(ArrayList<TrustedServerEntry> urls, ArrayList<TrustedServerEntry> server) throws ErrorCodeException {
        // Asks each trusted server outside the set to confirm the set's key hashes. Once the
        // number of confirmations reaches trustedServerMin, every entry in the set is marked
        // trusted and true is returned. With a minimum of 2, the first confirmation counts 1 and
        // the second returns true; with fewer confirmations nothing is marked. One confirmation is
        // needed even when the minimum is 0.
        int trustedServerCount = 0;
        // Count all trustedServer in urls (and in server) 
        for (TrustedServerEntry e : urls) {
            if (e.isTrusted && !server.contains(e)) {
                if (validatePubKeys(e, server)) {
                    trustedServerCount++;
                    if (trustedServerCount >= getSettings().trustedServerMin) {
                        for (TrustedServerEntry en : server) {
                            en.setTrusted(true);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /*
     Check a set of publickey on a trusted server
     */
    private boolean validatePubKeys(final TrustedServerEntry entry, ArrayList<TrustedServerEntry> server) throws ErrorCodeException {

        // Sends a JSON object that maps each server URL to the MD5 of its public key to the entry
        // under "validatePubKey". The entry is master and the action is currentAction for the run,
        // so process does not re-check it.
        final ServerAction act = new ServerAction("userAction", "validatePubKey");
        JSONObject val = new JSONObject();
        final AwaitableResult<Boolean> back = new AwaitableResult<>();
        for (TrustedServerEntry se : server) {
            try {
                val.put(se.url, Md5Hash.md5Encoded(se.pubKey));
            } catch (JSONException ex) {
                Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.SEVERE, null, ex);
            }
            
        }


        act.setJsonValue(val);
        act.addResponseListener(new ResponseListener() {
            @Override
            public void onResponse(ServerResponse result, ClientException ex) {
                if (ex != null) {
                    // The callback exception is stored as the result's error; reading the value
                    // then throws it, which the catch below turns into a rethrow or false.
                    back.setError(ex);
                }
                if (result.isOk()) {
                    back.setValue(true);
                } else {
                    back.setValue(false);
                }
            }
        });

        TrustedServerEntry oldMaster = masterServer;
        ServerAction oldact = currentAction;
        logger.log(Level.INFO, "Validate ServerList SetMaster to :" + entry.url);
        setMaster(entry);
        act.setServer(connection);
        currentAction = act;
        act.run();
        logger.log(Level.INFO, "Validate ServerList SetMaster back to :" + oldMaster.url);
        setMaster(oldMaster);
        currentAction = oldact;
        try {
            // A null result counts as not validated.
            if (back.getValue() != null && back.getValue()) {
                return true;
            }
            return false;
        } catch (ClientException ex) {
            // Only ErrorCodeException propagates, so process can take the server offline; other
            // client errors just mean not validated.
            if (ex instanceof ErrorCodeException) {
                throw (ErrorCodeException) ex;
            }
            return false;
        }
    }

    /**
     * The send header is the serialized server list, or null when there is no list.
     */
    protected JSONObject getSendHeader() {
        if (serverList != null) {
            return serverList.toJSON();
        }
        return null;
    }

    /*
     Consume the response header
     Returns true if the master server changed
     */
    protected boolean consumeResponseHeader(JSONObject responseHeader) throws ClientException {
        // ServerLastUpload may arrive as a numeric string, which is parsed, or as a Long, which is
        // used directly after the cast fails; any other problem is only logged.
        try {

            if (masterServer != null && responseHeader.has("ServerLastUpload") && responseHeader.get("ServerLastUpload") != null) {
                try {
                    try {
                        masterServer.ServerLastUpload = Long.parseLong((String) responseHeader.get("ServerLastUpload"));
                    } catch (ClassCastException e) {
                        masterServer.ServerLastUpload = (Long) responseHeader.get("ServerLastUpload");
                    }

                } catch (Throwable ex) {
                    Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.WARNING, null, ex);
                }
            }

            // A list for another service, compared without regard to case, is rejected with
            // ErrorCodeException. A list that update does not apply returns false; otherwise the
            // active server becomes master and the result tells whether it changed. A
            // JSONException, for example when "ServerList" is absent, is logged and gives false.
            ServerList list = (ServerList) Serializer.deserialize(responseHeader.getJSONObject("ServerList"), ServerList.class.getName());
            if (!serverList.ServiceName.equalsIgnoreCase(list.ServiceName)) {
                throw new ErrorCodeException(3, "ServiceName " + serverList.ServiceName + " != " + list.ServiceName);
            }
            if (!serverList.update(list)) {
                return false;
            }

            logger.log(Level.INFO, "consumeSResponseHeader SetMaster to :" + serverList.getActiveServer().getUrl());
            return setMaster(serverList.getActiveServer());
        } catch (JSONException ex) {
            Logger.getLogger(RestUserAdapter.class.getName()).log(Level.INFO, null, ex);
        }
        return false;
    }

    @Override
    public ServerAction process(ServerAction a) throws ClientException {
        // Nested requests made while loading the server key pass through unchanged.
        if (inRequest) {
            return a;
        }
        try {


            //Hohle ServerKey -> Handshake
            if (getUserKey() == null) {
                // inRequest is reset in finally, so a failed key load does not leave later actions
                // bypassing the checks.
                inRequest = true;
                try {
                    loadServerKey(masterServer);
                } finally {
                    inRequest = false;
                }
            }
            //Falls der Server nicht vertrauenswürdig ist, prüfe oendlich oft bis der Server nicht als gesichert gilt
            if (getUserKey() != null && !masterServer.isTrusted && !serverChecked) {
                // Validation runs only when settings allow nothing but trusted servers; its result
                // is not read here, but on success it marks the master trusted, which the check
                // below relies on.
                if (getSettings().onlyUseTrustedServer) {
                    validateTrusted(masterServer);
                }
            }

            // Ordinary actions wait for a versioned list. The header is fetched first; if the list
            // still has no version, Version is set to 0, and then process runs again for the same
            // action.
            if (a != currentAction && !getServerList().hasVersion()) {
                fetchServerResponse();
                if (!getServerList().hasVersion()) {
                    getServerList().Version = 0;
                }
                return process(a);
            }
            // When only trusted servers are allowed and the master is still untrusted, the active
            // server is flagged, the connection goes offline and the action fails with code 6003.
            if (a != currentAction && getSettings().onlyUseTrustedServer && !masterServer.isTrusted) {
                getServerList().getActiveServer().cantValidateServer = true;
                connection.getConnectionState().setOffline();
                throw new ClientException(2, "Cant Validate Server", 6003);
            }
            // Without anonymous encryption the action leaves unchanged after the checks above.
            if (!getSettings().encryptAnonymCommunication) {
                return a;
            }
            // Encrypt message
            if (getUserKey() == null) {
                // Encryption needs the server key, so a missing key fails the action instead of
                // sending it in the clear.
                throw new ClientException(2, "Cant Encrypt Communication ", 6003);
            }
            // A fresh AES key per action encrypts the whole action text into a "_scrypt" action.
            // The key is kept in that action's secureStore so the response can be decrypted, and
            // the callbacks are copied so the caller's handlers still fire.
            AESCrossPlattformKey serverKey = new AESCrossPlattformKey();

            String newval = serverKey.encrypt(a.toString());
            ServerAction a2 = new ServerAction("_scrypt", newval);
            a2.secureStore.setKey(serverKey);
            a2.successCallback = a.successCallback;
            a2.errorCallback = a.errorCallback;
            // The AES key itself is encrypted with the server's user key and sent as "_skey"; a
            // null result marks the master invalid and fails the action.
            String skey = getUserKey().encryptKey(serverKey.getKey());
            if (skey == null) {
                masterServer.markInvalid();
                throw new ClientException(2, "Cant Encrypt Communication ", 6003);
            }
            a2.setField("_skey", skey);
            return a2;
        } catch (ErrorCodeException exfat) {
            logger.log(Level.SEVERE, "RestBasicUserAdapter Fatal Exception - logout", exfat);
            getServerList().getActiveServer().cantValidateServer = true;
            connection.getConnectionState().setOffline();
            return a;
        }

    }

    @Override
    public ServerResponse process(ServerResponse r) throws ClientException {
        // Decryption uses the AES key stored on the action that produced this response. If
        // "_checkUsec" is present, it must verify as the hash of that key before decryption,
        // otherwise code 6003 is thrown.
        if (r.getJson().has("_scrypt")) {
            try {
                String md5Usec = null;
                String decypted = null;
                if (r.getJson().has("_checkUsec")) {
                    md5Usec = r.getJson().getString("_checkUsec");
                    if (!Md5Hash.verifyHash(r.connection.secureStore.getKey().getKey(), md5Usec)) {
                        Logger.getLogger(RestUserAdapter.class.getName()).log(Level.SEVERE, "SystemDecryption failed: Wrong KEY! ServerKey: " + md5Usec);
                        throw new ClientException(2, "SystemDecryption failed: Wrong KEY", 6003);
                    }
                }
                // The decrypted text replaces the response JSON, so later steps, the header check
                // included, see the plain payload; JSON or crypt failures become a ClientException
                // with code 6003.
                decypted = r.connection.secureStore.getKey().decrypt(r.getJson().getString("_scrypt"));
                JSONObject jsn = new JSONObject(decypted);
                r.setJson(jsn);
            } catch (JSONException ex) {
                Logger.getLogger(RestUserAdapter.class.getName()).log(Level.SEVERE, null, ex);
                throw new ClientException(2, "SystemDecryption failed", 6003);
            } catch (CryptException ex) {
                Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.SEVERE, null, ex);
                throw new ClientException(2, "SystemDecryption failed", 6003);
            }

        }
        if (r.getJson().has(RESPONSE_HEADER_KEY)) {
            try {
                // A retry is raised only when the header changed the master and the response
                // failed.
                JSONObject resph = r.getJson().getJSONObject(RESPONSE_HEADER_KEY);
                //Upload Serverliste und übernahme des neuen Master
                if (consumeResponseHeader(resph)) {
                    //Bei Fehler neuen Versuch starten
                    if (!r.isOk()) {
                        //Serverliste hat sich geändert!!!
                        if (r.getErrorCode() != 0) {
                            int error = r.getErrorCode();

                            // The busy code makes the calling thread wait 30 seconds before the
                            // retry; an interrupt only cuts the wait short and is logged.
                            if (error == SERVER_BUSY_CODE) {
                                Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.SEVERE, "Server is Busy, sleep a while ..");
                                try {
                                    Thread.sleep(30000);
                                } catch (InterruptedException ex) {
                                    java.util.logging.Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.INFO, null, ex);
                                }
                            }
                        }
                        throw new RetryException(r.getException());
                    }

                }
            } catch (RetryException ex) {
                // RetryException is passed on to the caller, while any other failure in header
                // handling is logged at FINE and swallowed, so the response is still returned.
                throw ex;
            } catch (Throwable ex) {
                Logger.getLogger(RestUserAdapter.class.getName()).log(Level.FINE, null, ex);
            }
        }

        // With debug timings on for the current trusted server, a response carrying a context has
        // its timing applied and recorded on that server.
        if (connection.getTrustedServer().isDebugTimings()) {
            if (r != null && r.context != null) {
                r.context.applyResponse(r, null);
                connection.getTrustedServer().addDebugTime(r.context);
            }
        }

        return r;
    }
}
