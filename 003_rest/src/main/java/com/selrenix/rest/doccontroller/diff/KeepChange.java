/*
 * A Change for an element kept as it is. ListDiff sets its index to the element's position in its
 * first list argument, and diffStrings concatenates values through setValue.
 */
package com.selrenix.rest.doccontroller.diff;

/**
 * An unchanged object, that needs to be kept
 *
 */
public class KeepChange implements Change
{
    public Object item=null;
    public int index=0;

	public KeepChange( Object item, int index)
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
