/*
 * A toolbar item that stacks an icon button above a small text button in a two-row GridBagLayout.
 * When it is built from an Action, both buttons share that Action, so clicking either one fires
 * it. When it is built from a JButton, that button is used as the icon row. The icon row shows no
 * text. The label row shows the name, set through setText, which condenses and shortens it to fit.
 * maxWidth sets the width of the panel and the label and the minimum width of the icon button. The
 * icon button carries the tooltip only while the label is hidden.
 */
package com.selrenix.rest.gui.segmented;

import com.selrenix.rest.gui.UiFonts;
import com.selrenix.rest.gui.toolbar.ToolbarItem;
import com.selrenix.rest.gui.toolbar.ToolbarPopupListener;
import com.selrenix.tools.Colors;
import com.selrenix.tools.swing.button.ActionButton;
import com.selrenix.tools.swing.button.PlainButtonUI;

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

public class SegmentedButton extends JPanel implements ToolbarItem {

	private static final int TEXT_VISIBLE_MIN_WIDTH = 50;
	private static final int TEXT_HIDDEN_MIN_WIDTH = 40;
	private GridBagLayout layout = new GridBagLayout();
	protected AbstractButton button;
	protected AbstractButton textButton;
	private Action action;
	/**
	 * Only values above zero take effect; -1 or zero leaves every component at its natural size.
	 * The inner buttons read this field each time they are laid out, so a later setMaxWidth call
	 * changes their next size query.
	 */
	private int maxWidth = -1;

	public SegmentedButton(final Action action, final boolean single) {
		init(null, action, single, false, null, false);
	}

	public SegmentedButton(final Action action, final String pos) {
		init(null, action, false, true, pos, false);
	}

	public SegmentedButton(final Action action, final String pos, final boolean toggle) {
		init(null, action, false, true, pos, toggle);
	}

	public SegmentedButton(final Action action, final boolean single, final boolean toggle) {
		init(null, action, single, false, null, toggle);
	}

	public SegmentedButton(final JButton b, final String pos) {
		init(b, null, false, true, pos, false);
	}

	public SegmentedButton(final JButton b, final boolean single) {
		init(b, null, single, false, null, false);
	}

	public Action getAction() {
		return action;
	}

	/**
	 * Every constructor passes either b or action, never both. segmented uses the caller's pos as
	 * the segment position; single uses "only" with small side margins; neither gives a bare,
	 * borderless icon. toggle picks a JToggleButton over an ActionButton.
	 */
	protected void init(final JButton b, final Action action, final boolean single, final boolean segmented,
			final String pos, final boolean toggle) {
		addMouseListener(new ToolbarPopupListener(this));
		setBorder(null);
		setOpaque(false);
		if (b == null) {
			if (toggle) {
				button = new JToggleButton(action) {
					@Override
					public Dimension getPreferredSize() {
						// Width is the larger of the natural width and a floor: maxWidth if set,
						// else 50 with the label visible or 40 without. Example: a natural width
						// of 32 with the label visible gives 50; with maxWidth 80 it gives 80.
						return new Dimension(Integer.max(super.getPreferredSize().width,
								(maxWidth > 0 ? maxWidth : isTextVisible() ? TEXT_VISIBLE_MIN_WIDTH : TEXT_HIDDEN_MIN_WIDTH)),
								super.getPreferredSize().height);
					}

					@Override
					public Dimension getMinimumSize() {
						return new Dimension(maxWidth > 0 ? maxWidth : isTextVisible() ? TEXT_VISIBLE_MIN_WIDTH : TEXT_HIDDEN_MIN_WIDTH,
								super.getMinimumSize().height);
					}

					@Override
					public Dimension getMaximumSize() {
						// An unbounded width lets the HORIZONTAL fill used in segmented mode
						// stretch the button across its cell.
						return new Dimension(Integer.MAX_VALUE, super.getMaximumSize().height);
					}

				};
			} else {
				button = new ActionButton(action) {
					@Override
					public Dimension getPreferredSize() {
						return new Dimension(Integer.max(super.getPreferredSize().width,
								(maxWidth > 0 ? maxWidth : isTextVisible() ? TEXT_VISIBLE_MIN_WIDTH : TEXT_HIDDEN_MIN_WIDTH)),
								super.getPreferredSize().height);
					}

					@Override
					public Dimension getMinimumSize() {
						return new Dimension(maxWidth > 0 ? maxWidth : isTextVisible() ? TEXT_VISIBLE_MIN_WIDTH : TEXT_HIDDEN_MIN_WIDTH,
								super.getMinimumSize().height);
					}

					@Override
					public Dimension getMaximumSize() {
						return new Dimension(Integer.MAX_VALUE, super.getMaximumSize().height);
					}

				};
			}
		} else {
			// A supplied button keeps its own sizing, so the maxWidth and label-based floors do
			// not apply to it.
			button = b;
		}
		// Clears the name the Action put on the icon button; the label row shows it instead.
		button.setText(null);
		button.setHorizontalAlignment(SwingConstants.CENTER);
		button.setFocusPainted(false);
		if (segmented) {
			button.putClientProperty("JButton.buttonType", "segmentedTextured");
			button.putClientProperty("JButton.segmentPosition", pos);
		} else if (single) {
			button.putClientProperty("JButton.buttonType", "segmentedTextured");
			button.putClientProperty("JButton.segmentPosition", "only");
			button.setMargin(new Insets(0, 5, 0, 5));
		} else {
			button.setMargin(new Insets(0, 0, 0, 0));
			button.setBorder(null);
			button.setBorderPainted(false);
		}
		button.addMouseListener(new ToolbarPopupListener(this));

		// Stays null when the item was built from a JButton, so textButton then gets a null
		// Action.
		this.action = action;
		// label shown below the icon button
		if (toggle) {
			textButton = new JToggleButton(action);
		} else {
			textButton = new JButton(action) {
				@Override
				public Dimension getPreferredSize() {
					if (maxWidth > 0) {
						return new Dimension(maxWidth, super.getPreferredSize().height);
					} else {
						return super.getPreferredSize();
					}
				}
			};
		}
		textButton.setUI(new PlainButtonUI());
		// Removes the Action's icon so the label row shows text only.
		textButton.setIcon(null);
		textButton.setMargin(new Insets(0, 0, 0, 0));
		textButton.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		textButton.setBorderPainted(false);
		textButton.setOpaque(false);
		textButton.setHorizontalAlignment(SwingConstants.CENTER);
		textButton.setFont(UiFonts.getLabelFont());
		textButton.addMouseListener(new ToolbarPopupListener(this));
		// Runs the Action's name through the same fitting and tooltip rules as later setText
		// calls. It must follow the creation of both buttons, since setText touches both.
		setText(textButton.getText());
		setLayout(layout);

		// The icon sits in row 0 and the label in row 1, anchored north. Only a segmented icon
		// fills its row horizontally.
		Colors.addToLayout(this, layout, button, 0, 0, 1, 1, 1.0, 0.0, segmented ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), GridBagConstraints.CENTER);
		Colors.addToLayout(this, layout, textButton, 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5),
				GridBagConstraints.NORTH);
	}

	/**
	 * Keeps the icon and label in the same selected state so they look like one control.
	 */
	public void setSelected(final boolean selected) {
		button.setSelected(selected);
		textButton.setSelected(selected);
	}

	public void setSegmentPosition(final String pos) {
		button.putClientProperty("JButton.segmentPosition", pos);
	}

	public void setIcon(final Icon icon) {
		button.setIcon(icon);
	}


	@Override
	public void setFocusable(final boolean focusable) {
		super.setFocusable(focusable);
		textButton.setFocusable(focusable);
		button.setFocusable(focusable);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		textButton.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	public AbstractButton getButton() {
		return button;
	}

	public void setMaxWidth(final int width) {
		maxWidth = width;
	}

	@Override
	public Dimension getPreferredSize() {
		final Dimension size = super.getPreferredSize();
		if (maxWidth > 0) {
			return new Dimension(maxWidth, size.height);
		}
		return size;
	}

	@Override
	public Dimension getMinimumSize() {
		if (maxWidth > 0) {
			return new Dimension(maxWidth, super.getMinimumSize().height);
		}
		return super.getMinimumSize();
	}

	/**
	 * The label's width budget is maxWidth, or 60 when it is unset. Example: with no maxWidth, a
	 * name 75 px wide is over 60, so a semi-condensed font is derived and the text is fitted to 60
	 * px. The label's tooltip always keeps the full text. A null text clears the label but leaves
	 * its font and tooltip as they were.
	 */
	public void setText(String txt) {
		// Puts the name on the icon as a tooltip only when the label is hidden, so the name is not
		// shown twice.
		button.setToolTipText(textButton.isVisible() ? null : txt);
		final int w = maxWidth > 0 ? maxWidth : 60;
		if (txt == null) {
			textButton.setText(null);
			return;
		}
		final String _txt = txt;
		Font _font = UiFonts.getLabelFont();
		final FontMetrics _f = Colors.getFontMetrics(UiFonts.getLabelFont());
		// too wide: condense the font and shorten the text to fit
		if (_f != null && _f.stringWidth(txt) > w) {
			final Map<TextAttribute, Object> _attrs = new HashMap<TextAttribute, Object>();
			_attrs.put(TextAttribute.WIDTH, TextAttribute.WIDTH_SEMI_CONDENSED);
			_font = _font.deriveFont(_attrs);
			txt = Colors.fitText(txt, Colors.getFontMetrics(_font), w);
		}
		textButton.setFont(_font);
		textButton.setText(txt);
		textButton.setToolTipText(_txt);
	}

	@Override
	public void setTextVisible(final boolean visible) {
		textButton.setVisible(visible);
		// Applies the same tooltip rule as setText, using the label's current, possibly shortened,
		// text.
		button.setToolTipText(textButton.isVisible() ? null : textButton.getText());
	}

	@Override
	public boolean isTextVisible() {
		// The icon button's size overrides call this, so hiding the label lowers their width floor
		// from 50 to 40.
		return textButton.isVisible();
	}

}
