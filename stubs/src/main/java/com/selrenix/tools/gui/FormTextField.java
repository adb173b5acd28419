// Stand-in for the maker's Swing tools library (not available): PlaceholderTextField under the name
// 002 uses.
package com.selrenix.tools.gui;

public class FormTextField extends PlaceholderTextField {
}
