// Stand-in for the maker's ui library (not available): asks the user for a line of text.
package com.selrenix.ui.swing.dialog;

import javax.swing.JOptionPane;

public class InputDialog {

	/** @return the text entered, or null when the dialog was cancelled */
	public static String askString(String message, String title) {
		return JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE);
	}
}
