/*
 * Transparent panel laid out by WrapLayout, leading-aligned with no horizontal gap and a 9-pixel
 * vertical gap; every add passes through addComponent.
 */
package com.selrenix.rest.gui.layout2;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class WrapPanel extends JPanel{
	   int margin = 30;
	   int maxWidth=200;
	public WrapPanel(){
		WrapLayout fl = new WrapLayout();
		fl.setAlignment(FlowLayout.LEADING);
		fl.setHgap(0);
		fl.setVgap(9);
		super.setLayout(fl);
		setAlignmentY(Component.TOP_ALIGNMENT);
		setBackground(new Color(0, 0, 0, 0));
		setOpaque(false);
		setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
	
	@Override
	public Component add(Component comp) {
		return addComponent(comp, null);
	}
	
	/**
	 * The string argument is ignored; the component is simply appended to the panel.
	 */
	public Component addComponent(Component comp,String cont) { 
		super.add(comp);
		return comp;
	}

	}
