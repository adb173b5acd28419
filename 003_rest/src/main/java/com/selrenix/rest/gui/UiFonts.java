/*
 * Caches Swing look-and-feel fonts once at class load and serves them through static getters. The
 * label font uses a platform-specific key when OsUtils asks for it. Every font is asserted
 * non-null, so a missing key makes class initialisation fail. Later look-and-feel changes are not
 * picked up.
 */
package com.selrenix.rest.gui;

import com.selrenix.tools.OsUtils;

import java.awt.Font;

import javax.swing.UIManager;

import junit.framework.Assert;

public class UiFonts {
	
	private static Font labelFont;
	public static Font getBaseLabelFont() {
		return baseLabelFont;
	}

	public static Font getLargeFont() {
		return largeFont;
	}

	public static Font getLabelFont() {
		return labelFont;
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

	private static final Font baseLabelFont = UIManager.getFont("Label.font");
	/**
	 * Static initialisers run in textual order, so baseLabelFont is set before this line. A null
	 * "Label.font" fails here with NullPointerException, before the assertions run.
	 */
	private static final Font largeFont = baseLabelFont.deriveFont(18f);
	private static final Font menuFont;
	private static final Font listFont;
	private static final Font optionPaneFont;
static {

	if (OsUtils.useIconButtonFont())
		labelFont = 
	UIManager.getFont("IconButton.font") ;
	else  labelFont = 
	UIManager.getFont("Label.font") ;
 
	menuFont = UIManager.getFont("Menu.font");
	listFont = UIManager.getFont("List.font");
	optionPaneFont = UIManager.getFont("OptionPane.font");
	
	// A failing assertion throws during static initialisation, leaving the class unusable for the
	// rest of the run.
	Assert.assertNotNull(baseLabelFont);
	Assert.assertNotNull(largeFont);
	Assert.assertNotNull(labelFont);
	Assert.assertNotNull(menuFont);
	Assert.assertNotNull(listFont);
	Assert.assertNotNull(optionPaneFont);
}
	
}
