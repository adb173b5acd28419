/*
 * Breadcrumb bar for help pages with back and forward history. setLinks chains a list of links
 * into HelpPathNodes, and push takes a ready node. Both drop any entries ahead of historyIndex,
 * append the new one and call showEntry. showEntry replaces the crumb buttons with one button per
 * node from the entry's getPath, then hands the link to the subclass's openLink. goBack, goForward
 * and the home button only move historyIndex and redisplay.
 */
package com.selrenix.rest.help;

import com.selrenix.rest.gui.layout.GridBagPanel;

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

public abstract class HelpLinkPanel extends GridBagPanel {

	/**
	 * Visited nodes in order; historyIndex points at the one shown.
	 */
	protected ArrayList<HelpPathNode> history = new ArrayList<HelpPathNode>();
	
	/**
	 * At -1 both canGoBack and canGoForward are false, since -1 < -1 fails.
	 */
	protected int historyIndex = -1;
	
	/**
	 * Crumb buttons now in the panel, all removed by showEntry before new ones are added.
	 */
	protected ArrayList<JComponent> buttons = new ArrayList<>();
	
	public HelpLinkPanel() {
		super(new Insets(3, 3, 3, 3));
		
		setOpaque(false);
		
		buildControls();
	}
	
	protected void buildControls() {
		JButton home = new JButton(new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				if(history.isEmpty()) {
					return;
				}
				// Home moves to the oldest entry without truncating, so forward entries stay
				// reachable.
				historyIndex = 0;
				showEntry(historyIndex);
			}
		});
		
		home.setFont(com.selrenix.GUITools.components.ComponentFactory.buttonFont);
		home.setIcon(com.selrenix.rest.help.icons.HelpIcons.homeIcon);
		home.setBackground(new Color(0, 0, 0, 0));
		home.setBorder(new EmptyBorder(1, 15, 0, 1));
		addLabel(home, 1, 1);
		
		JButton helpButton = createButton(new AbstractAction("Hilfe") {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				
			}
		});
		
		addLabel(helpButton, 2, 1);
		// Tracked in buttons so the first showEntry swaps it for the path crumbs.
		buttons.add(helpButton);
		
		addHorizontal(new JLabel("     "), 200, 1);
	}
	
	public void setLinks(ArrayList<HelpLink> links) {
		HelpPathNode current = null;
		HelpPathNode last = null;
		
		boolean first = true;
		
		// The first link becomes the head; every further link is chained after the previous one.
		for(HelpLink link : links) {
			if(first) {
				first = false;
				current = new HelpPathNode(link.link, link.name, null);
				continue;
			}
			
			HelpPathNode next = new HelpPathNode(link.link, link.name, null);
			// Links A, B, C give A.parent = B, then B.parent = C.
			if(last != null) {
				last.parent = next;
			}else {
				current.parent = next;
			}
			last = next;
		}
		
		// Drop all entries ahead of the current position before adding a new one.
		if(canGoForward()) {
			while(!history.isEmpty() && canGoForward()) {
				history.remove(history.size() - 1);
			}
		}
		
		history.add(current);
		
		// With five entries and historyIndex 1, three are removed and one appended, so the index
		// becomes 2.
		historyIndex = history.size() - 1;
		
		showEntry(historyIndex);
	}
	
	public void push(HelpPathNode node) {
		// Same truncation as setLinks, so going back and then pushing discards the old forward
		// branch.
		if(canGoForward()) {
			while(!history.isEmpty() && canGoForward()) {
				history.remove(history.size() - 1);
			}
		}
		
		history.add(node);
		historyIndex = history.size() - 1;
		showEntry(historyIndex);
	}
	
	public void showEntry(int index) {
		
		for(JComponent c : buttons) {
			remove(c);
		}
		
		HelpPathNode entry = history.get(index);
		
		int id = 0;
		// Each crumb takes the next column, starting at column 2 after the home button.
		for(HelpPathNode n : entry.getPath()) {
			JButton button = createButton(new AbstractAction(n.name) {
				
				@Override
				public void actionPerformed(ActionEvent event) {
					// Clicking a crumb adds a new history entry instead of moving back.
					push(n);
				}
			});
			
			addLabel(button, 2 + id, 1);
			buttons.add(button);
			
			id++;
		}
		
		revalidate();
		
		openLink(entry.link);
	}
	
	/**
	 * Called on every history move with the shown entry's link.
	 */
	public abstract void openLink(String link);
	
	public void goBack() {
		if(canGoBack()) {
			historyIndex--;
			showEntry(historyIndex);
		}
	}
	
	public void goForward() {
		if(canGoForward()) {
			historyIndex++;
			showEntry(historyIndex);
		}
	}
	
	public boolean canGoBack() {
		return historyIndex > 0;
	}
	
	public boolean canGoForward() {
		return historyIndex < history.size() - 1;
	}
	
	public static JButton createButton(Action action) {
		JButton button = new JButton(action);
		
		// Right padding keeps adjacent crumbs apart.
		button.setBorder(new EmptyBorder(1, 0, 1, 3));
		
		return button;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		// A translucent white wash comes first, then a faint top line and a darker bottom line.
		g.setColor(new Color(255, 255, 255, 35));
		g.fillRect(0, 0, getWidth(), getHeight());
		
		super.paintComponent(g);
		
		g.setColor(new Color(0, 0, 0, 50));
		g.drawLine(0, 0, getWidth(), 0);
		g.setColor(new Color(0, 0, 0, 100));
		g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
	}
}
