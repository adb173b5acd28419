package com.selrenix.rest.manager;

import com.selrenix.rest.SClient.Adapter.ServerApi;
import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.connection.ResponseListener;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.crypt.CryptException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * General handling of the user manager; abstract so that the UI-specific
 * implementations live in sub-classes.
 */
public abstract class AbstractAutoLogin implements ServerApi
{

    protected boolean enabled = true;
    static protected ResponseListener responseListener;
    static protected UserAdapter userAdapter;
    private String lastUser = null;
    protected ClientFactory clientFactory;

  //------------------------------------------------------------------------

    /**
     * Try to login the user if the password was stored
     *
     * @return true if the password was stored
     */
    protected final boolean tryAutoLogin()
    {
        // Auto-login needs both the "user" and the "pass" entries; if there is no map or either
        // key is missing, nothing is attempted.
        HashMap credentials = this.clientFactory.getCredentials();

        if ((credentials == null) ||
            (!credentials.containsKey("user")) ||
            (!credentials.containsKey("pass")))
            return false;

        logger.log(Level.INFO, "Autologin" + (String) credentials.get("user"));

        if (credentials == null)
        {
            return false;
        }

        if (!credentials.containsKey("user"))
        {
            return false;
        }
        if (!credentials.containsKey("pass"))
        {
            return false;
        }

        try
        {
            // A CryptException from either decrypt ends in the catch below and returns false.
            final String plainPass = this.crypt.decrypt((String) credentials.get("pass"));

            final String username = this.crypt.decrypt((String) credentials.get("user"));

            // Only the password is checked for null; the decrypted user name is passed on as is.
            if (plainPass == null)
                return false;

            try
            {
                // first try to restore the persisted user data
                JSONObject rsp1 = ServerRequests.send("PersistUData", this.crypt);

                // If there is no persisted response, the restore step is skipped and a fresh login
                // is started.
                if (rsp1 != null)
                {
                    SUser newUser = (SUser) com.selrenix.serialization.JsonDeserializer.deserialize(rsp1, SUser.class.getName());

                    // A disabled user stops auto-login entirely, and no fresh login is tried.
                    if (newUser.isDisabled())
                    {
                        return false;
                    }

                    if (!this.getAuthenticator().verify(newUser, plainPass))
                    {
                        // not verified, fall through to a fresh login
                    }
                    else
                    {
                        // onLoginSuccess runs through TaskRunner.execute, so it may still be
                        // pending when true is returned.
                        com.selrenix.tools.tasks.TaskRunner.execute(() -> this.onLoginSuccess());
                        return true;
                    }
                }
                // restoring did not work, fall back to a fresh login
                this.userAdapter.login(new ResultCallback2()
                {
                    public void onLoginResult(Boolean obj, Exception ex)
                    {

                        // On a failed login the password is stored as null. Whether anything is
                        // saved depends on the "AutologinFailed" flag and on enabled.
                        if (!obj)
                        {
                            AbstractAutoLogin.this.storeCredentials(com.selrenix.rest.settings.Settings.getFlag("AutologinFailed"), username, null);
                        }


                    }

                    @Override
                    public void handleResult(Object obj, Exception ex)
                    {
                        onLoginResult((Boolean) obj, ex);
                    }
                }, username, plainPass);
            }
            catch (Throwable t)
            {
                // Any failure while restoring still falls back to a login with the same decrypted
                // credentials.
                Logger.getLogger(AbstractAutoLogin.class.getName()).log(Level.SEVERE, null, t);
                this.userAdapter.login(new ResultCallback2()
                {
                    public void onRetryLoginResult(Boolean obj, Exception ex)
                    {

                        if (!obj)
                        {
                            AbstractAutoLogin.this.storeCredentials(com.selrenix.rest.settings.Settings.getFlag("AutologinFailed"), username, null);
                        }

                    }

                    @Override
                    public void handleResult(Object obj, Exception ex)
                    {
                        onRetryLoginResult((Boolean) obj, ex);
                    }
                }, username, plainPass);
            }
            // True means a login was started, not that it succeeded; its result arrives later
            // through the callback.
            return true;
        }
        catch (CryptException ex)
        {
            Logger.getLogger(AbstractAutoLogin.class.getName()).log(Level.INFO, null, ex);
            return false;
        }
        catch (Throwable t)
        {
            Logger.getLogger(AbstractAutoLogin.class.getName()).log(Level.SEVERE, null, t);
            return false;
        }
    }

    /**
     * Store a combination of user and password to allow the autologin
     *
     * @param store - to indicate the client wants to auto login
     * @param username
     * @param password
     */
    public void storeCredentials(boolean store, String username, String password)
    {
        // Nothing is saved unless the caller asks for it and this manager is enabled.
        if (store && this.enabled)
        {
            final HashMap credentials = new HashMap();
            credentials.put("user", this.crypt.encrypt(username));
            credentials.put("pass", this.crypt.encrypt(password));
            this.clientFactory.saveCredentials(credentials);
        }
    }

 //------------------------------------------------------------------------

    // when the user name changed, drop the pending user from the current user's collection
    // and notify the sub-class of the new session
    protected void refreshUser()
    {
        // User names are compared ignoring case. For the same name, nothing is removed and no
        // session change is reported.
        if (this.lastUser != null && this.lastUser.equalsIgnoreCase(this.getUserName()))
            return;

        else
            this.lastUser = this.getUserName();

        // The removal is posted, so onSessionChanged below may run before it happens.
        com.selrenix.tools.tasks.TaskRunner.post(() ->
        {
            if (this.getCurrentUser() != null && this.getCurrentUser().userCollection != null)
            {
                this.getCurrentUser().userCollection.remove(this.pendingUser);
            }
        });

        this.onSessionChanged();

    }

    protected abstract void onSessionChanged();


    protected void clearSession()
    {
        // purge the client-level cache
        ClientCache.getInstance().clear();

        this.responseListener.reset();

        // The cache and listener are reset at once, but the pending user is only added later.
        com.selrenix.tools.tasks.TaskRunner.post(() ->
        {
            // add it to the context
            this.getCurrentUser().userCollection.add(this.pendingUser);
        });

    }

    protected void resetState()
    {
        // With lastUser cleared, the next refreshUser treats any name as a new session.
        this.lastUser = null;
        this.notifyReset();
    }

  //------------------------------------------------------------------------

}
