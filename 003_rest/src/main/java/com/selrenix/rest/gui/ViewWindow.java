/*
 * A document view that also marks itself for view management, exposing its settings, opening
 * further views, closing and refreshing.
 */
package com.selrenix.rest.gui;

import com.selrenix.rest.manager.ManagedDoc;

public interface ViewWindow <T extends ManagedDoc> extends ManagedDocView<T>, ViewMarker{
	public  ViewWindowSettings getSettings();
 
 public  ManagedDocView openView(ViewWindowSettings settings,boolean activate);
 
 public void close();

public void refresh();
 
}
