// Stand-in for the maker's xtable library (not available): the mouse handling of an XTable. A press selects the
// row and focuses the cell, a double click opens the cell editor, a drag on the lower border of a row title resizes
// the row, and a drag of a row title moves the row through the table's DropHandler.
package com.selrenix.xtable.xtable.interaction;

import com.selrenix.tools.CellValue;
import com.selrenix.xtable.xtable.EResizeType;
import com.selrenix.xtable.xtable.XTable;
import com.selrenix.xtable.xtable.dnd.DropHandler;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;

public class XTableSelectionHandler extends MouseAdapter {

	private static final int BORDER_GRIP = 3;
	private static final int DRAG_START_DISTANCE = 4;

	private XTable table;
	private Point pressPoint = new Point();
	/** The row title pressed, which may be dragged to another row, or -1. */
	private int dragRow = -1;
	private boolean dragging;
	private int resizeStartHeight;

	public void setTable(XTable xtable) {
		table = xtable;
	}

	/** Where the mouse was last pressed, in the table's coordinates. */
	public Point getPressPoint() {
		return pressPoint;
	}

	/** The row whose lower border in the row titles is at the point, or -1. */
	private int rowBorderAt(Point p) {
		int titles = table.getModel() == null ? 0 : table.getModel().getLeftColumnCount();
		if (titles == 0 || p.x >= table.getGridOrigin().x) {
			return -1;
		}
		for (int r = table.getModel().getHeaderRowCount(); r < table.getModel().getTotalRowCount(); r++) {
			Rectangle cell = table.getCellRect(r, 0);
			if (Math.abs(p.y - (cell.y + cell.height)) <= BORDER_GRIP) {
				return r;
			}
		}
		return -1;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		table.setResizeHoverRow(rowBorderAt(e.getPoint()));
	}

	@Override
	public void mousePressed(MouseEvent e) {
		pressPoint = e.getPoint();
		table.requestFocusInWindow();
		table.removeEditor();
		int border = rowBorderAt(pressPoint);
		if (border >= 0) {
			resizeStartHeight = table.getCellRect(border, 0).height;
			table.setResize(EResizeType.ROWS, border, -1);
			return;
		}
		int row = table.rowAtPoint(pressPoint);
		int col = table.columnAtPoint(pressPoint);
		if (row < 0 || col < 0) {
			return;
		}
		table.selectionModel.select(row, col);
		table.setFocusedCell(new CellValue(row, col));
		boolean title = col < table.getModel().getLeftColumnCount() && row >= table.getModel().getHeaderRowCount();
		dragRow = title && table.getDropHandler() != null ? row : -1;
		if (e.getClickCount() == 2) {
			table.openCellEditor(row, col, pressPoint);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Point p = e.getPoint();
		if (table.getResizeType() == EResizeType.ROWS) {
			table.setResize(EResizeType.ROWS, table.getResizeIndex(), Math.max(1, resizeStartHeight + p.y - pressPoint.y));
			return;
		}
		if (dragRow < 0) {
			return;
		}
		DropHandler dropHandler = table.getDropHandler();
		int orientation = table.getOrientation() == XTable.Orientation.VERTICAL ? SwingConstants.VERTICAL
				: SwingConstants.HORIZONTAL;
		if (!dragging && p.distance(pressPoint) > DRAG_START_DISTANCE) {
			dragging = dropHandler.isDropAllowed(table, orientation, dragRow, p);
			if (!dragging) {
				dragRow = -1;
				return;
			}
		}
		if (dragging) {
			int target = table.rowAtPoint(p);
			boolean accepted = target >= 0 && dropHandler.acceptDropTarget(table, target, p);
			Object title = table.getModel().getValueAt(dragRow, 0);
			table.showDropTarget(accepted ? target : -1, p, title == null ? "" : title.toString());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (table.getResizeType() == EResizeType.ROWS) {
			int row = table.getResizeIndex();
			int height = table.getResizeSize();
			table.setResize(EResizeType.NONE, -1, -1);
			if (height >= 0) {
				table.getModel().setRowHeight(row, height);
			}
			return;
		}
		if (dragging) {
			int target = table.rowAtPoint(e.getPoint());
			table.showDropTarget(-1, null, null);
			if (target >= 0 && table.getDropHandler().acceptDropTarget(table, target, e.getPoint())) {
				table.getDropHandler().drop(table, target, e.getPoint());
			}
		}
		dragging = false;
		dragRow = -1;
	}
}
