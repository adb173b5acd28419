/*
 * A toolbar entry built from two buttons bound to the same Action, an icon button in grid row 0
 * and a text label in row 1. The icon button's width follows maxWidth, or else a default that
 * depends on whether the label is visible. updateText condenses and abbreviates long labels to
 * fit. The ToolbarItem methods switch the label on and off and move its text into the icon
 * button's tooltip while it is hidden.
 */
package com.selrenix.rest.gui.toolbar;

import com.selrenix.rest.gui.UiFonts;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.gui.buttons.ActionButton;
import com.selrenix.tools.gui.buttons.NoBorderButtonUI;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * Button, der als "gespaltener" Buttton ausgebildet ist.
 *
 */
public class SegmentedToolbarButton extends JPanel implements ToolbarItem {
    
    /**
     * Default minimum icon-button widths when no maxWidth is set: 50 px while the label is
     * visible, 40 px when only the icon shows.
     */
    private static final int TOGGLE_WIDTH = 50;
    private static final int BUTTON_WIDTH = 40;

    private GridBagLayout layout = new GridBagLayout();

    /** Der Button an oberer Position. */
    protected AbstractButton segmentButton;

    /** Der Button an unterer Position für den Text. */
    protected AbstractButton labelButton;

    private Action action;

    /**
     * A positive value fixes the widths in the size methods; -1 means unset, leaving the defaults
     * above and a 60 px abbreviation limit.
     */
    private int maxWidth = -1;

    public SegmentedToolbarButton(Action act, boolean textured) {
        init(null, act, textured, false, null, false);
    }

    /**
     * A segment position makes the icon button one segment of a group; the textured constructors
     * instead draw it as a standalone segment or plain and borderless.
     */
    public SegmentedToolbarButton(Action act, String position) {
        init(null, act, false, true, position, false);
    }

    public SegmentedToolbarButton(Action act, String position, boolean isToggleButton) {
        init(null, act, false, true, position, isToggleButton);
    }
    
    public SegmentedToolbarButton(Action act, boolean textured, boolean isToggleButton) {
        init(null, act, textured, false, null, isToggleButton);
    }

    /**
     * Wraps an existing button as the icon part; the label then has no Action and stays empty, and
     * getAction returns null.
     */
    public SegmentedToolbarButton(JButton button, String position) {
        init(button, null, false, true, position, false);
    }

    public SegmentedToolbarButton(JButton button, boolean textured) {
        init(button, null, textured, false, null, false);
    }

    public Action getAction() {
        return action;
    }
    
    protected void init(JButton button, Action act, boolean textured,
            boolean segmented, String position, boolean isToggleButton) {

        // Listeners go on the panel and on both buttons because Swing delivers a mouse event to
        // the deepest component with mouse listeners, so the panel alone would miss events over
        // the buttons.
        addMouseListener(new ToolbarPopupListener(this));

        setBorder(null);
        setOpaque(false);

        if (button == null) {
            if (isToggleButton) {
                segmentButton = new JToggleButton(act) {
                    @Override
                    public Dimension getPreferredSize() {
                        // Width is the larger of the natural width and the default; e.g. with
                        // maxWidth unset, label visible and natural width 32, the result is 50,
                        // and with the label hidden it is 40.
                        return new Dimension(
                                Integer.max(super.getPreferredSize().width, maxWidth > 0 ? maxWidth : isTextVisible() ? TOGGLE_WIDTH : BUTTON_WIDTH),
                                super.getPreferredSize().height);
                    }

                    @Override
                    public Dimension getMinimumSize() {
                        return new Dimension(maxWidth > 0 ? maxWidth : isTextVisible() ? TOGGLE_WIDTH : BUTTON_WIDTH, super.getMinimumSize().height);
                    }

                    @Override
                    public Dimension getMaximumSize() {
                        // Unbounded width lets the layout stretch the button while its height
                        // stays fixed.
                        return new Dimension(Integer.MAX_VALUE, super.getMaximumSize().height);
                    }
                };
            } else {
                segmentButton = new ActionButton(act) {
                    @Override
                    public Dimension getPreferredSize() {
                        return new Dimension(
                                Integer.max(super.getPreferredSize().width, maxWidth > 0 ? maxWidth : isTextVisible() ? TOGGLE_WIDTH : BUTTON_WIDTH),
                                super.getPreferredSize().height);
                    }

                    @Override
                    public Dimension getMinimumSize() {
                        return new Dimension(maxWidth > 0 ? maxWidth : isTextVisible() ? TOGGLE_WIDTH : BUTTON_WIDTH, super.getMinimumSize().height);
                    }

                    @Override
                    public Dimension getMaximumSize() {
                        return new Dimension(Integer.MAX_VALUE, super.getMaximumSize().height);
                    }
                };
            }
        } else {
            segmentButton = button;
        }

        // The Action's name is cleared here so the text appears only in the label below.
        segmentButton.setText(null);
        segmentButton.setHorizontalAlignment(SwingConstants.CENTER);
        segmentButton.setFocusPainted(false);
        
        // These client properties are read by look-and-feels that draw segmented buttons; "only"
        // marks a standalone segment, while the plain case drops border and margin entirely.
        if (segmented) {
            segmentButton.putClientProperty("JButton.buttonType", "segmentedTextured");
            segmentButton.putClientProperty("JButton.segmentPosition", position);
        } else if (textured) {
            segmentButton.putClientProperty("JButton.buttonType", "segmentedTextured");
            segmentButton.putClientProperty("JButton.segmentPosition", "only");
            segmentButton.setMargin(new Insets(0, 5, 0, 5));
        } else {
            segmentButton.setMargin(new Insets(0, 0, 0, 0));
            segmentButton.setBorder(null);
            segmentButton.setBorderPainted(false);
        }

        segmentButton.addMouseListener(new ToolbarPopupListener(this));
        
        action = act;

        if (isToggleButton) {
            labelButton = new JToggleButton(act);            
        } else {
            labelButton = new JButton(act) {
                @Override
                public Dimension getPreferredSize() {
                    if (maxWidth > 0) {
                        return new Dimension(maxWidth, super.getPreferredSize().height);
                    }
                    return super.getPreferredSize();
                }
            };
        }
        labelButton.setUI(new NoBorderButtonUI());
        labelButton.setIcon(null);
        labelButton.setMargin(new Insets(0, 0, 0, 0));
        labelButton.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        labelButton.setBorderPainted(false);
        labelButton.setOpaque(false);
        labelButton.setHorizontalAlignment(SwingConstants.CENTER);
        
        labelButton.setFont(UiFonts.getLabelFont());
        
        labelButton.addMouseListener(new ToolbarPopupListener(this));
        updateText(labelButton.getText());

        setLayout(layout);

        // The icon button is stretched horizontally only when segmented so adjoining segments
        // meet, and is otherwise centred at its own width; the label fills its row with 5 px side
        // insets.
        FontUtils.addGridBagComponent(this, layout, segmentButton, 0, 0, 1, 1, 1.0, 0.0,
                segmented ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
                GridBagConstraints.CENTER);

        FontUtils.addGridBagComponent(this, layout, labelButton, 0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5),
                GridBagConstraints.NORTH);

    }

    public void setSelected(boolean selected) {
        segmentButton.setSelected(selected);
        labelButton.setSelected(selected);
    }


    public void setSegmentPosition(String position) {
        segmentButton.putClientProperty("JButton.segmentPosition", position);
    }

    public void setIcon(Icon icon) {
        segmentButton.setIcon(icon);
    }

    /**
     * Forwarded to both buttons, since changing only the panel would leave the clickable buttons
     * untouched.
     */
    @Override
    public void setFocusable(boolean enabled) {
        super.setFocusable(enabled);
        labelButton.setFocusable(enabled);
        segmentButton.setFocusable(enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        labelButton.setEnabled(enabled);
        segmentButton.setEnabled(enabled);
    }

    public AbstractButton getSegmentButton() {
        return segmentButton;
    }

    /**
     * Only stores the width: size queries use it at once, but the label's abbreviation changes
     * only on the next updateText call.
     */
    public void setMaxWidth(int maxw) {
        maxWidth = maxw;
    }

    /**
     * With maxWidth set the whole entry reports exactly that width, whatever the buttons need; the
     * height still comes from the layout.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension di = super.getPreferredSize();
        if (maxWidth > 0) {
            return new Dimension(maxWidth, di.height);
        }
        return di;
    }

    @Override
    public Dimension getMinimumSize() {
        if (maxWidth > 0) {
            return new Dimension(maxWidth, super.getMinimumSize().height);
        }
        return super.getMinimumSize();
    }
    
    public void updateText(String text) {    
        // The icon button shows the text as its tooltip only while the label is hidden, so the
        // text is never shown twice.
        segmentButton.setToolTipText(labelButton.isVisible() ? null : text);
        int aktMaxWidth = maxWidth > 0 ? maxWidth : 60; // maxwidth zum überprüfen der Textlänge

        // Null clears the label and returns before measuring, leaving the label's font and tooltip
        // as they were.
        if (text == null) {
            labelButton.setText(null);
            return;
        }       
        
        String origText = text;
        Font font = UiFonts.getLabelFont();
        
        FontMetrics fm = FontUtils.getFontMetrics(UiFonts.getLabelFont());
        
        // Example: with maxWidth unset the limit is 60 px, so a label measuring 75 px switches to
        // a semi-condensed variant of the label font and is abbreviated to 60 px in that font.
        // Without metrics the text stays unchanged in the regular font.
        if (fm != null && fm.stringWidth(text) > aktMaxWidth) {
            Map<TextAttribute, Object> attributes = new HashMap<>();
            attributes.put(TextAttribute.WIDTH, TextAttribute.WIDTH_SEMI_CONDENSED);
            font = font.deriveFont(attributes);

            fm = FontUtils.getFontMetrics(font);
            text = FontUtils.abbreviate(text, fm, aktMaxWidth);
        }

        labelButton.setFont(font);
        labelButton.setText(text);
        // The label's tooltip keeps the full text even when the visible text was abbreviated.
        labelButton.setToolTipText(origText);
    }

    @Override
    public void setTextVisible(boolean visible) {        
        labelButton.setVisible(visible);
        segmentButton.setToolTipText(labelButton.isVisible() ? null : labelButton.getText());
    }

    @Override
    public boolean isTextVisible() {
        return labelButton.isVisible();
    }

}
