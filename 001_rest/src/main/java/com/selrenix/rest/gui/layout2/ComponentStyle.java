/*
 * Holds size, padding, colors and font for a Swing component and applies them through apply. The
 * two copying constructors take the padding, colors and font from another style and replace only
 * the size, or also left and right. For a JButton, apply wraps it in a horizontal Box with struts.
 * Other components get an empty border instead. In both cases the preferred size is content size
 * plus padding.
 */
package com.selrenix.rest.gui.layout2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

public class ComponentStyle {
    public Integer width, height;
	public int top=0,left=0,right=0,bottom=0;

	public Color background;
	public Color foreground;
	public Font font;
	
	
	/**
	 * Padding arguments come in the order left, right, top, bottom, which differs from
	 * EmptyBorder's order of top, left, bottom, right.
	 */
	public ComponentStyle(int width,int height, int left, int right,int top,int bottom,Color backgorund, Color foreground,Font font ){
		this.width = width;
		this.height = height;
		
		this.top = top;
		this.left  = left;
		this.right = right;
		this.bottom = bottom;
		
		this.background = backgorund;
		this.foreground = foreground;
		this.font = font;
	}
	public ComponentStyle(int width,int height, ComponentStyle style ){
		this.width = width;
		this.height = height;
		
		this.top = style.top;
		this.left  = style.left;
		this.right = style.right;
		this.bottom = style.bottom;
		
		this.background = style.background;
		this.foreground = style.foreground;
		this.font = style.font;
	}
	/**
	 * Keeps top and bottom from the given style but replaces the horizontal padding.
	 */
	public ComponentStyle(int width,int height,int left,int right, ComponentStyle style ){
		this.width = width;
		this.height =height;
		
		this.top = style.top;
		this.left = left;
		this.right = right;
		this.bottom = style.bottom;
		
		this.background = style.background;
		this.foreground = style.foreground;
		this.font = style.font;
	}
	
	public JComponent apply(JComponent c){
	     JComponent com = null;
		if(c instanceof JButton){
			// buttons get their horizontal padding from struts in a wrapping box
			Box box = new Box(BoxLayout.X_AXIS);
			box.setOpaque(true);
			box.add(Box.createHorizontalStrut(left));
			box.add(c);
			box.add(Box.createHorizontalStrut(right));
			// Top and bottom get no struts and only enlarge the box; for width 100, height 20,
			// left 5, right 5, top 2, bottom 2 the box asks for 110x24.
			box.setPreferredSize(new Dimension(width+left+right,height+top+bottom));
			com = box;
		}
		else{
			
			c.setBorder(new EmptyBorder(top,left,bottom,right));
			if(width!=null && height!=null)
			c.setPreferredSize(new Dimension(width+left+right,height+top+bottom));
		}
		// Colors and font go to the original component, not the wrapping box, so a button's own
		// look changes while the box gets none of these.
		if(background!=null)c.setBackground(background);
		if(foreground!=null)c.setForeground(foreground);
		if(font!=null)c.setFont(font);
	
		// Callers must add the returned component, because for a button it is the box holding it.
		if(com!=null)return com;
		return c;
	}
	
}
