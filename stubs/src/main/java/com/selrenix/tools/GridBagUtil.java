// Stand-in for the maker's Swing tools library (not available): the GridBag helper of FontUtils under
// the name GridBagUtil's callers use.
package com.selrenix.tools;

public class GridBagUtil extends GridBagHelper2 {
}
