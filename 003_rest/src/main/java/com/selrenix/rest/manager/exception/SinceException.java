/*
 * Checked manager exception that carries a since value, stored publicly by its constructor.
 */
package com.selrenix.rest.manager.exception;

public class SinceException extends ManagerException {

    public long since;

    public SinceException( long argSince ) {
        since = argSince;
    }

}
