/*
 * Empty component with zero preferred size, usable as a layout placeholder.
 */
package com.selrenix.rest.gui.style;

import java.awt.Dimension;

import javax.swing.JComponent;

public class Spacer extends JComponent {

    public Spacer() {
        setPreferredSize(new Dimension(0,0));
    }
 
}
