/*
 * Holds shared ComponentStyle presets as public static fields; the first five give every value
 * explicitly, while the last three are derived from DEFAULT.
 */
package com.selrenix.rest.gui.layout2;

import java.awt.Color;
import java.awt.Font;

public class Styles {
	public static ComponentStyle DEFAULT = new ComponentStyle(100, 20, 10, 10, 5, 5, null, Color.DARK_GRAY,  new Font("Dialog", Font.PLAIN, 12));
	public static ComponentStyle HEADER  = new ComponentStyle(200, 30, 17, 10,10, 10, null, Color.DARK_GRAY,	 new Font("Dialog", Font.PLAIN, 16));
	public static ComponentStyle TITLE   = new ComponentStyle(250, 40, 10, 10,15, 15, null, Color.DARK_GRAY,	 new Font("Dialog", Font.PLAIN, 22));
	public static ComponentStyle WARNING = new ComponentStyle(350, 20, 18, 10, 5, 5, null, Color.RED.darker(), new Font("Dialog", Font.BOLD, 12));
	public static ComponentStyle COMPACT = new ComponentStyle(120, 35, 10, 10, 5, 5, null, null, 			 new Font("Dialog", Font.PLAIN, 12));
	
	/**
	 * These must stay below DEFAULT: static fields initialize in textual order, so moving them
	 * above would pass a null DEFAULT.
	 */
	public static ComponentStyle FIELD   = new ComponentStyle(120, 20, 20, 10, DEFAULT);
	public static ComponentStyle LABEL	 = new ComponentStyle(200, 20, DEFAULT);
	
	public static ComponentStyle ICON	 = new ComponentStyle(20, 20, 0, 5, DEFAULT);
}
