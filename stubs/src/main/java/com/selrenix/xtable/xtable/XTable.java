// Stand-in for the maker's xtable library (not available): a table component on plain Swing that lays out the
// rows and columns of a RowModel, paints their cells with a CellRenderer and highlighters, keeps a selected row,
// a focused and an editing cell, scrolls, lets the user resize rows and drag a row to another place.
// Header rows (at the top) and left columns (the row titles) stay in place while the rest scrolls.
package com.selrenix.xtable.xtable;

import com.selrenix.tools.CellValue;
import com.selrenix.xtable.xtable.column.ColumnWidthEvent;
import com.selrenix.xtable.xtable.column.ColumnWidthListener;
import com.selrenix.xtable.xtable.dnd.DropHandler;
import com.selrenix.xtable.xtable.highlight.ActiveCellHighlighter;
import com.selrenix.xtable.xtable.highlight.SelectionHighlighter;
import com.selrenix.xtable.xtable.interaction.XTableSelectionHandler;
import com.selrenix.xtable.xtable.layout.LayoutEvent;
import com.selrenix.xtable.xtable.layout.LayoutListener;
import com.selrenix.xtable.xtable.model.RowListener;
import com.selrenix.xtable.xtable.model.RowModel;
import com.selrenix.xtable.xtable.render.CellRenderer;
import com.selrenix.xtable.xtable.selection.SelectionModel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class XTable extends JPanel implements RowListener {

	/** VERTICAL: the rows stand one below the other and are dragged up and down. */
	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	/** Width and colour of the grid lines drawn in the spacing between cells. */
	public class GridStyle {
		public int getGridWidth() {
			return tableLayout.getHorizontalSpacing();
		}

		public int getGridHeight() {
			return tableLayout.getVerticalSpacing();
		}

		/** How far a grid line sits left of the column it belongs to, beyond the spacing. */
		public int getGridInset() {
			return 0;
		}

		public Color getGridColor() {
			return renderer != null ? renderer.getGridColor() : Color.lightGray;
		}
	}

	/** The spacing before every row and column and after the last ones. */
	public static class TableLayout {
		private final int spacing;

		TableLayout(int spacing) {
			this.spacing = spacing;
		}

		public int getSpacing() {
			return spacing;
		}

		public int getHorizontalSpacing() {
			return spacing;
		}

		public int getVerticalSpacing() {
			return spacing;
		}
	}

	public class CellGeometry {
		public Dimension getCellSize(int viewRow, int viewCol, PositionCache cache) {
			refresh(cache);
			return new Dimension(cache.getColumnWidth(viewCol), cache.getRowHeight(viewRow));
		}
	}

	/** Maps view indices of rows or columns to model indices; the table neither sorts nor hides any. */
	public class IndexModel {
		private final boolean rows;

		IndexModel(boolean rows) {
			this.rows = rows;
		}

		public int getCount() {
			return tableModel == null ? 0 : rows ? tableModel.getTotalRowCount() : tableModel.getFixedColumnCount();
		}

		public int toModelIndex(int viewIndex) {
			return viewIndex;
		}
	}

	public interface CellEditorFactory {
		JComponent createEditor(XTable table, Object value, boolean selected, int modelRow, int modelCol);
	}

	protected RowModel tableModel;
	protected final IndexModel rowModel = new IndexModel(true);
	protected final IndexModel columnModel = new IndexModel(false);
	public final SelectionModel selectionModel = new SelectionModel();
	protected final PositionCache positionCache = new PositionCache();
	protected JComponent editorComponent;

	private CellRenderer renderer;
	private DropHandler dropHandler;
	private SelectionHighlighter selectionHighlighter;
	private ActiveCellHighlighter activeCellHighlighter;
	/** None of the program's tables sets one, so cells are not edited in place. */
	private CellEditorFactory cellEditorFactory;
	private XTableSelectionHandler interactionHandler;

	private final TableLayout tableLayout = new TableLayout(1);
	private final GridStyle gridStyle = new GridStyle();
	private final CellGeometry cellGeometry = new CellGeometry();
	private final JComponent headerComponent = new JComponent() {
	};
	private final List<LayoutListener> layoutListeners = new ArrayList<>();
	private final List<ColumnWidthListener> columnWidthListeners = new ArrayList<>();
	private int[] lastColumnWidths = new int[0];

	private Orientation orientation = Orientation.VERTICAL;
	private boolean gridVisible = true;
	private boolean autoLayout = true;
	private boolean keyNavigation;
	private final Point scrollPosition = new Point();
	private CellValue editingCell;
	private CellValue focusedCell;

	private EResizeType resizeType = EResizeType.NONE;
	private int resizeIndex = -1;
	private int resizeSize = -1;
	/** A row whose lower border is under the mouse, so a press there resizes it, or -1. */
	private int resizeHoverRow = -1;

	/** Where a dragged row would land, or -1 while no row is dragged. */
	private int dropTargetIndex = -1;
	private Point dropPoint;
	private String dropText;

	public XTable() {
		setFocusable(true);
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				fireColumnWidthChanges();
			}
		});
	}

	public void setupTable(RowModel model, CellRenderer cellRenderer, DropHandler argDropHandler,
			SelectionHighlighter argSelectionHighlighter, ActiveCellHighlighter argActiveCellHighlighter) {
		tableModel = model;
		renderer = cellRenderer;
		dropHandler = argDropHandler;
		selectionHighlighter = argSelectionHighlighter;
		activeCellHighlighter = argActiveCellHighlighter;
		model.addRowListener(this);
		refreshLayout();
	}

	public RowModel getModel() {
		return tableModel;
	}

	public DropHandler getDropHandler() {
		return dropHandler;
	}

	// ---- geometry. Content coordinates are those before scrolling; view coordinates those of this component.

	PositionCache updatePositions() {
		boolean resizing = resizeType == EResizeType.ROWS && resizeSize >= 0;
		positionCache.update(tableModel, tableLayout.getHorizontalSpacing(), tableLayout.getVerticalSpacing(),
				resizing ? resizeIndex : -1, resizeSize);
		return positionCache;
	}

	/** Brings the table's own cache up to date before it is read. */
	private void refresh(PositionCache cache) {
		if (cache == positionCache) {
			updatePositions();
		}
	}

	private int headerRows() {
		return tableModel == null ? 0 : tableModel.getHeaderRowCount();
	}

	private int leftColumns() {
		return tableModel == null ? 0 : tableModel.getLeftColumnCount();
	}

	/** x of the column in content coordinates */
	public int getColumnX(int column) {
		return updatePositions().getColumnX(column);
	}

	/** y of the row in content coordinates */
	public int getRowY(int row) {
		return updatePositions().getRowY(row);
	}

	public Point getCellLocation(int viewRow, int viewCol, PositionCache cache) {
		refresh(cache);
		return new Point(cache.getColumnX(viewCol), cache.getRowY(viewRow));
	}

	public CellGeometry getCellGeometry() {
		return cellGeometry;
	}

	/** From content to view coordinates of the scrolling part. */
	public Point toViewPoint(Point contentPoint) {
		return new Point(contentPoint.x - scrollPosition.x, contentPoint.y - scrollPosition.y);
	}

	/** x in view coordinates where the column starts; left columns do not scroll sideways. */
	public int getStripeStartX(int column) {
		return getColumnX(column) - (column < leftColumns() ? 0 : scrollPosition.x);
	}

	/** y in view coordinates where the row starts; header rows do not scroll. */
	public int getStripeStartY(int row) {
		return getRowY(row) - (row < headerRows() ? 0 : scrollPosition.y);
	}

	/** The cell's bounds in view coordinates. */
	public Rectangle getCellRect(int viewRow, int viewCol) {
		PositionCache cache = updatePositions();
		return new Rectangle(getStripeStartX(viewCol), getStripeStartY(viewRow), cache.getColumnWidth(viewCol),
				cache.getRowHeight(viewRow));
	}

	/** Where the scrolling cells start: right of the left columns and below the header rows, in view coordinates. */
	public Point getGridOrigin() {
		return new Point(getColumnX(leftColumns()), getRowY(headerRows()));
	}

	/** The upper left corner of the part of the table that scrolls. */
	public Point getViewOrigin() {
		return getGridOrigin();
	}

	/** The part of the component the scrolling cells are shown in. */
	public Shape getContentArea() {
		Point origin = getGridOrigin();
		return new Rectangle(origin.x, origin.y, Math.max(0, getWidth() - origin.x), Math.max(0, getHeight() - origin.y));
	}

	/** The component that shows the cells. */
	public JComponent getContentPanel() {
		return this;
	}

	/** The area of the left columns (the row titles), as a component's bounds. */
	public JComponent getHeaderComponent() {
		headerComponent.setBounds(0, 0, leftColumns() > 0 ? getGridOrigin().x : 0, getHeight());
		return headerComponent;
	}

	public int getContentHeight() {
		return updatePositions().contentHeight;
	}

	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		PositionCache cache = updatePositions();
		return new Dimension(cache.contentWidth, cache.contentHeight);
	}

	/** The row shown at the point (view coordinates), or -1. */
	public int rowAtPoint(Point p) {
		PositionCache cache = updatePositions();
		int headerEnd = cache.getRowY(headerRows());
		return cache.rowAt(p.y < headerEnd ? p.y : p.y + scrollPosition.y);
	}

	/** The column shown at the point (view coordinates), or -1. */
	public int columnAtPoint(Point p) {
		PositionCache cache = updatePositions();
		int leftEnd = cache.getColumnX(leftColumns());
		return cache.columnAt(p.x < leftEnd ? p.x : p.x + scrollPosition.x);
	}

	public TableLayout getTableLayout() {
		return tableLayout;
	}

	public TableLayout getLayoutSpacing() {
		return tableLayout;
	}

	public GridStyle getGridStyle() {
		return gridStyle;
	}

	public void setGridVisible(boolean visible) {
		gridVisible = visible;
		repaint();
	}

	public void setOrientation(Orientation argOrientation) {
		orientation = argOrientation;
	}

	public Orientation getOrientation() {
		return orientation;
	}

	// ---- scrolling

	public Point getScrollPosition() {
		return new Point(scrollPosition);
	}

	/** Scrolls the cells; the position stays within the content. */
	public void setScrollPosition(Point position) {
		PositionCache cache = updatePositions();
		int x = Math.max(0, Math.min(position.x, cache.contentWidth - getWidth()));
		int y = Math.max(0, Math.min(position.y, cache.contentHeight - getHeight()));
		if (x != scrollPosition.x || y != scrollPosition.y) {
			scrollPosition.setLocation(x, y);
			fireLayoutChanged();
			repaint();
		}
	}

	public void setKeyNavigation(boolean enabled) {
		keyNavigation = enabled;
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "xtable_page_up");
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "xtable_page_down");
		getActionMap().put("xtable_page_up", new PageAction(-1));
		getActionMap().put("xtable_page_down", new PageAction(1));
	}

	/** Page up and down scroll by the height of the scrolling part. */
	private class PageAction extends AbstractAction {
		private final int direction;

		PageAction(int direction) {
			this.direction = direction;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (keyNavigation) {
				int page = Math.max(1, getHeight() - getGridOrigin().y);
				setScrollPosition(new Point(scrollPosition.x, scrollPosition.y + direction * page));
			}
		}
	}

	// ---- selection, focus and editing

	/** -1 when no row is selected */
	public int getSelectedRow() {
		return selectionModel.getSelectedRow();
	}

	public CellValue getFocusedCell() {
		return focusedCell;
	}

	public void setFocusedCell(CellValue cell) {
		focusedCell = cell;
		repaint();
	}

	public void setEditingCell(CellValue cell) {
		editingCell = cell;
		repaint();
	}

	public CellEditorFactory getCellEditorFactory() {
		return cellEditorFactory;
	}

	/** Called on a double click on a cell; the table itself has no editor, subclasses open one. */
	public void openCellEditor(int viewRow, int viewCol, Point optMousePosition) {
	}

	/** Ends editing: the editor component goes away. */
	public void removeEditor() {
		if (editorComponent != null) {
			remove(editorComponent);
			editorComponent = null;
			setEditingCell(null);
		}
	}

	// ---- interaction

	public void setInteractionHandler(XTableSelectionHandler handler) {
		if (interactionHandler != null) {
			removeMouseListener(interactionHandler);
			removeMouseMotionListener(interactionHandler);
		}
		interactionHandler = handler;
		handler.setTable(this);
		addMouseListener(handler);
		addMouseMotionListener(handler);
	}

	public XTableSelectionHandler getMouseHandler() {
		return interactionHandler;
	}

	public Cursor getDefaultCursor() {
		return Cursor.getDefaultCursor();
	}

	/** The resize cursor over a row border or while resizing, else the default one. */
	public Cursor getActiveCursor() {
		if (resizeType == EResizeType.ROWS || resizeHoverRow >= 0) {
			return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
		}
		return getDefaultCursor();
	}

	public EResizeType getResizeType() {
		return resizeType;
	}

	public int getResizeIndex() {
		return resizeIndex;
	}

	/** The row's height while it is dragged, -1 before the first drag step. */
	public int getResizeSize() {
		return resizeSize;
	}

	public void setResizeHoverRow(int row) {
		resizeHoverRow = row;
		setCursor(getActiveCursor());
	}

	/** Shows where a dragged row would be dropped; index -1 hides it. */
	public void showDropTarget(int index, Point mousePoint, String text) {
		dropTargetIndex = index;
		dropPoint = mousePoint;
		dropText = text;
		repaint();
	}

	/** Starts (ROWS), updates or ends (NONE) the live resize of a row. */
	public void setResize(EResizeType type, int index, int size) {
		resizeType = type;
		resizeIndex = index;
		resizeSize = size;
		fireLayoutChanged();
		repaint();
	}

	// ---- listeners

	public void addLayoutListener(LayoutListener listener) {
		layoutListeners.add(listener);
	}

	public void addColumnWidthTableListener(ColumnWidthListener listener) {
		columnWidthListeners.add(listener);
	}

	protected void fireLayoutChanged() {
		LayoutEvent event = new LayoutEvent(this);
		for (LayoutListener listener : new ArrayList<>(layoutListeners)) {
			listener.layoutChanged(event);
		}
	}

	/** Tells the column width listeners when a resize gave a column another width. */
	private void fireColumnWidthChanges() {
		int[] widths = updatePositions().columnWidth.clone();
		if (!Arrays.equals(widths, lastColumnWidths)) {
			lastColumnWidths = widths;
			ColumnWidthEvent event = new ColumnWidthEvent(this);
			for (ColumnWidthListener listener : new ArrayList<>(columnWidthListeners)) {
				listener.columnWidthChanged(event);
			}
		}
	}

	public void setAutoLayout(boolean enabled) {
		autoLayout = enabled;
	}

	/** Lays the cells out anew after a change. */
	public void refreshLayout() {
		revalidate();
		fireLayoutChanged();
		repaint();
	}

	private void modelUpdated() {
		if (autoLayout) {
			refreshLayout();
		}
	}

	@Override
	public void cellChanged(int row, int column) {
		repaint();
	}

	@Override
	public void rowsInserted(int firstRow, int lastRow) {
		modelUpdated();
	}

	@Override
	public void rowsRemoved(int firstRow, int lastRow) {
		if (getSelectedRow() >= firstRow) {
			selectionModel.clearSelection();
		}
		modelUpdated();
	}

	@Override
	public void rowsChanged(int firstRow, int lastRow) {
		modelUpdated();
	}

	@Override
	public void rowsMoved(int firstRow, int lastRow) {
		modelUpdated();
	}

	@Override
	public void modelChanged() {
		modelUpdated();
	}

	// ---- painting

	@Override
	protected void paintComponent(Graphics g) {
		PositionCache cache = updatePositions();
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			paintContent(g2);
			Graphics2D body = (Graphics2D) g2.create();
			body.clip(getContentArea());
			paintCells(body, cache);
			body.dispose();
			paintFixedCells(g2, cache);
			if (dropTargetIndex >= 0 && renderer != null) {
				renderer.drawDropTarget(this, g2, dropTargetIndex, dropPoint, dropText);
			}
		} finally {
			g2.dispose();
		}
	}

	/** The background and the grid lines. */
	public void paintContent(Graphics2D g) {
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		if (!gridVisible || tableModel == null) {
			return;
		}
		g.setColor(gridStyle.getGridColor());
		int rows = rowModel.getCount();
		int columns = columnModel.getCount();
		int right = getStripeStartX(columns);
		int bottom = getStripeStartY(rows);
		for (int r = 0; r <= rows; r++) {
			g.fillRect(0, getStripeStartY(r) - gridStyle.getGridHeight(), right, gridStyle.getGridHeight());
		}
		for (int c = 0; c <= columns; c++) {
			g.fillRect(getStripeStartX(c) - gridStyle.getGridWidth() - gridStyle.getGridInset(), 0,
					gridStyle.getGridWidth(), bottom);
		}
	}

	/** The cells that scroll: below the header rows, right of the left columns. */
	protected void paintCells(Graphics g, PositionCache posCache) {
		int rows = rowModel.getCount();
		int columns = columnModel.getCount();
		for (int r = headerRows(); r < rows; r++) {
			for (int c = leftColumns(); c < columns; c++) {
				paintCell((Graphics2D) g, r, c);
			}
		}
	}

	/** The header rows and the left columns, which stay in place. */
	private void paintFixedCells(Graphics2D g, PositionCache posCache) {
		int rows = rowModel.getCount();
		int columns = columnModel.getCount();
		for (int r = 0; r < headerRows(); r++) {
			for (int c = 0; c < columns; c++) {
				paintCell(g, r, c);
			}
		}
		Graphics2D left = (Graphics2D) g.create();
		left.clipRect(0, posCache.getRowY(headerRows()), getWidth(), getHeight());
		for (int r = headerRows(); r < rows; r++) {
			for (int c = 0; c < leftColumns(); c++) {
				paintCell(left, r, c);
			}
		}
		left.dispose();
	}

	private void paintCell(Graphics2D g, int row, int column) {
		Rectangle rect = getCellRect(row, column);
		if (rect.width <= 0 || rect.height <= 0 || !g.hitClip(rect.x, rect.y, rect.width, rect.height)) {
			return;
		}
		Graphics2D cell = (Graphics2D) g.create(rect.x, rect.y, rect.width, rect.height);
		boolean selected = selectionModel.isSelected(row, column);
		boolean focused = focusedCell != null && focusedCell.getRow() == row && focusedCell.getColumn() == column;
		boolean editing = editingCell != null && editingCell.getRow() == row && editingCell.getColumn() == column;
		if (renderer != null && !editing) {
			int hGap = renderer.getHorizontalGap();
			int vGap = renderer.getVerticalGap();
			int width = rect.width - 2 * hGap;
			int height = rect.height - 2 * vGap;
			Graphics2D inner = (Graphics2D) cell.create(hGap, vGap, width, height);
			Object value = tableModel.getValueAt(rowModel.toModelIndex(row), columnModel.toModelIndex(column));
			if (row < headerRows()) {
				renderer.drawHeaderCell(this, inner, value, row, column, width, height);
			} else {
				renderer.renderCell(this, inner, value, row, column, width, height, selected, focused);
			}
			inner.dispose();
		}
		if (selectionHighlighter != null) {
			selectionHighlighter.paint(this, cell, row, column, rect.width, rect.height);
		}
		if (activeCellHighlighter != null) {
			activeCellHighlighter.paint(this, cell, row, column, rect.width, rect.height);
		}
		cell.dispose();
	}
}
