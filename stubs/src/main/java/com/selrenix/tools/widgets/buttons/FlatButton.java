// Stand-in for the maker's Swing tools library (not available): gui.buttons.FlatButton under the
// package 002 uses.
package com.selrenix.tools.widgets.buttons;

public class FlatButton extends com.selrenix.tools.gui.buttons.FlatButton {
}
