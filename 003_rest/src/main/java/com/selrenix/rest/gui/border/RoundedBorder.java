/*
 * Paints a translucent rounded border: a faint shadow fill inset by three pixels, then one of two
 * strokes. While the component owns focus, the stroke is a two-line ring tinted from the look and
 * feel's list selection color; otherwise it is a thin dark outline. All shapes are sized from the
 * component itself, not from the x, y, width and height arguments.
 */
package com.selrenix.rest.gui.border;

import com.selrenix.tools.FontUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.UIManager;
import javax.swing.border.Border;

public class RoundedBorder implements Border {
	/**
	 * Alpha 20 of 255 keeps the shadow faint, while the outline at 55 is drawn darker.
	 */
	protected Color shadowColor=new Color(0,0,0,20);
	protected Color outlineColor=new Color(0,0,0,55);
	/**
	 * Returned as is by getBorderInsets: 5 pixels at the top and bottom and 8 at the left and
	 * right.
	 */
	protected Insets insets=new Insets(5,8,5,8); 
	
	public void paintBorder(final Component component,  final Graphics g, final int x, final int y, final int width, final int height){
		// The color is saved here and restored at the end so later painting keeps the caller's
		// color; the antialiasing hint stays switched on.
		final Color save=g.getColor();
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON );
		g.setColor(shadowColor);
		g.fillRoundRect(3, 3, component.getWidth()-6, component.getHeight()-6, 5,5);
		if(component.isFocusOwner()){
			// focus ring in the selection color of the current look and feel
			Color co=UIManager.getDefaults().getColor("List.selectionBackground").brighter();
			g.setColor(FontUtils.withAlpha(co, 100));
			g.drawRoundRect(3, 3, component.getWidth()-6, component.getHeight()-6, 5,5);
			g.setColor(FontUtils.withAlpha(co, 150));
			g.drawRoundRect(2, 2, component.getWidth()-5, component.getHeight()-5, 6,6);
		}else{
			g.setColor(outlineColor);
			g.drawRoundRect(2, 2, component.getWidth()-5, component.getHeight()-5, 6,6);
			
		}
		g.setColor(save);
	}
	public Insets getBorderInsets(final Component cmpnt){
		return insets;
	}
	public boolean isBorderOpaque(){
		return false;
	}
	
}
