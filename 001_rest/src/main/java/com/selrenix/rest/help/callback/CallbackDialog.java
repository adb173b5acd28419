package com.selrenix.rest.help.callback;

import com.selrenix.GUITools.UIs.Aqua.AquaTheme;
import com.selrenix.rest.help.CallbackHandler;

import java.awt.Component;
import java.awt.Window;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class CallbackDialog {

    static CallbackHandler handler;

    public static void init() {
        handler = new CallbackHandler(CallbackDialog.class) {

            @Override
            public void onCallback(String action) {
                // Matched case-insensitively, and any other action is only logged. A null action
                // throws NullPointerException here.
                if (action.equalsIgnoreCase("showDialog1")) {
                    JOptionPane.showConfirmDialog((Component) (Object) parent, "Dialog anzeigen", "Dialog anzeigen", JOptionPane.DEFAULT_OPTION);
                }
                Logger.getLogger(CallbackDialog.class.getName()).log(Level.INFO, "CallBack " + action);
            }
        };
        handler.open((Window) null);
    }

    /**
     * Creates and opens the shared handler on first use. Later calls reuse it until init()
     * replaces it.
     */
    public static void fire(String action) {
        if (handler == null) {
            init();
        }
        handler.dispatch(action);
    }

    public static void start(String[] args) {

        AquaTheme.install();

        // This local handler is separate from the static field, so fire() never dispatches to it.
        CallbackHandler handler = new CallbackHandler(CallbackDialog.class) {

            @Override
            public void onCallback(String action) {
                if (action.equalsIgnoreCase("showDialog1")) {
                    JOptionPane.showConfirmDialog((Component) (Object) parent, "Dialog anzeigen", "Dialog anzeigen", JOptionPane.DEFAULT_OPTION);
                }
                Logger.getLogger(CallbackDialog.class.getName()).log(Level.INFO, "CallBack " + action);
            }
        };

        handler.register();

        handler.open((Window) null);

    }
}
