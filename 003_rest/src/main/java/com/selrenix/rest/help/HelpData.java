/*
 * Root of the generated help, holding one HelpLanguage per language and looking languages up by
 * code, ignoring case.
 */
package com.selrenix.rest.help;

import com.selrenix.rest.data.AutoSeriFuzData;

import java.util.ArrayList;

public class HelpData extends AutoSeriFuzData {
    public ArrayList<HelpLanguage> languages=new ArrayList<>();

    public boolean hasLanguage(String langCode) {
        return findLanguage(langCode)!=null;
    }

    /**
     * Returns null for a null or empty list or when no code matches.
     */
    public HelpLanguage findLanguage(String langCode) {
        if (languages==null || languages.isEmpty())
            return null;
        for (HelpLanguage l:languages) {
            if (l.langCode.equalsIgnoreCase(langCode))
                return l;
        }
        return null;
    }
}
