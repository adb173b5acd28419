/*
 * Keeps one shared, non-resizable dialog that shows a single text label. show builds it on the
 * first call and afterwards only swaps the label text; hide and isShowing act on that same
 * instance.
 */
package com.selrenix.rest.contact;

import com.selrenix.rest.gui.ViewManager;
import com.selrenix.tools.Colors;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageDialog {

	static JDialog dialog;
	static JLabel label;
	
	public static void show(String text) {
		// Built once only, owned by whichever window ViewManager reports active at that first
		// call. Later calls reuse it even if another window is active by then.
		if (dialog==null) {
			dialog=new JDialog(ViewManager.getActiveWindow());
			dialog.setContentPane(new JPanel(new GridBagLayout()));
			
			label=new JLabel(text);
			dialog.setResizable(false);
			
			Colors.addGrid(dialog.getContentPane(), label, 0,0,0,0,0.0,1.0,GridBagConstraints.BOTH, new Insets(20,20,20,20), GridBagConstraints.CENTER);
			dialog.setSize(350,130);
		}
		else {
			label.setText(text);
		}
		// Re-centred on every call, even when already visible.
		ViewManager.centerWindow((Window) dialog);
		dialog.setVisible(true);
	}
	
	public static void hide() {
		if (dialog!=null) dialog.setVisible(false);
	}
	
	public static boolean isShowing() {
		return dialog!=null && dialog.isVisible();
	}
}
