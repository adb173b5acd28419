package com.selrenix.rest.gui.toolbar;

import java.awt.Container;
import java.awt.Rectangle;

/**
 * Interface für ToolbarItems.
 * Beinhaltet die wichtigsten notwendigen Methoden
 * für z.B. die Größenermittlung und den Zugriff auf den Parent.
 * 
 * 
 */
public interface ToolbarItem {

    void setTextVisible(boolean visible);
    
    boolean isTextVisible();
    
    /**
     * Swing components already provide getBounds and getParent, so they satisfy these without
     * extra code.
     */
    Rectangle getBounds();
    
    Container getParent();
}
