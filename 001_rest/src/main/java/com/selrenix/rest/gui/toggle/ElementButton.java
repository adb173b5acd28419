/*
 * Swing button that paints itself from three-slice images (a left cap, a stretched middle and a
 * right cap) and fits its text to its width. Mouse listeners set the pressed and hovered flags.
 * paintComponent reads those flags, the selection state and the chosen style to pick what to draw.
 * The style also decides the preferred size and how text is fitted.
 */
package com.selrenix.rest.gui.toggle;

import com.selrenix.tools.resources.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ElementButton extends JButton {

    /**
     * BLACK_WHEN_PRESSED draws a dark rounded rectangle while hovered and the black slices while
     * selected. Otherwise it draws nothing behind the text. The other styles draw the gray slices,
     * swapped for the hover slices while pressed.
     */
    public enum ButtonStyle {
        BLACK_WHEN_PRESSED,
        GRAY_BUTTON,
        SMALL_CIRCLE
    }

    /**
     * getPreferredSize uses this fixed height, and SMALL_CIRCLE uses it for both sides, giving
     * 20x20.
     */
    public static final int HEIGHT = 20;
    
    /**
     * These slices load once with the class and are shared by every instance.
     */
    public static Image leftImage = new ImageIcon(Resources.class.getResource("elementbutton_l.png")).getImage();
    public static Image middleImage = new ImageIcon(Resources.class.getResource("elementbutton_m.png")).getImage();
    public static Image rightImage = new ImageIcon(Resources.class.getResource("elementbutton_r.png")).getImage();

    public static Image leftHoverImage = new ImageIcon(Resources.class.getResource("elementbutton_l_h.png")).getImage();
    public static Image middleHoverImage = new ImageIcon(Resources.class.getResource("elementbutton_m_h.png")).getImage();
    public static Image rightHoverImage = new ImageIcon(Resources.class.getResource("elementbutton_r_h.png")).getImage();

    public static Image leftBlackImage = new ImageIcon(Resources.class.getResource("elementbutton_l_b.png")).getImage();
    public static Image middleBlackImage = new ImageIcon(Resources.class.getResource("elementbutton_m_b.png")).getImage();
    public static Image rightBlackImage = new ImageIcon(Resources.class.getResource("elementbutton_r_b.png")).getImage();

    private ButtonStyle style = ButtonStyle.GRAY_BUTTON;
    /**
     * Only the mouse listeners change these flags, and only paintComponent reads them.
     */
    private boolean pressed = false;
    private boolean hovered = false;
    
    public ElementButton() {
        setBorderPainted(false);
        setBorder(null);
        setFont(getFont().deriveFont(11f));
        
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A disabled button never becomes pressed, but release always clears the flag.
                if (!isEnabled()) return;
                pressed = true;
                repaint();
            }
            @Override
            public void mouseReleased(MouseEvent e) {
                pressed = false;
                repaint();
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                if (!isEnabled()) return;
                hovered = true;
            }
            @Override
            public void mouseExited(MouseEvent e) {
                hovered = false;
            }
        });
    }

    @Override
    public Dimension getPreferredSize() {
        // Non-circle buttons keep Swing's computed width, so long labels widen the button while
        // the height stays fixed.
        if (style == ButtonStyle.SMALL_CIRCLE) 
            return new Dimension(HEIGHT, HEIGHT);
        else
            return new Dimension(super.getPreferredSize().width, HEIGHT);
    }

    public ButtonStyle getStyle() {
        return style;
    }

    public void setStyle(ButtonStyle style) {
        this.style = style;
    }

    @Override
    public void paintComponent(Graphics g) {

        if (style == ButtonStyle.BLACK_WHEN_PRESSED) {
            if (hovered) {
                g.setColor(Color.darkGray);
                g.fillRoundRect(0, 0, getWidth(), getHeight(), 5, 5);
            }
            else if (isSelected()) {
                g.drawImage(leftBlackImage, 0, 0, null);
                // The middle slice starts after the left cap and stretches over the width left
                // between the caps. Those cap widths come from the gray images.
                g.drawImage(middleBlackImage, leftBlackImage.getWidth(null), 0, getWidth()-leftImage.getWidth(null)-rightImage.getWidth(null), middleBlackImage.getHeight(null), null);
                g.drawImage(rightBlackImage, getWidth()-rightBlackImage.getWidth(null), 0, rightBlackImage.getWidth(null), rightBlackImage.getHeight(null), null);
            }
        }
        else {
            if (pressed) {
                g.drawImage(leftHoverImage, 0, 0, null);
                g.drawImage(middleHoverImage, leftImage.getWidth(null), 0, getWidth()-leftImage.getWidth(null)-rightImage.getWidth(null), middleImage.getHeight(null), null);
                g.drawImage(rightHoverImage, getWidth()-rightImage.getWidth(null), 0, rightImage.getWidth(null), rightImage.getHeight(null), null);
            }
            else {
                g.drawImage(leftImage, 0, 0, null);
                g.drawImage(middleImage, leftImage.getWidth(null), 0, getWidth()-leftImage.getWidth(null)-rightImage.getWidth(null), middleImage.getHeight(null), null);
                g.drawImage(rightImage, getWidth()-rightImage.getWidth(null), 0, rightImage.getWidth(null), rightImage.getHeight(null), null);
            }
        }
        
        FontMetrics fm = g.getFontMetrics();
        
        String text = getText();

        if (style == ButtonStyle.SMALL_CIRCLE) {

            // The font shrinks in 0.5-point steps until the text fits within width minus 5, or
            // until its integer size reaches 1. For a 20-pixel width, the text must measure at
            // most 15 pixels. The smaller font is set on g only.
            while (fm.stringWidth(text) > getWidth() - 5 && g.getFont().getSize() > 1) {
                g.setFont(g.getFont().deriveFont(g.getFont().getSize2D() - 0.5f));
                fm = g.getFontMetrics();
            }
        }
        else {
            // Trailing characters are dropped until the text fits within width minus 40, so a
            // 100-pixel button leaves 60 pixels. The ellipsis is appended only when something was
            // cut.
            while (!text.isEmpty() && fm.stringWidth(text) > getWidth() - 40) {
                text = text.substring(0, text.length() - 1);
            }
            if (text.length() != getText().length()) {
                text += "...";
            }
        }
        
        // The text is centred horizontally. For height 20, line height 14 and descent 3, the
        // baseline is 10+7-3=14.
        g.drawString(text, (getWidth() - fm.stringWidth(text)) / 2, getHeight() / 2 + fm.getHeight() / 2 - fm.getDescent());
    }
    
}
