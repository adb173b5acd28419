/*
 * Sends test calls to the server as ServerActions under one action name, each named by a method
 * string and carrying up to two string parameters as JSON. Each runTest method wraps the caller's
 * callback so that the result's param1 and param2 are logged before the result is passed on.
 * execute turns the server's response into that callback. clear is delegated to the underlying
 * server connection.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.Actions.ResponseListener;
import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.connection.Clearable;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.http.ApacheClient;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.tools.LogLevels;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TestAdapter extends ActionSender implements Clearable
{

   
    public static final Logger logger = LogSetup.getLogger(TestAdapter.class);
    /**
     * ACTION_NAME is sent as the action name of every request, and the TESTn_METHOD values are
     * sent as its method.
     */
    public static final String ACTION_NAME = "testAdapterAction";
    public static final String TEST1_METHOD="test1";
     public static final String TEST2_METHOD="test2";
     public static final String TEST3_METHOD="test3";
     public static final String TEST4_METHOD="test4";
     public static final String TEST5_METHOD="test5";
    
    
    /**
     * These keys are used both to send the parameters and to read them back from the result.
     */
    public static final String PARAM1="param1";
    
    public static final String PARAM2="param2";
    
    
    public static final int TIMEOUT=1100;
    
    public TestAdapter(ApacheClient server)
    {
        super(server);
    }
    
    /**
     * The five runTest methods differ only in the method name they send; a ClientException from
     * building or submitting the action propagates to the caller.
     */
    public void runTest1( ResultCallback<JSONObject,ClientException> futureRes,String ap1,String ap2) throws ClientException
    {
        logger.log(LogLevels.DEBUG,"\n RESTTESTAdapter Test3");
        
        execute(new ResultCallback<JSONObject,ClientException>() {

            @Override
            public void onResult(JSONObject resO, ClientException ex) {
                    // getParam1 and getParam2 tolerate a null result, so this logging also runs on
                    // the error path.
                    String p1=getParam1(resO);
                    String p2=getParam2(resO);
                    logger.log(LogLevels.DEBUG,"\n Result"+p1+" und "+p2);
                    // The caller's callback gets the same object and exception it would get
                    // without the wrapper.
                    futureRes.onResult(resO,ex);
            }
            
        },TEST1_METHOD,buildParams(ap1,ap2));
    }
    public void runTest2( ResultCallback<JSONObject,ClientException> futureRes,String ap1,String ap2) throws ClientException
    {
        logger.log(LogLevels.DEBUG,"\n RESTTESTAdapter Test3");
        
        execute(new ResultCallback<JSONObject,ClientException>() {

            @Override
            public void onResult(JSONObject resO, ClientException ex) {
                    String p1=getParam1(resO);
                    String p2=getParam2(resO);
                    logger.log(LogLevels.DEBUG,"\n Result"+p1+" und "+p2);
                    futureRes.onResult(resO,ex);
            }
            
        },TEST2_METHOD,buildParams(ap1,ap2));
    }
    
    public void runTest3( ResultCallback<JSONObject,ClientException> futureRes,String ap1,String ap2) throws ClientException
    {
        logger.log(LogLevels.DEBUG,"\n RESTTESTAdapter Test3");
        
        execute(new ResultCallback<JSONObject,ClientException>() {

            @Override
            public void onResult(JSONObject resO, ClientException ex) {
                    String p1=getParam1(resO);
                    String p2=getParam2(resO);
                    logger.log(LogLevels.DEBUG,"\n Result"+p1+" und "+p2);
                    futureRes.onResult(resO,ex);
            }
            
        },TEST3_METHOD,buildParams(ap1,ap2));
    }
    
    public void runTest4( ResultCallback<JSONObject,ClientException> futureRes,String ap1,String ap2) throws ClientException
    {
        logger.log(LogLevels.DEBUG,"\n RESTTESTAdapter Test3");
        
        execute(new ResultCallback<JSONObject,ClientException>() {

            @Override
            public void onResult(JSONObject resO, ClientException ex) {
                    String p1=getParam1(resO);
                    String p2=getParam2(resO);
                    logger.log(LogLevels.DEBUG,"\n Result"+p1+" und "+p2);
                    futureRes.onResult(resO,ex);
            }
            
        },TEST4_METHOD,buildParams(ap1,ap2));
    }
    
    
    public void runTest5( ResultCallback<JSONObject,ClientException> futureRes,String ap1,String ap2) throws ClientException
    {
        logger.log(LogLevels.DEBUG,"\n RESTTESTAdapter Test3");
        
         execute(new ResultCallback<JSONObject,ClientException>() {

            @Override
            public void onResult(JSONObject resO, ClientException ex) {
                    String p1=getParam1(resO);
                    String p2=getParam2(resO);
                    logger.log(LogLevels.DEBUG,"\n Result"+p1+" und "+p2);
                    futureRes.onResult(resO,ex);
            }
            
        },TEST5_METHOD,buildParams(ap1,ap2));
        
    }
    
    /**
     * Returns null both for a null object and for a missing key, because org.json's getString
     * throws JSONException in that case.
     */
    public String getParam1(JSONObject ob)
    {
        try {
            if (ob==null)
                return null;
            return ob.getString(TestAdapter.PARAM1);
        } catch (JSONException ex) {
            return null;
        }
    }
    
     public String getParam2(JSONObject ob)
    {
        try {
            if (ob==null)
                return null;
            return ob.getString(TestAdapter.PARAM2);
        } catch (JSONException ex) {
            return null;
        }
    }
    
    /**
     * Null parameters are left out of the object rather than stored, so a call with only ap2
     * yields an object holding just param2.
     */
    private JSONObject buildParams(String p1,String p2)
    {
          try {
              JSONObject o=new JSONObject();
              if (p1!=null)
                   o.put(TestAdapter.PARAM1,p1);
              
              if (p2!=null)
                   o.put(TestAdapter.PARAM2,p2);
              
              return o;
          } catch (JSONException ex) {
              // A JSON failure yields null, which execute then passes to setJsonValue as the
              // action's value.
              return null;
          } 
    }
    
    /**
     * Builds one ServerAction for the method, attaches ob as its JSON value and registers the
     * listener before submitting, so the listener is in place for the response.
     */
    private void execute(final ResultCallback<JSONObject,ClientException> futureRes, String method, JSONObject ob) throws ClientException
    {
        ServerAction act=new ServerAction(TestAdapter.ACTION_NAME, method);
        act.setJsonValue(ob);
        act.addResponseListener(new ResponseListener(){

            @Override
            public void onResponse(ServerResponse res,ClientException ex) 
            {
                // On success the callback gets the response's value object and the listener's
                // exception argument; on failure it gets null and the response's own exception.
                if (res.isOk())
                    futureRes.onResult(res.getValueObject(),ex);
                else if (res.getException()!=null)
                {
                    ClientException s=res.getException();
                    futureRes.onResult(null,s);
                }
                    
            }
            
        });
        // The outcome reaches futureRes only through the listener, never as a return value of
        // execute.
        this.server.submitAction(act);
    }
    
    /**
     * Delegates to the server connection and returns its result.
     */
    @Override
    public boolean clear()
    {
        return server.clear();
    }
}
