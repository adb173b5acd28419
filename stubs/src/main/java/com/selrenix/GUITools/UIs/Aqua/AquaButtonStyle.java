// Stand-in for the maker's GUI library (not available): AquaButtonStyler under the name ProgressPanel
// uses.
package com.selrenix.GUITools.UIs.Aqua;

public class AquaButtonStyle extends AquaButtonStyler {
}
