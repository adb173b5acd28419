// Stand-in for the maker's GUI library (not available): AquaDialogs under the name OnlineFileChooser
// uses.
package com.selrenix.GUITools.UIs.Aqua;

public class AquaOptionPane extends AquaDialogs {
}
