/*
 * Holds another user's profile as read from a map: suid, encoded email and names, public key and
 * email preference. fromMap builds a UserKeySSL from the "pubKey" string. sendMessage sends
 * through the adapter that fetched these specs, using this suid as the recipient.
 */
package com.selrenix.rest.SClient.User;

import com.selrenix.rest.SClient.Adapter.RestUserAdapter;
import com.selrenix.rest.SClient.Message.Message;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.serialization.data.Serializable;
import com.selrenix.tools.TextCodec;

import java.util.HashMap;

public class UserSpecs implements Serializable
{
	public String email;
	public String suid;
	public String firstName;
	public String lastName;
	/**
	 * Load time passed to the constructor; left null by the no-argument constructor.
	 */
	public Long loadSpecs;
	/**
	 * Set to the current time in milliseconds when the object is created.
	 */
	public Long lastUpdate=System.currentTimeMillis();
	public UserKeySSL pubKey;
	/** The adapter that fetched these specs; sendMessage sends through it. */
	public RestUserAdapter userAdapter;
	public boolean receiveEmailMessages;

	public UserSpecs()
	{
		
	}
	
	public UserSpecs(long loadTime)
	{
		this.loadSpecs=loadTime;
	}
	
	public String getEmail(){
		if(email != null)
			return TextCodec.decodeToString(this.email);
		else
			return null;
	}
	
	/**
	 * Sends a message to this user through the user adapter.
	 */
	public  void sendMessage(FutureResult futureRes,Message m) throws ClientException{
		// userAdapter must already be set, since the message is sent through it to this suid.
		userAdapter.sendMessage(futureRes,suid, m);
	}
	
	public HashMap<String, Object> toMap(int version) {
		HashMap<String, Object> ret= new HashMap<String, Object>();
		
		
		return ret;
	}

	public String getFirstName(){
		if(firstName != null){
			return (TextCodec.decodeToString(this.firstName));
		}else{
			return firstName;
		}
	}
	
	public String getLastName(){
		if(lastName != null){
			return (TextCodec.decodeToString(this.lastName));
		}else{
			return lastName;
		}
	}
	
	public boolean isReceiveEmailMessages()
	{
		return this.receiveEmailMessages;
	}
	
	public void fromMap(HashMap<String, Object> data, int version) {
		this.email=(String) data.get("email");
		this.suid=(String) data.get("suid");
		firstName=(String) data.get("firstName");
		lastName=(String) data.get("lastName");
		// Builds a new key on each call and loads the public key text from "pubKey".
		this.pubKey=new UserKeySSL();
		this.pubKey.loadPublicKey((String) data.get("pubKey"));
		
		// Without the key, the field keeps its current value, which is false on a new object.
		if(data.containsKey("receiveEmailMessages"))
			receiveEmailMessages=(Boolean) data.get("receiveEmailMessages");
	}
}
