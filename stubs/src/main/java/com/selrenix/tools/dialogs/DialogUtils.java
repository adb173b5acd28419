// Stand-in for the maker's Swing tools library (not available): the error dialog for an exception.
package com.selrenix.tools.dialogs;

import java.awt.Component;

import javax.swing.JOptionPane;

public class DialogUtils {

	/** Shows the message and the exception's own message; the title is the message when empty. */
	public static void showErrorDialog(Component parent, Throwable error, String message, String title) {
		JOptionPane.showMessageDialog(parent, message + "\n" + error, title == null || title.isEmpty() ? message : title,
				JOptionPane.ERROR_MESSAGE);
	}

	public static void showException(Component parent, Throwable error, String message, String title) {
		showErrorDialog(parent, error, message, title);
	}
}
