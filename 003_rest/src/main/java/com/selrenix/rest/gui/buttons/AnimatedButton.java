/*
 * Animates a toggle button between its selected and unselected looks. Subclasses draw each frame
 * in paintState from the previous state, the current state and a progress running from 0 to 1.
 * Changes are found while painting: updateState compares the model with the last state and starts
 * a 16 ms Swing timer that keeps asking for repaints. Each repaint then advances the progress by
 * animationStep. Changes involving a disabled state, and calls to setSelected, jump straight to
 * the end.
 */
package com.selrenix.rest.gui.buttons;

import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.Timer;

public abstract class AnimatedButton extends JToggleButton{
	public enum ButtonState{
		unselected,selected,unselectedDisabled,selectedDisabled
	}
	protected boolean animationEnabled=true;
	/**
	 * A value of 1 means the animation is finished and currentState is shown fully.
	 */
	protected volatile float animationProgress=1;
	Float nextProgress=null;
	protected volatile ButtonState currentState=ButtonState.unselected,previousState=ButtonState.unselected;
	
	protected float animationStep=0.1f;
	Timer animationTimer=null;
	public AnimatedButton(){
		super();
	}
	public AnimatedButton(final Action action) {
		super(action);
	}
	public AnimatedButton(final Icon icon) {
		super(icon);
	}
	public AnimatedButton(final String string) {
		super(string);
	}
	public AnimatedButton(final String string, final Icon icon) {
		super(string, icon);
	}
	@Override
	protected void finalize() throws Throwable {
		if(animationTimer!=null){
			animationTimer.stop();
		}
		super.finalize();
	}
	protected void paintBackground(final Graphics g){
		super.paintComponent(g);
	}
	protected abstract void paintState(final Graphics g,final ButtonState previousState,final ButtonState currentState,final Float Progress);
	@Override
	protected void paintComponent(final Graphics g) {
		updateState();		
		paintState(g,previousState,currentState,animationProgress);
	}
	private ButtonState computeState(){
		if(isEnabled()){
			if(isSelected()){
				return ButtonState.selected;
			}else{
				return ButtonState.unselected;
			}
		}else{
			if(isSelected()){
				return ButtonState.selectedDisabled;
			}else{
				return ButtonState.unselectedDisabled;
			}
		}
	}
	@Override
	public void setSelected(final boolean bln) {
		if(isSelected()!=bln){
			super.setSelected(bln);		
			// Both states are set equal with progress 1, so a selection change made in code is
			// shown at once; the next paint finds no change and clamps progress back to 1.
			previousState=currentState=computeState();
			if(animationTimer!=null)animationTimer.stop();
			animationProgress=1;
		}
		
	}
	protected void createTimer(){
		// Created lazily on the first animated change, it only asks for repaints, because the
		// progress itself advances in updateState. If the button becomes disabled during an
		// animation, progress is forced to 1.
		animationTimer=new Timer(16,new AbstractAction(){

			public void actionPerformed(final ActionEvent ae) {
				if(animationProgress!=1){
					if(!AnimatedButton.this.isEnabled()){
						animationProgress=1;
						repaint();
						animationTimer.stop();
					}else{
						repaint();
					}
				}else{
					animationTimer.stop();
					repaint();
				}
				
			}
			
		});
		animationTimer.setRepeats(true);
	}
	private void updateState(){
		final ButtonState st=computeState();
		if(currentState!=st){
			// only a switch between selected and unselected is animated
			if((currentState==ButtonState.selected&&st==ButtonState.unselected)||(currentState==ButtonState.unselected&&st==ButtonState.selected)){
				if(animationTimer!=null){
					animationTimer.stop();
				}else{
					createTimer();
				}
				animationTimer.start();
				previousState=currentState;
				currentState=st;
				if(nextProgress!=null){
					animationProgress=nextProgress;
					nextProgress=null;
					
				}else{
					// Mirrors the progress so a reversed change goes on from the same point, e.g.
					// 0.3 becomes 0.7; from rest, 1 becomes 0.
					animationProgress=1-animationProgress;
				}
			}else{
				currentState=st;
				animationProgress=1;
			}
		}else{
			// With the default step of 0.1, progress goes from 0 to 1 in about ten paints; any
			// overshoot above 1 is clamped and the timer stopped.
			animationProgress+=animationStep;
			if(animationProgress>1){
				animationProgress=1;
				if(animationTimer!=null){
					animationTimer.stop();
				}
			}
		}
	}
}
