/*
 * Abstract base for a document view window that repaints whenever it gains or loses focus and
 * either applies saved window settings or, with none, sizes, centers and shows itself. Subclasses
 * supply prepare(), which refresh() runs before making the window visible and bringing it to
 * front.
 */
package com.selrenix.rest.gui.logging;

import com.selrenix.rest.gui.DocumentView;
import com.selrenix.rest.gui.ManagedDocView;
import com.selrenix.rest.gui.ViewWindow;
import com.selrenix.rest.gui.ViewWindowSettings;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.tools.gui.dialogs.SyncError;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JFrame;

public abstract class BaseViewWindow<T extends ManagedDoc> extends SyncError implements ViewWindow<T>
{
	public BaseViewWindow(JFrame frame) {
		super(frame);
		init();
	}
	
	private void init() {
		addFocusRepaintListener();
	}

	private void addFocusRepaintListener() {
		addWindowFocusListener(new WindowFocusListener() {
			@Override
			public void windowGainedFocus(WindowEvent windowevent) {
				repaint();
			}

			@Override
			public void windowLostFocus(WindowEvent windowevent) {
				repaint();
			}
		});
	}

	@Override
	public ViewWindowSettings getSettings() {
		return new ViewWindowSettings(this);
	}
	
	@Override
	public ManagedDocView openView(ViewWindowSettings settings, boolean alwaysShow) {
		// With no saved settings, the preferred size is used, and a null argument centers the
		// window on the screen before refresh() shows it.
		if (settings == null) {
			setSize(this.getPreferredSize());
			this.setLocationRelativeTo(null);
			this.refresh();
		}
		else {
			// alwaysShow overrides a saved hidden state by setting the visibility flag before the
			// settings are applied.
			if (alwaysShow) {
				settings.isVisible = true;
			}
			settings.applyTo(this);
		}
		
		return this;
	}
	
	abstract public void prepare();

	@Override
	public void refresh() {
		prepare();
		setVisible(true);
		toFront();
	}
	
	@Override
	public void close() {
		setVisible(false);
	}
}
