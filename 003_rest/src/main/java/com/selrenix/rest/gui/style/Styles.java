/*
 * Shared ComponentStyle presets for text, buttons and spacing. The fields are public, static and
 * not final, and every caller gets the same instance, so changing a preset's fields affects every
 * component styled with it afterwards.
 */
package com.selrenix.rest.gui.style;

import java.awt.Color;
import java.awt.Font;

public class Styles {
    
    public static ComponentStyle smallText = new ComponentStyle(100,20,10,10,5,5, null, Color.DARK_GRAY, new Font("Dialog", Font.PLAIN, 12));
    public static ComponentStyle mediumText = new ComponentStyle(200,30,17,10,10,10, null, Color.DARK_GRAY, new Font("Dialog", Font.PLAIN, 16));
    public static ComponentStyle largeText = new ComponentStyle(250,40,10,10,15,15, null, Color.DARK_GRAY, new Font("Dialog", Font.PLAIN, 22));
    public static ComponentStyle alertText = new ComponentStyle(350,20,18,10,5,5, null, Color.RED.darker(), new Font("Dialog", Font.BOLD, 12));

    public static ComponentStyle compactText = new ComponentStyle(120,35,10, 10,5,5, null, null, new Font("Dialog", Font.PLAIN, 12));

    /**
     * Derived styles copy their unchanged values from smallText when built; later changes to
     * smallText do not reach them.
     */
    public static ComponentStyle buttonStyle = new ComponentStyle(120,20,20,10,smallText);
    public static ComponentStyle wideStyle = new ComponentStyle(200,20,smallText);
    public static ComponentStyle spacerStyle = new ComponentStyle(20,20,0,5,smallText);
    
}
