package com.selrenix.rest.gui.autocomplete;

import java.util.List;

/**
 * Supplies candidate values for typed text and takes the selected one.
 */
public interface ListProvider {
    /** Return list of possible values for the given text.
     *  @param text string entered by user
     */
    public List getList(String text);

	public void setSelected(Object o);
}
