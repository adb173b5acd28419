package com.selrenix.rest.help;

import com.selrenix.rest.data.AutoSeriFuzData;

import java.util.ArrayList;

public class HelpLink extends AutoSeriFuzData{
	
	public String link;
	public String name;
	public ArrayList<HelpLink> helpChilds;
	public ArrayList<String> keywords1 = new ArrayList<String>();
	public ArrayList<String> keywords2 = new ArrayList<String>();
	
	public boolean hasChildren(){
		return (helpChilds != null)&&(!helpChilds.isEmpty());
	}
	
	/** Returns the chain from the target up to this link, or null if the target is not below this link. */
	public ArrayList pathTo(HelpLink target){
		ArrayList path = null;
		
		// A null target throws NullPointerException here.
		if (target.equals(this)){
			path = new ArrayList();
			path.add(this);
			return path;
		}
		
		if (hasChildren()){
			for (HelpLink i:helpChilds){
				path = i.pathTo(target);
				if (path != null){
					break;
				}
			}
		}
		
		// Appended while the recursion unwinds, so for root, then a, then target, the result is
		// [target, a, root].
		if (path != null){
			path.add(this);
		}
		
		return path;
	}
	
}
