/*
 * DocControllerException subclass whose constructors only forward; a ClientException passed alone
 * as cause still fills serviceFault.
 */
package com.selrenix.rest.doccontroller;

public class DocControllerError extends DocControllerException
{

    public DocControllerError(String msg)
    {
        super(msg);
    }

    public DocControllerError(Throwable cause)
    {
        super(cause);
    }

    public DocControllerError(String message, Throwable cause)
    {
        super(message, cause);
    }


}
