/*
 * Draws a toggle button as a rounded track with a sliding circular knob that can be clicked or
 * dragged between off and on. Each constructor runs computeState, which installs press, release
 * and drag listeners and swaps the button's real icon for an empty placeholder that sizes the
 * track. The user's icon is kept in a separate field. The listeners record the drag target and
 * progress in pressState, pressPoint, dragging and nextProgress, and paintState reads them to draw
 * the track, fill, border, text, user icon and knob. The fluent setters return this so a switch
 * can be configured in one chained expression.
 */
package com.selrenix.rest.gui.buttons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A toggle button drawn as an on/off slider switch that can be clicked or dragged.
 */
public class ToggleSwitch extends AnimatedButton
{
    protected static final BasicStroke BORDER_STROKE = new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    /**
     * Empty placeholder installed as the button's real icon; its size reserves room for the knob
     * and the user's icon so the normal label layout leaves space for the track.
     */
    Icon knobIcon;
    /**
     * The user's icon, painted inside the track next to the knob; the overridden setIcon writes
     * here instead of to the button.
     */
    Icon icon;
    /**
     * Label shown while selected; when null, getText is used in both states.
     */
    String selectedText;
    /**
     * Height of the track and knob area; it also drives getIconTextGap and the placeholder's size.
     */
    int knobSize = 16;

    Icon extraIcon;
    String extraText;
    boolean labelOnRight = false;
    /**
     * Target state of the current press gesture, always the opposite of the state at press time;
     * it is non-null only between press and release, and while set, paintState follows the drag
     * instead of its given state.
     */
    ButtonState pressState = null;
    /**
     * Screen position of the press, so the drag distance does not depend on the component moving.
     */
    Point pressPoint;
    boolean dragging = false;

    /**
     * Translucent black used as the unfilled track background.
     */
    Color shadowColor = new Color(0, 0, 0, 20);
    /**
     * The look-and-feel colours are read once, when the instance is built, so a later
     * look-and-feel change does not reach an existing switch.
     */
    Color foregroundColor = UIManager.getColor("List.foreground");
    Color selectedBackground = UIManager.getColor("List.selectionBackground");
    Color selectedForeground = UIManager.getColor("List.selectionForeground");
    Color inactiveSelectedBackground = UIManager.getColor("List.selectionInactiveBackground");
    static final RenderingHints RENDERING_HINTS = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    public ToggleSwitch setKnobSize(int knobSize)
    {
        this.knobSize = knobSize;
        return this;
    }

    public ToggleSwitch setSelectedText(String selectedText)
    {
        this.selectedText = selectedText;
        return this;
    }

    public ToggleSwitch setSelectedBackground(Color selectedBackground)
    {
        this.selectedBackground = selectedBackground;
        return this;
    }

    /**
     * Keeps the current font's name and style and changes only the point size.
     */
    public ToggleSwitch setFontSize(int fontSize)
    {
    	setFont(new Font(getFont().getName(), getFont().getStyle(), fontSize));
        return this;
    }

    public ToggleSwitch setSelectedForeground(Color selectedForeground)
    {
        this.selectedForeground = selectedForeground;
        return this;
    }

    /**
     * Passing false leaves the icon-text gap unchanged.
     */
    public ToggleSwitch setLabelOnRight(boolean labelOnRight)
    {
        this.labelOnRight = labelOnRight;
        if (this.labelOnRight)
        {
            setIconTextGap(10);
        }
        return this;
    }

    /**
     * Every constructor calls computeState after super so the listeners and placeholder icon exist
     * before the switch is shown.
     */
    public ToggleSwitch()
    {
        super();
        computeState();
    }

    public ToggleSwitch(Action action)
    {
        super(action);
        computeState();
    }

    public ToggleSwitch(Icon icon)
    {
        super(icon);
        computeState();
    }

    public ToggleSwitch(String text)
    {
        super(text);
        computeState();
    }

    public ToggleSwitch(String text, Icon icon)
    {
        super(text, icon);
        computeState();
    }

    @Override
    public int getIconTextGap()
    {
        // Grows with the knob using integer division: knobSize 16 gives 8, 24 gives 10 and 40
        // gives 14.
        return 4 + knobSize / 4;
    }

    @Override
    public String getText()
    {
        // A null or empty label becomes three spaces, so the layout always measures and draws a
        // non-empty string.
        String t = super.getText();
        if (t == null || t.isEmpty())
        {
            t = "   ";
        }
        return t;
    }

    /**
     * Despite its name, this method wires up the behaviour: mouse listeners, the placeholder icon
     * and the removal of border and opacity.
     */
    private void computeState()
    {
        setBorder(null);
        setOpaque(false);
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent me)
            {
                // A second press while a drag is active, or a press on a disabled switch, records
                // nothing; otherwise the gesture aims at the opposite of the current state.
                if (!dragging && isEnabled())
                {
                    pressPoint = me.getLocationOnScreen();
                    dragging = true;
                    if (currentState == ButtonState.selected || currentState == ButtonState.selectedDisabled)
                    {
                        pressState = ButtonState.unselected;
                    }
                    else
                    {
                        pressState = ButtonState.selected;
                    }
                }
                super.mousePressed(me);
            }

            @Override
            public void mouseReleased(MouseEvent me)
            {
                // The selection changes only when progress toward pressState passes a quarter of
                // the travel. With 28 px of travel, a 9 px drag gives about 0.32 and flips it,
                // while a 7 px drag gives 0.25 and leaves it.
                if (nextProgress != null && nextProgress > .25f)
                {
                    if (pressState == ButtonState.selected)
                    {
                        setSelected(true);
                    }
                    else
                    {
                        setSelected(false);
                    }
                }
                // The drag state is cleared on every release, even if the press was ignored, so
                // the next paint stops following the drag.
                dragging = false;
                pressState = null;
                pressPoint = null;
                createTimer();
                repaint();
            }
        });
        addMouseMotionListener(new MouseMotionAdapter()
        {
            @Override
            public void mouseDragged(MouseEvent me)
            {
                if (dragging)
                {
                    // The knob is r.height wide, so it can travel r.width - r.height pixels. For
                    // example, a 50 x 22 track gives 28, and dragging 14 px right toward selected
                    // gives progress 0.5.
                    Rectangle r = getTrackBounds();
                    float dist = r.width - r.height;
                    float akt = (me.getLocationOnScreen().x - pressPoint.x) / dist;
                    if (pressState == ButtonState.unselected)
                    {
                        // When aiming for unselected, moving left is progress, so the sign is
                        // flipped; the result is then clamped to 0..1.
                        akt = -akt;
                    }
                    if (akt < 0)
                    {
                        akt = 0;
                    }
                    if (akt > 1)
                    {
                        akt = 1;
                    }
                    nextProgress = akt;
                    repaint();
                }
            }
        });
        // placeholder icon that only reserves room for the track and the user's icon
        knobIcon = new Icon()
        {
            @Override
            public void paintIcon(Component cmpnt, Graphics grphcs, int i, int i1)
            {
            }

            @Override
            public int getIconWidth()
            {
                int w = knobSize;
                if (icon != null)
                {
                    w += icon.getIconWidth() + getIconTextGap();
                }
                return w;
            }

            @Override
            public int getIconHeight()
            {
                return knobSize;
            }
        };
        // The current button icon is taken over only if the overridden setIcon has not already
        // stored one, and this happens before the placeholder replaces it.
        if (icon == null)
        {
            icon = getIcon();
        }
        // super.setIcon bypasses the override, so the placeholder becomes the icon that the
        // button's layout actually sizes.
        super.setIcon(knobIcon);
    }

    /**
     * Only the field changes; the button keeps the placeholder, and no repaint is requested here.
     */
    @Override
    public void setIcon(Icon icon)
    {
        this.icon = icon;
    }


    /**
     * Draws the label in the colour the caller has already set. With the label on the right, the
     * text region starts after the track plus the gap. Otherwise the text sits inside the track,
     * and the region is shrunk from the right when selected or shifted right when unselected, by
     * the placeholder width plus the gap minus half a knob. With knobSize 16 and no icon, that is
     * 16 + 8 - 8 = 16 px.
     */
    private void paintText(Graphics2D g, Rectangle r, boolean isSelected)
    {
        Rectangle viewRect = new Rectangle(r.x, r.y, r.width, r.height);
        ButtonModel model = getModel();
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        Rectangle textRect = new Rectangle();
        Rectangle iconRect = new Rectangle();
        String originalText = getText();
        if (isSelected && selectedText != null)
        {
            originalText = selectedText;
        }
        String text = "";
        if (labelOnRight)
        {
            viewRect.x = viewRect.x + viewRect.width + getIconTextGap();
            viewRect.width = getWidth() - (viewRect.width + getIconTextGap());
            // textRect.x and textRect.y are still 0 here, so both text-position arguments are
            // SwingConstants.CENTER; the returned string may be clipped to fit viewRect.
            text = SwingUtilities.layoutCompoundLabel(this, fm, originalText, updateState(), getVerticalAlignment(), getHorizontalAlignment(), textRect.x, textRect.y, viewRect, iconRect, textRect, originalText == null ? 0 : getIconTextGap());
        }
        else
        {
            if (isSelected)
            {
                viewRect.width -= getIcon().getIconWidth() + getIconTextGap() - knobSize / 2;
                text = SwingUtilities.layoutCompoundLabel(this, fm, originalText, updateState(), getVerticalAlignment(), getHorizontalAlignment(), textRect.x, textRect.y, viewRect, iconRect, textRect, originalText == null ? 0 : getIconTextGap());
            }
            else
            {
                viewRect.x += getIcon().getIconWidth() + getIconTextGap() - knobSize / 2;
                viewRect.width -= getIcon().getIconWidth() + getIconTextGap() - knobSize / 2;
                text = SwingUtilities.layoutCompoundLabel(this, fm, originalText, updateState(), getVerticalAlignment(), getHorizontalAlignment(), textRect.x, textRect.y, viewRect, iconRect, textRect, originalText == null ? 0 : getIconTextGap());
            }
        }
        g.drawString(text, textRect.x, textRect.y + fm.getAscent());
    }

    /**
     * Picks the user's icon to draw: the selected icon when the switch is selected and one is set,
     * otherwise the stored icon, never the placeholder.
     */
    private Icon updateState()
    {
        if (isSelected())
        {
            if (getSelectedIcon() != null)
            {
                return getSelectedIcon();
            }
            return icon;
        }
        return icon;
    }

    private void paintKnobIcon(Graphics2D g2d, ButtonState to, Rectangle r, Float pro)
    {
        Icon currentIcon = updateState();
        if (currentIcon != null)
        {
            if (to == ButtonState.selected || to == ButtonState.selectedDisabled)
            {
                // When selected, the icon sits left of the knob, with its right edge one
                // track-height from the track's right end; when unselected, it starts one
                // track-height in from the left, just past the knob.
                currentIcon.paintIcon(this, g2d, r.x + (r.width - currentIcon.getIconWidth() - r.height), r.y + r.height / 2 - currentIcon.getIconHeight() / 2);
            }
            else
            {
                currentIcon.paintIcon(this, g2d, r.x + r.height, r.y + r.height / 2 - currentIcon.getIconHeight() / 2);
            }
        }
    }

    private void paintKnob(Graphics2D g, ButtonState to, Rectangle r, float progress)
    {
        double scale = 1.0;
        // The knob is a circle of diameter r.height. Heading to selected, it sits at progress
        // times the travel from the left; otherwise at one minus that. With 28 px of travel and
        // progress 0.25, this gives x + 7 or x + 21.
        Ellipse2D.Double circle = new Ellipse2D.Double(r.x + (1 - progress) * (r.width - r.height), r.y + r.height * scale / 2.0 - r.height / 2, r.height, r.height);
        if (to == ButtonState.selected || to == ButtonState.selectedDisabled)
        {
            circle = new Ellipse2D.Double(r.x + progress * (r.width - r.height), r.y + r.height * scale / 2.0 - r.height / 2, r.height, r.height);
        }
        if (getModel().isPressed())
        {
            g.setColor(new Color(236, 236, 236));
        }
        else if (!isEnabled())
        {
            g.setColor(new Color(250, 250, 250, 180));
        }
        else
        {
            g.setColor(Color.white);
        }
        g.fill(circle);
        // The outline is 4% of the track height thick, with a translucent black gradient that
        // darkens downward and is fainter when disabled.
        g.setStroke(new BasicStroke(r.height * .04f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
        if (!isEnabled())
        {
            g.setPaint(new GradientPaint(r.x, r.y, new Color(0, 0, 0, 20), 0, r.height, new Color(0, 0, 0, 60)));
        }
        else
        {
            g.setPaint(new GradientPaint(r.x, r.y, new Color(0, 0, 0, 40), 0, r.height, new Color(0, 0, 0, 120)));
        }
        g.draw(circle);
    }

    private Rectangle getTrackBounds()
    {
        // By default the track spans the full width minus 2 and is knobSize - 2 high, centred
        // vertically. With the label on the right, the width shrinks to fit the knob, gap and user
        // icon, plus insets, and the height is knobSize.
        Rectangle r = new Rectangle(1, getHeight() / 2 - knobSize / 2, getWidth() - 2, knobSize - 2);
        if (labelOnRight)
        {
            if (updateState() != null)
            {
                r = new Rectangle(1, getHeight() / 2 - knobSize / 2, knobSize + getIconTextGap() + updateState().getIconWidth() - 2 + getInsets().right, knobSize);
            }
            else
            {
                r = new Rectangle(1, getHeight() / 2 - knobSize / 2, knobSize + getInsets().left + getInsets().right, knobSize);
            }
        }
        return r;
    }

    /**
     * Paints one animation or drag frame. While a press is active with recorded progress,
     * pressState and nextProgress replace the given state and progress.
     */
    @Override
    protected void paintState(Graphics g, ButtonState from, ButtonState to, Float pro)
    {
        // while dragging, the drag position overrides the animation state
        if (pressState != null && nextProgress != null)
        {
            to = pressState;
            pro = nextProgress;
            // Below half way, the target is flipped and the progress mirrored, so pro stays at 0.5
            // or above and to names the side the knob is nearer. For example, selected at 0.3
            // becomes unselected at 0.7.
            if (pro < .5f)
            {
                pro = 1f - pro;
                if (to == ButtonState.selected)
                {
                    to = ButtonState.unselected;
                }
                else
                {
                    to = ButtonState.selected;
                }
            }
        }
        boolean isSelected = to == ButtonState.selected || to == ButtonState.selectedDisabled;

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHints(RENDERING_HINTS);

        Rectangle r = getTrackBounds();
        // Arc sizes equal to the height give the track semicircular ends.
        RoundRectangle2D.Double back = new RoundRectangle2D.Double(r.x, r.y, r.width, r.height, r.height, r.height);
        //fill gray background
        g.setColor(shadowColor);
        g2d.fill(back);
        // fill the selected part of the track

        if (to == ButtonState.selected)
        {
            g.setColor(selectedBackground);
        }
        else if (to == ButtonState.selectedDisabled)
        {
            g.setColor(inactiveSelectedBackground);
        }
        else if (to == ButtonState.unselected)
        {
            g.setColor(selectedBackground);
        }
        else if (to == ButtonState.unselectedDisabled)
        {
            g.setColor(inactiveSelectedBackground);
        }

        // Both enabled states fill with selectedBackground, and both disabled states with the
        // inactive colour. The fill grows from the left to cover the knob: r.height + travel × pro
        // when selected, or r.height + travel × (1 - pro) when unselected. A fully unselected
        // switch (pro 1) shows no fill.
        if (isSelected)
        {
            g2d.fill(new RoundRectangle2D.Double(r.x, r.y, r.height + (r.width - r.height) * pro, r.height, r.height, r.height));
        }
        else if (pro < 1)
        {
            g2d.fill(new RoundRectangle2D.Double(r.x, r.y, (r.height + (r.width - r.height) - (r.width - r.height) * pro), r.height, r.height, r.height));
        }

//draw border
        if (isEnabled())
        {
            g2d.setColor(new Color(100, 100, 100, 150));
        }
        else
        {
            g2d.setColor(new Color(170, 170, 170, 130));
        }
        g2d.draw(back);
        // A label on the right always uses the plain foreground; a label inside the track uses the
        // selected or plain foreground, at alpha 150 when disabled.
        if (labelOnRight)
        {
            g.setColor(foregroundColor);
        }
        else if (to == ButtonState.selected)
        {
            g.setColor(selectedForeground);
        }
        else if (to == ButtonState.unselected)
        {
            g.setColor(foregroundColor);
        }
        else if (to == ButtonState.selectedDisabled)
        {
            g.setColor(new Color(selectedForeground.getRed(), selectedForeground.getGreen(), selectedForeground.getBlue(), 150));
        }
        else if (to == ButtonState.unselectedDisabled)
        {
            g.setColor(new Color(foregroundColor.getRed(), foregroundColor.getGreen(), foregroundColor.getBlue(), 150));
        }

        // The knob is painted last, so it covers any text or icon it slides over.
        paintText(g2d, new Rectangle(r.x, r.y, r.width, r.height), isSelected);

//draw knob icon and knob
        paintKnobIcon(g2d, to, r, pro);
        paintKnob(g2d, to, r, pro);
    }


    /**
     * Opens a demonstration dialog with switches of several sizes, labels, colours and enabled
     * states.
     */
    public static void main(String[] arg)
    {
        JDialog d = new JDialog();
        d.setContentPane(new JPanel(new FlowLayout()));
        d.getContentPane().add(new ToggleSwitch("Hallo"));
        d.getContentPane().add(new ToggleSwitch());
        d.getContentPane().add(new ToggleSwitch("OFF").setSelectedText("ON").setSelectedBackground(Color.red));
        d.getContentPane().add(new ToggleSwitch("OFF").setSelectedText("ON").setKnobSize(24));
        d.getContentPane().add(new ToggleSwitch("OFF").setSelectedText("ON").setKnobSize(24).setLabelOnRight(true));
        ToggleSwitch sb = new ToggleSwitch("OFF").setSelectedText("ON").setKnobSize(24);
        sb.setEnabled(false);
        d.getContentPane().add(sb);
        ToggleSwitch sb2 = new ToggleSwitch("OFF").setSelectedText("ON").setKnobSize(24);
        sb2.setEnabled(false);
        sb2.setSelected(true);
        d.getContentPane().add(sb2);
        ToggleSwitch sw = new ToggleSwitch("OFF").setSelectedText("ON").setKnobSize(24);
        d.getContentPane().add(sw);
        ToggleSwitch sw3 = new ToggleSwitch("OFF").setSelectedText("ON").setKnobSize(24);
        sw3.setLabelOnRight(true);
        d.getContentPane().add(sw3);

        ToggleSwitch sw2 = new ToggleSwitch().setKnobSize(24);
        d.getContentPane().add(sw2);
        d.getContentPane().add(new ToggleSwitch(" Big OFF").setSelectedText("Big On").setKnobSize(40).setFontSize(18));
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10))
        {
            @Override
            public Dimension getPreferredSize()
            {
                return new Dimension(200, 50);
            }
        };
        p.setOpaque(true);
        p.add(new ToggleSwitch("eins").setSelectedText("zwei"));
        p.add(new ToggleSwitch("white").setSelectedText("green").setSelectedBackground(Color.green.darker()));
        p.setBackground(new Color(251, 251, 251));
        d.getContentPane().add(p);
        d.setBounds(100, 100, 200, 350);

        d.setVisible(true);
    }
}
