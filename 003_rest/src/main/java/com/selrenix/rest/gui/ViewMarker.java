package com.selrenix.rest.gui;

/** marks a view for the view Manager*/
public interface ViewMarker {

}
