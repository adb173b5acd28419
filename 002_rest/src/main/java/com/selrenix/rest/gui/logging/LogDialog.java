/*
 * Log viewer dialog that shows appended text in a scrolling text area while logging is on. Its
 * buttons pause or resume logging, clear the text, or send the log as feedback to the server. The
 * pause button flips the logging flag, relabels itself and notifies the public stopListener or
 * startListener, which callers assign after construction. While logging is paused, append() drops
 * its text and setVisible(true) is ignored, so the dialog cannot be reopened until logging
 * resumes.
 */
package com.selrenix.rest.gui.logging;

import com.selrenix.GUITools.UIs.Aqua.AquaDialogs;
import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.ServerManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class LogDialog extends JDialog {

	
	JScrollPane scrollPane;
	JTextArea textArea = new JTextArea();
	
	/**
	 * Shared by the pause button, append() and setVisible(); starts true so text is recorded from
	 * construction on.
	 */
	protected boolean logging = true;
	public String title;

	public LogDialog(String title) {
		this.title = title;

		JPanel contentPanel = new JPanel(new BorderLayout());
		
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(new JButton(new AbstractAction("Stopp Logging") {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (logging) {
					logging = false;
					putValue(AbstractAction.NAME, "Restart Logging");
					if (LogDialog.this.stopListener != null) {
						// The listeners receive a null event.
						LogDialog.this.stopListener.actionPerformed(null);
					}
				}
				
				else {
					logging = true;
					putValue(AbstractAction.NAME, "Stopp Logging");
					if (LogDialog.this.startListener != null) {
						LogDialog.this.startListener.actionPerformed(null);
					}
				}
			}
			
		}), BorderLayout.WEST);
		buttonPanel.add(new JButton(new AbstractAction("Clear") {

			@Override
			public void actionPerformed(ActionEvent e) {
				textArea.setText("");
			}
			
		}), BorderLayout.EAST);
		buttonPanel.add(new JButton(new AbstractAction("Send Log To Fuzzlecheck") {

			@Override
			public void actionPerformed(ActionEvent e) {

				if (ServerManager.getInstance() != null && ServerManager.getInstance().getAdapter() != null) {
					
				}
				
				JTextField userID = new JTextField();
				JTextField comments = new JTextField();
				
				Object[] objects = { 
						       new JLabel("Feedback from:"), userID,
						       new JLabel("Comments:"), comments
				};
	    		
	
	    		// The labels and text fields are passed as the message of an OK/Cancel confirm
	    		// dialog, and only OK sends the log.
	    		int result = JOptionPane.showConfirmDialog(LogDialog.this, objects, 
	    				"", JOptionPane.OK_CANCEL_OPTION);
	    		
	    		if (result == JOptionPane.OK_OPTION) {
	    			// The message is the whole text area followed by sender and comment lines,
	    			// e.g. log text plus "\nfrom: x\ncomments: y\n".
	    			String message = textArea.getText() + "\nfrom: " + userID.getText() + "\ncomments: " + comments.getText() + "\n";
    				ServerManager.getInstance().getAdapter().sendFeedback(new FutureResult() {
    					public void onResult(Boolean success,
    							Exception exception) {
    						if (success.booleanValue() == true)
    							AquaDialogs.showMessage(null, "Thanks");
    						else
    							AquaDialogs.showMessageDialog(null,
    									Messages.translate("FehlerBeiInternetverbindung"), "", JOptionPane.ERROR_MESSAGE);
    					}

    					// The raw result is cast to Boolean and handed to onResult, which shows a
    					// thanks message on true and a translated connection error otherwise.
    					public void handleResult(Object result, Exception exception) {
    						onResult((Boolean) result, exception);
    					}
    				}, ServerManager.getInstance().getUserName(), 
    				message);

	    		}
			}
		}), BorderLayout.CENTER);

		contentPanel.add(buttonPanel, BorderLayout.NORTH);

		scrollPane = new JScrollPane(textArea);
		contentPanel.add(scrollPane, BorderLayout.CENTER);
		
		setContentPane(contentPanel);
		
		setSize(600, 700);
		
		textArea.setBackground(new java.awt.Color(200, 200, 210));
		textArea.setForeground(Color.black);
		textArea.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
	}

	public ActionListener startListener;
	public ActionListener stopListener;
	
	public void append(String text) {
		if (!logging) {
			return;
		}
		
		textArea.append(text);
		
        JScrollBar vertical = scrollPane.getVerticalScrollBar();
        // Moving the scroll bar to its maximum keeps the newest text in view after each append.
        vertical.setValue( vertical.getMaximum() );   
	}
	
	@Override
	public void setVisible(boolean b) {
		// Hiding always goes through, while showing takes effect only when logging is on.
		if (!b) {
			super.setVisible(b);
		}
		else {
			if (logging) {
				super.setVisible(b);
			}
		}
	}

}
