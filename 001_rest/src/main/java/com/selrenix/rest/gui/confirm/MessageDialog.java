/*
 * Shows a non-resizable, document-modal message with a "don't show again" checkbox and an OK
 * button. The text sits in a label spanning both columns of row 0, with the checkbox and button
 * below it in row 1. Pressing OK or Enter hides the dialog, and the listener's onConfirm runs only
 * if the checkbox is ticked.
 */
package com.selrenix.rest.gui.confirm;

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

	protected ConfirmListener listener;
	protected JCheckBox dontShowAgain = new JCheckBox(Messages.getString("MeldungNichtWiederAnzeigen"), false);
	protected JButton okButton = new JButton(Messages.getString("OK"));

	public MessageDialog(Window owner, String title, String content, ConfirmListener listener) {
		// DOCUMENT_MODAL blocks input only to windows sharing this owner's top-level ancestor, so
		// other top-level windows stay usable.
		super(owner, title, ModalityType.DOCUMENT_MODAL);
		this.setResizable(false);
		this.listener = listener;
		dontShowAgain.setFont(dontShowAgain.getFont().deriveFont(10.0f));
		Container c = this.getContentPane();
		GridBagLayout g = new GridBagLayout();
		c.setLayout(g);
		// Makes Enter fire the OK button's action from anywhere in the dialog.
		getRootPane().setDefaultButton(okButton);
		
		// arguments: gridx, gridy, gridwidth, gridheight, weightx, weighty, fill, insets, anchor
		GridBagHelper.addComponent(c, g, new JLabel(
				"<html><p valign=top>" + content + "</p></html>"), 0, 0, 2, 1,
				1.0, 1.0, GridBagConstraints.BOTH, new Insets(15, 15, 30, 15), GridBagConstraints.NORTH);
		GridBagHelper.addComponent(c, g, dontShowAgain, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL,
				new Insets(15, 15, 15, 5), GridBagConstraints.WEST);
		GridBagHelper.addComponent(c, g, okButton, 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,
				new Insets(15, 5, 15, 15), GridBagConstraints.EAST);
		okButton.setDefaultCapable(true);
			
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog is hidden rather than disposed, so the same instance can be shown
				// again.
				setVisible(false);
				if (dontShowAgain.isSelected()) {
					MessageDialog.this.listener.onConfirm();
				}					
			}
			
		});

		this.pack();
		// A null argument centers the dialog on the screen instead of over the owner.
		this.setLocationRelativeTo(null);
	}

}
