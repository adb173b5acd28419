/*
 * Pairs an object with an int position; ListDiff turns the item and position of these into move
 * and remove changes.
 */
package com.selrenix.rest.doccontroller.diff;

public class IndexedItem
{
    public Object item = null;
    public int position = 0;

    public IndexedItem( Object item, int position )
    {
        this.item = item;
        this.position = position;
    }

    public Object getItem()
    {
        return this.item;
    }

    public int getPosition()
    {
        return this.position;
    }
}
