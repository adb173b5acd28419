/*
 * A vertical split pane whose top pane can slide open and shut. The top starts as a ShadePanel and
 * the bottom as an empty panel, both with zero minimum size so either can shrink to nothing. The
 * real divider is kept at zero size: its drawn thickness and offset are applied in layout, and the
 * custom divider draws a single line. collapse, expand and animateToLocation only set a target and
 * start a timer that moves the divider there in steps. Each divider move reports the collapsed
 * state to an optional listener.
 */
package com.selrenix.rest.gui.spaceview;

import com.selrenix.rest.gui.DnD.CallBack;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class SpaceView extends JSplitPane {

	/**
	 * Fires every 50 ms until SlideTimerListener reaches the target and stops it.
	 */
	private final Timer animationTimer = new Timer(50, new SlideTimerListener());

	private int targetLocation;

	/**
	 * Share of the total height, in percent, that expand opens the top pane to; 100 opens it
	 * fully.
	 */
	private int dividerPercent = 100;

	/**
	 * Shift applied to the divider's bounds in layout and to drag positions, and the place where
	 * the divider line is drawn. It is never changed in this class.
	 */
	protected int dividerOffset = 0;

	protected int dividerThickness = 0;

	/**
	 * When false, releasing the divider after a drag leaves it where it was dropped instead of
	 * snapping it open or shut.
	 */
	protected boolean snapEnabled = true;

	protected boolean autoCollapse = false;

	protected CallBack<Boolean> closeListener;

	public SpaceView() {
		initComponents();
		setDividerSize(0);
	}

	/**
	 * DragSize becomes the logical divider thickness, while the actual divider stays zero-sized.
	 */
	public SpaceView(int DragSize) {

		initComponents();
		this.setDividerSize(DragSize);
	}

	public void setCloseListener(CallBack<Boolean> argIsClosed) {
		this.closeListener = argIsClosed;
	}

	@Override
	public void setDividerLocation(int i) {
		super.setDividerLocation(i);
		if (closeListener != null) {
			closeListener.handleEvent(isCollapsed(), CallBack.event.error);
		}
	}

	private void initComponents() {
		rightComponent = new JPanel() {
			@Override
			public Dimension getMinimumSize() {
				return new Dimension(0, 0);
			}
		};

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent ce) {

				// After a resize, a top pane of 1 to 19 pixels is snapped shut to 0.
				if ((getDividerLocation() < 20) && (getDividerLocation() > 0)) {
					setDividerLocation(0);
				}
			}
		});

		leftComponent = new ShadePanel();

		setOrientation(JSplitPane.VERTICAL_SPLIT);
		setContinuousLayout(true);
		setLeftComponent(leftComponent);
		setRightComponent(rightComponent);
		// Starts collapsed.
		setDividerLocation(0.0);
		setBorder(null);

		animationTimer.setRepeats(true);
	}


	public void setDividerPercent(int percent) {

		dividerPercent = percent;
	}

	@Override
	public void setDividerSize(int i) {
		// The real divider size is always 0, so the divider takes no room in the layout. The
		// requested value is used only as the drawn thickness.
		super.setDividerSize(0);
		dividerThickness = i; // thus you can set the DividerSize logically
	}

	@Override
	public void layout() {

		// Runs after the normal layout. It moves the divider up or left by dividerOffset and gives
		// it dividerThickness along the split axis, so the divider overlaps the panes instead of
		// taking space.
		super.layout();

		BasicSplitPaneDivider divider = ((BasicSplitPaneUI) getUI())
				.getDivider();

		Rectangle bounds = divider.getBounds();

		if (orientation == HORIZONTAL_SPLIT) {
			bounds.x += -dividerOffset;
			bounds.width = dividerThickness;
		} else {
			bounds.y += -dividerOffset;
			bounds.height = dividerThickness;
		}
		divider.setBounds(bounds);

	}

	public void setLeftPanel(JComponent p) {
		setLeftComponent(p);
	}

	public void setRightPanel(JComponent p) {

		setRightComponent(p);
	}

	public Component getRightPanel() {

		return getRightComponent();
	}

	public Component getLeftPanel() {

		return getLeftComponent();
	}

	public boolean isCollapsed() {

		// Only location 0 counts as collapsed, so a top pane of a few pixels counts as open.
		return getDividerLocation() == 0;
	}

	public void collapse() {
		targetLocation = 0;
		animationTimer.start();
	}

	public void expand() {

		// height / (100 / percent) equals height * percent / 100, so with a height of 500 and 50
		// percent the target is 250.
		animateToLocation((int) (getHeight() / (100.0 / dividerPercent)));
	}

	public void animateToLocation(int targetValue) {

		targetLocation = targetValue;
		animationTimer.start();
	}


	@Override
	public void updateUI() {
		// Installs the custom UI in place of the look-and-feel one, so every UI update keeps the
		// zero-size divider.
		setUI(new SplitPaneWithZeroSizeDividerUI());
		revalidate();
	}

	private class SplitPaneWithZeroSizeDividerUI extends BasicSplitPaneUI {

		@Override
		public BasicSplitPaneDivider createDefaultDivider() {
			return new ZeroSizeDivider(this);
		}
	}

	// Moves the divider step by step towards the target location
	class SlideTimerListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {

			// Stops within 10 pixels of the target and jumps there. For example, moving from 0 to
			// 250, the divider goes to 150, is clamped to 250 on the next tick, and the tick after
			// that stops the timer.
			if ((targetLocation == getDividerLocation())
					|| (Math.abs(targetLocation
							- Math.abs(getDividerLocation())) < 10)) {
				animationTimer.stop();
				setDividerLocation(targetLocation);
			} else {
				if (getDividerLocation() < targetLocation) {
					int newLoc = getDividerLocation() + 150;
					if (newLoc > targetLocation) {
						newLoc = targetLocation;
					}
					setDividerLocation(newLoc);
				} else {
					int newLoc = getDividerLocation() - 150;
					if (newLoc < targetLocation) {
						newLoc = targetLocation;
					}

					setDividerLocation(newLoc);
				}

			}
		}
	}

	private class ZeroSizeDivider extends BasicSplitPaneDivider {

		int pressedLocation = -1;

		public ZeroSizeDivider(BasicSplitPaneUI ui) {
			super(ui);
			// Clears the border through the superclass, because this class's own setBorder ignores
			// every call.
			super.setBorder(null);
			setBackground(UIManager.getColor("controlShadow"));

			addMouseListener(new MouseAdapter() {

				@Override
				public void mousePressed(MouseEvent me) {
					// Remembers where a divider drag started, so the release can be compared with
					// it.
					pressedLocation = getDividerLocation();
				}

				@Override
				public void mouseReleased(MouseEvent me) {
					if (!snapEnabled) {
						return;
					}

					if (pressedLocation < 0) {
						return;
					}

					// A downward drag opens the top pane to the expand point, and an upward drag
					// closes it. Without autoCollapse, either happens only when the divider ends
					// above that point; otherwise it stays where it was dropped.
					if (getDividerLocation() > pressedLocation) {

						if (autoCollapse) {
							expand();
						}

						else {

							if (getDividerLocation() < (int) (SpaceView.this.getHeight() / (100.0 / dividerPercent))) {

								expand();
							}

						}
					} else {

						if (autoCollapse) {
							collapse();
						}

						else {

							if (getDividerLocation() < (int) (SpaceView.this.getHeight() / (100.0 / dividerPercent))) {

								collapse();
							}

						}

					}

				}
			});

		}

		@Override
		public void setBorder(Border border) {
		}

		@Override
		public void paint(Graphics g) {
			g.setColor(getBackground());
			if (orientation == HORIZONTAL_SPLIT) {
				g.drawLine(dividerOffset, 0, dividerOffset, getHeight() - 1);
			} else {
				g.drawLine(0, dividerOffset, getWidth() - 1, dividerOffset);
			}
		}

		@Override
		protected void dragDividerTo(int location) {
			// Adds back the offset that layout subtracted from the divider's bounds, so the drop
			// position matches the drawn line.
			super.dragDividerTo(location + dividerOffset);
		}

		@Override
		protected void finishDraggingTo(int location) {
			super.finishDraggingTo(location + dividerOffset);
		}
	}
}
