/*
 * Help page entry holding a url, a display name and an optional parent; getPathFromRoot recurses
 * through parents, so C under B under A yields [A, B, C].
 */
package com.selrenix.rest.help;

import java.util.ArrayList;

/**
 *	Maintains information about a help entry, including a link to
 *	its parent entry.
 */
public class HelpNode {
		
	HelpNode parent;
	String name;
	String url;
		
	public HelpNode(final String argUrl, final String argName, final HelpNode argParent) {
		parent = argParent;
		name = argName;
		url = argUrl;
	}
		
	public HelpNode getParent() {
		return parent;
	}
		
	public boolean hasParent() {
		return (parent != null);
	}
		
	public ArrayList<HelpNode> getPathFromRoot() {
			
		final ArrayList<HelpNode> path;
		
		if (hasParent()) {
			path = parent.getPathFromRoot();
		} else {
			path = new ArrayList<HelpNode>();
		}
			
		path.add(this);

		return path;
	}
}
