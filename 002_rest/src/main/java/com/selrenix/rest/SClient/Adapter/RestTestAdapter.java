/*
 * Runs five named test requests against a server through the serverApi connection inherited from
 * ClientSession. Each public test method packs up to two string parameters into a JSON object and
 * wraps the caller's callback in one that reads param1 and param2 back from the reply and logs
 * them. It then hands off to execute, which builds a ServerAction, attaches a response listener
 * and submits it. Successful replies pass the response's value object on, and failed replies that
 * carry an exception pass null data with that exception. reset clears the same serverApi.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.Actions.ResponseListener;
import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.http.ApacheClient;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.Resettable;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.tools.AppLog;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RestTestAdapter extends ClientSession implements Resettable {

    public static final Logger LOGGER = LogSetup.getLogger(RestTestAdapter.class);
    /**
     * Holds the same text that execute passes literally as the ServerAction's action name.
     */
    public final static String ACTION_NAME = "testAdapterAction";

    /**
     * Method names sent as the second ServerAction argument; each testN method sends its matching
     * constant.
     */
    public final static String TEST1 = "test1";
    public final static String TEST2 = "test2";
    public final static String TEST3 = "test3";
    public final static String TEST4 = "test4";
    public final static String TEST5 = "test5";

    /**
     * Keys used both when building the request JSON and when reading values back from the reply.
     */
    public final static String PARAM1 = "param1";
    public final static String PARAM2 = "param2";

    public final static int CODE = 1100;



    /**
     * The connection goes to ClientSession; execute and reset reach the server through the
     * inherited serverApi field.
     */
    public RestTestAdapter(ApacheClient serverConnection) {
        super(serverConnection);
    }

    /**
     * The wrapper only logs; it forwards data and exception unchanged. For example, test1(cb, "a",
     * null) sends {"param1":"a"} under method TEST1.
     */
    public void test1(final ResultCallback<JSONObject, ClientException> callback, String param1, String param2) throws ClientException {


        LOGGER.log(AppLog.TAG, "\n RESTTESTAdapter Test3");

        execute(new ResultCallback<JSONObject, ClientException>() {
            @Override
            public void onResult(JSONObject data, ClientException exception) {


                // For an error result data is null, so both values come back null and the log
                // shows "null und null".
                String p1 = getParam1(data);
                String p2 = getParam2(data);

                LOGGER.log(AppLog.TAG, "\n Result" + p1 + " und " + p2);

                callback.onResult(data, exception);
            }

        }, TEST1, buildParams(param1, param2));

    }

    /**
     * Same flow as test1, sent under method TEST2.
     */
    public void test2(final ResultCallback<JSONObject, ClientException> callback, String param1, String param2) throws ClientException {


        LOGGER.log(AppLog.TAG, "\n RESTTESTAdapter Test3");

        execute(new ResultCallback<JSONObject, ClientException>() {
            @Override
            public void onResult(JSONObject data, ClientException exception) {


                String p1 = getParam1(data);
                String p2 = getParam2(data);

                LOGGER.log(AppLog.TAG, "\n Result" + p1 + " und " + p2);

                callback.onResult(data, exception);
            }

        }, TEST2, buildParams(param1, param2));

    }

    /**
     * Same flow as test1, sent under method TEST3.
     */
    public void test3(final ResultCallback<JSONObject, ClientException> callback, String param1, String param2) throws ClientException {


        LOGGER.log(AppLog.TAG, "\n RESTTESTAdapter Test3");

        execute(new ResultCallback<JSONObject, ClientException>() {
            @Override
            public void onResult(JSONObject data, ClientException exception) {


                String p1 = getParam1(data);
                String p2 = getParam2(data);

                LOGGER.log(AppLog.TAG, "\n Result" + p1 + " und " + p2);

                callback.onResult(data, exception);
            }

        }, TEST3, buildParams(param1, param2));

    }

    /**
     * Same flow as test1, sent under method TEST4.
     */
    public void test4(final ResultCallback<JSONObject, ClientException> callback, String param1, String param2) throws ClientException {


        LOGGER.log(AppLog.TAG, "\n RESTTESTAdapter Test3");

        execute(new ResultCallback<JSONObject, ClientException>() {
            @Override
            public void onResult(JSONObject data, ClientException exception) {


                String p1 = getParam1(data);
                String p2 = getParam2(data);

                LOGGER.log(AppLog.TAG, "\n Result" + p1 + " und " + p2);

                callback.onResult(data, exception);
            }

        }, TEST4, buildParams(param1, param2));

    }

    /**
     * Same flow as test1, sent under method TEST5.
     */
    public void test5(final ResultCallback<JSONObject, ClientException> callback, String param1, String param2) throws ClientException {


        LOGGER.log(AppLog.TAG, "\n RESTTESTAdapter Test3");

        execute(new ResultCallback<JSONObject, ClientException>() {
            @Override
            public void onResult(JSONObject data, ClientException exception) {


                String p1 = getParam1(data);
                String p2 = getParam2(data);

                LOGGER.log(AppLog.TAG, "\n Result" + p1 + " und " + p2);

                callback.onResult(data, exception);
            }

        }, TEST5, buildParams(param1, param2));

    }


    /**
     * Returns null rather than throwing, both for null data and when org.json's getString rejects
     * the key, such as when it is missing.
     */
    public String getParam1(JSONObject data) {

        // failed requests deliver no data
        if (data == null) {
            return null;
        }

        try {
            return data.getString(PARAM1);


        }catch (JSONException je){

            return null;
        }
    }

    /**
     * Mirrors getParam1 for the PARAM2 key.
     */
    public String getParam2(JSONObject data) {

        // failed requests deliver no data
        if (data == null) {
            return null;
        }

        try {
            return data.getString(PARAM2);


        }catch (JSONException je){

            return null;
        }
    }

    /**
     * A null parameter is left out instead of stored, so ("x", null) yields {"param1":"x"} and two
     * nulls yield {}.
     */
    private JSONObject buildParams(String param1,String param2) {
        try {

            JSONObject rspData = new JSONObject();

            if(param1 != null){

                rspData.put(PARAM1, param1);
            }

            if(param2 != null){

                rspData.put(PARAM2, param2);
            }


            return rspData;


        } catch (JSONException je) {
            return null;
        }

    }


    /**
     * Converts the ServerResponse into the (data, exception) pair that ResultCallback expects.
     */
    private void execute(final ResultCallback<JSONObject, ClientException> callback, String method, JSONObject params) throws ClientException {


        ServerAction action = new ServerAction("testAdapterAction", method);
        action.setJsonValue(params);
        action.addResponseListener(new ResponseListener() {
            @Override
            public void onResponse(ServerResponse response, ClientException exception) {


                // On success the listener's own exception argument is passed through next to the
                // value object.
                if (response.isSuccess()) {

                    callback.onResult(response.getValueObject(), exception);

                } else {

                    // A failed response is only reported when it carries an exception, and then
                    // the data is always null.
                    if (response.getException() != null) {

                        ClientException dataException = response.getException();

                        callback.onResult(null, dataException);
                    }
                }


            }
        });



        // Submission comes after the listener is attached, so the listener is already registered
        // when the action goes out.
        serverApi.submitAction(action);
    }


    /**
     * Returns whatever serverApi.clear reports.
     */
    @Override
    public boolean reset() {
        return serverApi.clear();
    }
}
