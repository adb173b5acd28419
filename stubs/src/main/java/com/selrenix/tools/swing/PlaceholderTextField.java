// Stand-in for the maker's Swing tools library (not available): gui.PlaceholderTextField under the
// package 002 uses.
package com.selrenix.tools.swing;

public class PlaceholderTextField extends com.selrenix.tools.gui.PlaceholderTextField {
}
