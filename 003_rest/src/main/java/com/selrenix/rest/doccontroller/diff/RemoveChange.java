package com.selrenix.rest.doccontroller.diff;

/**
 * A RemoveChange is an entry that is no longer there in the new version.
 */
public class RemoveChange implements Change
{
    public Object item=null;
    /**
     * Position in the old list.
     */
    int index=0;
    /**
     * Old-list elements ending at index, newest first.
     */
    public Object[] context=null;

	public RemoveChange( Object item, int index)
	{
        this.item = item;
        this.index = index;
    }

    public Object getValue() {return item;}

    public int getPosition() {return index;}

    public void setValue( Object newValue )
    {
        item=newValue;
    }

}
