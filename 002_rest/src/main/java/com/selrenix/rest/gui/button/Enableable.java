/*
 * Contract for a boolean flag, plus the bounds and parent that Swing components already expose.
 */
package com.selrenix.rest.gui.button;

import java.awt.Container;
import java.awt.Rectangle;

public interface Enableable {

    void setEnabledFlag(boolean enabled);

    boolean isEnabledFlag();

    Rectangle getBounds();

    Container getParent();
}
