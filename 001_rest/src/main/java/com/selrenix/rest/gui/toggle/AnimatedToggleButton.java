/*
 * Draws a toggle button whose subclass paints a blend from a previous state to a current state,
 * using a progress value that ends at 1. Each paint compares the Swing enabled and selected flags
 * with the last painted state. A swap between plain selected and unselected restarts a 16 ms
 * repeating timer that keeps requesting repaints. Each repaint advances progress by the step until
 * it reaches 1. Programmatic setSelected and changes involving disabled states jump straight to
 * the end.
 */
package com.selrenix.rest.gui.toggle;

import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.Timer;

public
abstract
class AnimatedToggleButton extends JToggleButton {

	public enum ButtonState {
		unselected,
		selected,
		unselectedDisabled,
		selectedDisabled
	}
	
	public AnimatedToggleButton() {
		super();
	}

	public AnimatedToggleButton(Action a) {
		super(a);
	}

	public AnimatedToggleButton(Icon icon) {
		super(icon);
	}

	public AnimatedToggleButton(String text) {
		super(text);
	}

	public AnimatedToggleButton(String text, Icon icon) {
		super(text, icon);
	}

	@Override
	protected void finalize() throws Throwable {
		if (this.animationTimer != null) {
			this.animationTimer.stop();
		}
		super.finalize();
	}

	protected void paintBase(Graphics g) {
		super.paintComponent(g);
	};

	/**
	 * Transition is 0 at previous and reaches 1 when current is fully shown.
	 */
	abstract protected void paintState(Graphics g, ButtonState previous, ButtonState current, Float transition);

	@Override
	protected void paintComponent(Graphics g) {
		// Must run before paintState so the states and progress match the button's flags for this
		// frame.
		updateAnimation();
		paintState(g, this.previousState, this.currentState, this.animationProgress);
	}

	protected boolean animate = true;
	protected volatile float animationProgress = 1.0f;
	/**
	 * When non-null, it is used once as the starting progress of the next swap instead of the
	 * mirrored value, then cleared.
	 */
	Float savedProgress = null;

	protected volatile ButtonState currentState = ButtonState.unselected;
	protected volatile ButtonState previousState = ButtonState.unselected;

	/**
	 * With 0.1, a swap started from rest takes about ten repaints to finish.
	 */
	protected float animationStep = 0.1f;

	private  ButtonState getButtonState() {
		if (isEnabled()) {
			if (isSelected()) {
				return ButtonState.selected;
			}
			else {
				return ButtonState.unselected;
			}
		}
		else {
			if (isSelected()) {
				return ButtonState.selectedDisabled;
			}
			else {
				return ButtonState.unselectedDisabled;
			}
		}
	}

	@Override
	public void setSelected(boolean b) {
		if (isSelected() != b) {			
			super.setSelected(b);
			// Programmatic changes jump straight to the new state without animating
			this.previousState = this.currentState = getButtonState();

			if (this.animationTimer != null) {
				this.animationTimer.stop();
			}
			this.animationProgress = 1.0f;
		}
	}

	Timer animationTimer = null;

	protected void createTimer() {
		this.animationTimer = new Timer(16, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The timer only asks for repaints; progress itself advances inside
				// updateAnimation during painting.
				if (AnimatedToggleButton.this.animationProgress != 1.0f) {
					// Disabling mid-animation finishes the animation at once.
					if (!AnimatedToggleButton.this.isEnabled()) {
						AnimatedToggleButton.this.animationProgress = 1.0f;
						AnimatedToggleButton.this.repaint();
						AnimatedToggleButton.this.animationTimer.stop();
					}
					else {
						AnimatedToggleButton.this.repaint();
					}
				}
				else {
					AnimatedToggleButton.this.animationTimer.stop();
					AnimatedToggleButton.this.repaint();
				}
			}
		});
		this.animationTimer.setRepeats(true);
	}

	private void updateAnimation() {
		
		ButtonState newState = getButtonState();
	
		if (this.currentState != newState) {
			//so state changed but the button doesn't yet reflect the state
			//we'll need to animate towards it
			if (this.currentState == ButtonState.selected && newState == ButtonState.unselected ||
				this.currentState == ButtonState.unselected && newState == ButtonState.selected) {
				//Regular swap
				if (animationTimer != null) {
					this.animationTimer.stop();
				}
				else {
					createTimer();
				}
				
				this.animationTimer.start();
				this.previousState = this.currentState;
				this.currentState = newState;
				
				if (this.savedProgress != null) {
					this.animationProgress = this.savedProgress;
					this.savedProgress = null;
				}
				else {
					// Mirroring keeps the picture in place on reversal: at 0.3 it restarts at 0.7
					// in the other direction, and from rest at 1 it starts at 0.
					this.animationProgress = 1 - this.animationProgress;
				}
			}
			else {
				// In all of the other cases the state switches without animating
				this.currentState = newState;
				// Transitions into or out of the disabled states.
				this.animationProgress = 1.0f;
			}
		}
		else {
			// Since the two states are the same, advance the running animation.
			this.animationProgress += this.animationStep;
			// For example, 0.95 plus 0.1 gives 1.05, which is clamped to 1 and stops the timer.
			if (this.animationProgress > 1) {
				this.animationProgress = 1;
				if (animationTimer != null) {
					this.animationTimer.stop();
				}
			}
		}

	}
}
