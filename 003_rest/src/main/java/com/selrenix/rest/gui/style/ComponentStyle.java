/*
 * Holds size, padding, colors and font for a component and applies them in one call. Constructors
 * take padding in left, right, top, bottom order, and two of them copy the remaining values from
 * another style. apply wraps buttons in a horizontal Box with struts for the side padding and
 * gives other components an empty border. The returned component is the one to add to a container.
 */
package com.selrenix.rest.gui.style;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ComponentStyle {
    
    /**
     * Integer so a style can have no size; apply checks for null only in the non-button branch.
     */
    public Integer width, height;
    public int top=0, left=0, right=0,bottom=0;
    public Color background, foreground;
    public Font font;
    
    /**
     * Padding parameters come as left, right, top, bottom, unlike EmptyBorder's top, left, bottom,
     * right.
     */
    public ComponentStyle(int width, int height, int left, int right, int top, int bottom, Color background, Color foreground, Font font) {
        this.width = width;
        this.height = height;
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.background = background;
        this.foreground = foreground;
        this.font = font;
    }
    
    public ComponentStyle(int width, int height, ComponentStyle o) {
        this.width = width;
        this.height = height;
        this.top = o.top;
        this.left = o.left;
        this.right = o.right;
        this.bottom = o.bottom;
        this.background = o.background;
        this.foreground = o.foreground;
        this.font = o.font;
    }
    
    /**
     * Copies top, bottom, colors and font from o and takes new size and side padding.
     */
    public ComponentStyle(int width, int height, int left, int right, ComponentStyle o) {
        this.width = width;
        this.height = height;
        this.top = o.top;
        this.left = left;
        this.right = right;
        this.bottom = o.bottom;
        this.background = o.background;
        this.foreground = o.foreground;
        this.font = o.font;
    }
    
    public JComponent apply(JComponent component) {
        Box box = null;
        // A button keeps its own border; side padding becomes struts in an opaque Box, and top and
        // bottom only enlarge the Box's preferred size.
        if(component instanceof JButton) {
            box = new Box(BoxLayout.X_AXIS);
            box.setOpaque(true);
            
            box.add(Box.createHorizontalStrut(left));
            box.add(component);
            box.add(Box.createHorizontalStrut(right));

            // Padding adds to the content size: buttonStyle (120 by 20, left 20, right 10, top and
            // bottom 5) gives a 150 by 30 box.
            box.setPreferredSize(new Dimension(width+left+right,height+top+bottom));
        } else {
        
            Border empty = new EmptyBorder(top,left,bottom,right);
            component.setBorder(empty);
        
            if(width != null && height != null)
                component.setPreferredSize(new Dimension(width+left+right,height+top+bottom));
        }
        
        // Colors and font go to the component itself even when it is wrapped; null values leave
        // its current settings.
        if(background != null) component.setBackground(background);
        if(foreground != null) component.setForeground(foreground);
        if(font != null) component.setFont(font);

        return box != null ? box : component;
    }
}
