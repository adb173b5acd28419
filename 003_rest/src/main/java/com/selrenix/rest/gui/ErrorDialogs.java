/*
 * Shows an error dialog with an OK button and a second button that, when chosen, runs the shared
 * reportAction.
 */
package com.selrenix.rest.gui;

import com.selrenix.GUITools.UIs.Aqua.AquaDialogs;
import com.selrenix.rest.i18n.Messages;

import java.awt.Window;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ErrorDialogs {
	
	/**
	 * Stays null until assigned; while null the report button still appears but does nothing.
	 */
	public static Action reportAction = null;
	
/**
 * Show an error message with optional button for reporting error
 * @param parentComponent
 * @param message
 * @param title
 */
	static public void showErrorDialog (Window parentComponent,Object message,String title) {
		String[] answers = new String[]{Messages.get("OK"),Messages.get("FehlerMelden")};
		int answer = AquaDialogs.showOptionDialog(parentComponent, 
				message, 
				title, 
				JOptionPane.DEFAULT_OPTION, 
				JOptionPane.ERROR_MESSAGE, 
				null,
				answers, 
				answers[0]);
		// Index 1 is the report button; its action runs later on the event thread with a null
		// event, after the dialog has returned.
		if (answer == 1 && reportAction!=null) {
			SwingUtilities.invokeLater(()->reportAction.actionPerformed(null));
		}

	}

}
