// Stand-in for the maker's GUI library (not available): the application's message and option
// dialogs, on JOptionPane. AquaOptionPane is this class under another name.
package com.selrenix.GUITools.UIs.Aqua;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class AquaDialogs {

	/**
	 * Shows the options and answers the index of the one chosen, or JOptionPane.CLOSED_OPTION; the
	 * customizer, when given, prepares the dialog first.
	 */
	public static int showOptionDialog(Component parent, Object message, String title, int optionType,
			int messageType, Icon icon, Object[] options, Object initialValue, DialogCustomizer customizer) {
		JOptionPane pane = new JOptionPane(message, messageType, optionType, icon, options, initialValue);
		JDialog dialog = pane.createDialog(parent, title);
		if (customizer != null) {
			customizer.prepare(dialog);
		}
		dialog.setVisible(true);
		dialog.dispose();
		Object chosen = pane.getValue();
		if (options == null) {
			return chosen instanceof Integer ? (Integer) chosen : JOptionPane.CLOSED_OPTION;
		}
		for (int i = 0; i < options.length; i++) {
			if (options[i].equals(chosen)) {
				return i;
			}
		}
		return JOptionPane.CLOSED_OPTION;
	}

	public static int showOptionDialog(Component parent, Object message, String title, int optionType,
			int messageType, Icon icon, Object[] options, Object initialValue) {
		return showOptionDialog(parent, message, title, optionType, messageType, icon, options, initialValue, null);
	}

	public static int showOptions(Component parent, Object message, String title, int optionType, int messageType,
			Icon icon, Object[] options, Object initialValue) {
		return showOptionDialog(parent, message, title, optionType, messageType, icon, options, initialValue, null);
	}

	public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
		JOptionPane.showMessageDialog(parent, message, title, messageType);
	}

	public static void showMessage(Component parent, Object message, String title, int messageType) {
		showMessageDialog(parent, message, title, messageType);
	}

	public static void showMessage(Component parent, Object message) {
		JOptionPane.showMessageDialog(parent, message);
	}
}
