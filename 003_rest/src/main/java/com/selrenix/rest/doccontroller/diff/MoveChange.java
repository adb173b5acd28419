package com.selrenix.rest.doccontroller.diff;

/**
 * An entry for an object that moved to another position in a list.
 * It keeps the index of the old version.
 */
public class MoveChange implements Change
{
    /**
     * newIndex is the position in the new list and is what getPosition returns; oldIndex is the
     * position in the old list.
     */
    public Object item=null;
    public int newIndex=0;
    public int oldIndex=0;
    /**
     * Old-list elements ending at oldIndex, newest first.
     */
    public Object[] context=null;


    public MoveChange( Object item, int newIndex, int oldIndex)
    {
        this.item = item;
        this.newIndex = newIndex;
        this.oldIndex = oldIndex;
    }

    public Object getValue() {return item;}

    public int getPosition() {return newIndex;}

    public void setValue( Object newValue )
    {
        item=newValue;
    }

}
