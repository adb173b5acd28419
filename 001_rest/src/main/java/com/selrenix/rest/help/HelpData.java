/*
 * Holds the help content for each language and looks up one language by its code. The code
 * comparison ignores case.
 */
package com.selrenix.rest.help;

import com.selrenix.rest.data.AutoSeriFuzData;

import java.util.ArrayList;

public class HelpData extends AutoSeriFuzData{
	
public ArrayList<HelpLanguage> languages = new ArrayList<HelpLanguage>();
	
	public boolean hasLanguage(String langCode){
		return findLanguage(langCode) != null;
	}
		
	/**
	 * Returns the first entry whose code matches. Returns null when the list is null, the list is
	 * empty, or no entry matches.
	 */
	public HelpLanguage findLanguage(String langCode){
		if ((languages != null)&&(!languages.isEmpty())){
			for (HelpLanguage i:languages){
				if (i.langCode.equalsIgnoreCase(langCode)){ return i; }
			}
			return null;
		}
		return null;
	}
}
