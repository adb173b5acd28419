/*
 * Keeps one shared, non-resizable message dialog for the whole program: show builds it on first
 * use and afterwards only swaps the label text, recentring and showing it each time, while hide
 * just makes it invisible so it can be reused.
 */
package com.selrenix.rest.util;

import com.selrenix.rest.gui.ViewManager;
import com.selrenix.tools.GridBagHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProgressDialog {

    static JDialog dialog;
    static JLabel messageLabel;

    static public void show(String msg){
        
        // The owner window is taken from ViewManager only at this first creation; later calls keep
        // that owner.
        if (dialog == null){
            dialog = new JDialog(ViewManager.getActiveWindow());
            dialog.setContentPane(new JPanel(new GridBagLayout()));
            messageLabel = new JLabel(msg);
            dialog.setResizable(false);
            GridBagHelper.addComponent(dialog.getContentPane(), messageLabel, 0,
                    0, 0, 0, 0.0, 1.0, GridBagConstraints.BOTH,
                    new Insets(20, 20, 20, 20), GridBagConstraints.CENTER);
            dialog.setSize(350, 130);

        } else {
            messageLabel.setText(msg);
        }
        ViewManager.centerWindow((Window) dialog);
        dialog.setVisible(true);

        
    }

    static public void hide(){
        if (dialog != null){
            dialog.setVisible(false);
        }
    }

    /**
     * False before the first show as well as after hide.
     */
    static public boolean isShowing(){
        return dialog != null && dialog.isVisible();
    }

}
