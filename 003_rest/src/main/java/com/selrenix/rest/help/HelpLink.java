/*
 * A help page node holding its file name, title, optional children and two keyword lists.
 */
package com.selrenix.rest.help;

import com.selrenix.rest.data.AutoSeriFuzData;

import java.util.ArrayList;

public class HelpLink extends AutoSeriFuzData{
    public String link;
    public String name;
    /**
     * Stays null until buildTree attaches a child; check with hasChildren.
     */
    public ArrayList<HelpLink> helpChilds;
    public ArrayList<String> keywords1=new ArrayList<>();
    public ArrayList<String> keywords2=new ArrayList<>();

    public boolean hasChildren() {
        return helpChilds!=null && !helpChilds.isEmpty();
    }

    /**
     * Recurses first and appends this node on the way back, so the list runs from the target up to
     * this node. Returns null when the target is not in this subtree.
     */
    public ArrayList findPathTo(HelpLink target) {
        ArrayList ret=null;
        if (((Object) target).equals(this)) {
            ret=new ArrayList();
            ret.add(this);
            return ret;
        }
        if (hasChildren()) {
            for (HelpLink ch:helpChilds) {
                ret = ch.findPathTo(target);
                if (ret!=null)
                    break;
            }
        }
        if (ret!=null)
            ret.add(this);
        return ret;
    }
}
