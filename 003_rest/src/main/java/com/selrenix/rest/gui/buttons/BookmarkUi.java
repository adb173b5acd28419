/*
 * Paints JButtons as fixed-height pill shapes with a centered icon or label, colored by the chosen
 * Style and by hover, press and selection. installUI adds a mouse listener that sets the hovered
 * and pressed flags and repaints. It also stores that listener as a client property under this
 * class, so uninstallUI can remove it again. These flags live in the UI object, so each button
 * needs its own instance. Other component types fall back to BasicButtonUI sizing and painting.
 */
package com.selrenix.rest.gui.buttons;

import com.selrenix.tools.ColorUtils;
import com.selrenix.tools.FontUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class BookmarkUi extends BasicButtonUI {
	public enum Style{
		TOGGLE,SINGLE_DARK_SWITCH,SINGLE_GREEN_SWITCH,SINGLE_RED_SWITCH,SINGLE_GRAY_SWITCH
	}
	/**
	 * Set on the button in installUI and on the Graphics in paint, so measured and drawn text use
	 * the same font.
	 */
	public Font labelFont=new Font("SansSerif",Font.BOLD,11);
	/**
	 * Serves as the preferred, minimum and maximum height.
	 */
	public int buttonHeight=15;
	
	private Style style=Style.TOGGLE;
	private boolean pressed,hovered;
	JComponent component;
	
	public BookmarkUi(){
		super();
	}
	public BookmarkUi(final Style style){
		super();
		setStyle(style);
	}
	public BookmarkUi(final Style style,final Font fix){
		super();
		setStyle(style);
		this.labelFont=fix;
	}
	
	@Override
    public void installUI(final JComponent jc) {
		jc.setOpaque(false);
		// Only listeners and keyboard actions come from the base class; opacity, border and font
		// are set here instead.
		installListeners((AbstractButton)jc);
		installKeyboardActions((AbstractButton)jc);
		component=jc;
		jc.setBorder(null);
		jc.setFont(labelFont);
		final MouseListener hoverListener=new MouseListener(){

			public void mouseClicked(final MouseEvent e) {
				
			}

			public void mouseEntered(final MouseEvent e) {
				// Hover and press are recorded only while the button is enabled, while exit and
				// release clear them in every case.
				if(jc.isEnabled()){
					hovered=true;
					jc.repaint();
				}
				
			}

			public void mouseExited(final MouseEvent e) {
				hovered=false;
				jc.repaint();
				
			}

			public void mousePressed(final MouseEvent e) {
				if(jc.isEnabled()){
					pressed=true;
					jc.repaint();
				}
				
			}

			public void mouseReleased(final MouseEvent e) {
				pressed=false;
				jc.repaint();
			}
			
		};
		jc.addMouseListener(hoverListener);
		// Keyed by this class so uninstallUI can find and remove exactly this listener.
		jc.putClientProperty(BookmarkUi.class, hoverListener);
	}
	@Override
	public void uninstallUI(final JComponent jc) {
		super.uninstallUI(jc);
		final Object listener=jc.getClientProperty(BookmarkUi.class);
		if(listener instanceof MouseListener){
			jc.removeMouseListener((MouseListener)listener);
		}
		jc.putClientProperty(BookmarkUi.class, null);
	}
	public Style getStyle() {
		return style;
	}
	public void setStyle(final Style style) {
		this.style = style;
	}
	@Override
	public Dimension getPreferredSize(final JComponent jc) {
		if(jc instanceof JButton){
			final JButton jb=(JButton)jc;
			if(jb.getIcon()!=null){
				// Width is the icon or text width plus padding, and an icon takes precedence over
				// text; e.g. text 40 pixels wide gives 52 by 15.
				return new Dimension(jb.getIcon().getIconWidth()+14,buttonHeight);
			}
			final FontMetrics fm=FontUtils.getFontMetrics(labelFont);
			return new Dimension((jb.getText()==null?0:fm.stringWidth(jb.getText()))+12,buttonHeight);
		}else{
			return super.getPreferredSize(jc);
		}
	}
	@Override
	public Dimension getMinimumSize(final JComponent jc) {
		return getPreferredSize(jc);
	}
	@Override
	public Dimension getMaximumSize(final JComponent jc) {
		// The very large width lets layouts stretch the button sideways while the height stays
		// fixed.
		return new Dimension(99999,buttonHeight);
	}
	@Override
	public void paint(final Graphics g, final JComponent jc) {
		final Color grayHover=new Color(140,140,140);
		final Color grayClick=new Color(80,80,80);
		if(jc instanceof JButton){
			final JButton jb=(JButton)jc;
			final boolean isSelected=jb.getModel().isSelected();
			final Graphics2D g2=(Graphics2D)g;
			g2.setFont(labelFont);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			// An arc size equal to the height turns both ends into semicircles. Pressed or
			// selected buttons get the strongest fill for their style.
			if(pressed||isSelected){
				switch(style){
				case TOGGLE:
					g.setColor(grayClick);
					g.fillRoundRect(0, 0,jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
					break;
				case SINGLE_DARK_SWITCH:
					g.setColor(grayClick);
					g.fillRoundRect(0, 0,jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
					break;				
				case SINGLE_RED_SWITCH:
					g.setColor(new Color(180,0,0));
					g.fillRoundRect(0, 0,jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
					break;
				case SINGLE_GREEN_SWITCH:
					g.setColor(new Color(0,135,0));
					g.fillRoundRect(0, 0,jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
					break;
				case SINGLE_GRAY_SWITCH:
					g.setColor(new Color(160,160,160));
					g.fillRoundRect(0, 0,jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
					break;
				}
			}else{
				if(hovered){
					switch(style){
					case TOGGLE:
						g.setColor(grayHover);
						g.fillRoundRect(0, 0,jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
						break;
					case SINGLE_DARK_SWITCH:
						g.setColor(grayHover);
						g.fillRoundRect(0, 0,jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
						break;
	                case SINGLE_RED_SWITCH:
	                	g.setColor(grayHover);
						g.fillRoundRect(0, 0,jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
						break;
					case SINGLE_GREEN_SWITCH:
						g.setColor(new Color(0,120,0));
						g.fillRoundRect(0, 0,jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
						break;
					case SINGLE_GRAY_SWITCH:
						g.setColor(grayHover);
						g.fillRoundRect(0, 0,jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
						break;
					}
				}else{
					// When idle, only the green and gray styles get a background; the toggle, dark
					// and red styles draw no fill.
					switch(style){
					case SINGLE_GREEN_SWITCH:
						g.setColor(new Color(0,100,0));
						g.fillRoundRect(0, 0,jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
						break;
					case SINGLE_GRAY_SWITCH:
						g.setColor(new Color(140,140,140));
						g.fillRoundRect(0, 0,jb.getWidth(), jb.getHeight(), jb.getHeight(), jb.getHeight());
						break;
					}
				}
			}	
			
			final Icon icon=jb.getIcon();
			if(icon!=null){
				// Only ImageIcon icons are drawn, centered; while hovered, pressed or selected,
				// the inverted image from ColorUtils.createNegative is shown instead.
				if(icon instanceof ImageIcon){
					final int x=(jb.getWidth()-icon.getIconWidth())/2;
					final int y=(jb.getHeight()-icon.getIconHeight())/2;
					final Image img=((ImageIcon)icon).getImage();
					if(pressed||hovered||isSelected){					
						final BufferedImage negative=ColorUtils.createNegative(img);
						g.drawImage(negative, x, y, null);
					}else{
						g.drawImage(img, x, y, null);;
					}
				}
			}else{
				final FontMetrics fm=g.getFontMetrics();
				final int stringWidth=jb.getText()==null?0:fm.stringWidth(jb.getText());
				final int xPos=(jb.getWidth()-stringWidth)/2;
				// Baseline that centers the text vertically, e.g. height 15, font height 14 and
				// descent 3 give 7 + 7 - 3 = 11.
				final int yPos=(jb.getHeight()/2)+fm.getHeight()/2-fm.getDescent();
				if(style==Style.TOGGLE&&jb.getText()!=null){
					// translucent text shadow, offset by one pixel
					if(hovered||pressed||isSelected){
						g.setColor(Color.black);
					}else{
						g.setColor(Color.white);
					}
					g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
					g.drawString(jb.getText(), xPos+1, yPos+1);
				}
				// Restores full opacity after the shadow pass so the main text is drawn solid.
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
				final String text=jb.getText();
				if(text!=null&&!text.isEmpty()){
					// Idle text is white on the filled green and gray backgrounds and uses the
					// button's foreground elsewhere; any active state draws white over the darker
					// fill.
					if(!hovered&&!pressed&&!isSelected){
						if(style==Style.SINGLE_GREEN_SWITCH||style==Style.SINGLE_GRAY_SWITCH){
							g.setColor(Color.white);
						}else{
							g.setColor(jc.getForeground());
						}
					}else{
						g.setColor(Color.white);
					}
					
					g.drawString(jb.getText(), xPos, yPos);	
				}
			}
		}else{
			super.paint(g, jc);
		}
	}

}
