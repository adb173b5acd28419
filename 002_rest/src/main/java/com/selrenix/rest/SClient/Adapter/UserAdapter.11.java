package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.manager.Manager;

public class UserAdapter extends RestBasicUserAdapter {

    @Override
    public SAction prepare(SAction action) throws DataException {

        // While another user is still current, the state is reset and prepare runs again, so this
        // check repeats until currentUser() is null or the action is userSpecsAction.
        if (action != userSpecsAction && !currentUser().isNull()) {
            reset();
            if (!currentUser().isNull()) {
                currentUser().Version = 0;
            }
            return prepare(action);
        }

        // Without braces this guards only the enabled block, so every path except the encrypted
        // one reaches super.prepare.
        if (action != this.action && action != userSpecsAction)
            if (enabled) {
                action.addHeader("_sendHeader", headerValue());
                if (user.secret != null && Manager.getInstance().ready)  {
                    // send the action encrypted with the user's secret
                    String actionStr = user.secret.encrypt(action.toString());
                    // The whole action travels encrypted; session and client ids and the user
                    // token go on the wrapper in plain form.
                    SAction secreatAction = new SAction("_crypt", actionStr);
                    secreatAction.sessionId = action.sessionId;
                    secreatAction.clientId = action.clientId;
                    String s =   user.getToken(UserKeys.currentKey());
                    secreatAction.addHeader("userToken", s);
                    // The wrapper is returned without passing through super.prepare.
                    return secreatAction;

                }
                action.addHeader("userToken", user.getToken(UserKeys.currentKey()));
            }
        return  super.prepare(action);
    }

    public static final String  USERS = "users";
    public static final String USER_ACTION = "userAction";
    public static final String GET_USER_SPECS = "getUserSpecs";

    private SAction action ;
    private volatile SUser user;

    public boolean enabled = false;

    private void requestUser(ResultCallback2 callback){
        currentUser(UserKeys.currentKey());
        // The field is restored when the request finishes, whatever it held in between.
        final SAction savedAction = action;

        if(user == null || enabled == false){
            // Rejected calls report failure at once on the calling thread.
            callback.onResult(false, new DataException(3,
                    "Suser ist null oder nicht eibgeloggt", 6003));
        }    else{
            request(new ResultCallback2<Boolean>() {
                @Override
                public void onResult(Boolean success, Exception e) {
                    action = savedAction;
                    callback.onResult(success, e);
                }
            },user.getResource(), null, true,false, 0);
        }
    }

    public void requestUserSpecs(ResultCallback2  callback) {
        final SAction savedAction = action;

        if (user == null || enabled == false) {
            callback.onResult(false, new DataException(3,
                    "Suser ist null oder nicht eibgeloggt", 6003));
        } else {

            request(new ResultCallback2<Boolean>() {
                @Override
                public void onResult(Boolean success, Exception e) {
                    action = savedAction;
                    callback.onResult(success, e);
                }
            }, user.getResource(), null, false, true, 0);
        }
    }
}
