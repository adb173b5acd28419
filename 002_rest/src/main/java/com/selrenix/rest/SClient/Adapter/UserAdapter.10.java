package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.Message.Message;
import com.selrenix.rest.SClient.User.UserSpecs;
import com.selrenix.rest.SClient.block.BlockCallback;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.SuccessCallback;
import com.selrenix.rest.SClient.connection.UserIdCallback;
import com.selrenix.rest.data.CryptException;
import com.selrenix.serialization.JsonSerializer;
import java.util.HashMap;
import java.util.logging.Level;

import org.json.JSONException;

/**
 * Caches specs per user id. An entry whose loadSpecs is non-null is a placeholder for a load in
 * flight, holding its start time; only entries with loadSpecs null hold usable specs.
 */
public class UserAdapter extends RestBasicUserAdapter {

    private HashMap<String, UserSpecs> userSpecsCache = new HashMap<>();

    public void getUserPerEmail(final UserIdCallback callback, String email) {
        SAction f1 = new SAction("userAction", "getUserId", email);
        f1.execute(new BlockCallback() {
            @Override
            public void onResponse(SResponse response, DataException error) {
                try {
                    logger.log(Level.FINE,"getUSerPerEmail:"+ response.getObject().toString(4));
                } catch (JSONException e1) {
                    // debug output only, a failure is ignored
                }
                if (response.isSuccess()) {
                    String userId = response.getString();
                    callback.getUserId(userId, error);
                } else
                    callback.getUserId(null, error);
            }
        });
        client.execute(f1);
    }

    /**
     * Returns null while a load for this user is pending, so callers never see a placeholder.
     */
    public UserSpecs getCachedUserSpecs(String userId) {
        if (userSpecsCache.containsKey(userId) && userSpecsCache.get(userId).loadSpecs == null)
            return userSpecsCache.get(userId);
        return null;
    }
    /**
     * Returns the specs only on a cache hit, when the callback has also already been called;
     * otherwise returns null and the callback fires when the request completes.
     */
    public UserSpecs getUserSpecs(final ResultCallback<UserSpecs, DataException> callback, String userId) {
        if (userSpecsCache.containsKey(userId) ) {
            if (userSpecsCache.get(userId).loadSpecs == null) {
                UserSpecs specs = userSpecsCache.get(userId);
                // cached specs older than two minutes are refreshed in the background
                if (specs.lastUpdate < System.currentTimeMillis() - 120000L) {
                    // Removing the entry first makes the recursive call take the uncached path,
                    // which stores a fresh placeholder and reloads, while the caller still gets
                    // the old specs below.
                    userSpecsCache.remove(userId);
                    getUserSpecs(new ResultCallback<UserSpecs, DataException>() {
                        @Override
                        public void onResult(UserSpecs result, DataException error) {

                        }
                    }, userId);
                }
                callback.onResult(specs, null);
                return specs;
            }
            // a load started less than two minutes ago is still pending
            if (userSpecsCache.get(userId).loadSpecs >= System.currentTimeMillis() - 120000L)
                return null;
            // A placeholder older than two minutes counts as abandoned: its timestamp is reset and
            // the request is sent again.
            userSpecsCache.get(userId).loadSpecs = System.currentTimeMillis();
        }
        else
            userSpecsCache.put(userId, new UserSpecs(System.currentTimeMillis()));
        // get the specs of an user
        SAction f1 = new SAction("userAction", "getUserSpecs", userId) {
            @Override
            public void run() {
                super.run();
            }
        };
        f1.execute(new BlockCallback() {
            @Override
            public void onResponse(SResponse response, DataException error) {
                if (response.isSuccess()) {
                    UserSpecs specs = (UserSpecs) JsonSerializer.deserialize(response.getData(), UserSpecs.class.getName());
                    // Replaces the placeholder, so later lookups hit the cache.
                    userSpecsCache.put(userId, specs);
                    callback.onResult(specs, error);
                } else {
                    // Dropping the placeholder on failure lets the next call retry right away.
                    if (userSpecsCache.containsKey(userId))
                        userSpecsCache.remove(userId);
                    callback.onResult(null, error);
                }
            }
        });
        client.execute(f1);
        return null;
    }

    public void sendMessage(final SuccessCallback callback, final String userId, final Message message) {
        getUserSpecs(new ResultCallback<UserSpecs, DataException>() {
            @Override
            public void onResult(UserSpecs specs, DataException error) {
                // A pending load also leads here with null specs, so sending reports failure.
                if (specs == null) {
                    callback.onResult(false, error );
                    return;
                }
                SAction f1 = new SAction("userAction", "sendMessage", userId);
                try {
                    // The message is encrypted with the recipient's public key from their specs.
                    f1.setData(message.getEncrypted(specs.pubKey, true, 0));
                } catch (CryptException e) {
                    callback.onResult(false, e);
                    return;
                }
                f1.execute(new BlockCallback() {
                    @Override
                    public void onResponse(SResponse response, DataException error) {
                        if ( response.isSuccess() )
                            callback.onResult(true, error);
                        else
                            callback.onResult(false, error);
                    }
                });
                client.execute(f1);
            }
        }, userId);
    }
}
