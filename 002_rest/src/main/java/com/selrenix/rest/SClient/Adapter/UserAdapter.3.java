package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.block.BlockCallback;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.crypt.AESCrossPlattformKey;
import com.selrenix.serialization.JsonSerializer;
import com.selrenix.tools.ByteCodec;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.logging.Level;
import org.json.JSONObject;

public class UserAdapter extends RestBasicUserAdapter
{

    public void resetPassword(final ResultCallback<SUser, Exception> callback,
                                   final String email, final String password, final String verificationId, final String verificationCode, final AESCrossPlattformKey key)
    {

        SAction action = new SAction("userAction", "resetPassword", null);
        JSONObject params = new JSONObject();
        params.put("password", password);
        try
        {
            // UTF-8 is always supported, so this exception is rethrown unchecked rather than
            // declared.
            params.put("email", ByteCodec.encode(email.getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
        params.put("verificationId", verificationId);
        params.put("verificationCode", verificationCode);
        params.put("LocaleLang", Locale.getDefault().getLanguage());
        // The server certificate is only sent on the first request, when verificationId is the
        // empty string; a null verificationId does not match, so nothing is sent then.
        if (key != null && "".equals(verificationId))
        {
            params.put("ServerCert", key.getPublicKey());
        }
        action.setParams(params);
        action.setCallback(new BlockCallback()
        {
            @Override
            public void onBlock(SResponse response, DataException exception)
            {
                if (response.isSuccess())
                {
                    JSONObject body = response.getJson();
                    try
                    {
                        SUser suser = (SUser) JsonSerializer.fromJson(body, SUser.class.getName());
                        String serverCert = response.getString("serverCert");
                        // the server certificate is stored encrypted with the client key
                        if (serverCert != null && key != null)
                        {
                           suser.serverSecret = key.encrypt(serverCert);
                        }
                        callback.onResult(suser, null);
                        return;
                    }
                    catch (Exception e)
                    {
                        callback.onResult(null, e);
                        return;
                    }
                }
                int errorCode = response.getErrorCode();
                // Error 4202 means a second factor is needed. The code and id from the body go to
                // the caller inside TwoFactorRequiredException.
                if (errorCode == 4202)
                {
                    try
                    {
                        String vcInt =  "" + response.getJson().getInt("verificationCode");
                        String vcId = response.getJson().getString("verificationId");
                        callback.onResult(null, new TwoFactorRequiredException("Two Factor Authentification required:" + vcInt + " und authId", response.getData(), vcId, vcInt));
                        return;
                    }
                    catch (Exception e3)
                    {
                        // If the body lacks an integer verificationCode or a verificationId, the
                        // caller gets error 6003 instead.
                        exception = new DataException(2, "Cant Find User", 6003);
                    }
                }
                else if (errorCode > 0 && exception == null)
                {
                    exception = new DataException(2, response.getErrorMessage(), response.getErrorCode());
                }
                // The log line is written only after a failure has been reported.
                callback.onResult(null, exception);
                logger.log(Level.FINE, "n resetPassword" + response.getBody().toString());
            }
        });
        restClient.execute(action);
    }

    /**
     * Resets the password of the user with the given login, acting as server admin.
     */
    public void resetServerAdminPassword(final ResultCallback2 callback, final String email, final String password)
    {

        SUser suser = new SUser();
        suser.setLogin(email, password);
        suser.ServerAdminID = "true";

        doResetPassword(callback, suser, password, false, true, 0);
    }

    private void doResetPassword(final ResultCallback2 callback, final SUser user, final String password, final boolean login, final boolean storeUserLocally, final int count)
    {

        executeResetPassword(callback, user, password, login, storeUserLocally, count, null, null);
    }

}
