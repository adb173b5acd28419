package com.selrenix.rest.gui.icon;

/**
 * Controller of the file dialog's tree of entries (AbstractFileDialog holds one); nothing calls a
 * member of it.
 */
public class TreeController {
}
