package com.selrenix.rest.gui.buttons;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * A JButton that records hover and press in flags that subclasses read when painting.
 */
public class HoverButton extends JButton
{
	protected boolean hovered = false;
	protected boolean pressed = false;

	public HoverButton()
	{
		super();
		init();
	}

	public HoverButton(String text)
	{
		super(text);
		init();
	}

	public HoverButton(Action a)
	{
		super(a);
		init();
	}

	private void init()
	{
		addMouseHandlers();
	}

	private void addMouseHandlers()
	{
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				// Enter, exit and press on a disabled button leave the flags unchanged; a release
				// always clears the press.
				if (isEnabled()) {
					hovered = true;
					repaint();
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				if (isEnabled()) {
					hovered = false;
					repaint();
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				if (isEnabled()) {
					pressed = true;
					repaint();
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// Cleared even on a disabled button: the click's action may have disabled it.
				pressed = false;
				repaint();
			}
		});
	}
}
