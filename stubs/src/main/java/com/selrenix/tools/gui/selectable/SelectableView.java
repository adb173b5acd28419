// Stand-in for the maker's Swing tools library (not available): a view whose rows can be selected
// and scrolled into view by index.
package com.selrenix.tools.gui.selectable;

import java.util.List;

public interface SelectableView {

	void selectIndices(List<Integer> indices);

	void revealIndices(List<Integer> indices);
}
