/*
 * Opens the help window and handles its callbacks: a callback named showDialog1, compared ignoring
 * case, pops up a confirmation dialog, and every callback is logged. showDialog builds a new
 * window on each call and stores it in a static field. openLink reuses that field, creating the
 * window on first use, before navigating. main installs the theme and shows a separate window of
 * its own.
 */
package com.selrenix.rest.help.dialogs;

import com.selrenix.GUITools.UIs.Aqua.AquaTheme;
import com.selrenix.rest.help.HelpWindow;

import java.awt.Component;
import java.awt.Window;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class HelpDialogs {

    static HelpWindow helpView;

    public static void showDialog() {
        helpView = new HelpWindow(HelpDialogs.class) {

            @Override
            public void handleCallback(String callBackString) {
                if (callBackString.equalsIgnoreCase("showDialog1")) {
                    JOptionPane.showConfirmDialog((Component) window, "Dialog anzeigen", "Dialog anzeigen", JOptionPane.DEFAULT_OPTION);
                }
                Logger.getLogger(HelpDialogs.class.getName()).log(Level.INFO, "CallBack " + callBackString);
            }
        };
        helpView.show((Window) null);
    }

    public static void openLink(String link) {
        if (helpView == null) {
            showDialog();
        }
        // Navigation always targets the most recently created window, since showDialog replaces
        // helpView on each call.
        helpView.navigateTo(link);
    }

    public static void main(String[] args) {
        AquaTheme.install();
        HelpWindow view = new HelpWindow(HelpDialogs.class) {

            @Override
            public void handleCallback(String callBackString) {
                if (callBackString.equalsIgnoreCase("showDialog1")) {
                    JOptionPane.showConfirmDialog((Component) window, "Dialog anzeigen", "Dialog anzeigen", JOptionPane.DEFAULT_OPTION);
                }
                Logger.getLogger(HelpDialogs.class.getName()).log(Level.INFO, "CallBack " + callBackString);
            }
        };
        view.open();
        view.show((Window) null);
    }
}
