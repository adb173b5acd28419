package com.selrenix.rest.SClient.block;

/**
   RunnableRequest is an action that runs its own work.
*/
public abstract class RunnableRequest extends SAction
{
    public RunnableRequest()
    {
    }

    /**
       Execute the requested action.
    */
    @Override
    public abstract void run();
}
