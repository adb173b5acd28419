package com.selrenix.rest.gui.buttons;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Tracks hover and press flags for subclasses to paint from.
 */
public class HoverButton extends JButton {

   protected boolean hovered = false;
   protected boolean pressed = false;

   public HoverButton() {

	  init();
   }

   public HoverButton(String text) {

	  super(text);
	  init();

   }

   public HoverButton(Action action) {

	  super(action);
	  init();
   }

   private void init() {

	  addHoverListeners();

   }

   private void addHoverListeners() {

	  addMouseListener(new MouseAdapter() {
		 @Override
		 public void mouseEntered(MouseEvent e) {
			// Enter, exit and press on a disabled button leave the flags unchanged.
			if (isEnabled()) {
			   hovered = true;
			   // Repaint so the new state shows right away.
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

}// HoverButton
