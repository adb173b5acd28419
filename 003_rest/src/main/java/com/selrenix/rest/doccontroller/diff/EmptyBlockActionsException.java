/*
 * A BlockActionsException with an empty message and a null action list.
 */
package com.selrenix.rest.doccontroller.diff;

public class EmptyBlockActionsException extends BlockActionsException
{

    public EmptyBlockActionsException()
    {
        super( "",null) ;
    }
}
