package com.selrenix.rest.manager;

import com.google.common.base.Strings;
import com.selrenix.rest.SClient.Adapter.ActionBase;
import com.selrenix.rest.SClient.Adapter.LoginStatus;
import com.selrenix.rest.SClient.Adapter.SDocCollection;
import com.selrenix.rest.SClient.Adapter.ServerApi;
import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import java.awt.Window;
import java.io.IOException;

public abstract class AbstractAutoLogin implements ServerApi {

    public static void main(String[] ss) {
        // Every hook is left empty and the status stays NONE, so only the login dialog does
        // anything.
        new AbstractAutoLogin(new TrustedServerList("e", "wer")) {
            @Override
            protected void onStart() {
            }

            @Override
            protected void onStop() {
            }

            @Override
            protected void onRetry() {
            }

            @Override
            protected LoginStatus getStatus() {
                return LoginStatus.NONE;
            }

            @Override
            public void showLoginDialog(final String msg, final String error, final Window originalWindow) {
                new LoginDialog(null, msg, error);
            }

            @Override
            public void onLoginDone(final String version, final String host, final Window parent) {
            }

            @Override
            public void open(SDocCollection col, ActionBase runAfter) {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
    }

    /**
     * Null counts as empty, so it never matches and returns false.
     */
    public static boolean isValidKey(String line) {
        // matches() must cover the whole string, and hex digits are upper case only: "12345K0A1B2"
        // passes, "12345k0a1b2" fails.
        return Strings.nullToEmpty(line).matches("[0-9]{5}K[0-9A-F]{5}")
                || Strings.nullToEmpty(line).matches("T[SPU][0-9]{2}K[0-9A-F]{3,}");
    }

    /**
     * This is an inner class, so it can only be created through an AbstractAutoLogin instance.
     */
    public class ServerException extends IOException {
    }

}
