/*
 * Shows one message in a small modal-less dialog that is shared across the whole program through
 * static fields. The first call to show builds the dialog with a fixed size and a label, owned by
 * the main frame. Later calls only change the label text. Every show centers the dialog again, and
 * hide does nothing when no dialog has been shown yet.
 */
package com.selrenix.rest.address;

import com.selrenix.rest.gui.ViewManager;
import com.selrenix.tools.GridBagHelper2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageDialog {
	static JDialog dialog;
	static JLabel label;

	public static void show(String message) {
		if (dialog == null) {
			// The dialog and label are created lazily on the first show and then reused, so the
			// size and layout are set only once.
			dialog = new JDialog(ViewManager.getMainFrame());
			dialog.setContentPane(new JPanel(new GridBagLayout()));
			label = new JLabel(message);
			dialog.setResizable(false);
			GridBagHelper2.addToGrid(dialog.getContentPane(), label, 0, 0, 0, 0, 0.0, 1.0, GridBagConstraints.BOTH, new Insets(20, 20, 20, 20), GridBagConstraints.CENTER);
			dialog.setSize(350, 130);
		} else {
			label.setText(message);
		}
		ViewManager.centerWindow((Window) dialog);
		dialog.setVisible(true);
	}
	
	public static void hide() {
		if (dialog != null) {
			dialog.setVisible(false);
		}
	}
	
	public static boolean isShowing() {
		return dialog != null && dialog.isVisible();
	}
}
