/*
 * Animates a status indicator that cross-fades between active and inactive, exposing one Icon per
 * State that all share a single alpha and state. Each paintIcon call goes through setState with
 * the icon's fixed State. A switch between active and inactive starts a fade, other switches snap
 * at full alpha, and a repaint in the same state adds fadeStep to alpha. A Swing timer repaints
 * the component at about 60 Hz until alpha reaches 1, so repainting drives the fade forward.
 * Subclasses supply the drawing and size.
 */
package com.selrenix.rest.gui.indicator;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.Timer;

public abstract class StatusIcon {

	public enum State {
		inactive, active, diabledInactive, disabledActive
	}

	protected boolean enabled = true;

	private final HashMap<State, StateIcon> icons = new HashMap<State, StateIcon>();
	/**
	 * Fade progress toward the current state, kept between 0 and 1, where 1 means the fade is
	 * complete.
	 */
	protected volatile float alpha = 1;
	protected volatile State state = State.inactive;
	protected volatile State previousState = State.inactive;

	/**
	 * Held weakly so the icon does not keep its component alive, and the timer skips repainting
	 * once the reference is cleared.
	 */
	protected WeakReference<Component> componentRef;
	protected float fadeStep = 0.1f;
	Timer timer = null;

	public StatusIcon(Component component) {
		componentRef = new WeakReference<Component>(component);
		enabled = component.isEnabled();

		icons.put(State.inactive, new StateIcon(State.inactive));
		icons.put(State.active, new StateIcon(State.active));
		icons.put(State.diabledInactive, new StateIcon(State.diabledInactive));
		icons.put(State.disabledActive, new StateIcon(State.disabledActive));
	}

	@Override
	protected void finalize() throws Throwable {
		if (timer != null) {
			timer.stop();
		}
		super.finalize();
	}

	protected abstract void paint(Component c, Graphics g, int x, int y,
			State previousState, State state, Float alpha);

	private void paintState(Component c, Graphics g, int x, int y, State state) {
		setState(state);
		paint(c, g, x, y, previousState, this.state, this.alpha);
	}

	public StateIcon getIcon(State state) {
		return icons.get(state);
	}

	public abstract int getIconWidth();

	public abstract int getIconHeight();

	private void setState(State s) {
		if (this.state != s) {
			if ((this.state == State.active && s == State.inactive)
					|| (this.state == State.inactive && s == State.active)) {
				if (timer != null) {
					timer.stop();
				} else {
					// 1000 / 60 in integer arithmetic gives a 16 ms delay.
					timer = new Timer(1000 / 60, new AbstractAction() {

						@Override
						public void actionPerformed(ActionEvent e) {

							if (alpha != 1f) {
								if (componentRef.get() != null) {
									if (componentRef.get().isEnabled()) {
										componentRef.get().repaint();
									} else {
										// A disabled component jumps straight to the end of the
										// fade and stops the timer.
										alpha = 1f;
										componentRef.get().repaint();
										timer.stop();
									}
								}
							} else {
								timer.stop();
							}
						}
					});
					timer.setRepeats(true);
				}
				timer.start();
				previousState = this.state;
				this.state = s;
				// Mirrors progress so a reversal mid-fade continues from the same visual point.
				// For example, alpha 0.3 becomes 0.7, while a finished fade at 1 restarts from 0.
				alpha = 1.0f - alpha;
			} else {
				this.state = s;
				alpha = 1f;
			}
		} else {
			// With a fadeStep of 0.1, a fade starting from 0 completes after about ten repaints,
			// and the clamp keeps alpha at 1 when float sums overshoot.
			alpha += fadeStep;
			if (alpha > 1f) {
				alpha = 1f;
				if (timer != null) {
					timer.stop();
				}
			}
		}
	}

	private class StateIcon implements Icon {

		private final State state;

		public StateIcon(State state) {
			super();
			this.state = state;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			paintState(c, g, x, y, this.state);
		}

		@Override
		public int getIconWidth() {
			return StatusIcon.this.getIconWidth();
		}

		@Override
		public int getIconHeight() {
			return StatusIcon.this.getIconHeight();
		}

	}

}
