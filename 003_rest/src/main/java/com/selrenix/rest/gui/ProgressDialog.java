/*
 * Shows a modeless dialog with a message, a progress bar and a status line, and keeps it current
 * by repainting every 50 ms from a Swing timer. With a ProgressTracker the bar shows its fraction
 * as a percentage; without one it runs from the collection time at construction up to the required
 * server version, and the status line states both numbers.
 */
package com.selrenix.rest.gui;

import com.selrenix.rest.gui.UserGui.ProgressTracker;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.ManagedOnlineDoc;
import com.selrenix.tools.FontUtils;

import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Non-modal window informing about an ongoing process
 */

public class ProgressDialog extends JDialog {
	/**
	 * Guards the value updates in paint against being re-entered while they run.
	 */
	boolean painting = false;
	JProgressBar progressBar;
	JLabel statusLabel;
	ManagedOnlineDoc doc;
	ProgressTracker progress;
	String message;
	Timer timer;
	
	public ProgressDialog(ManagedOnlineDoc argMdoc, Window parent, String argMessage, ProgressTracker argPro) {
		super(parent);
		doc = argMdoc;
		message = argMessage;
		progress = argPro;
		progressBar = new JProgressBar();
		statusLabel = new JLabel();
		if (progress != null) {
			progressBar.setMinimum(0);
		} else {
			// Records the starting time so the bar measures progress from this moment: with
			// minimum 40, maximum 100 and time 70 the bar is half full.
			progressBar.setMinimum((int) doc.getDocCollection().getTime());
		}
		setModalityType(Dialog.ModalityType.MODELESS);
		// buildContent already makes the dialog visible; the timer is created afterwards, which
		// works because the setVisible override only touches the timer when hiding.
		buildContent(null,message);
		timer=new Timer(50,new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				repaint();
			}
			
		});
		timer.start();
	}
	
	@Override
	public void setVisible(boolean visible) {
		if (!visible) {
			// Stops the repaint timer on hide; showing the dialog again does not restart it.
			timer.stop();
		}
		super.setVisible(visible);
	}


	protected void buildContent(Icon iconOrNull, String message) {

		JPanel content = new JPanel(new GridBagLayout());
		
		setContentPane(content);
		JLabel labelIcon = null;
		if (iconOrNull != null) {
			labelIcon = new JLabel(iconOrNull);
			FontUtils.addToGridBag(content,labelIcon,0,1,1,2,0.0,0.0,GridBagConstraints.NONE,new Insets(10,20,5,10),GridBagConstraints.CENTER);
		}
		JLabel labelMessage = new JLabel(message);
		FontUtils.addToGridBag(content,labelMessage,1,1,1,1,1.0,0.0,GridBagConstraints.NONE,new Insets(10,20,5,20),GridBagConstraints.CENTER);
		FontUtils.addToGridBag(content,new JLabel(""),1,2,1,1,1.0,1.0,GridBagConstraints.NONE,new Insets(5,5,5,5),GridBagConstraints.CENTER);
		FontUtils.addToGridBag(content,progressBar,1,3,1,1,0.0,1.0,GridBagConstraints.HORIZONTAL,new Insets(5,20,5,20),GridBagConstraints.CENTER);
		FontUtils.addToGridBag(content,statusLabel,1,4,1,1,0.0,1.0,GridBagConstraints.HORIZONTAL,new Insets(5,20,20,20),GridBagConstraints.CENTER);
		this.setSize(480, 250);
		ViewManager.centerOver(doc.findWindow(), this);
		this.setVisible(true);
	}
	
	
	
	@Override
	public void paint(Graphics g) {
		if (!painting) {
			painting = true;
			toFront();
			if (progress != null) {
				progressBar.setMaximum(100);
				// A progress of 0.42 becomes 42 on the 0 to 100 bar; the cast drops any fraction.
				progressBar.setValue((int) (progress.getProgress() * 100.0));
			} else {
				progressBar.setMaximum((int) doc.getDocCollection().getRequiredServerVersion());
				progressBar.setValue((int) doc.getDocCollection().getTime());
				statusLabel.setText(Messages.formatPlain("_UpdateActionsProgress",doc.getDocCollection().getTime(),doc.getDocCollection().getRequiredServerVersion()));
			}
			painting = false;
		}
		super.paint(g);
	}


}
