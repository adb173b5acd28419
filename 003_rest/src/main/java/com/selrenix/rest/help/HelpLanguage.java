/*
 * One language's help: its code and the page tree in helpLinks, with depth-first helpers that
 * flatten the tree, gather keywords and find a page or the path to it.
 */
package com.selrenix.rest.help;

import com.selrenix.rest.data.AutoSeriFuzData;

import java.util.ArrayList;

public class HelpLanguage extends AutoSeriFuzData{

    public String langCode;
    public ArrayList<HelpLink> helpLinks=new ArrayList<HelpLink>();

    /**
     * Returns the chain from the matching page up to its top-level ancestor, for example [a_b_c,
     * a_b, a]. Returns null if no top-level subtree contains it.
     */
    public ArrayList findLinkPath(HelpLink link) {
        ArrayList ret=null;
        if (this.helpLinks!=null) {
            for (HelpLink ch : this.helpLinks) {
                ret = ch.findPathTo(link);
                if (ret != null)
                    return ret;
            }
        }
        return ret;
    }

    /**
     * Every page's keywords1 come before any keywords2; duplicates are kept.
     */
    public ArrayList<String> getAllKeywords() {
        ArrayList<String> allWords=new ArrayList<>();
        ArrayList<HelpLink> allLinks=getAllLinks();
        for (HelpLink hl:allLinks) {
            allWords.addAll(hl.keywords1);
        }
        for (HelpLink hl:allLinks) {
            allWords.addAll(hl.keywords2);
        }
        return allWords;
    }

    public ArrayList<HelpLink> getAllLinks() {
        ArrayList<HelpLink> ret=new ArrayList<>();
        collectLinks(this.helpLinks,ret);
        return ret;
    }

    /**
     * Pre-order: a parent is added before its children.
     */
    private void collectLinks(ArrayList<HelpLink> from, ArrayList<HelpLink> to) {
        for (HelpLink hl:from) {
            to.add(hl);
            if (hl.hasChildren()) {
                collectLinks(hl.helpChilds,to);
            }
        }
    }

    public HelpLink findLink(String link) {
        return findLinkIn(this.helpLinks,link);
    }

    /**
     * Depth-first and case-insensitive; the first match in pre-order wins, and null means none.
     */
    private HelpLink findLinkIn(ArrayList<HelpLink> helps, String link) {
        for (HelpLink hl:helps) {
            if (hl.link.equalsIgnoreCase(link))
                return hl;
            if (hl.hasChildren()) {
                HelpLink res=findLinkIn(hl.helpChilds,link);
                if (res!=null)
                    return res;
            }
        }
        return null;
    }
}
