/*
 * Builds a two-row control: an icon-only main button on top and a small text button below, which
 * share the given Action (or a supplied JButton sits on top). init chooses the main button type,
 * styles it with segment client properties, and lays both rows out in a GridBag. Whether the label
 * row is visible serves as the enabled flag. Hiding it lowers the main button's default minimum
 * width from 50 to 40 and moves the text into the main button's tooltip. A positive fixedWidth
 * overrides the width of the panel and both buttons, and it also bounds the label text that
 * setText fits.
 */
package com.selrenix.rest.gui.button;

import com.selrenix.rest.gui.FontLibrary;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.ui.buttons.ActionButton;
import com.selrenix.tools.ui.buttons.SyncListener;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class SegmentedButtonPanel extends JPanel implements Enableable { 
	
	/**
	 * Default minimum width of the main button while the label row is visible. HIDDEN_WIDTH
	 * applies when the label row is hidden, and a positive fixedWidth overrides both.
	 */
	private static final int VISIBLE_WIDTH=50;
	private static final int HIDDEN_WIDTH=40;
	private GridBagLayout layout=new GridBagLayout();
	protected AbstractButton mainButton;
	protected AbstractButton label;
	private Action action;
	/**
	 * Width in pixels forced on the panel and its buttons when above zero, while -1 or 0 leaves
	 * sizing to the layout. Changing it triggers no relayout, and setText uses the value current
	 * at the time of its call.
	 */
	private int fixedWidth=-1;
	
	public SegmentedButtonPanel( Action action, boolean par ) {
		super();
		init( null, action, par, false, null, false );
	}
	public SegmentedButtonPanel( Action action, String par ) {
		super();
		init( null, action, false, true, par, false );
	}
	public SegmentedButtonPanel( Action action, String par, boolean selectable ) {
		super();
		init( null, action, false, true, par, selectable );
	}
	public SegmentedButtonPanel( Action action, boolean singleSegment, boolean selectable ) {
		super();
		init( null, action, singleSegment, false, null, selectable );
	}
	public SegmentedButtonPanel( JButton button, String par ) {
		super();
		init( button, null, false, true, par, false );
	}
	public SegmentedButtonPanel( JButton button, boolean par ) {
		super();
		init( button, null, par, false, null, false );
	}
	public Action getAction() {
		return action;
	}
	
	/**
	 * Both buttons must exist before setText runs at the end, because setText writes to both the
	 * label and the main button's tooltip.
	 */
	protected void init( JButton b, Action a, final boolean singleSegment, boolean leftMiddleRight, String segmentPosition, boolean selectable ) {
		addMouseListener( new SymbolPopupHandler(this) );
		setBorder( null );
		setOpaque(false);
		
		if( b == null ) {
			if ( selectable )
				mainButton = new JToggleButton(a) {
				
					@Override
					public Dimension getPreferredSize() {
						// Example with the label visible and no fixed width: a natural width of 32
						// becomes 50, and a natural width of 80 stays 80. With fixedWidth 70, a
						// natural width of 32 becomes 70.
						return new Dimension(Integer.max(super.getPreferredSize().width, fixedWidth > 0 ? fixedWidth : (SegmentedButtonPanel.this.isEnabledFlag()? VISIBLE_WIDTH : HIDDEN_WIDTH )), super.getPreferredSize().height);
					}
					
					@Override
					public Dimension getMinimumSize() {
						return new Dimension( fixedWidth > 0 ? fixedWidth : (SegmentedButtonPanel.this.isEnabledFlag()? VISIBLE_WIDTH : HIDDEN_WIDTH ), super.getMinimumSize().height);
					}
					
					@Override
					public Dimension getMaximumSize() {
						// Unbounded width lets the button stretch when its grid cell uses
						// HORIZONTAL fill.
						return new Dimension( Integer.MAX_VALUE, super.getMaximumSize().height);
					}
				};

			else
				mainButton = new ActionButton(a) {

					
					@Override
					public Dimension getPreferredSize() {
						return new Dimension( Integer.max(super.getPreferredSize().width, fixedWidth > 0 ? fixedWidth : (SegmentedButtonPanel.this.isEnabledFlag()? VISIBLE_WIDTH : HIDDEN_WIDTH )), super.getPreferredSize().height);
					}
					
					@Override
					public Dimension getMinimumSize() {
						return new Dimension( fixedWidth > 0 ? fixedWidth : (SegmentedButtonPanel.this.isEnabledFlag()? VISIBLE_WIDTH : HIDDEN_WIDTH ), super.getMinimumSize().height);
					}
					
					@Override
					public Dimension getMaximumSize() {
						return new Dimension( Integer.MAX_VALUE, super.getMaximumSize().height);
					}
				};
		}
		else
			mainButton = b;

		// The main button shows only an icon, and the Action's name appears in the label row
		// instead.
		mainButton.setText( null );
		mainButton.setHorizontalAlignment(SwingConstants.CENTER);
		mainButton.setFocusPainted(false);
		// The left/middle/right style is checked first and uses segmentPosition unchanged. The
		// single-segment style is used only when that flag is false.
		if( leftMiddleRight )
		{
			mainButton.putClientProperty("JButton.buttonType", "segmentedTextured" );
			mainButton.putClientProperty("JButton.segmentPosition", segmentPosition );
		}
		else if( singleSegment )
		{
			mainButton.putClientProperty("JButton.buttonType", "segmentedTextured" );
			mainButton.putClientProperty("JButton.segmentPosition", "only" );
			mainButton.setMargin( new Insets( 0, 5, 0, 5 ) );
		}
		else
		{
			// Without segment styling, the main button is drawn as a bare icon with no border or
			// margin.
			mainButton.setMargin( new Insets( 0, 0, 0, 0 ) );
			mainButton.setBorder( null );
			mainButton.setBorderPainted( false );
		}
		mainButton.addMouseListener( new SymbolPopupHandler(this) );
		action=a;
		
		// The toggle label gets no fixed-width override, so it always uses its natural preferred
		// width.
		if( selectable )
			label = new JToggleButton(a);
		else
			label = new JButton(a) {
		
				@Override
				public Dimension getPreferredSize() {
					if( fixedWidth > 0 )
						return new Dimension( fixedWidth, super.getPreferredSize().height );
					return super.getPreferredSize();
				}
			};
		label.setUI( new SyncListener() );
		label.setIcon( null );
		label.setMargin(new Insets( 0, 0, 0, 0 ));
		label.setBorder(BorderFactory.createEmptyBorder(0,3,0,3));
		label.setBorderPainted( false );
		label.setOpaque(false);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont( FontLibrary.getIconButtonFont() );
		label.addMouseListener( new SymbolPopupHandler(this) );

		setText( label.getText() );
		
		setLayout(layout);
		// Row 0 holds the main button, which fills horizontally only in left/middle/right mode so
		// that adjacent segments can join. Row 1 holds the label, which always fills horizontally
		// with 5 px side insets.
		GridBagHelper2.add( this, layout, mainButton,
			0,0, 
			1, 1, 
			1.0d, 0.0d, 
			leftMiddleRight ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE, 
			new Insets( 0, 0, 0, 0 ), 
			GridBagConstraints.CENTER);
		GridBagHelper2.add( this, layout, label,
			0,1, 
			1, 1, 
			1.0d, 0.0d, 
			GridBagConstraints.HORIZONTAL, 
			new Insets( 0, 5, 0, 5 ), 
			GridBagConstraints.NORTH);
	}

	/**
	 * Keeps both buttons in the same selected state, since they can be separate toggle buttons.
	 */
	public void setSelected( boolean selected ) {
		mainButton.setSelected(selected);
		label.setSelected(selected);
	}

	public void setSegmentPosition( String position ) {
		mainButton.putClientProperty("JButton.segmentPosition", position );
	}
	
	public void setIcon( Icon icon ) {
		mainButton.setIcon( icon );
	}
	
	@Override
	public void setFocusable( boolean par ) {
		super.setFocusable( par );
		label.setFocusable( par );
		mainButton.setFocusable( par );
	}
	
	@Override
	public void setEnabled( boolean par ) {
		super.setEnabled( par );
		label.setEnabled( par );
		mainButton.setEnabled( par );
	}
	
	public AbstractButton getButton() {
		return mainButton;
	}
	
	/**
	 * Callers need to revalidate themselves, and they need to call setText again for the new width
	 * to limit the text.
	 */
	public void setFixedWidth( int px ) {
		fixedWidth=px;
	}

	@Override
	public Dimension getPreferredSize() {
		
		Dimension retour = super.getPreferredSize();

		if( fixedWidth > 0 ) {
			retour = new Dimension(fixedWidth, retour.height);
		}
		
		return retour;
	}
	
	@Override
	public Dimension getMinimumSize() {
		
		if( fixedWidth > 0 ) {
			return new Dimension(fixedWidth, super.getMinimumSize().height);
		}
		
		return super.getMinimumSize();
		
	}
	
	@SuppressWarnings("rawtypes")
	public void setText( String text )
	{
		// The main button gets a tooltip only while the label row is hidden, because otherwise the
		// text is already shown below it.
		mainButton.setToolTipText( label.isVisible()?null:text );

		// Text width limit in pixels: the fixed width if one is set, otherwise 60.
		int maxW = fixedWidth > 0 ? fixedWidth : 60;
		
		if( text == null ) { label.setText(null); return; }
		String oldText=text;
		Font font = FontLibrary.getIconButtonFont();
		FontMetrics labelFm = GridBagHelper2.getFontMetrics(FontLibrary.getIconButtonFont());
		// text too wide: switch to a semi-condensed font and truncate to the available width
		if( labelFm != null && labelFm.stringWidth(text) > maxW ) {
			Map attributes = new HashMap();
			attributes.put( TextAttribute.WIDTH, TextAttribute.WIDTH_SEMI_CONDENSED );
			font = font.deriveFont( attributes );
			labelFm = GridBagHelper2.getFontMetrics( font );
			
			// Example: a 75 px string with a 60 px limit is re-measured in the semi-condensed font
			// and cut to fit 60 px by GridBagHelper2.truncate.
			text = GridBagHelper2.truncate( text, labelFm, maxW );
		}
		label.setFont(font);
		label.setText(text);
		// The label tooltip always holds the full untruncated text, and setEnabledFlag copies it
		// to the main button.
		label.setToolTipText( oldText );
	}

	@Override
	public void setEnabledFlag( boolean par ) {
		// Label visibility is the flag itself. When the label is hidden and has text, its
		// full-text tooltip moves to the main button.
		this.label.setVisible( par );
		mainButton.setToolTipText( label.isVisible()||label.getText()==null?null:label.getToolTipText() );

	}
	
	@Override
	public boolean isEnabledFlag() {
		return this.label.isVisible();
	}
	
}
