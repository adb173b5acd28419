/*
 * Holds one language's tree of help links and searches it depth first. It can find a link by its
 * address, flatten the tree, gather keywords, and build the chain from a link to its top-level
 * ancestor.
 */
package com.selrenix.rest.help;

import com.selrenix.rest.data.AutoSeriFuzData;

import java.util.ArrayList;

public class HelpLanguage extends AutoSeriFuzData{
	
	public String langCode;
	
	public ArrayList<HelpLink> helpLinks = new ArrayList<HelpLink>();
	
	/**
	 * Tries each top-level link's pathTo in turn and returns the first non-null chain, ordered
	 * from the target up to the root. Returns null if no tree holds the link.
	 */
	public ArrayList getPath(HelpLink link){
		ArrayList path = null;
		
		if (helpLinks != null){
			for (HelpLink i:helpLinks){
				path = i.pathTo(link);
				if (path != null){ return path; }
			}
		}
		
		return path;
	}
	
	/**
	 * Every link's keywords1 come before any link's keywords2, and duplicates are kept.
	 */
	public ArrayList<String> getAllKeywords(){
		ArrayList<String> ans = new ArrayList<String>();
		ArrayList<HelpLink> links = getAllLinks();
		for (HelpLink i:links){
			ans.addAll(i.keywords1);
		}
		for (HelpLink i:links){
			ans.addAll(i.keywords2);
		}
		return ans;
	}
	
	public ArrayList<HelpLink> getAllLinks(){
		ArrayList<HelpLink> links = new ArrayList<HelpLink>();
		addLinksRecursive(helpLinks, links);
		return links;
	}
	
	/**
	 * Pre-order: each parent is added before its children, so A with child B gives [A, B].
	 */
	private void addLinksRecursive(ArrayList<HelpLink> src,ArrayList<HelpLink> target){
		for (HelpLink i:src){
			target.add(i);
			if (i.hasChildren()){
				addLinksRecursive(i.helpChilds, target);
			}
		}
	}
	
	public HelpLink findLink(String link){
		return findLinkIn(helpLinks,link);
	}
	
	/**
	 * Checks each link before its descendants and returns the first case-insensitive match.
	 */
	private HelpLink findLinkIn(ArrayList<HelpLink> targetList,String link){
		for (HelpLink i:targetList){
			if (i.link.equalsIgnoreCase(link) ){ return i; }
			if (i.hasChildren()){
				HelpLink aux = findLinkIn(i.helpChilds, link);
				if (aux != null){ return aux; }
			}
		}
		return null;
	}
	
}
