/*
 * Shows a help window whose callbacks open a confirmation dialog for the showDialog1 action and
 * log every action. fire lazily creates one shared window; start builds its own themed one.
 */
package com.selrenix.rest.help.callback;

import com.selrenix.GUITools.UIs.Aqua.AquaTheme;
import com.selrenix.rest.help.HelpWindow;

import java.awt.Component;
import java.awt.Window;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class CallbackDialog {

    /**
     * Null until the first fire call runs init.
     */
    static HelpWindow handler;

    public static void init() {
        handler = new HelpWindow(CallbackDialog.class) {

            @Override
            public void handleCallback(String action) {
                // Case is ignored, so SHOWDIALOG1 also matches; other actions are only logged.
                if (action.equalsIgnoreCase("showDialog1")) {
                    JOptionPane.showConfirmDialog((Component) (Object) window, "Dialog anzeigen", "Dialog anzeigen", JOptionPane.DEFAULT_OPTION);
                }
                Logger.getLogger(CallbackDialog.class.getName()).log(Level.INFO, "CallBack " + action);
            }
        };
        handler.show((Window) null);
    }

    public static void fire(String action) {
        if (handler == null) {
            init();
        }
        handler.navigateTo(action);
    }

    public static void start(String[] args) {

        AquaTheme.install();

        // Kept local, not in the static field, so a later fire call still builds a separate
        // window.
        HelpWindow handler = new HelpWindow(CallbackDialog.class) {

            @Override
            public void handleCallback(String action) {
                if (action.equalsIgnoreCase("showDialog1")) {
                    JOptionPane.showConfirmDialog((Component) (Object) window, "Dialog anzeigen", "Dialog anzeigen", JOptionPane.DEFAULT_OPTION);
                }
                Logger.getLogger(CallbackDialog.class.getName()).log(Level.INFO, "CallBack " + action);
            }
        };

        // Unlike init, this opens the window before showing it.
        handler.open();

        handler.show((Window) null);

    }
}
