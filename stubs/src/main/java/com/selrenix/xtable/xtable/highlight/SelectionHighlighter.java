// Stand-in for the maker's xtable library (not available): paints the selection over the cells of the selected row that show a value.
package com.selrenix.xtable.xtable.highlight;

import com.selrenix.xtable.xtable.XTable;
import com.selrenix.xtable.xtable.model.RowModel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;

import javax.swing.UIManager;

public class SelectionHighlighter {

	private final RowModel model;

	public SelectionHighlighter(RowModel model) {
		this.model = model;
	}

	/** The graphics are translated to the cell, which is width x height. */
	public void paint(XTable table, Graphics2D g, int row, int column, int width, int height) {
		if (!table.selectionModel.isSelected(row, column) || model.getValueAt(row, column) == null) {
			return;
		}
		Color color = UIManager.getColor("List.selectionBackground");
		Composite old = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f));
		g.setColor(color != null ? color : Color.blue);
		g.fillRect(0, 0, width, height);
		g.setComposite(old);
	}
}
