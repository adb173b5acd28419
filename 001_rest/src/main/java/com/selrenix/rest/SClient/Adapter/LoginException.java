/*
 * StatusException for login failures; the message constructor is package-private.
 */
package com.selrenix.rest.SClient.Adapter;

public class LoginException extends StatusException {
    public LoginException(){

    }

    LoginException(String msg){
        super(msg);
    }
}
