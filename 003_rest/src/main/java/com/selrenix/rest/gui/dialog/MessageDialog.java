/*
 * Shows a fixed-size message dialog with the given text above a small checkbox and an OK button,
 * laid out on a two-column grid. Pressing OK hides the dialog, and the listener's onAccept is
 * called only when dontShowAgain is ticked at that moment.
 */
package com.selrenix.rest.gui.dialog;

import com.selrenix.rest.i18n.Messages;
import com.selrenix.tools.GridBagHelper;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class MessageDialog extends JDialog {

        protected JCheckBox dontShowAgain = new JCheckBox(Messages.get("MeldungNichtWiederAnzeigen"), false);
        protected JButton okButton = new JButton(Messages.get("OK"));
        protected ConfirmationListener listener;
        
        public MessageDialog(Window ownerWindow, String title, String text, final ConfirmationListener listener) {
            // DOCUMENT_MODAL blocks input to the owner's window tree while shown, not to other
            // top-level windows.
            super(ownerWindow, title, ModalityType.DOCUMENT_MODAL);
            
            this.setResizable(false);
            this.listener = listener;
            
            dontShowAgain.setFont(dontShowAgain.getFont().deriveFont(10.0F));
            
            Container contentPane = getContentPane();
            GridBagLayout gbl = new GridBagLayout();
            contentPane.setLayout(gbl);
            
            // Makes Enter activate OK.
            getRootPane().setDefaultButton(okButton);
            
            // The text is placed inside HTML, so any tags in it are rendered rather than shown
            // literally.
            JLabel label = new JLabel("<html><p valign=top>"+text+"</p></html>");

            // Row 0 spans both columns and takes all extra space; row 1 holds the checkbox on the
            // left and OK on the right.
            GridBagHelper.addGridBagComponent(contentPane, gbl, label, 0, 0, 2, 1, 1.0D, 1.0D,
                    GridBagConstraints.BOTH, new Insets(15, 15, 30, 15), GridBagConstraints.NORTH);

            GridBagHelper.addGridBagComponent(contentPane, gbl, dontShowAgain, 0, 1, 1, 1, 0.0D, 0.0D,
                    GridBagConstraints.HORIZONTAL, new Insets(15, 15, 15, 5), GridBagConstraints.WEST);

            GridBagHelper.addGridBagComponent(contentPane, gbl, okButton, 1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NONE,
                    new Insets(15, 5, 15, 15), GridBagConstraints.EAST);

            okButton.setDefaultCapable(true);
            okButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent newEvent) {
                    // The dialog is hidden, not disposed. The listener is dereferenced only when
                    // the box is ticked.
                    setVisible(false);
                    
                    if(dontShowAgain.isSelected()) {
                        MessageDialog.this.listener.onAccept();
                    }
                }
            });
            
            // pack sizes the dialog first, so that setLocationRelativeTo(null) can center it on
            // the screen.
            pack();
            
            setLocationRelativeTo(null);            
        }

		
}
