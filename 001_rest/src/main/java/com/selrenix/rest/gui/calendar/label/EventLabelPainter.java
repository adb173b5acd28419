/*
 * Paints a calendar event label onto a Graphics2D in three layers: a translucent fill of the
 * bubble shape, the ellipsized title with an optional time line beneath it, and a row of coloured
 * conflict badges to the right of the time text. drawEventLabel runs these steps in that order
 * after deciding from the title font height whether the text fits, fits only with the smaller
 * fonts, or is skipped. The painter keeps no per-call state. Every method reads geometry, text and
 * colours from the EventBubble and leaves the Graphics2D with a changed font, colour, hints and
 * stroke, though clip and composite are restored.
 */
package com.selrenix.rest.gui.calendar.label;

import com.selrenix.rest.calendar.entries.ContactEntry;
import com.selrenix.rest.gui.calendar.bubble.BubblePanel;
import com.selrenix.rest.gui.calendar.bubble.EventBubble;
import com.selrenix.rest.gui.calendar.bubble.paint.BubblePainter2;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.tools.Colors;
import com.selrenix.tools.GraphicsUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.util.HashMap;
import java.util.Map;

public class EventLabelPainter
{
    /**
     * Shared instance; the class has no instance fields, so one painter can serve every label.
     */
    private static final EventLabelPainter INSTANCE = new EventLabelPainter();

    public static final EventLabelPainter getInstance()
    {
        return INSTANCE;
    }

    /**
     * One-pixel stroke that fillBackground installs on the graphics before filling the bubble.
     */
    public static final Stroke DEFAULT_STROKE = new BasicStroke(1.0F);

    
    /**
     * The background is drawn first so that text and badges sit on top of it; the state flags are
     * passed through unchanged to each step.
     */
    public void drawEventLabel(Graphics2D g, EventBubble item, boolean fitHeight, boolean selected,
            boolean hovered, boolean hideTime, boolean dragging, boolean highlighted, boolean small)
    {
        fillBackground(g, item, selected, hovered, hideTime, dragging, highlighted, small);
        
        // sdoIt says whether text is drawn and compact says whether the smaller fonts are used;
        // both start at the normal case of full-size text.
        boolean sdoIt = true;
        boolean compact = false;
        
        // fit height check
        if (fitHeight && item.getBounds() != null)
        {
            int fontHeight = g.getFontMetrics(BubblePanel.bubbleTitleFont).getHeight();
            // Example: a title font 16 pixels high in a 12-pixel-tall bubble fails this test, so
            // the text is drawn compact if the graphics can shrink and is not drawn otherwise. The
            // test runs only when fitHeight is set and the bubble has bounds.
            if (fontHeight > item.getBounds().height)
            {
                sdoIt = false;
                if (GraphicsUtil.canShrink(g))
                {
                    sdoIt = true;
                    compact = true;
                }
                else
                {
                    sdoIt = false;
                    compact = false;
                }
            }
        }

        if (sdoIt || compact)
        {
            drawText(g, item, selected, hovered, hideTime, dragging, highlighted, small, compact);
        }
        
        // Runs whether or not text was drawn, with the same compact choice, so badge offsets match
        // the font sizes used for the text.
        drawConflicts(g, item, fitHeight, selected, hovered, hideTime, dragging, highlighted, small, compact);
    }

    /**
     * Draws one badge per distinct conflict label on the line below the title. Nothing is drawn
     * unless the event exists, is editable and is not being dragged, the time text fits the bounds
     * width, and both the title line and the time line fit inside the bounds height.
     */
    public void drawConflicts(Graphics2D g, EventBubble item, boolean fitHeight, boolean selected,
                boolean hovered, boolean hideTime, boolean dragging, boolean highlighted, boolean small, boolean compact)
    {
        Font font = compact ? BubblePanel.bubbleSmallFont : BubblePanel.bubbleTitleFont;
        Font timeFont = compact ? BubblePanel.bubbleSmallTimeFont : BubblePanel.bubbleTimeFont;
        
        CalendarEvent event = item.getEvent();
        FontMetrics timeFm = g.getFontMetrics(timeFont);
        FontMetrics fm = g.getFontMetrics(font);
        String time = item.getTimeText();
        boolean drawEvent = (event != null && event.isEditable() && !dragging && timeFm
            .stringWidth(time) <= item.getBounds().width
            && item.getBounds().y + fm.getHeight() + timeFm.getHeight() <= item.getBounds()
                .getMaxY());
        if (drawEvent)
        {
            g.setFont(timeFont);
            FontMetrics conflictFm = g.getFontMetrics();
            // Example: bounds x of 10 and time text 40 pixels wide give a start of 56; with empty
            // time text the badges start at the left edge.
            int pixelPos = item.getBounds().x;
            if (!item.getTimeText().isEmpty())
            {
                pixelPos += timeFm.stringWidth(item.getTimeText());// string width
                pixelPos += 6; // margin
            }
            
            // A later conflict replaces an earlier one only with strictly greater weight, so on
            // ties the first one seen wins; HashMap order is unspecified, so badges need not
            // follow the conflict list order.
            Map<String, ContactEntry> eventConflicts = new HashMap<String, ContactEntry>();
            for (ContactEntry conflict : item.getConflicts())
            {
                if (eventConflicts.get(conflict.getLabel()) == null
                    || eventConflicts.get(conflict.getLabel()).getWeight() < conflict.getWeight()
                    )
                {
                    // keep only the highest-priority conflict per key
                    eventConflicts.put(conflict.getLabel(), conflict);
                }
            }
            
            // draw conflict badges
            for (ContactEntry conflict : eventConflicts.values())
            {
                // Each badge starts 2 pixels right of the running position, with its top one title
                // line below the bounds top, and is sized to its label in the time font.
                Rectangle r = new Rectangle(pixelPos + 2, item.getBounds().y + fm.getHeight(),
                    conflictFm.stringWidth(conflict.getLabel()), conflictFm.getHeight());
                // check position: if out of bounds, skip
                if (!item.getBounds().contains(r))
                {
                    // A skipped badge does not advance the position, so the next label is tried in
                    // the same place.
                    continue;
                }
                BubblePainter2.paintBubble(g, r, conflict.getLabel(), timeFont, true, false,
                    conflict.getColor(), Color.white, false);
                // Advance past this badge plus a 4-pixel gap: from 56, a 20-pixel badge drawn at
                // 58 moves the position to 80, and the next badge is drawn at 82.
                pixelPos += r.width + 4;
            }
        }
    }

    protected void drawText(Graphics2D g, EventBubble item, boolean selected,
                boolean hovered, boolean hideTime, boolean dragging, boolean highlighted, boolean small, boolean compact)
    {
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // Saved so the caller's clip can be restored once the label's own clipping is done.
        Shape clip = g.getClip();

        Color color = item.getForeground();

        Font font = compact ? BubblePanel.bubbleSmallFont : BubblePanel.bubbleTitleFont;
        Font timeFont = compact ? BubblePanel.bubbleSmallTimeFont : BubblePanel.bubbleTimeFont;

        // The title is cut with an ellipsis to the bounds width in the chosen title font;
        // shouldShowFilmName picks which of the two titles is used.
        String title = Colors.ellipsize(item.shouldShowFilmName() ? item.getDisplayTitle() : item.getTitle(),
                g.getFontMetrics(font), item.getBounds().width);
                    
        String time = item.getTimeText();

        FontMetrics titleFm = g.getFontMetrics(font);
        
        FontMetrics fm = g.getFontMetrics(timeFont);

        CalendarEvent event = item.getEvent();

        // Same fit test as in drawConflicts; here it gates both the time line and the badges.
        boolean drawEvent = (event != null && event.isEditable() && !dragging
            && fm.stringWidth(time) <= item.getBounds().width
            && item.getBounds().y + titleFm.getHeight() + fm.getHeight() <= item.getBounds()
                .getMaxY());

        //
        // Draw text in clipped area
        //
        Area labelArea = new Area(item.getBounds());
        // Intersecting with the existing clip keeps the text inside both the label and any region
        // the caller had already limited painting to.
        if (clip != null)
            labelArea.intersect(new Area(clip));
        g.setClip(labelArea);
        //
        // If the label is hovered or hideTime is set, the text is drawn in white first.
        // The code below redraws it in the foreground colour outside the overflow handle,
        // so only the text over the overflow handle stays white.
        //
        if (!hovered && !hideTime)
            g.setColor(color);
        else
            g.setColor(Color.white);
        g.setFont(font);
        // The baseline sits at the top plus the ascent, so the tops of the glyphs line up with the
        // bounds top.
        g.drawString(title, item.getBounds().x, item.getBounds().y + titleFm.getAscent());

        if (drawEvent)
        {
            g.setFont(timeFont);
            // The time baseline is one full title line below the top, plus the time font ascent.
            g.drawString(item.getTimeText(), item.getBounds().x,
                item.getBounds().y + titleFm.getHeight() + fm.getAscent());
        }

        //
        //  Draw text in clip area minus overflow handle
        //
        if (hovered || hideTime)
        {
            g.setColor(color);
            Area clippedShape = new Area(item.getBounds());
            Area overflowShape = new Area(item.getBubbleShape());
            clippedShape.subtract(overflowShape);
            // The current clip is still the label area here, so the redraw cannot spill past the
            // caller's clip either.
            clippedShape.intersect(new Area(g.getClip()));
            g.setClip(clippedShape);
            g.setFont(font);
            // Same positions as the first pass, so the second drawing lands exactly over the white
            // glyphs.
            g.drawString(title, item.getBounds().x,
                item.getBounds().y + g.getFontMetrics().getAscent());

            if (drawEvent)
            {
                g.setFont(timeFont);
                g.drawString(item.getTimeText(), item.getBounds().x, item.getBounds().y
                        + titleFm.getHeight() + g.getFontMetrics().getAscent());
            }

        }
        
        // The caller's clip is restored before the badges, which are limited only by the
        // containment check below.
        g.setClip(clip);

        // conflict icons, drawn with the time font
        if (drawEvent)
        {
            g.setFont(timeFont);
            FontMetrics conflictFm = g.getFontMetrics();
            // Same badge layout and deduplication as drawConflicts, placed below the title line in
            // this call's fonts.
            int pixelPos = item.getBounds().x;
            if (!item.getTimeText().isEmpty())
            {
                pixelPos += fm.stringWidth(item.getTimeText());// string width
                pixelPos += 6; // margin
            }
            
            Map<String, ContactEntry> eventConflicts = new HashMap<String, ContactEntry>();
            for (ContactEntry conflict : item.getConflicts())
            {
                if (eventConflicts.get(conflict.getLabel()) == null
                        || eventConflicts.get(conflict.getLabel()).getWeight() < conflict.getWeight()
                    )
                {
                    // keep only the highest-priority conflict per key
                    eventConflicts.put(conflict.getLabel(), conflict);
                }
            }
            
            // draw conflict badges
            for (ContactEntry conflict : eventConflicts.values())
            {
                Rectangle r = new Rectangle(pixelPos + 2, item.getBounds().y + titleFm.getHeight(),
                    conflictFm.stringWidth(conflict.getLabel()), conflictFm.getHeight());
                // check position: if out of bounds, skip
                if (!item.getBounds().contains(r))
                {
                    continue;
                }
                BubblePainter2.paintBubble(g, r, conflict.getLabel(), timeFont, true, false,
                    conflict.getColor(), Color.white, false);
                pixelPos += r.width + 4;
            }
        }
    }

    protected void setLabelComposite(Graphics2D g, EventBubble item, boolean selected,
                boolean hovered, boolean hideTime, boolean dragging, boolean highlighted, boolean small)
    {
        // Sets the translucency of the background fill: 40% opaque for small labels and 80%
        // otherwise.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, small ? 0.4f : 0.8f));
    }

    protected void fillBackground(Graphics2D g, EventBubble item, boolean selected,
                boolean hovered, boolean hideTime, boolean dragging, boolean highlighted, boolean small)
    {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g.setStroke(DEFAULT_STROKE);

        // Uses the item's colour, or falls back to its background colour when no colour is set.
        Color selectedBgColor = item.getColor() == null ? item.getBackground() : item.getColor();

        Color paint;
        // Unhovered labels are filled with a blend of white and that colour; hovering shows the
        // full colour.
        if (!hovered)
        {
            // reduce the saturation
            paint = GraphicsUtil.blend(Color.white, selectedBgColor, 0.7f);
        }
        else
        {
            paint = selectedBgColor;
        }
        
        g.setColor(paint);
        setLabelComposite(g, item, selected, hovered, hideTime, dragging, highlighted, small);
        g.fill(item.getBubbleShape());
        // Back to fully opaque so that text drawn after the fill is not translucent.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
    }
}
