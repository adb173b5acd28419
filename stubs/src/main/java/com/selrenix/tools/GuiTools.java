// Stand-in for the maker's Swing tools library (not available): the GridBag helper of FontUtils under
// the name GuiTools's callers use.
package com.selrenix.tools;

public class GuiTools extends GridBagHelper2 {
}
