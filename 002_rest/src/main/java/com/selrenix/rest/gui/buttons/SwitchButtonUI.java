/*
 * Paints a Swing button as a pill-shaped rounded fill whose colour depends on the chosen style, on
 * hover and press flags kept by a mouse listener, and on the button model's selected state.
 * installUI attaches that listener and stores it as a client property so uninstallUI can find and
 * remove it, while paint reads the shared flags on each repaint. Sizing uses a fixed height and a
 * width taken from the icon or the text plus padding. The flags live on the UI instance, so one
 * instance shared by several buttons would mix their hover state.
 */
package com.selrenix.rest.gui.buttons;

import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.ImageTools;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class SwitchButtonUI extends BasicButtonUI {

	/**
	 * Overwritten on each installUI; paint uses its foreground as the idle text colour for the
	 * TOGGLE, dark and red styles.
	 */
	JComponent component;

	/**
	 * Style of the button
	 */

	public static enum SwitchStyle {
		TOGGLE, SINGLE_DARK_SWITCH, SINGLE_GREEN_SWITCH, SINGLE_RED_SWITCH, SINGLE_GRAY_SWITCH
	}

	public Font font = new Font(Font.SANS_SERIF, Font.BOLD, 11);
	/**
	 * All three size methods return this height whatever the font size, so a larger font needs
	 * this raised as well.
	 */
	public int preferredHeight = 15;

	private SwitchStyle style = SwitchStyle.TOGGLE;

	/**
	 * Written by the listener from installUI and read by paint; together with over it selects the
	 * fill colour.
	 */
	private boolean pressed;
	private boolean over;

	public SwitchButtonUI() {
		super();
	}

	public SwitchButtonUI(SwitchStyle style) {
		setStyle(style);
	}

	public SwitchButtonUI(SwitchStyle style, Font font) {
		setStyle(style);
		this.font = font;
	}

	@Override
	public void installUI(JComponent c) {
		c.setOpaque(false);
		// super.installUI is not called, so BasicButtonUI defaults are not installed here; only
		// its listeners and keyboard actions are.
		installListeners((AbstractButton) c);
		installKeyboardActions((AbstractButton) c);
		component = c;
		c.setBorder(null);
		c.setFont(font);
		MouseListener hoverListener = new MouseListener() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Press and hover register only while enabled, but release and exit always clear
				// the flags, so a button disabled under the mouse still resets when the mouse
				// leaves.
				if (c.isEnabled()) {
					pressed = true;
					c.repaint();
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				pressed = false;
				c.repaint();
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				if (c.isEnabled()) {
					over = true;
					c.repaint();
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				over = false;
				c.repaint();
			}

			@Override
			public void mouseClicked(MouseEvent e) {
			}
		};
		c.addMouseListener(hoverListener);
		// Keyed by this class so uninstallUI can retrieve the exact listener instance it must
		// remove.
		c.putClientProperty(SwitchButtonUI.class, hoverListener);
	}

	@Override
	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
		Object listener = c.getClientProperty(SwitchButtonUI.class);
		if (listener instanceof MouseListener)
			c.removeMouseListener((MouseListener) listener);
		// Clearing the property lets a later installUI start without a stale listener reference.
		c.putClientProperty(SwitchButtonUI.class, null);
	}

	public SwitchStyle getStyle() {
		return style;
	}

	public void setStyle(SwitchStyle style) {
		this.style = style;
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		if (c instanceof JButton) {
			JButton jb = (JButton) c;

			// An icon sets the width to its width plus 14, e.g. a 16-pixel icon gives 30 by
			// preferredHeight.
			if (jb.getIcon() != null)
				return new Dimension(jb.getIcon().getIconWidth() + 14, preferredHeight);

			FontMetrics fm = GridBagHelper2.getFontMetrics(font);

			// Text is measured in the field font, not the component font, plus 12; null text gives
			// 12, and text 40 pixels wide gives 52 by 15.
			return new Dimension((jb.getText() == null ? 0 : fm.stringWidth(jb.getText())) + 12, preferredHeight);

		}
		return super.getPreferredSize(c);
	}

	@Override
	public Dimension getMinimumSize(JComponent c) {
		return getPreferredSize(c);
	}

	@Override
	public Dimension getMaximumSize(JComponent c) {
		// Width is effectively unbounded so layouts can stretch it horizontally while the height
		// stays fixed.
		return new Dimension(99999, preferredHeight);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		Color bghoverColor = new Color(140, 140, 140);
		Color bgpressedColor = new Color(80, 80, 80);

		if (c instanceof JButton) {
			JButton jb = (JButton) c;
			boolean selected = jb.getModel().isSelected();

			Graphics2D g2d = (Graphics2D) g;
			g2d.setFont(font);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// Three cases: idle, hovered, and pressed-or-selected. Arc size equals the height,
			// giving fully round ends. Idle TOGGLE, dark and red styles draw no fill at all.
			if (!pressed && !selected) {
				if (over) {
					switch (style) {
					case TOGGLE:
						g.setColor(bghoverColor);
						g.fillRoundRect(0, 0, jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
						break;
					case SINGLE_DARK_SWITCH:
						g.setColor(bghoverColor);
						g.fillRoundRect(0, 0, jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
						break;
					case SINGLE_RED_SWITCH:
						g.setColor(bghoverColor);
						g.fillRoundRect(0, 0, jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
						break;
					case SINGLE_GREEN_SWITCH:
						g.setColor(new Color(0, 120, 0));
						g.fillRoundRect(0, 0, jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
						break;
					case SINGLE_GRAY_SWITCH:
						g.setColor(bghoverColor);
						g.fillRoundRect(0, 0, jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
						break;
					default:
						break;
					}
				} else {
					switch (style) {
					case SINGLE_GREEN_SWITCH:
						g.setColor(new Color(0, 100, 0));
						g.fillRoundRect(0, 0, jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
						break;
					case SINGLE_GRAY_SWITCH:
						g.setColor(new Color(140, 140, 140));
						g.fillRoundRect(0, 0, jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
						break;

					default:
						break;
					}
				}
			} else {
				switch (style) {
				case TOGGLE:
					g.setColor(bgpressedColor);
					g.fillRoundRect(0, 0, jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
					break;
				case SINGLE_DARK_SWITCH:
					g.setColor(bgpressedColor);
					g.fillRoundRect(0, 0, jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
					break;
				case SINGLE_RED_SWITCH:
					g.setColor(new Color(180, 0, 0));
					g.fillRoundRect(0, 0, jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
					break;
				case SINGLE_GREEN_SWITCH:
					g.setColor(new Color(0, 135, 0));
					g.fillRoundRect(0, 0, jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
					break;
				case SINGLE_GRAY_SWITCH:
					g.setColor(new Color(160, 160, 160));
					g.fillRoundRect(0, 0, jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
					break;
				}
			}

			Icon ic = jb.getIcon();
			if (ic != null) {
				// Icons that are not ImageIcon are not drawn; the others are centred and drawn
				// grayed in any active state.
				if (ic instanceof ImageIcon) {
					int i = (jb.getWidth() - ic.getIconWidth()) / 2;
					int j = (jb.getHeight() - ic.getIconHeight()) / 2;
					Image img = ((ImageIcon) ic).getImage();
					if (pressed || over || selected)
						g.drawImage(ImageTools.grayed(img), i, j, null);
					else
						g.drawImage(img, i, j, null);
				}
			} else if (jb.getText() != null) {

				FontMetrics fm = g.getFontMetrics();
				int sw = fm.stringWidth(jb.getText());
				int x = (jb.getWidth() - sw) / 2;
				// Baseline puts the text box in the vertical centre: height 15, font height 13 and
				// descent 3 give 7 + 6 - 3 = 10.
				int y = jb.getHeight() / 2 + fm.getHeight() / 2 - fm.getDescent();

				if (style == SwitchStyle.TOGGLE) {
					// shadow
					if (!over && !pressed && !selected)
						g.setColor(Color.white);
					else
						g.setColor(Color.black);
					// TOGGLE text gets a 70 percent opaque shadow one pixel down and right, white
					// when idle and black otherwise.
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .7f));
					g.drawString(jb.getText(), x + 1, y + 1);
				}

				// Resets to fully opaque so the main text and later painting are not left
				// translucent.
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
				String s = jb.getText();

				if (s != null && !s.isEmpty()) {

					if (over || pressed || selected) {
						g.setColor(Color.white);
					} else {
						if (style == SwitchStyle.SINGLE_GREEN_SWITCH || style == SwitchStyle.SINGLE_GRAY_SWITCH)
							g.setColor(Color.white);
						else
							g.setColor(component.getForeground());
					}
					g.drawString(jb.getText(), x, y);
				}
			}

		} else
			super.paint(g, c);
	}

}
