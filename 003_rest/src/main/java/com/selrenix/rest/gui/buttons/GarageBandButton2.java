/*
 * Draws a button from three image slices: a left cap, a middle piece stretched to fill, and a
 * right cap. It has a fixed height of 20 and a centered label fitted to the width. The images are
 * loaded once, when the class loads, from resources beside the Resources class. Two mouse
 * listeners keep pressed and hovered flags, and paintComponent reads them to choose between the
 * plain, pressed and black slices depending on the STYLE.
 */
package com.selrenix.rest.gui.buttons;

import com.selrenix.tools.resources.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class GarageBandButton2 extends JButton{
	public static Image IMAGE_LEFT=new ImageIcon(Resources.class.getResource("elementbutton_l.png")).getImage();
	public static Image IMAGE_MIDDLE=new ImageIcon(Resources.class.getResource("elementbutton_m.png")).getImage();
	public static Image IMAGE_RIGHT=new ImageIcon(Resources.class.getResource("elementbutton_r.png")).getImage();
	
	public static Image IMAGE_LEFT_PRESSED=new ImageIcon(Resources.class.getResource("elementbutton_l_h.png")).getImage();
	public static Image IMAGE_MIDDLE_PRESSED=new ImageIcon(Resources.class.getResource("elementbutton_m_h.png")).getImage();
	public static Image IMAGE_RIGHT_PRESSED=new ImageIcon(Resources.class.getResource("elementbutton_r_h.png")).getImage();
	
	public static Image IMAGE_LEFT_BLACK=new ImageIcon(Resources.class.getResource("elementbutton_l_b.png")).getImage();
	public static Image IMAGE_MIDDLE_BLACK=new ImageIcon(Resources.class.getResource("elementbutton_m_b.png")).getImage();
	public static Image IMAGE_RIGHT_BLACK=new ImageIcon(Resources.class.getResource("elementbutton_r_b.png")).getImage();
	
	/**
	 * getPreferredSize forces this height, and SMALL_CIRCLE becomes a square of this size.
	 */
	public static final int BUTTON_HEIGHT=20;
	
	public enum STYLE{
		BLACK_WHEN_PRESSED,GRAY_BUTTON,SMALL_CIRCLE
	}
	
	private STYLE style=STYLE.GRAY_BUTTON;
	
	private boolean pressed=false,hovered=false;
	
	public GarageBandButton2(){
		super();
		setBorderPainted(false);
		setBorder(null);
		setFont(getFont().deriveFont(11f));
		addMouseListener(new MouseAdapter(){			
			@Override
			public void mousePressed(MouseEvent e){
				// Presses on a disabled button are ignored, but a release always clears the flag.
				if(!isEnabled()){
					return;
				}				
				pressed=true;				
				repaint();
			}			
			@Override
			public void mouseReleased(MouseEvent e){
				pressed=false;
				repaint();
			}			
		});
		addMouseListener(new MouseAdapter(){
			@Override
			public void mouseEntered(MouseEvent e){
				if(!isEnabled()){
					return;
				}				
				hovered=true;
			}			
			@Override
			public void mouseExited(MouseEvent e){
				hovered=false;
			}			
		});
	}
	
	
	@Override
	public Dimension getPreferredSize() {
		if(this.style==STYLE.SMALL_CIRCLE){
			return new Dimension(BUTTON_HEIGHT,BUTTON_HEIGHT);
		}else{
			return new Dimension(super.getPreferredSize().width,BUTTON_HEIGHT);
		}		
	}

	public STYLE getStyle() {
		return style;
	}

	public void setStyle(final STYLE style) {
		this.style = style;
	}
	
	public void paintComponent(final Graphics g){
		// In this style a hovered button gets a dark gray rounded rectangle, a selected one the
		// black slices, and any other state no background.
		if(style==STYLE.BLACK_WHEN_PRESSED){
			if(hovered){
				g.setColor(Color.darkGray);
				g.fillRoundRect(0, 0, getWidth(), getHeight(), 5, 5);
			}else{
				if(isSelected()){
					g.drawImage(IMAGE_LEFT_BLACK, 0, 0, null);
					g.drawImage(IMAGE_MIDDLE_BLACK, IMAGE_LEFT_BLACK.getWidth(null), 0, 
							getWidth()-IMAGE_LEFT.getWidth(null)-IMAGE_RIGHT.getWidth(null)
							, IMAGE_MIDDLE_BLACK.getHeight(null), null);
					g.drawImage(IMAGE_RIGHT_BLACK, getWidth()-IMAGE_RIGHT_BLACK.getWidth(null), 0, IMAGE_RIGHT_BLACK.getWidth(null), IMAGE_RIGHT_BLACK.getHeight(null),  null);
				}
			}
		}else{
			// The middle width is the full width minus both cap widths, e.g. width 100 with 10
			// pixel caps puts an 80 pixel middle at x 10 and the right cap at x 90.
			if(pressed){
				g.drawImage(IMAGE_LEFT_PRESSED, 0, 0, null);
				g.drawImage(IMAGE_MIDDLE_PRESSED, IMAGE_LEFT.getWidth(null), 0, 
						getWidth()-IMAGE_LEFT.getWidth(null)-IMAGE_RIGHT.getWidth(null)
						, IMAGE_MIDDLE.getHeight(null), null);
				g.drawImage(IMAGE_RIGHT_PRESSED, getWidth()-IMAGE_RIGHT.getWidth(null), 0, IMAGE_RIGHT.getWidth(null), IMAGE_RIGHT.getHeight(null),  null);
			}else{
				g.drawImage(IMAGE_LEFT, 0, 0, null);
				g.drawImage(IMAGE_MIDDLE, IMAGE_LEFT.getWidth(null), 0, 
						getWidth()-IMAGE_LEFT.getWidth(null)-IMAGE_RIGHT.getWidth(null)
						, IMAGE_MIDDLE.getHeight(null), null);
				g.drawImage(IMAGE_RIGHT, getWidth()-IMAGE_RIGHT.getWidth(null), 0, IMAGE_RIGHT.getWidth(null), IMAGE_RIGHT.getHeight(null),  null);
			}
		}		
		FontMetrics fm=g.getFontMetrics();		
		String printString=getText();
		if(style==STYLE.SMALL_CIRCLE){
			// shrink the font until the text fits
			while(fm.stringWidth(printString)>getWidth()-5 && g.getFont().getSize()>1) {
				g.setFont(g.getFont().deriveFont(g.getFont().getSize2D()-0.5f));
				fm=g.getFontMetrics();
			}			
		}else{
			// cut the text until it fits and mark it as shortened
			while(fm.stringWidth(printString)>getWidth()-40 && !printString.isEmpty()) {
				printString=printString.substring(0,printString.length()-1);
			}			
			if(printString.length()!=getText().length())printString+="...";
		}
		// Centers the fitted text sideways and uses half the height plus half the font height
		// minus the descent as the baseline.
		g.drawString(printString, (getWidth()-fm.stringWidth(printString))/2,getHeight()/2+fm.getHeight()/2-fm.getDescent());			
	}
}
