/*
 * Supplies shared fonts to the GUI. They are read once from the current Swing look-and-feel
 * defaults when the class is first initialized, so the look and feel must be installed before any
 * getter is called. The icon-button font depends on the platform, and a static block checks that
 * every font was found.
 */
package com.selrenix.rest.gui;

import java.awt.Font;

import javax.swing.UIManager;

import com.selrenix.tools.LookAndFeels;

import junit.framework.Assert;

public class FontLibrary {
	public static Font getLabelFont() {
		return labelFont;
	}

	public static Font getTitleFont() {
		return titleFont;
	}

	public static Font getIconButtonFont() {
		return iconButtonFont;
	}

	public static Font getMenuFont() {
		return menuFont;
	}

	public static Font getListFont() {
		return listFont;
	}

	public static Font getOptionPaneFont() {
		return optionPaneFont;
	}

	private static Font iconButtonFont;
	private static final Font labelFont=UIManager.getFont("Label.font");
	private static final Font listFont;
	/**
	 * Derived from labelFont at 18 points, so labelFont must be declared above it to be
	 * initialized first.
	 */
	private static final Font titleFont=labelFont.deriveFont(18f);
	private static final Font optionPaneFont;
	private static final Font menuFont;

    static {
    	if (LookAndFeels.isMacOs())
    		iconButtonFont = UIManager.getFont("IconButton.font");
    	else
    		iconButtonFont = UIManager.getFont("Label.font");
    	menuFont=UIManager.getFont("Menu.font");
    	listFont=UIManager.getFont("List.font");
    	optionPaneFont=UIManager.getFont("OptionPane.font");
    	
    	Assert.assertNotNull(labelFont);
    	Assert.assertNotNull(titleFont);
    	Assert.assertNotNull(iconButtonFont);
    	Assert.assertNotNull(menuFont);
    	Assert.assertNotNull(listFont);    	
    	Assert.assertNotNull(optionPaneFont);

    }
}
