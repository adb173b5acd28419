/*
 * A log viewer dialog. appendLog adds text to the log, and three buttons pause or resume logging,
 * clear the text, or send it as feedback through the current session's user. The shared logging
 * flag controls two things: appendLog drops text while it is false, and setVisible(true) is
 * ignored while it is false. Pausing notifies startListener and resuming notifies stopListener,
 * each only when set and with a null event.
 */
package com.selrenix.rest.gui.logging;

import com.selrenix.base.gui.dialog.MessageDialogs;
import com.selrenix.rest.SClient.request.ResultCallback;
import com.selrenix.rest.i18n.Lang;
import com.selrenix.rest.manager.SessionManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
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

	/**
	 * The text area is shared by appendLog and the Clear and Send buttons.
	 */
	JTextArea logArea = new JTextArea();
	/**
	 * Starts true, so the dialog accepts text and can be shown right after construction.
	 */
	protected boolean logging = true;
	public String title;
	/**
	 * Both listeners are public and may stay null; they are called with a null ActionEvent.
	 */
	public ActionListener stopListener, startListener;
	JScrollPane scrollPane;		
	
	public LogDialog(String title) {

		this.title = title;

		JPanel contentPanel = new JPanel(new BorderLayout());
		JPanel topPanel = new JPanel(new BorderLayout());

		// One action object flips both the flag and its own label, so the button text always names
		// the next step.
		topPanel.add(new JButton(new AbstractAction("Stopp Logging") {
			public void actionPerformed(ActionEvent e) {
				if (logging) {
					logging = false;
					this.putValue(Action.NAME, "Restart Logging");
					if(startListener!=null)
						startListener.actionPerformed(null);
				} else {
					logging = true;
					this.putValue(Action.NAME, "Stopp Logging");
					if(stopListener!=null)
						stopListener.actionPerformed(null);				}
			}
		}), BorderLayout.WEST);

		topPanel.add(new JButton(new AbstractAction("Clear") {
			public void actionPerformed(ActionEvent e) {
				logArea.setText("");
			}
		}), BorderLayout.EAST);
		topPanel.add(new JButton(new AbstractAction("Send Log To Fuzzlecheck") {
			public void actionPerformed(ActionEvent e) {
				// Without a session or a logged-in user the click returns silently and shows no
				// prompt.
				if(SessionManager.getSession()==null||SessionManager.getSession().getUser()==null){
					return;
				}
				JTextField t1 = new JTextField();
				JTextField t2 = new JTextField();
				Object[] comps = { new JLabel("Feedback from:"),
						t1, new JLabel("Comments:"), t2 };
				int sure=JOptionPane.showConfirmDialog(LogDialog.this,
						comps, "", JOptionPane.OK_CANCEL_OPTION);
				if(sure==JOptionPane.OK_OPTION) {
					// For example, log "abc", from "A" and comments "B" give "abc\nfrom:
					// A\ncomments: B\n".
					String log=logArea.getText()+"\nfrom: "+t1.getText()+"\ncomments: "+t2.getText()+"\n";
					SessionManager.getSession().getUser().sendFeedback(new ResultCallback<Boolean>() {

						@Override
						public void handleResult(Boolean result, Exception ex) {
							// A true result shows a thank-you message; otherwise a localized
							// connection error is shown.
							if(result) {
								MessageDialogs.showMessage(null, "Thanks");
							} else {
								MessageDialogs.showError(null,Lang.getMessage("FehlerBeiInternetverbindung"), "", 0);
							}
							
						}
					},SessionManager.getSession().getSessionId(), log);
				}
			}
		}), BorderLayout.CENTER);

		contentPanel.add(topPanel, BorderLayout.NORTH);

		scrollPane = new JScrollPane(logArea);
		contentPanel.add(scrollPane, BorderLayout.CENTER);

		this.setContentPane(contentPanel);
		this.setSize(600, 700);

		logArea.setBackground(new Color(200, 200, 210));
		logArea.setForeground(Color.black);
		// Style 0 is Font.PLAIN, at 10 points.
		logArea.setFont(new Font("Dialog", 0, 10));

	}

	public void appendLog(String text) {
		if (!logging)
			return;
		logArea.append(text);
		// Moving the scroll bar to its maximum after each append keeps the newest text in view.
		JScrollBar bar = scrollPane.getVerticalScrollBar();
		bar.setValue(bar.getMaximum());

	}
	
	@Override
	public void setVisible(boolean b) {
		// Hiding is always allowed, but showing is allowed only while logging. A paused dialog
		// therefore stays hidden even when setVisible(true) is called.
		if(!b) {
			super.setVisible(b);
		} else if(logging) {
			super.setVisible(b);
		}
		
	}
}
