/*
 * DocControllerException subclass that forwards to the base constructors; only the cause-only one
 * fills serviceFault from a ClientException.
 */
package com.selrenix.rest.doccontroller;

public class DocControllerFailure extends DocControllerException {

    public DocControllerFailure()
    {
    }

    public DocControllerFailure(String msg)
    {
        super(msg);
    }

    public DocControllerFailure(Throwable cause)
    {
        super(cause);
    }

    public DocControllerFailure(String message, Throwable cause)
    {
        super(message, cause);
    }

}
