/*
 * Produces four Icon views of one animated icon, one per IconState, that blend from the previous
 * state to the current one as they are painted. Painting a StateIcon calls transitionTo with that
 * view's state, which either starts a reversal between active and inactive or advances the shared
 * progress by step. The paint then hands previousState, state and progress to the subclass's
 * paintTransition. A Swing Timer repaints the weakly held component until progress reaches 1, so
 * each repaint drives the next step. All four views share the same state fields.
 */
package com.selrenix.rest.gui.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.Timer;

public abstract class AnimatedIcon {
    
    public enum IconState { inactive, active, diabledInactive, disabledActive }
    
    protected boolean enabled = true;

    private final HashMap<IconState,StateIcon> stateIcons = new HashMap<IconState,StateIcon>();
    /**
     * Fraction of the current transition already done, from 0 to 1; at 1 the previous state no
     * longer shows.
     */
    protected volatile float progress = 1.0F;
    protected volatile IconState state = IconState.inactive;
    protected volatile IconState previousState = IconState.inactive;
    /**
     * Held weakly so the icon does not keep its component alive; the timer checks for a cleared
     * reference.
     */
    protected WeakReference<Component> component;
    /**
     * Added on each paint while the state is unchanged, so a transition starting from 0 takes ten
     * paints.
     */
    protected float step = 0.1F;
    Timer timer = null;
    
    protected abstract void paintTransition(Component c, Graphics g, int x, int y,IconState previousState, IconState state, Float progress);
    
    /**
     * enabled is copied from the component, and one StateIcon per enum value is created for later
     * lookup through getStateIcon.
     */
    public AnimatedIcon(Component component) {
        this.component = new WeakReference<Component>(component);
        this.enabled = component.isEnabled();
        this.stateIcons.put(IconState.inactive, new StateIcon(IconState.inactive));
        this.stateIcons.put(IconState.active, new StateIcon(IconState.active));
        this.stateIcons.put(IconState.diabledInactive, new StateIcon(IconState.diabledInactive));
        this.stateIcons.put(IconState.disabledActive, new StateIcon(IconState.disabledActive));
    }

    @Override
    protected void finalize() throws Throwable {
        if(timer != null) timer.stop();
        super.finalize();
    }

    private void paintState(Component c, Graphics g, int x, int y, IconState state) {
        transitionTo(state);
        paintTransition(c, g, x, y, previousState, this.state, progress);
    }

    public StateIcon getStateIcon(IconState state) {
        return stateIcons.get(state);
    }

    public abstract int getWidth();
    public abstract int getHeight();

    private void transitionTo(IconState newState) {
        if(state != newState) {
            // Only a switch between active and inactive animates; any change involving a disabled
            // state jumps straight to the new state with progress 1.
            if( (state == IconState.active && newState == IconState.inactive) || (state == IconState.inactive && newState == IconState.active) ) {
                if(timer != null) {
                    timer.stop();
                } else {
                    timer = new Timer( 16 /* 60 fps  */ , new AbstractAction() {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            // Repaints until progress is exactly 1, which transitionTo guarantees
                            // by clamping; a disabled component skips the rest of the animation at
                            // once.
                            if(progress != 1.0F) {
                                if(component.get() != null) {
                                    if(!component.get().isEnabled()) {
                                        progress = 1.0F;
                                        component.get().repaint();
                                        timer.stop();
                                        return;
                                    }
                                    component.get().repaint();
                                }
                            } else {
                                timer.stop();
                            }
                        }
                    });
                    timer.setRepeats(true);                    
                }
                // An existing timer is stopped and restarted rather than recreated.
                timer.start();
                previousState = state;
                state = newState;
                // Keeps the picture continuous: switching back mid-way from inactive to active at
                // progress 0.3 sets 0.7, because the icon already shows 70% of inactive; from a
                // finished state progress becomes 0.
                progress = 1.0F - progress;
            } else {
                state = newState;
                progress = 1.0F;
            }
        } else {
            // Same state: each paint advances by step, e.g. 0.95 plus 0.1 clamps to 1.0 and stops
            // the timer.
            progress += step;
            if(progress > 1.0F) {
                progress = 1.0F;
                if(timer != null) timer.stop();
            }
        }    
    }
    
    /**
     * Icon adapter that paints the shared animation as seen from one fixed state; its size comes
     * from the enclosing icon.
     */
    private class StateIcon implements Icon {
        private final IconState state;

        public StateIcon(IconState state) {
            this.state = state;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            paintState(c, g, x, y,state);
        }

        @Override
        public int getIconWidth() {
            return AnimatedIcon.this.getWidth();
        }

        @Override
        public int getIconHeight() {
            return AnimatedIcon.this.getHeight();
        }
        
    }
    
}
