package com.selrenix.rest.manager;

import com.selrenix.rest.SClient.Adapter.AbstractAdapter.ConnectionState;
import com.selrenix.rest.SClient.Adapter.LoginAdapter;
import com.selrenix.rest.SClient.Adapter.ServerApi;
import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.connection.ClientSession;
import java.awt.Window;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Verwaltet die angelegte Benutzer-Instanz
 */
public abstract class AbstractAutoLogin implements ServerApi
{
    protected static transient AbstractAutoLogin instance;

    protected static com.selrenix.rest.SClient.connection.ResponseListener responseListener;
    protected static UserAdapter userAdapter;

    public String anonymousUser = "ANONYM";

    public class ServerException extends IOException {}

    abstract protected void initialize();

    protected boolean isAutoLoginEnabled()
    {
        return false;
    }

    protected void showHint(Window owner, String email)
    {
        com.selrenix.GUITools.UIs.Aqua.AquaDialogs.showMessageDialog(owner,
                com.selrenix.rest.i18n.Messages.getString("PasswortVergessenHinweis"), "", 1);
    }

    /**
     * Gibt die Instanz zurück,
     * wirft eine Exception, wenn der ServerManager noch nicht initialisiert wurde.
     */
    public static AbstractAutoLogin getInstance()
    {
        if (instance == null) {
            throw new UnsupportedOperationException("ServerManager muss erst initialisiert werden");
        }
        return instance;
    }

    public static LoginAdapter currentLoginAdapter()
    {
        return instance.getLoginAdapter();
    }

    abstract protected LoginAdapter getLoginAdapter();

    public static void release()
    {
        // Each part is released only if it was set, so calling this before setup does nothing.
        if (userAdapter != null) {
            userAdapter.stop();
        }
        if (responseListener != null) {
            responseListener.clear();
        }
    }

    public void persistUserData()
    {
        // Data is saved only for a persistable, auto-logged-in user. In every other case the
        // stored entry is deleted so no old user data remains. Both run in the background.
        if (isPersistable() && isAutoLoggedIn() && getUser() != null) {
            com.selrenix.tools.thread.TaskRunner.submit(() -> LocalStore.save("PersistUData", (JSONObject) com.selrenix.serialization.JsonSerializer.serialize(getUser(), true), persistListener));
        }
        else {
            com.selrenix.tools.thread.TaskRunner.submit(() -> LocalStore.delete("PersistUData"));
        }
    }

    public boolean isConnected()
    {
        if (responseListener != null) {
            return responseListener.getState().isConnected();
        }
        return false;
    }

    public boolean isAutoLoggedIn()
    {
        if (userAdapter != null) {
            // A user counts as auto-logged in only while logging in or logged in and with the
            // adapter's autoLogin flag set; the connection itself is not checked here.
            return (userAdapter.connectionState == ConnectionState.IsLoggingIn || userAdapter.connectionState == ConnectionState.LoggedIn) && userAdapter.autoLogin;
        }
        return false;
    }

    public boolean isLoggingIn()
    {
        if (userAdapter != null) {
            return userAdapter.connectionState == ConnectionState.IsLoggingIn;
        }
        return false;
    }

    public boolean isLoggedIn()
    {
        // Unlike isAutoLoggedIn, this also requires a live connection, so a LoggedIn state on a
        // dropped connection returns false.
        if (userAdapter != null && isConnected()) {
            return userAdapter.connectionState == ConnectionState.LoggedIn;
        }
        return false;
    }

    public ClientSession getSession()
    {
        return responseListener;
    }

    public SUser getUser()
    {
        if (isAutoLoggedIn()) {
            return userAdapter.getCurrentUser();
        }
        return null;
    }

    public String getUserOrThrow() throws ServerException
    {
        if (!isAutoLoggedIn()) {
            throw new ServerException();
        }
        else {
            try {
                return userAdapter.getCurrentUser().toJsonString();
            }
            catch (Throwable t) {
                throw new ServerException();
            }
        }
    }

    public String getUserJson()
    {
        if (isAutoLoggedIn()) {
            return userAdapter.getCurrentUser().toJsonString();
        }
        // Callers get the anonymous marker string instead of null when no auto-logged-in user
        // exists.
        return anonymousUser;
    }
}
