// Stand-in for the maker's Swing tools library (not available): the base of the project's buttons.
package com.selrenix.tools.gui.buttons;

import javax.swing.JButton;

public class BaseButton extends JButton {
}
