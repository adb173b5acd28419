/*
 * Modeless dialog that shows a title, a progress bar and a message line while an online document
 * operation runs. Progress is read during each paint rather than pushed in: a Swing timer repaints
 * every 50 ms, and paint copies either the given element's fractional progress or the document's
 * done/total counts into the bar before drawing. Hiding the dialog stops the timer.
 */
package com.selrenix.rest.gui;

import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.gui.icon.Element2;
import com.selrenix.rest.manager.ManagedOnlineDoc;
import com.selrenix.tools.GridBagHelper2;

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

public class ProgressDialog extends JDialog {

	
	/**
	 * Guards paint against reentry, since updating the bar and label inside paint can trigger
	 * further painting.
	 */
	boolean painting = false;
	JProgressBar progressBar;
	JLabel messageLabel;
	ManagedOnlineDoc onlineDoc;
	Element2 element;
	String title;
	Timer repaintTimer;
	
	public ProgressDialog(ManagedOnlineDoc onlineDoc, Window owner, String title, Element2 element) {
		super(owner);
		
		this.onlineDoc = onlineDoc;
		this.title = title;	
		this.element = element;
		
		progressBar = new JProgressBar();
		messageLabel = new JLabel();
		// With an element the bar runs from 0 to 100 percent; otherwise it starts at the
		// document's current done count, so only progress made from now on fills it.
		if (element != null)
			progressBar.setMinimum(0);
		else
			progressBar.setMinimum((int)this.onlineDoc.getProgress().getDone());
		setModalityType(ModalityType.MODELESS);
		initContent(null, title);
		
		repaintTimer = new Timer(50, new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				ProgressDialog.this.repaint();
			}
		});
		
		repaintTimer.start();
		
	}
	
	
	@Override
	public void setVisible(boolean v) {
		// Stops the periodic repaint so a hidden dialog no longer pulls progress.
		if (!v)
			repaintTimer.stop();
		super.setVisible(v);
	}
	
	
	protected void initContent(Icon icon, String title)
	{
		
		JPanel contentPane = new JPanel(new GridBagLayout());
		setContentPane(contentPane);
		if (icon != null) {
			GridBagHelper2.add(contentPane, new JLabel(icon), 0,1,1,2,0,0,GridBagConstraints.NONE,new Insets(10,20,5,10),10);
		}
		
		GridBagHelper2.add(contentPane, new JLabel(title), 1,1,1,1,1,0,GridBagConstraints.NONE,new Insets(10,20,5,20),10);
		// Empty label with vertical weight acts as a spacer between the title and the bar.
		GridBagHelper2.add(contentPane, new JLabel(""), 1,2,1,1,1,1,GridBagConstraints.NONE,new Insets(5,5,5,5),10);		
		GridBagHelper2.add(contentPane, progressBar, 1,3,1,1,0,1,GridBagConstraints.HORIZONTAL,new Insets(5,20,5,20),10);
		GridBagHelper2.add(contentPane, messageLabel, 1,4,1,1,0,1,GridBagConstraints.HORIZONTAL,new Insets(5,20,20,20),10);
		
		setSize(480, 250);
		ErrorPopups.show(onlineDoc.getMainWindow(), this);
		setVisible(true);
	}
	
	@Override
	public void paint(Graphics g) {
		// prevent recursivity
		if (!painting) {
			painting = true;
			
			toFront();
			if (element != null)
			{
				progressBar.setMaximum(100);
				// Element progress is scaled as a fraction, so 0.42 becomes 42 out of 100.
				progressBar.setValue((int)(element.getProgress() * 100.0));
			}
			else
			{
				progressBar.setMaximum((int)onlineDoc.getProgress().getTotal());
				progressBar.setValue((int)onlineDoc.getProgress().getDone());						
				messageLabel.setText(Messages.getString("_UpdateActionsProgress", onlineDoc.getProgress().getDone(), onlineDoc.getProgress().getTotal()));
				
			}
			painting = false;
		}
		super.paint(g);
	}

}
