/*
 * Shows log text added through appendLog, with three buttons. One turns logging off and on, one
 * clears the text, and one sends the log with a name and comments as feedback through the server
 * manager's adapter. While logging is off, appended text is dropped and requests to show the
 * window are ignored. The stop and restart listeners let other code react to the toggle.
 */
package com.selrenix.rest.gui.windows;

import com.selrenix.GUITools.UIs.Aqua.AquaDialogs;
import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.ServerManager;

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

public class LogWindow extends JDialog{
	JScrollPane logScroll;
	JTextArea logArea=new JTextArea();
	/**
	 * Read by appendLog and setVisible and flipped by the toggle button; it starts enabled.
	 */
	protected boolean loggingEnabled=true;

	public String identifier;
	/**
	 * Called with a null event when logging is turned off or back on; either may be left null.
	 */
	public ActionListener restartListener,stopListener;
	public LogWindow(final String ident){
		super();
		this.identifier=ident;
		final JPanel content=new JPanel(new BorderLayout());
		final JPanel buttons=new JPanel(new BorderLayout());
		buttons.add(new JButton(new AbstractAction("Stopp Logging"){

			public void actionPerformed(final ActionEvent ae) {
				// The action renames its own button so the label always offers the opposite of the
				// current state.
				if(loggingEnabled){
					loggingEnabled=false;
					putValue(Action.NAME, "Restart Logging");
					if(stopListener!=null){
						stopListener.actionPerformed(null);
					}
					
				}else{
					loggingEnabled=true;
					putValue(Action.NAME, "Stopp Logging");
					if(restartListener!=null){
						restartListener.actionPerformed(null);
					}
				}
			}
			
		}),BorderLayout.WEST);
		buttons.add(new JButton(new AbstractAction("Clear"){

			public void actionPerformed(final ActionEvent ae) {
				logArea.setText("");			
			}
			
		}),BorderLayout.EAST);
		buttons.add(new JButton(new AbstractAction("Send Log To Fuzzlecheck"){

			public void actionPerformed(final ActionEvent ae) {
				// Does nothing without a server manager and adapter. The confirm dialog shows the
				// labels and fields as its message, and only OK goes on.
				if(ServerManager.getInstance()==null||ServerManager.getInstance().getAdapter()==null){
					return;
				}	
				final JTextField from=new JTextField();
				final JTextField comments=new JTextField();
				final Object obs[]={new JLabel("Feedback from:"),from, new JLabel("Comments:"),comments};
				final int res=JOptionPane.showConfirmDialog(LogWindow.this, obs, "", JOptionPane.OK_CANCEL_OPTION);
				if(res!=JOptionPane.OK_OPTION){
					return;
				}
				// The message is the full log text followed by the sender and comments lines.
				final String Message=logArea.getText()+"\nfrom: "+from.getText()+"\ncomments: "+comments.getText()+"\n";
				ServerManager.getInstance().getAdapter().sendFeedback(new FutureResult() {					
					@Override
					public void onResult(final Boolean Result, Exception exc) {
						if(Result){
							AquaDialogs.showMessage(null, "Thanks");
						}else{
							AquaDialogs.showMessageDialog(null, Messages.get("FehlerBeiInternetverbindung"), "", JOptionPane.ERROR_MESSAGE);
						}						
					}
				},ServerManager.getInstance().getUserName(), Message);
			}
			
		}),BorderLayout.CENTER);
		content.add(buttons,BorderLayout.NORTH);
		logScroll=new JScrollPane(logArea);
		content.add(logScroll,BorderLayout.CENTER);
		setContentPane(content);
		setSize(600, 700);
		logArea.setBackground(new Color(200,200,210));
		logArea.setForeground(Color.black);
		logArea.setFont(new Font("Dialog",Font.PLAIN,10));
		
	}
	public void appendLog(final String s){
		if(!loggingEnabled){
			return;
		}
		logArea.append(s);
		final JScrollBar vertical=logScroll.getVerticalScrollBar();
		// Jumps to the bottom after each append so the newest entry stays in view.
		vertical.setValue(vertical.getMaximum());
	}
	@Override
	public void setVisible(final boolean bln) {
		// Hiding always works; showing works only while logging is enabled.
		if(!bln){
			super.setVisible(bln);
		}else{	
			if (loggingEnabled) {
				super.setVisible(bln);
			}
		}		
	}

}
