/*
 * Base checked exception of the document controller, holding four boolean flags and an optional
 * ClientException in serviceFault. Flags start false and are set by the boolean constructor
 * (second flag only) or by setters that return the same instance, so a throw site can create and
 * mark an exception in one expression.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.tools.trace.Traceable;

/**
 * General and base exception for all exceptions and failures of the DocController.
 * Has some flags to indicate what happened.
 */
public class DocControllerException extends Exception implements Traceable
{

    protected boolean firstFlag=false;
    protected boolean secondFlag=false;
    protected boolean thirdFlag=false;
    protected boolean fourthFlag=false;

    /**
     * Public and mutable; the message-and-cause constructor leaves it null even when the cause is
     * a ClientException.
     */
    public ClientException serviceFault=null;


    /**
     * Keeps any cause; only a ClientException cause is also stored in serviceFault, which otherwise
     * stays null.
     */
    public DocControllerException(Throwable cause)
    {
        super(cause);
        if(cause instanceof ClientException)
        {
            serviceFault=(ClientException) cause;
        }
    }


    public DocControllerException(boolean second)
    {
        secondFlag = second;
    }

    public DocControllerException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public DocControllerException(String msg)
    {
        super(msg);
    }


    public DocControllerException()
    {

    }


    /**
     * Chains, e.g. throw new DocControllerException(msg).setFirstFlag(true) throws that same
     * object with its first flag set.
     */
    public DocControllerException setFirstFlag(boolean firstFlag)
    {
        this.firstFlag=firstFlag;
        return this;
    }

    public DocControllerException setSecondFlag(boolean secondFlag)
    {
        this.secondFlag=secondFlag;
        return this;
    }


    public DocControllerException setThirdFlag(boolean thirdFlag)
    {
        this.thirdFlag=thirdFlag;
        return this;
    }

    /**
     * Protected, unlike the other setters, so only subclasses and classes in this package can set
     * the fourth flag.
     */
    protected DocControllerException setFourthFlag(boolean fourthFlag)
    {
        this.fourthFlag=fourthFlag;
        return this;
    }


    public boolean getFirstFlag()
    {
        return this.firstFlag;
    }

    public boolean getSecondFlag()
    {
        return this.secondFlag;
    }

    public boolean getThirdFlag()
    {
        return this.thirdFlag;
    }

    public boolean getFourthFlag()
    {
        return this.fourthFlag;
    }


    /**
     * Throws and catches an exception wrapping a bare Exception; per Throwable, its message
     * becomes the cause's toString, and nothing is printed.
     */
    public static void main(String args[])
    {
        try
        {
            throw new DocControllerException(new Exception());
        }
        catch(DocControllerException exp)
        {
            String msgString = exp.getMessage();
            Exception e = (Exception) exp;
        }

    }

}
