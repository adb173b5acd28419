/*
 * A base window for managed documents that redraws itself whenever it gains or loses focus and
 * implements the view settings lifecycle. createView either places the window itself and shows it
 * through applySettings, or hands it to saved settings. applySettings calls the subclass's
 * prepareContent before showing the window and bringing it to front. resetSettings only hides the
 * window.
 */
package com.selrenix.rest.gui.logging;

import com.selrenix.rest.gui.ViewWindowSettings;
import com.selrenix.rest.gui.ManagedDocumentView;
import com.selrenix.rest.gui.DocumentView;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.tools.ui.window.BaseWindow;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JFrame;

/**
 * Generic superclass for document views.
 *
 * @param <T> the document class type
 */
public abstract class AbstractDocumentWindow<T extends ManagedDoc> extends BaseWindow implements ManagedDocumentView<T> {
	
	/**
	 * initWindow runs inside the superclass constructor, so the focus listener is registered
	 * before any subclass constructor body runs.
	 */
	public AbstractDocumentWindow(JFrame parent) {
		super(parent);
		initWindow();
	}

	/**
	 * Registers listeners for the window's active status.
	 */
	private void initWindow() {
		addFocusRepaint();
	}
	
	private void addFocusRepaint() {
		this.addWindowFocusListener(new WindowFocusListener() {
			
			@Override
			public void windowLostFocus(WindowEvent e) {
				repaint();
				
			}
			
			@Override
			public void windowGainedFocus(WindowEvent e) {
				repaint();
				
			}
		});
	}

	@Override
	public ViewWindowSettings getSettings() {
		// Each call builds a new settings snapshot from the window's current state.
		return new ViewWindowSettings(this);
	}

	@Override
	public DocumentView createView(ViewWindowSettings settings, boolean activate) {
		// Without saved settings the window takes its preferred size, is centered on screen, and
		// is shown through applySettings. Otherwise the saved settings are applied, with
		// visibility forced on when activate is true.
		if(settings == null) {
			this.setSize(getPreferredSize());
			this.setLocationRelativeTo(null);
			applySettings();
		} else {
			if(activate) {
				settings.isVisible = true;
			}
			settings.applyTo(this);
		}
		return this; 
	}

	@Override
	public void applySettings() {
		prepareContent();
		this.setVisible(true);
		this.toFront();
	}
	
	/**
	 * Prepares the content before the window is shown.
	 */
	public abstract void prepareContent();
	
	@Override
	public void resetSettings() {
		this.setVisible(false);
	}

	
}
