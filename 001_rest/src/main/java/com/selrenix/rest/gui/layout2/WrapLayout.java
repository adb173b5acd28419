/*
 * Lays out children left to right in rows, starting a new row when the next visible child would
 * pass the container's inner width or is a BreakSpacer. preferredLayoutSize and minimumLayoutSize
 * run the same row-packing pass over preferred or minimum sizes to report a total size.
 * layoutContainer packs rows from preferred sizes and hands each finished row to layoutRow, which
 * applies alignment, baseline alignment and right-to-left mirroring. Each pass holds the
 * container's tree lock.
 */
package com.selrenix.rest.gui.layout2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

public class WrapLayout extends FlowLayout {
    private static final long serialVersionUID = 1L;

    /**
     * Default: left aligned, with no gaps between components or around the rows.
     */
    public WrapLayout() { super(FlowLayout.LEFT, 0, 0); }
    public WrapLayout(int align, int hgap, int vgap) { super(align, hgap, vgap); }
    public WrapLayout(int align) { super(align); }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        synchronized (target.getTreeLock()) {
            // The container's current width bounds each row; while it is still 0, each visible
            // component of nonzero width after the first starts its own row, so the reported size
            // is a single column.
            int maxwidth = target.getWidth();
            
            int hgap = getHgap(), vgap = getVgap();
            int optimalWidth=0, optimalHeight=0;
            int rowwidth=0, rowheight=0;
            
            boolean fresh = true;
            Insets insets = target.getInsets();
            maxwidth = maxwidth - hgap*2 - insets.left - insets.right;
			int componentCount = target.getComponentCount();
            for( int i = 0; i < componentCount; i++) {
            	Component component = target.getComponent(i);
            	if (component.isVisible()) {
                    Dimension componentSize = component.getPreferredSize();
                    // The first visible component opens the first row without a gap and without a
                    // break, even if it is a BreakSpacer or wider than maxwidth.
                    if(fresh) {
                    	fresh = false;
                    	rowwidth = componentSize.width;
                    	rowheight = componentSize.height;
                    } else if (rowwidth + componentSize.width <= maxwidth && !(component instanceof BreakSpacer)) {
                    	// Only the added component's width is checked against maxwidth. Example
                    	// with no gaps or insets and width 100: sizes 40x20, 50x30 and 30x10 pack
                    	// into rows of 90 (40+50) and 30.
                    	rowwidth += componentSize.width + hgap;
                		rowheight = Math.max(componentSize.height, rowheight);
                    } else {
                    	// a BreakSpacer or a component that does not fit starts a new row
                    	optimalHeight += rowheight + vgap;
                		optimalWidth = Math.max(optimalWidth, rowwidth);
                		rowwidth = componentSize.width;
                    	rowheight = componentSize.height;
                    }
				}
            }
            
            // The last row is closed here, plus a vgap above and below and the vertical insets;
            // the example above yields 90 by 40 (30+10).
            optimalHeight += rowheight + vgap*2 + insets.top + insets.bottom;
            optimalWidth = Math.max(optimalWidth, rowwidth) + hgap*2 + insets.left + insets.right;
            
            return new Dimension(optimalWidth, optimalHeight);
        }
    }

    @Override
	public Dimension minimumLayoutSize(Container target) {
        synchronized (target.getTreeLock()) {

        	int maxwidth = target.getWidth();
            
          int hgap = getHgap(), vgap = getVgap();
          int optimalWidth=0, optimalHeight=0;
          int rowwidth=0, rowheight=0;
          
          boolean fresh = true;
          Insets insets = target.getInsets();
          maxwidth = maxwidth - hgap*2 - insets.left - insets.right;
			int componentCount = target.getComponentCount();
          for( int i = 0; i < componentCount; i++) {
          	Component component = target.getComponent(i);
          	if (component.isVisible()) {
	            // Identical to the preferred pass except that minimum sizes are packed; keep both
	            // loops alike when changing the wrap rule.
	            Dimension componentSize = component.getMinimumSize();
	            if(fresh) {
	            	fresh = false;
	            	rowwidth = componentSize.width;
	            	rowheight = componentSize.height;
	            } else if (rowwidth + componentSize.width <= maxwidth && !(component instanceof BreakSpacer)) {
	            	rowwidth += componentSize.width + hgap;
	        		rowheight = Math.max(componentSize.height, rowheight);
	            } else {
	            	// a BreakSpacer or a component that does not fit starts a new row
	            	optimalHeight += rowheight + vgap;
	        		optimalWidth = Math.max(optimalWidth, rowwidth);
	        		rowwidth = componentSize.width;
	            	rowheight = componentSize.height;
	            }
          	}
          }
          
          optimalHeight += rowheight + vgap*2 + insets.top + insets.bottom;
          optimalWidth = Math.max(optimalWidth, rowwidth) + hgap*2 + insets.left + insets.right;
          
          return new Dimension(optimalWidth, optimalHeight);
        }
    }

    @Override
    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            // Usable row width: container width minus the side insets and one horizontal gap on
            // each side, matching the sizing passes.
            int maxwidth = target.getWidth() - (insets.left + insets.right + getHgap()*2);
            int componentCount = target.getComponentCount();
            int rowWidth = 0;
            // The first row starts below the top inset and one vertical gap.
            int y = insets.top + getVgap();
            int rowHeight = 0;
            int rowStartIndex = 0;

            // Captured once so layoutRow can mirror x positions for right-to-left containers.
            boolean declared_direction = target.getComponentOrientation().isLeftToRight();

            boolean useBaseline = getAlignOnBaseline();
            // Baseline data is indexed by the component's index in the container; ascent -1 marks
            // a component without a baseline, and entries of invisible components stay 0 and are
            // skipped later.
            int[] ascent = useBaseline ? new int[componentCount] : null;
            int[] descent = useBaseline ? new int[componentCount] : null;

            for (int index = 0; index < componentCount; index++) {
                Component component = target.getComponent(index);
                if (component.isVisible()) {
                    boolean nextLine = component instanceof BreakSpacer;
                    Dimension componentSize = component.getPreferredSize();
                    // Components are sized before their row is placed because layoutRow reads
                    // getWidth and getHeight.
                    component.setSize(componentSize.width, componentSize.height);

                    if (useBaseline) {
                        int baseline = component.getBaseline(componentSize.width, componentSize.height);
                        if (baseline >= 0) {
                            ascent[index] = baseline;
                            descent[index] = componentSize.height - baseline;
                        } else ascent[index] = -1;
                    }

                    // A row closes when the component would overflow it or is a BreakSpacer, but
                    // never while the row is empty, so an oversized first component stays on its
                    // row.
                    if (rowWidth != 0 && (rowWidth + componentSize.width > maxwidth || nextLine)) {
                        // The row spans rowStartIndex up to index, exclusive; freeSpace is
                        // maxwidth minus the packed width, and the returned height can exceed
                        // rowHeight in baseline mode.
                        int justification = layoutRow(target, insets.left + getHgap(), y, maxwidth - rowWidth, rowHeight, rowStartIndex, index, declared_direction, useBaseline, ascent, descent);
                        rowWidth = componentSize.width;
                        y += getVgap() + justification;
                        rowHeight = componentSize.height;
                        rowStartIndex = index;
                    } else {
                        // The gap goes only between components, never before the first one of a
                        // row.
                        if (rowWidth > 0)rowWidth += getHgap();
                        rowWidth += componentSize.width;
                        rowHeight = Math.max(rowHeight, componentSize.height);
                    }
                }
            }

            // The loop never closes the last row, so it is placed here up to componentCount.
            layoutRow(target, insets.left + getHgap(), y, maxwidth - rowWidth, rowHeight, rowStartIndex, componentCount, declared_direction, useBaseline, ascent, descent);
        }
    }

    // Places the components of one row and returns the height the row takes.
    private int layoutRow(Container target, int x, int y, int freeSpace, int rowHeight, int rowStartIndex, int rowEndIndex, boolean direction, boolean useBaseline, int[] ascent, int[] descent) {
    	
    	// Shifts the row start by the unused width; for example freeSpace 80 moves a CENTER row 40
    	// pixels.
    	switch (getAlignment()) {
        case LEADING:
            // LEADING adds nothing, so after mirroring a right-to-left row starts at the right
            // edge.
            break;
        case TRAILING:
            x += freeSpace;
            break;
        case CENTER:
            x += freeSpace / 2;
            break;
        case LEFT:
            // LEFT and RIGHT are absolute sides: since right-to-left positions are mirrored below,
            // the shift is applied in the opposite orientation to keep the row on that side.
            x += direction ? 0 : freeSpace;
            break;
        case RIGHT:
            x += direction ? freeSpace : 0;
        }

        int maxAscent = 0;
        int maxDescent = 0;
        
        int nonBaselineHeight = 0;
        int baselineOffset = 0;

        if (useBaseline) {
            
            // In baseline mode the row height is rebuilt from the row: largest ascent plus largest
            // descent, or the tallest component without a baseline.
            for (int i = rowStartIndex; i < rowEndIndex; i++) {
                Component component = target.getComponent(i);
                if (component.isVisible())
                    if (ascent[i] >= 0) {
                    	maxAscent = Math.max(maxAscent, ascent[i]);
                        maxDescent = Math.max(maxDescent, descent[i]);
                    }
                  else nonBaselineHeight = Math.max(component.getHeight(), nonBaselineHeight);
            }
            rowHeight = Math.max(maxAscent + maxDescent, nonBaselineHeight);
            // Centers the baseline group; for example maxAscent 12, maxDescent 4 and a 24-high
            // component without a baseline give rowHeight 24 and offset 4.
            baselineOffset = (rowHeight - maxAscent - maxDescent) / 2;
        }

        for (int i = rowStartIndex; i < rowEndIndex; i++) {
            Component component = target.getComponent(i);
            if (component.isVisible()) {
                int rowY;

                // Baseline components share one baseline: with those numbers, a component of
                // ascent 10 sits 6 pixels below y; others are centered in rowHeight.
                if (useBaseline && ascent[i] >= 0)  rowY = y + baselineOffset + maxAscent - ascent[i];
                else rowY = y + (rowHeight - component.getHeight())/2;

                // For right-to-left, x counts from the right edge, so the left side is the
                // container width minus x minus the component width.
                if (direction)component.setLocation(x, rowY);
                else component.setLocation(target.getWidth() - x - component.getWidth(), rowY);

                // Advances past the component and one gap; invisible components take no space.
                x += component.getWidth() + getHgap();
            }
        }

        // The caller advances y by this height plus one vgap.
        return rowHeight;
    }
}
