/*
 * Measures and paints rounded text tabs. getTabSize adds fixed paddings around the font's text
 * bounds. paintTab fills a pill shape around a given rectangle, optionally overlays diagonal
 * stripes and then draws the text. The short paintTab overload fills with
 * ConflictBase.COLOR_OVERLAP and draws white text, and both paddings shrink when c is true.
 */
package com.selrenix.rest.gui.calendar.label;

import com.google.common.base.Strings;
import com.selrenix.rest.events.conflicts.ConflictBase;
import com.selrenix.tools.Colors;
import com.selrenix.tools.ImageRotator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

public class TabPainter {
	public static final int HORIZONTAL_PAD_NORMAL = 6;
	public static final int HORIZONTAL_PAD_COMPACT = 2;
	public static final int VERTICAL_PAD_NORMAL = 2;
	public static final int VERTICAL_PAD_COMPACT = 1;
	
	/**
	 * Width is text width plus 2*hPad and height is font height plus 2*vPad; for text 40 px wide
	 * with font height 15 this gives 52x19 normally and 44x17 when c is true.
	 */
	public static Dimension getTabSize(String x, Font f, boolean c) {
	    FontMetrics m = Colors.getFontMetrics(f);
	    
		int hPad = HORIZONTAL_PAD_NORMAL;
		if (c) {
			hPad = HORIZONTAL_PAD_COMPACT;
		}

		int vPad = VERTICAL_PAD_NORMAL;
		if (c) {
			vPad = VERTICAL_PAD_COMPACT;
		}

		return new Dimension(m.stringWidth(x) + 2 * hPad,
				m.getHeight() + 2 * vPad);
	}
	
	public static void paintTab(Graphics2D g, Rectangle r, String x, Font f,
			boolean c, boolean s) {
	    // Default style: o is false, COLOR_OVERLAP fill and white text.
	    paintTab(g, r, x, f, c, false, ConflictBase.COLOR_OVERLAP, Color.WHITE, s);
	}
    
    /**
     * The colours swap with o: the fill is clrFrom and the text clrNow when o is false, and the
     * reverse when o is true. The font and antialiasing hint stay set on g after return.
     */
    public static void paintTab(Graphics2D g, Rectangle r, String x, Font f,
        boolean c, boolean o, Color clrFrom, Color clrNow, boolean s) {
        g.setFont(f);
        FontMetrics m = g.getFontMetrics(f);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_ON);
        
        // An arc equal to the height makes both ends of the tab semicircular.
        int arc = r.height;
        int hPad = HORIZONTAL_PAD_NORMAL;
        if (c) {
            hPad = HORIZONTAL_PAD_COMPACT;
        }

        // With s set, the base fill goes through ImageRotator.withAlpha (210 for clrNow, 180 for
        // clrFrom), and the stripes below are drawn over it in the full colour.
        if (s) {
            if (o) {
                g.setColor(ImageRotator.withAlpha(clrNow, 210));
            } else {
                g.setColor(ImageRotator.withAlpha(clrFrom, 180));
            }
        } else {
            if (o) {
                g.setColor(clrNow);
            } else {
                g.setColor(clrFrom);
            }
        }
        // The fill reaches hPad beyond r on each side but keeps r's height, so r spans the text
        // horizontally and the whole tab vertically.
        g.fillRoundRect(r.x - hPad, r.y, r.width + 2 * hPad, r.height, arc, arc);
        
        if (s) {
            if (o) {
                g.setColor(clrNow);
            } else {
                g.setColor(clrFrom);
            }
            RoundRectangle2D arcTab = new RoundRectangle2D.Float(r.x - hPad, r.y, r.width + 2 * hPad, r.height, arc, arc);
            
            // Remember clipping area.
            Shape clip = g.getClip();
            
            // Intersect existing clip.
            Area a = new Area(arcTab);
            // getClip returns null when g is unclipped; the tab shape alone then becomes the clip,
            // and setClip(null) later restores the unclipped state.
            if (clip != null) {
                a.intersect(new Area(clip));
            }

            g.setClip(a);

            float topX = 15;
            float bottomX = 5;
            float space = 10;
            Polygon shape = new Polygon();
            
            // Builds a parallelogram 5 px wide whose top edge sits 15 px right of its bottom edge;
            // it starts left of the tab so the first stripe enters at the left edge.
            shape.addPoint((int) (arcTab.getX() - topX - bottomX), (int) (arcTab.getMaxY()));
            shape.addPoint((int) (arcTab.getX() - topX), (int) (arcTab.getMaxY()));
            shape.addPoint((int) (arcTab.getX()), (int) (arcTab.getY()));
            shape.addPoint((int) (arcTab.getX() - bottomX), (int) (arcTab.getY()));
            
            // Stripes repeat every 10 px until xt reaches width + 15, so a 52 px wide tab gets
            // seven stripes (xt 0 to 60), with the outer ones cut off by the clip.
            int xt = 0;
            
            // Draw diagonal stripes across the whole tab.
            while (xt - bottomX - space < arcTab.getWidth()) {
                g.fill(shape);
                shape.translate((int) space, 0);
                xt +=  space;
            }
            
            // Restoring the saved clip keeps later painting on g from being confined to this tab.
            g.setClip(clip);
        }
        
        if (o) {
            g.setColor(clrFrom);
        } else {
            g.setColor(clrNow);
        }
        
        // Null or empty text still paints the background. The baseline is r.y plus the ascent, and
        // the text starts at r.x with no padding.
        if (!Strings.isNullOrEmpty(x)) {
            g.drawString(x, r.x, r.y + m.getAscent());
        }
    }
}
