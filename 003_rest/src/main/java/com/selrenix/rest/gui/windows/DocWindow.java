/*
 * Serves as the base dialog for document views and repaints whenever its window focus changes.
 * With no settings, openView sizes the dialog, centers it on screen and calls refresh. Otherwise
 * it applies the saved settings, forcing them visible when asked. refresh lets the subclass fill
 * its content in prepareContent before showing and raising the window; close only hides it.
 */
package com.selrenix.rest.gui.windows;

import com.selrenix.rest.gui.ViewWindow;
import com.selrenix.rest.gui.ManagedDocView;
import com.selrenix.rest.gui.ViewWindowSettings;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.tools.gui.dialogs.BaseDialog;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JFrame;

public abstract class DocWindow<T extends ManagedDoc> extends BaseDialog implements ViewWindow<T>{
	public DocWindow(final JFrame owner) {
		super(owner);
		initialize();
	}
	private void initialize(){
		addFocusRepaintListener();
	}	
	private void addFocusRepaintListener(){
		addWindowFocusListener(new WindowFocusListener(){
			public void windowGainedFocus(final WindowEvent e){
				repaint();
			} 
			public void windowLostFocus(final WindowEvent e){
				repaint();
			}
		});
	}
	@Override
	public ViewWindowSettings getSettings() {
		final ViewWindowSettings vws=new ViewWindowSettings(this);
		return vws;
	}
	@Override
	public ManagedDocView openView(final ViewWindowSettings vws,final boolean ensureItIsVisible) {		
		if(vws==null){
			setSize(getPreferredSize());
			setLocationRelativeTo(null);
			refresh();
		}else{
			if(ensureItIsVisible){
				// Sets the flag on the passed settings object itself before applyTo uses it.
				vws.isVisible=true;
			}
			vws.applyTo(this);
		}
		return this;
		
	}
	@Override
	public void refresh(){
		prepareContent();
		setVisible(true);
		toFront();
		
	}
	public abstract void prepareContent();
	@Override
	public void close(){
		setVisible(false);
		
	}
}
