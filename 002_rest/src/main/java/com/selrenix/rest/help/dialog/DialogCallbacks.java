/*
 * Opens a help viewer whose link callbacks are logged and can pop up a confirmation dialog. show
 * reuses one shared viewer, which it creates and displays on first use, then navigates it to the
 * given index; open installs the Aqua theme and builds a separate viewer on every call.
 */
package com.selrenix.rest.help.dialog;

import com.selrenix.GUITools.UIs.Aqua.AquaTheme;
import com.selrenix.rest.help.HelpWindow;

import java.awt.Component;
import java.awt.Window;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class DialogCallbacks {
    
    /**
     * Shared viewer, null until the first show call creates it.
     */
    static HelpWindow viewer;
    
    public static void createViewer()
    {
        viewer = new HelpWindow(com.selrenix.rest.help.dialog.DialogCallbacks.class ) {
            @Override
            public void handleCallback(String url)
            {
                // Only the showDialog1 callback, compared without case, opens the dialog; the log
                // line below runs for every callback.
                if( url.equalsIgnoreCase("showDialog1" ))
                    JOptionPane.showConfirmDialog((Component) window, "Dialog anzeigen", "Dialog anzeigen", JOptionPane.DEFAULT_OPTION);
                
                    java.util.logging.Logger.getLogger(com.selrenix.rest.help.dialog.DialogCallbacks.class.getName()).log(Level.INFO, "CallBack " + url );
            }
        };
        
        

        viewer.show((Window) null);
    }
    
    public static void show( String index )
    {
        if( viewer == null )
            createViewer();
        
        viewer.navigateTo(index);
    }
    
    public static void open(String[] args)
    {
        AquaTheme.install();
        // Local viewer that is independent of the shared field, so each open call creates a new
        // HelpWindow.
        HelpWindow viewer = new HelpWindow(com.selrenix.rest.help.dialog.DialogCallbacks.class ) {
            @Override
            public void handleCallback(String url)
            {
                if( url.equalsIgnoreCase("showDialog1" ))
                    JOptionPane.showConfirmDialog((Component) window, "Dialog anzeigen", "Dialog anzeigen", JOptionPane.DEFAULT_OPTION);
                
                    java.util.logging.Logger.getLogger(com.selrenix.rest.help.dialog.DialogCallbacks.class.getName()).log(Level.INFO, "CallBack " + url );
            }
        };       
        
        viewer.open();
        viewer.show((Window) null);
    }
}
