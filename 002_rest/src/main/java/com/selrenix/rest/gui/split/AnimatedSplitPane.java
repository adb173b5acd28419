/*
 * A vertical split pane whose top panel slides open and shut under a Swing timer. collapse, expand
 * and animateTo store a target location and start a repeating 50 ms timer. Each tick moves the
 * divider up to 150 pixels toward the target, and the timer stops once the divider is within 10
 * pixels. Releasing the divider after a press starts expand or collapse, depending on which way it
 * moved. Every divider move reports the collapsed state to an optional handler.
 */
package com.selrenix.rest.gui.split;

import com.selrenix.rest.gui.dnd2.ProcessStateHandler;
import com.selrenix.rest.gui.spaceview.ShadePanel;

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

public class AnimatedSplitPane extends JSplitPane {
  private final Timer animationTimer = new Timer(50, new AnimationListener());
  /**
   * Location the timer moves toward, written by collapse and animateTo and read on every tick.
   */
  private int targetLocation;
  /**
   * Percentage of the pane height that expand opens to. For example, 50 on a 400-pixel pane gives
   * 400 / (100 / 50) = 200.
   */
  private int collapsePercent = 100;

  /**
   * Shifts the divider bounds in layout, the drawn line, and the drag coordinates passed to the
   * base divider.
   */
  protected int dividerOffset = 0;
  protected int dividerSize = 0;
  protected boolean animationEnabled = true;
  protected boolean reverseAnimation = false;
  protected ProcessStateHandler<Boolean> stateHandler;
  
  public AnimatedSplitPane() {
    init();
    setDividerSize(0);
  }

  public AnimatedSplitPane(int dividerSize) {
    init();
    setDividerSize(dividerSize);
  }
  
  public void setStateHandler(ProcessStateHandler<Boolean> ssth) {
	  stateHandler = ssth;
  }
  
  public void setDividerLocation(int newDividerLocation) {
	  super.setDividerLocation(newDividerLocation);
	  // Every move reports whether the divider now sits at 0, including each animation tick and
	  // the move made by the resize listener.
	  if (stateHandler != null) {
		  stateHandler.handleEvent(isCollapsed(), ProcessStateHandler.ProcessEvent.error);
	  }
  }

  private void init() {
    // The lower panel reports a zero minimum size so the divider can travel to the bottom edge.
    rightComponent = new JPanel() {
			public Dimension getMinimumSize() {
				return new Dimension(0, 0);
			}
		};
    addComponentListener(new ComponentAdapter() {
        public void componentResized(ComponentEvent e) {
            // After a resize, a divider left between 1 and 19 pixels is snapped shut.
            if (getDividerLocation() < 20 && getDividerLocation() > 0) {
            	setDividerLocation(0);
            }
        }
    });
    leftComponent = new ShadePanel();
    setOrientation(JSplitPane.VERTICAL_SPLIT);
    this.setContinuousLayout(true);
    setLeftComponent(leftComponent);
    setRightComponent(rightComponent);
    setDividerLocation(0d);
    setBorder(null);

    animationTimer.setRepeats(true);
  }
  
  public void setCollapsePercent(int collapsePercent) {
	  this.collapsePercent = collapsePercent;
  }

  // the real divider stays zero-sized; the requested size is applied in layout()
  public void setDividerSize(int dividerSize) {
    super.setDividerSize(0);
    this.dividerSize = dividerSize;
  }

  public void layout() {
    super.layout();

    // The cast holds because updateUI installs a CustomSplitPaneUI.
    BasicSplitPaneDivider divider = ( (BasicSplitPaneUI) getUI()).getDivider();
    Rectangle bounds = divider.getBounds();
    if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
      bounds.x -= dividerOffset;
      // The real divider has size zero, so its bounds are widened here to the requested
      // dividerSize.
      bounds.width = dividerSize;
    } else {
      bounds.y -= dividerOffset;
      bounds.height = dividerSize;
    }
    divider.setBounds(bounds);
  }

  public void setFirstComponent(JComponent left) {
    setLeftComponent(left);
  }

  public void setSecondComponent(JComponent left) {
    setRightComponent(left);
  }

  public Component getSecondComponent() {
    return getRightComponent();
  }

  public Component getFirstComponent() {
    return getLeftComponent();
  }
  
  public boolean isCollapsed() {
	  return getDividerLocation() == 0;
  }

  public void collapse() {
    targetLocation = 0;
    animationTimer.start();
  }

  public void expand() {
    // With height 400 and collapsePercent 25, the target is 400 / 4 = 100.
    animateTo( (int) (this.getHeight() / (100d / collapsePercent)));
  }

  public void animateTo(int location) {
    targetLocation = location;
    animationTimer.start();
  }

  public void updateUI() {
    setUI(new CustomSplitPaneUI());
    revalidate();
  }

  private class CustomSplitPaneUI
      extends BasicSplitPaneUI {

    public CustomSplitPaneUI() {
    }

    public BasicSplitPaneDivider createDefaultDivider() {
      return new CustomDivider(this);
    }
  }

  private class CustomDivider
      extends BasicSplitPaneDivider {
	  int pressedLocation = -1;
	  
    public CustomDivider(BasicSplitPaneUI ui) {
      super(ui);
      super.setBorder(null);
      setBackground(UIManager.getColor("controlShadow"));
      this.addMouseListener(new MouseAdapter() {
    	  public void mousePressed(MouseEvent e) {
    		  // Remembers where a drag began so mouseReleased can tell its direction.
    		  pressedLocation = getDividerLocation();
    	  }

    	  public void mouseReleased(MouseEvent e) {
    		  if (!animationEnabled) {
    			  return;
    		  }
    		  // A value of -1 means no press was recorded. A larger location on release expands
    		  // and a smaller one collapses. Without reverseAnimation, either only happens while
    		  // the released location is below the expand target.
    		  if (pressedLocation >= 0) {
    			  if (getDividerLocation() > pressedLocation) {
    				  if (!reverseAnimation) {
    					  if (getDividerLocation() < (int) (AnimatedSplitPane.this.getHeight() / (100d / collapsePercent))) {
    						  expand();
    					  }
    				  } else {
    					  expand();
    				  }
    			  } else {
    				  if (!reverseAnimation) {
    					  if (getDividerLocation() < (int) (AnimatedSplitPane.this.getHeight() / (100d / collapsePercent))) {
    						  collapse();
    					  }
    				  } else {
    					  collapse();
    				  }
    			  }
    		  }
    	  }
      });
    }

    public void setBorder(Border border) {
      //dont allow the border to be set
    }

    public void paint(Graphics g) {
      g.setColor(getBackground());
      if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
        g.drawLine(dividerOffset, 0, dividerOffset, getHeight() - 1);
      }
      else {
        g.drawLine(0, dividerOffset, getWidth() - 1, dividerOffset);
      }
    }

    protected void dragDividerTo(int x) {
      // Adds dividerOffset to the coordinate before the base class turns it into a location.
      super.dragDividerTo(x + dividerOffset);
    }

    protected void finishDraggingTo(int x) {
      super.finishDraggingTo(x + dividerOffset);
      
    }
  }

  class AnimationListener
      implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // For example, moving from 0 toward 305, ticks reach 150 and then 300. The 5-pixel gap that
      // remains is under 10, so the next tick stops the timer and jumps to 305.
      if (targetLocation != getDividerLocation() &&
          Math.abs(targetLocation - Math.abs(getDividerLocation())) >= 10) {

        if (getDividerLocation() < targetLocation) {
          int next = getDividerLocation() + 150;
          // Clamping to the target means the last step can be shorter than 150.
          if (next > targetLocation) { //might shoot past target otherwise
            next = targetLocation;
          }
          setDividerLocation(next);
        }
        else {
          int next = getDividerLocation() - 150;
          if (next < targetLocation) { //might shoot past target otherwise
            next = targetLocation;
          }
          setDividerLocation(next);
        }
      }
      else {
        animationTimer.stop();
        // Lands exactly on the target, since the loop stops while still up to 9 pixels away.
        setDividerLocation(targetLocation);
      }
    }
  }
}
