// Stand-in for the maker's Swing tools library (not available): gui.BasePanel under the package 002
// uses.
package com.selrenix.tools.widgets;

public class BasePanel extends com.selrenix.tools.gui.BasePanel {
}
