/*
 * Breadcrumb bar with a browsing history for help pages. setLinks and pushEntry drop any forward
 * entries, append a node and call showEntry. showEntry rebuilds one button per node on the path
 * from the root, then hands the node's url to the abstract onLinkSelected. goBack and goForward
 * only move index and call showEntry, so history and index are the state every method shares; the
 * home button and each crumb button feed back into showEntry and pushEntry.
 */
package com.selrenix.rest.help;

import com.selrenix.GUITools.components.ComponentFactory;
import com.selrenix.rest.gui.layout.GridBagPanel;
import com.selrenix.rest.help.icons.HelpIcons;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 *
 *	One of the major assumptions here is that a link to a page is unique.
 *	The string "url" is used in several places, and is what we uniquely
 *	refer to a page as.
 *
 */


public abstract class HelpNavigator extends GridBagPanel {
	
	/**
	 * Pages visited, oldest first; index points at the one shown and is -1 while history is empty,
	 * which makes both canGoBack and canGoForward false.
	 */
	protected ArrayList<HelpNode> history = new ArrayList<HelpNode>();	
	protected int index = -1;

	/**
	 * Buttons currently placed in the crumb area, so showEntry can remove them before laying out
	 * the next path.
	 */
	protected ArrayList<JComponent> toolbarButtons = new ArrayList<JComponent>();
	
	/**
	 * buildToolbar runs from the constructor, before any subclass fields are initialized, so an
	 * override must not depend on them.
	 */
	@SuppressWarnings("LeakingThisInConstructor")
	public HelpNavigator() {
		
		super(new Insets(3, 3, 3, 3));
		setOpaque(false);
		buildToolbar();
	}
	
	protected void buildToolbar() {
		
         // Redisplays the oldest history entry when there is one.
         JButton home = new JButton( new AbstractAction() {
            
			@Override
             public void actionPerformed( final ActionEvent ae ) {
				 if ( !history.isEmpty() ) {
					 showEntry( 0 );
				 }
            }
		});
         home.setFont(ComponentFactory.buttonFont);
         home.setIcon(HelpIcons.homeIcon);
         home.setBackground (new java.awt.Color (0, 0, 0, 0));
         home.setBorder(new EmptyBorder(1, 15, 0, 1));
		
		addLabel(home, 1, 1);
		
		 JButton home2 = createButton(new AbstractAction("Hilfe") {
	            
				@Override
	             public void actionPerformed( final ActionEvent ae ) {
					
	             }
			});
		addLabel(home2, 2, 1);
		// Registered as a crumb so the first showEntry removes it and the path buttons take its
		// grid column.
		toolbarButtons.add(home2);
		addHorizontal(new JLabel("     "), 200, 1);
	}
	
	/**
	 * The first link becomes the displayed node and each later link becomes the parent of the one
	 * before it, so for links [page, chapter, book] the crumbs read book, chapter, page. At least
	 * one link is needed, since the first supplies the entry that is shown.
	 */
	public void setLinks(final ArrayList<HelpLink> helplinks) {
		
		HelpNode newLink = null;
		HelpNode lastParent = null;
		boolean istFirst = true;
		
		for(final HelpLink hl : helplinks) {			
		
		if(istFirst) {
			istFirst = false;
			newLink = new HelpNode(hl.link, hl.name, null);
			continue;			
		}
			
		final HelpNode pLink = new HelpNode(hl.link, hl.name, null);
		
		if(lastParent != null) {
			lastParent.parent = pLink;
		} else {
			newLink.parent = pLink;
		}	
		lastParent = pLink;		
	}
		// Drops entries after index, as a browser does on a new visit: with five entries and index
		// 2, entries 4 and 3 are removed and the new node lands at 3.
		if(canGoForward()) {
			while (!(history.isEmpty())) {
				if(canGoForward())
					history.remove(history.size()-1);
				else
					break;
			}
		}
		history.add(newLink);
		index = (history.size()-1);
		showEntry(index);
	}
	
	
	
	public void pushEntry(final HelpNode newLink) {
		
		if(canGoForward()) {
			while (!(history.isEmpty())) {
				if(canGoForward())
					history.remove(history.size()-1);
				else
					break;
			}
		}
		
		history.add(newLink);
		index = (history.size()-1);
		showEntry(index);
	}
	
	/**
	 * Crumb i goes to grid column 2 + i; clicking a crumb pushes that ancestor as a new history
	 * entry rather than moving back through the history.
	 */
	public void showEntry(final int position) {
		
		for ( JComponent cb : toolbarButtons ) {
			remove( cb );
		}		
		final HelpNode entry = history.get(position);
		int count = 0;
		
		for( final HelpNode node : entry.getPathFromRoot() ) {
			final int i = count;
			final JButton button = createButton(new AbstractAction(node.name) {
				
				@Override
				public void actionPerformed( final ActionEvent ae ) {
					pushEntry(node);
			
				}
			});
			addLabel( button, 2 + i, 1 );
			toolbarButtons.add(button);
			count++;
		}
		// Revalidate so the replaced buttons are laid out; the subclass is notified afterward,
		// when index already points at this entry, so it can read canGoBack and canGoForward.
		revalidate();
		onLinkSelected(entry.url);
	}
	
	public abstract void onLinkSelected(String urlSelected);
	
	public void goBack() {
		if (canGoBack()) {
			index--;
			showEntry(index);
		}
	}
	
	
	public void goForward() {
		if (canGoForward()) {
			index++;
			showEntry(index);
		}
	}
	

	public boolean canGoBack() {	
		return (index > 0);
	}	
	
	public boolean canGoForward() {		
		return (index < history.size()-1);
	}
	
	public static JButton createButton( final Action action ) {
		
		final JButton button = new JButton( action );

		button.setBorder( new EmptyBorder( 1, 0, 1, 3 ) );
		return button;
	}
	
	/**
	 * The panel is not opaque, so this translucent white wash serves as its background; a faint
	 * top line and a darker bottom line follow, and the children paint over all of it.
	 */
	@Override
	protected void paintComponent( final Graphics g ) {
		
		g.setColor( new Color( 255, 255, 255, 35 ));
		g.fillRect( 0, 0, getWidth(), getHeight() );
		super.paintComponent( g );
		
		g.setColor( new Color( 0, 0, 0, 50 ));
		g.drawLine( 0, 0, getWidth(), 0 );
		g.setColor( new Color( 0, 0, 0, 100 ));
		g.drawLine( 0, getHeight() - 1, getWidth(), getHeight() - 1 );
	}
}
