/*
 * Measures and paints a rounded bubble behind one line of text. measureText returns the text size
 * plus padding on each side, with narrower padding when narrowDistToText is set. paint uses fixed
 * default colours, while paintBubble takes the colours and a selected flag that swaps bubble and
 * text colours. A partial conflict is drawn as a translucent fill with diagonal stripes clipped to
 * the bubble shape, and the warning string, if any, is drawn on top.
 */
package com.selrenix.rest.gui.calendar.bubble.paint;

import com.google.common.base.Strings;
import com.selrenix.rest.calendar.entries.CalendarEntry;
import com.selrenix.tools.ColorUtils;
import com.selrenix.tools.FontUtils;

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

public class BubblePainter2 {

	/**
	 * Padding in pixels: the wide form is 6 horizontal and 2 vertical, and the narrow form is 2
	 * and 1.
	 */
	public static final int TEXT_H_PADDING = 6,
			NARROW_TEXT_H_PADDING = 2,
			TEXT_V_PADDING = 2,
			NARROW_TEXT_V_PADDING = 1;

	public static Dimension measureText(String string, Font font, boolean narrowDistToText) {
		FontMetrics fm = FontUtils.getFontMetrics(font);
		int xDistToText = TEXT_H_PADDING;
		if (narrowDistToText) xDistToText = NARROW_TEXT_H_PADDING;
		int yDistToText = TEXT_V_PADDING;
		if (narrowDistToText) yDistToText = NARROW_TEXT_V_PADDING;
		// For example, a 50-pixel-wide string with a 14-pixel line height gives 62 by 18 with wide
		// padding and 54 by 16 with narrow padding.
		return new Dimension(fm.stringWidth(string) + 2*xDistToText, fm.getHeight() + 2*yDistToText);
	}

	public static void paint(Graphics2D g, Rectangle textBounds, String optStringOfWarning,
			Font font, boolean narrowDistToText, boolean paintAsPartialConflict) {
		paintBubble(g, textBounds, optStringOfWarning, font,
				narrowDistToText, false, CalendarEntry.defaultColor,
				Color.white, paintAsPartialConflict);
	}
	
	public static void paintBubble(Graphics2D g, Rectangle textBounds, String optStringOfWarning,
			Font font, boolean narrowDistToText, boolean isSelected, Color bubbleColor,
			Color textColor, boolean paintAsPartialConflict) { 
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics(font);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);

		// Using the height as the arc diameter makes the bubble's ends fully round.
		int round = textBounds.height;
		int xDistToText = TEXT_H_PADDING;
		if (narrowDistToText) xDistToText = NARROW_TEXT_H_PADDING;

					// For a partial conflict, the fill colour gets alpha 210 when selected and 180
					// otherwise, and the stripes are then drawn in the opaque colour.
					if (paintAsPartialConflict) {
						if (isSelected) {
							Color partColor = ColorUtils.withAlpha(textColor,
									210);
							g.setColor(partColor);
						} else {
							Color partColor = ColorUtils.withAlpha(bubbleColor, 180);
							g.setColor(partColor);
						}
					} else {
						if (isSelected)
							g.setColor(textColor);
						else
							g.setColor(bubbleColor);
					}

			// The bubble extends xDistToText beyond the text bounds on the left and right but
			// matches them vertically.
			g.fillRoundRect(textBounds.x-xDistToText, textBounds.y,
					textBounds.width+xDistToText*2, textBounds.height, round, round);

			if (paintAsPartialConflict) {
				// draw stripes
				if (isSelected)
					g.setColor(textColor);
				else
					g.setColor(bubbleColor);
				RoundRectangle2D clipRR = new RoundRectangle2D.Float(textBounds.x-xDistToText,
						textBounds.y,
						textBounds.width+xDistToText*2,
						textBounds.height,
						round, round);
				Shape oldClip=g.getClip();
				Area newClip=new Area(clipRR);
				// Intersecting with the existing clip keeps the stripes inside any area the caller
				// already limited, and the old clip is restored afterwards.
				if (oldClip != null) newClip.intersect(new Area(oldClip));
				g.setClip(newClip);
		        
		        float angle=15;
				float strokeWidth=5;
		        float step=10;
		        // Each stripe is a 5-pixel-wide parallelogram whose bottom edge sits 15 pixels
		        // left of its top edge, starting left of the bubble so the lower-left corner is
		        // covered.
		        Polygon p=new Polygon();
		        p.addPoint((int)(clipRR.getX()-angle-strokeWidth), (int)clipRR.getMaxY());
		        p.addPoint((int)(clipRR.getX()-angle), (int)clipRR.getMaxY());
		        p.addPoint((int)clipRR.getX(), (int)clipRR.getY());
		        p.addPoint((int)(clipRR.getX()-strokeWidth), (int)clipRR.getY());

		        // The stripe moves 10 pixels right on each pass until it has passed the right
		        // edge; for example, a 100-pixel-wide bubble gets 12 stripes, at offsets 0 to 110.
		        for(int currentX=0;currentX-strokeWidth-step<clipRR.getWidth();currentX+=step) {
		        	g.fill(p);
		        	p.translate((int)step, 0);
		        }

				g.setClip(oldClip);
			}
			
			// The text takes the opposite colour to the fill, so selection inverts the bubble.
			if (isSelected)
				g.setColor(bubbleColor);
			else
				g.setColor(textColor);

			// The warning starts at the left edge of textBounds, with its baseline one ascent
			// below the top.
			if (!Strings.isNullOrEmpty(optStringOfWarning))
				g.drawString(optStringOfWarning, textBounds.x, textBounds.y+fm.getAscent());
	}
}
