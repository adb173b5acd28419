/*
 * Snapshot of a window's visibility, location, size, maximized state, class name and toolbar text
 * mode: capture reads these from a window, restore applies them back with defaults for missing
 * geometry, and getBounds combines position and size.
 */
package com.selrenix.rest.gui;

import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.gui.segmented.Segmentable;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.HashMap;

import javax.swing.JFrame;

public class ViewWindowSettings extends AutoSeriFuzData {
	public boolean isVisible;
	public Point position;
	public Dimension size;
	public boolean maximizedState;
	public String  forClass;

	public Integer ScollPosH;
	public Integer ScollPosV;

	public boolean toolbarShowsText = false; 

	public ViewWindowSettings() {
		super();
	}
	public ViewWindowSettings(Window window) {
		capture(window);
	}

	public void capture(Window window) {
		// A null window gives invisible, null position, size and class, and not maximized;
		// toolbarShowsText keeps its previous value because instanceof is false for null.
		isVisible = window != null && window.isVisible();
		position  = window != null ? window.getLocation() : null;
		size      = window != null ? window.getSize() : null;
		forClass  = window != null ? window.getClass().getName() : null;
		// True only when both bits are set, so a frame maximized just horizontally records false.
		maximizedState = window != null && window instanceof JFrame && (((JFrame) window).getExtendedState() & (JFrame.MAXIMIZED_BOTH)) == JFrame.MAXIMIZED_BOTH;		
		if (window instanceof Segmentable) {
			toolbarShowsText = ((Segmentable)window).isToolbarShowsText();
		}
	}

	public void restore(Window window) {
		// Without a saved position the window is centered on screen; without a saved size it takes
		// its preferred size.
		if(position != null) {
			window.setLocation(position);
		} else {
			window.setLocationRelativeTo(null);
		}
		if(size != null) {
			window.setSize(size);
		} else {
			window.setSize(window.getPreferredSize());
		}
		// ORs in the maximized bits after location and size are set, keeping any other
		// extended-state bits.
		if(maximizedState && window instanceof JFrame) {
			((JFrame) window).setExtendedState(((JFrame) window).getExtendedState()|(JFrame.MAXIMIZED_BOTH));
		}
		if(window instanceof Segmentable) {
			((Segmentable) window).setToolbarShowsText(toolbarShowsText);
		}
		// Visibility is applied last, after geometry; ManagedDocumentView windows are shown
		// through activate rather than setVisible.
		if(isVisible) {
			if(window instanceof ManagedDocumentView) {
				((ManagedDocumentView) window).activate();
			} else {
				window.setVisible(true);
			}
		} else {
			window.setVisible(false);
		}
	}
	@Override
	public HashMap<String, Object> getData(int version) {
		return super.getData(version);
	}
	
	/**
	 * Returns a rectangle representing the desired layout
	 * of this window, or null, if this object does not 
	 * contain sufficient data to compute anything meaningful.
	 */
	public Rectangle getBounds() {
		if(position != null && size != null) {
			return new Rectangle(position.x, position.y, size.width, size.height);
		}
		return null;
	}

	
}
