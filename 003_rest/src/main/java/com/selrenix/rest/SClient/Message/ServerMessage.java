/*
 * Message whose isServerMessage flag is set on construction.
 */
package com.selrenix.rest.SClient.Message;

public class ServerMessage extends Message
{
    ServerMessage()
    {
        super.isServerMessage=true;
    }
}
