/*
 * Lets callers read and replace a component's text.
 */
package com.selrenix.rest.gui.style;

public interface TextHolder {
    public String getText();
    public void setText(String string);
}
