/*
 * Shows an undecorated, always-on-top, modeless box with a message, an optional icon and an
 * indeterminate progress bar. The constructor then blocks until the latch reaches zero or the
 * timeout passes, and finally hides and disposes the dialog. While waiting it polls every 20 ms
 * and paints the content synchronously, so the dialog is drawn even when the waiting thread is the
 * event thread, as in the demo.
 */
package com.selrenix.rest.gui;

import com.selrenix.tools.FontUtils;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressDialog2 extends JDialog {

	public ProgressDialog2(String message, Icon iconOrNull,CountDownLatch l,Long timeout) {
		setModalityType(Dialog.ModalityType.MODELESS);
		setUndecorated(true);
		setAlwaysOnTop(true);
		JPanel content=new JPanel(new GridBagLayout());
		setContentPane(content);
		 
		if(iconOrNull!=null) FontUtils.addComponent(content, new JLabel(iconOrNull), 0, 1, 1, 2, 0, 0, GridBagConstraints.NONE,	new Insets(10, 20, 5, 10), GridBagConstraints.CENTER);
		FontUtils.addComponent(content, new JLabel(message), 1, 1, 1, 1, 1.0, 0, GridBagConstraints.NONE,	new Insets(10, 20, 5, 20), GridBagConstraints.CENTER);
		FontUtils.addComponent(content, new JLabel(""), 1, 2, 1, 1, 1.0, 1, GridBagConstraints.NONE,	new Insets(5, 5, 5, 5), GridBagConstraints.CENTER);
		final JProgressBar progr=new JProgressBar();
				progr.setIndeterminate(true);
		FontUtils.addComponent(content,progr, 1, 3, 1, 1, 0.0, 1.0d, GridBagConstraints.HORIZONTAL, new Insets(5, 20, 20, 20), GridBagConstraints.CENTER);
		setSize(480, 250);
		
		ViewManager.centerWindow((Window) this);
		setVisible(true);
		// The constructor returns only after the dialog has closed. The timeout is unboxed here,
		// so a null Long throws NullPointerException.
		waitForLatch(l, timeout);
		
	}
	
	private void waitForLatch( CountDownLatch l,long duration){
	long start=System.currentTimeMillis();
	    // Loops while the count is positive and the deadline has not passed. With timeout 10000
	    // and no countdown, it ends after about 10 seconds.
	    while(l.getCount()>0 && start+duration>System.currentTimeMillis()){
	    	try {
				Thread.sleep(20); 
			} catch (InterruptedException ex) {
				// The interrupt is only logged. Catching it clears the thread's interrupt flag,
				// and the loop keeps waiting.
				Logger.getLogger(ProgressDialog2.class.getName()).log(Level.SEVERE, null, ex);
			}
	    	Thread.yield();
	    	repaintContent();
	    }
	    close();
	
	}
	
	public void close() {
		setVisible(false);
		dispose();
	}
	
	 private void repaintContent() {
		 ((JPanel)getContentPane()).paintImmediately(new Rectangle(getWidth(),getHeight() ) );
	}

	public  static void showDemo(String[] args){
		
		 SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					CountDownLatch l=new CountDownLatch(1);
					// The latch is never counted down, so the demo closes when its 10-second
					// timeout expires.
					ProgressDialog2 dialog=new ProgressDialog2("Hier wird ein Fortschritt angezeigt !", null,l,10000l);
			
				}
			});
		
		
		
	}
	
}
