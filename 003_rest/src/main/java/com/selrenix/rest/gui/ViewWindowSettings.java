/*
 * Holds a window's visibility, location, size, maximized flag, class name and toolbar text
 * setting, capturing them with captureFrom and restoring them with applyTo. toMap only delegates
 * to the superclass.
 */
package com.selrenix.rest.gui;

import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.gui.toolbar.ToolbarItem;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.HashMap;

import javax.swing.JFrame;

/**
 * Defines the visual settings of one view window of the app 
 *
 */
public class ViewWindowSettings extends AutoSeriFuzData {
	public boolean isVisible;
	public Point position;
	public Dimension size;
	public boolean maximizedState;
	public String forClass;
	/**
	 * Neither captureFrom nor applyTo reads or writes these scroll positions.
	 */
	public Integer ScollPosH;
	public Integer ScollPosV;
	public boolean toolbarShowsText = false;

	
	public ViewWindowSettings() {};
	
	public ViewWindowSettings(Window w) {
		captureFrom(w);
	}
	
	public void captureFrom (Window w) {
		// A null window leaves visibility and maximized false and the other captured fields null.
		this.isVisible = w!=null && w.isVisible();
		this.position  = w!=null ? w.getLocation(): null;
		this.size = w!=null ? w.getSize(): null;
		this.forClass = w!=null ? w.getClass().getName() : null;
		// Maximized only if both the horizontal and vertical bits are set; a window maximized in
		// one direction counts as not maximized.
		this.maximizedState = w!= null && w instanceof JFrame ? (((JFrame)w).getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH : false;
		if (w instanceof ToolbarItem) {
			ToolbarItem toolbarContainer = (ToolbarItem) w;
			this.toolbarShowsText = toolbarContainer.isTextVisible();
		} 
	}

	/**
	 * Apply the settings onto the given window
	 * @param w
	 */
	public void applyTo(Window w) {
		if (position != null) {
			w.setLocation(position);
		} else {
			// Without a stored position the window is centered on the screen.
			w.setLocationRelativeTo(null);
		}
		if (size != null) {
			w.setSize(size);
		} else {
			w.setSize(w.getPreferredSize());
		}
		// The maximized bit is only added, never cleared, so a window already maximized stays so.
		if (maximizedState && w instanceof JFrame) {
			((JFrame)w).setExtendedState(((JFrame)w).getExtendedState() | JFrame.MAXIMIZED_BOTH);
		}
		if (w instanceof ToolbarItem) {
			ToolbarItem toolbarContainer = (ToolbarItem) w;
			toolbarContainer.setTextVisible(this.toolbarShowsText);
		} 


		
		if (isVisible) {
			// Visible view windows are shown through refresh rather than setVisible.
			if (w instanceof ViewWindow) {
				((ViewWindow)w).refresh();
			} else {
				w.setVisible(true);
			}
		} else {
			w.setVisible(false);
		}
	}
	
	@Override
	public HashMap<String, Object> toMap(int version) {
		HashMap<String, Object> result = super.toMap(version);
		return result;
	}

	public Rectangle getBounds() {
		if (position != null && size != null) {
			return new Rectangle(position.x,position.y,size.width,size.height);
		} else {
			return null;
		}
	}

}
