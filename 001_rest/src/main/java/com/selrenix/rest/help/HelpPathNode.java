/*
 * A node in a chain of help pages that points to its parent. getPath climbs the parents
 * recursively and returns the chain from the root down to this node.
 */
package com.selrenix.rest.help;

import java.util.ArrayList;

public class HelpPathNode{
	HelpPathNode parent;
	String link,name;
	
	public HelpPathNode(String link,String name,HelpPathNode p){
		this.parent = p;
		this.link = link;
		this.name = name;
	}
	
	public HelpPathNode getParent(){ return parent; }
	
	public boolean hasParent(){ return parent != null; }
	
	public ArrayList<HelpPathNode> getPath(){
		ArrayList<HelpPathNode> path;
		if (hasParent()){
			path = parent.getPath();
		}else{
			path = new ArrayList<HelpPathNode>();
		}
		// Added after the parent's path, so the root comes first and this node last. For example,
		// A<-B<-C gives [A, B, C].
		path.add(this);
		return path;
	}
}
