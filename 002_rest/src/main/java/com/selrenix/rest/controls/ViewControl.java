package com.selrenix.rest.controls;

/**
 * A sort control of the file dialog (AbstractFileDialog holds three, for name, date and order);
 * nothing calls a member of it.
 */
public class ViewControl {
}
