package com.selrenix.rest.gui;

import com.selrenix.GUITools.UIs.Aqua.AquaDialogs;
import com.selrenix.rest.i18n.Messages;

import java.awt.Window;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shows an OK / Report error option pane for modal dialogs and runs the action for reporting.
 *
 */
public class ErrorReportDialog {
	/** Reporting action. */
	public static Action reportAction = null;
	
	/**
	 * Shows an OK / Report error option pane for modal dialogs and runs the action for reporting.
	 * @param modalOwner
	 * @param message
	 * @param messageTitle
	 */
	public static void showError(Window modalOwner, 
			Object message,
			String messageTitle) {
		// The order sets the result index, and index 1 means report.
		final String[] options = {Messages.text("OK"), Messages.text("FehlerMelden")};
		final int result = 
				AquaDialogs.showOptionDialog(modalOwner,
				message,
				messageTitle, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
				options, options[0]);
		
		if (
			result == 1 && 
			reportAction != null) {
			// The report runs later on the event thread with a null event, after this dialog has
			// returned.
			SwingUtilities.invokeLater(() -> reportAction.actionPerformed(null));
		}
	}
}
