/*
 * Shows a ProgressPanel for the given task in a dialog owned by the parent window. The dialog is
 * sized to the panel, centred, and made visible by the constructor.
 */
package com.selrenix.rest.gui.UserGui;

import com.selrenix.rest.gui.ViewManager;

import java.awt.Window;

import javax.swing.JDialog;

public class ProgressDialog extends JDialog {

	public ProgressDialog(Window parent, ProgressTask provider, boolean argShowLabel, boolean argShowMessages) {
		super(parent);
		setContentPane(new ProgressPanel(provider, argShowLabel, argShowMessages));
		setSize(getContentPane().getPreferredSize());
		ViewManager.centerWindow(this);

		setVisible(true);
	}
}
