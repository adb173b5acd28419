/*
 * Contract for objects whose text can be read and replaced.
 */
package com.selrenix.rest.gui.layout2;

public interface Labeled {
	
public String getText();
	
	public void setText(String text);

}
