package com.selrenix.rest.doccontroller.diff;

import java.util.ArrayList;

/**
 * An element with the positions where it occurs. popPosition hands them out first in, first out
 * and throws when none is left.
 */
public class MultiIndexItem
{
    public Object item = null;
   
    public ArrayList<Integer> positions = new ArrayList<Integer>();

    public MultiIndexItem( Object item, int position )
    {
        this.item = item;
        positions.add(position);        
    }

    public Object getItem()
    {
        return this.item;
    }

    //returns and removes the first pos in the list
    public int popPosition()
    {
        return positions.remove(0);
    }
    
    //appends a pos to the list
    public void addPosition(int pos)
    {
        positions.add(pos);
    }

}
