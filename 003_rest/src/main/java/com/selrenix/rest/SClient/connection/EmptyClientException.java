/*
 * ClientException with level 0, code 0 and no message; none of isMinor, isMajor or isFatal match.
 */
package com.selrenix.rest.SClient.connection;

public class EmptyClientException  extends ClientException{

    public EmptyClientException(){
        super(0,null,0);
    
    }

}
