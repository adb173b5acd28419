/*
 * Transparent panel that lays children out left to right in wrapping rows, with no horizontal gap
 * and 9 pixels between rows.
 */
package com.selrenix.rest.gui.style;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;

import com.selrenix.rest.gui.layout2.WrapLayout;

import javax.swing.JPanel;

public class FlowPanel extends JPanel {
    int fieldHeight = 30;
    int fieldWidth = 200;
    
    public FlowPanel() {
        WrapLayout flow = new WrapLayout();
        flow.setAlignment(FlowLayout.LEADING);
        flow.setHgap(0);
        flow.setVgap(9);
        
        super.setLayout(flow);
        setAlignmentY(TOP_ALIGNMENT);
        setBackground(new Color(0,0,0,0));
        setOpaque(false);
        setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    }
 
    @Override
    public Component add(Component comp) {
        // Routes the single-argument add through addComponent, which adds the component and
        // returns it.
        return addComponent(comp, null);
    }
    
    public Component addComponent(Component comp, String options) {
        super.add(comp);
        return comp;
    }
    
}
