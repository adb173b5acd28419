/*
 * Fatal ClientException with the given code and message, using a new blank Exception as cause.
 */
package com.selrenix.rest.SClient.connection;

public class ErrorCodeException extends ClientException{
    
    public ErrorCodeException(int errorCode,String Message){
        super(ClientException.LEVEL_FATAL, Message, errorCode, new Exception());
    }
}
