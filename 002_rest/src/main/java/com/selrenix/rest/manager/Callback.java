package com.selrenix.rest.manager;
import com.selrenix.rest.SClient.Adapter.ActionBase;
import com.selrenix.rest.SClient.Adapter.SDocCollection;
import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.Adapter.ServerMessage;
import com.selrenix.rest.SClient.Adapter.ServerApi;
import com.selrenix.rest.SClient.User.KeyBound;
import com.selrenix.rest.SClient.connection.ConnectionOptions;
import java.awt.Window;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.Icon;
import javax.swing.JDialog;

public abstract class Callback implements ServerApi {

    public static class ErrorLoggingDialogs extends Callback {

        ServerMessage defaultMessage = ServerMessage.DEFAULT;

        public ErrorLoggingDialogs(TrustedServerList servers) {
            super(servers);
        }

        @Override
        protected void onShow() {}

        @Override
        protected void onClose() {}

        @Override
        protected void onReset() {}

        @Override
        protected ServerMessage getServerMessage() {
            return defaultMessage;
        }

        /**
         * Messages and errors sent here are dropped without logging.
         */
        @Override
        public void showMessage(String title, String message, Window parent) {
        }

        @Override
        public void showError(String title, String operation, Window parent) {
        }

        // Errors are only written to the log, no dialog is shown.
        @Override
        protected void handleError(SDocCollection collection, ActionBase error) {
            // The logger is named after Callback, not this nested class, and the error is passed
            // as the throwable, so its stack trace is logged too.
            Logger.getLogger(Callback.class.getName()).log(Level.SEVERE, error.getMessage(), error);
        }
    }

    public void showKeyBoundDialog(Window parent) {
        // Non-modal, with no title, message or options, and the dialog is not kept.
        new KeyBoundDialog(parent, null, false, null, null);
    }

    /**
     * This is an inner class, so each dialog needs an enclosing Callback instance.
     */
    public class KeyBoundDialog extends JDialog {

        /**
         * Volatile, so a write from one thread is visible to reads on others.
         */
        private volatile KeyBound keyBound;
        protected Icon icon;

        public KeyBoundDialog(Window parent, String title, boolean modal, String message, ConnectionOptions options) {
            super(parent);
            initialize(title, modal, message, options);
        }
    }

}
