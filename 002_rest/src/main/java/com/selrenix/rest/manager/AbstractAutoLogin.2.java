package com.selrenix.rest.manager;

import com.selrenix.rest.SClient.Adapter.ConnectionListener;
import com.selrenix.rest.SClient.Adapter.ConnectionListener.ConnectionState;
import com.selrenix.rest.SClient.Adapter.ServerApi;
import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.SClient.callback.ResponseListener;
import com.selrenix.rest.SClient.callback.ResultCallback;
import com.selrenix.rest.SClient.client.ServerClient;
import com.selrenix.rest.i18n.Loc;
import com.selrenix.tools.timer.Scheduler;
import com.selrenix.GUITools.UIs.Aqua.AquaDialogs;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

public abstract class AbstractAutoLogin implements ServerApi {

    private final static String HOST = "http://server1.streamhost.example/";
    private final static String CHANNEL = "test";

    protected boolean loginCheckEnabled = true;

    /**
     * These fields are static, so init on any instance replaces them for all instances.
     */
    protected static ResponseListener responseListener;
    protected static UserAdapter userAdapter;
    protected static TrustedServerList serverList = new TrustedServerList(HOST, CHANNEL);


    protected ClientFactory clientFactory;



    protected void init() {

        responseListener = new ServerClient(serverList);
        userAdapter = new UserAdapter(responseListener, serverList);
        setupListeners();

    }


    protected void setupListeners() {

        userAdapter.addConnectionListener(new ConnectionListener() {

            @Override
            public void onUserChanged(UserAdapter adapter) {
                handleUserChanged();
            }

            @Override
            public void onStateChanged(UserAdapter adapter, ConnectionState state) {

                // Events from any adapter other than the current static one are logged as severe,
                // and the listener registers itself with the current adapter.
                if (userAdapter == adapter) {

                    if (ConnectionState.LoggedOut == state) {

                        handleLoggedOut();
                    } else if (ConnectionState.LoggedIn == state) {

                        handleLoggedIn();
                    }
                } else {
                    logger.log(Level.SEVERE, "Uesradapter doppel?", new Exception());
                    userAdapter.register(this);
                }
            }
        });

    }

    public void setAutoLogin(boolean autoLogin) {

        // Before init the adapter is null and the call does nothing.
        if (userAdapter != null) {

            userAdapter.setAutoLogin(autoLogin);
        }
    }



    public void doLogin() {

        if (!loginCheckEnabled || !isLoginAllowed()) {

            showLoginDialog(null, null, null);
        }
    }

    public boolean checkLoginLimit(Window parent) {

        if (registerLoginAttempt()) {

            return true;
        } else {

            // The 30 shown here matches the 30-minute window in registerLoginAttempt.
            AquaDialogs.showMessage(parent, Loc.getText("_LoginLimitWarningNachXMinuten", 30L), "", 0);
            return false;
        }
    }

    // Allows at most five login attempts within 30 minutes; the attempt times are kept
    // in the "loginCheck" setting, separated by '#'.
    public synchronized boolean registerLoginAttempt() {

        HashMap<String, String> settings = clientFactory.getSettings();

        if (settings != null && settings.containsKey("loginCheck")) {


            String[] old = settings.get("loginCheck").split("#");

            ArrayList<Long> ttt = new ArrayList<>();

            for (int i = 0; i < old.length; i++) {

                long d = 0;

                try {

                    d = Long.parseLong(old[i]);
                } catch (Throwable ig) {


                } finally {
                    // Unparsable entries leave d at 0, which is never inside the window, so they
                    // are dropped; the window is 30 * 60 * 1000 = 1,800,000 ms.
                    if (d > System.currentTimeMillis() - (30 * 60 * 1000)) {

                        ttt.add(d);
                    }
                }

            }

            // Only entries still inside the window are written back, so expired ones are pruned,
            // e.g. "t1#t2#now". A refused attempt writes nothing and so does not extend the
            // lockout.
            if (ttt.size() < 5) {
                String al = "";

                for (Long w : ttt) {

                    al += w + "#";
                }

                al += System.currentTimeMillis();

                clientFactory.setSetting("loginCheck", al);
                return true;
            } else {

                return false;

            }

        } else {
            // With no settings or no stored list, this attempt starts a fresh one-entry list.
            clientFactory.setSetting("loginCheck", System.currentTimeMillis() + "");
            return true;
        }
    }

    public synchronized boolean isValid() {

        return true;
    }



    public boolean hasStoredCredentials() {

        HashMap<String, String> settings = clientFactory.getSettings();

        if (settings != null && settings.containsKey("user") && settings.containsKey("pass") && settings != null && settings.containsKey("user") && settings.containsKey("pass")) {

            return true;
        } else {

            return false;
        }
    }

    protected void startLoginTimer() {

        // The request runs after 10 seconds, but scheduleNextCheck is called at once without
        // waiting for it; the result is ignored.
        Scheduler.schedule(10000L, () -> {

            userAdapter.sendRequest(new ResultCallback<Boolean>() {

                @Override
                public void onResult(Boolean b, Exception x) {


                }

            });
        });

        scheduleNextCheck();
    }


}
