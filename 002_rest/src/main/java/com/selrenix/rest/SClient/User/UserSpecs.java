/*
 * Holds a user's profile: names and email kept in ByteCodec form, a public key and preference
 * flags. setData fills the fields from a map, and the getDecoded accessors decode on read and
 * return null when the field is null. requestSpecs forwards this user's suid through userAdapter,
 * which must be set before the call.
 */
package com.selrenix.rest.SClient.User;

import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.SClient.Message.Message;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.serialization.data.Serializable;
import com.selrenix.tools.ByteCodec;

import java.util.HashMap;

public class UserSpecs implements Serializable {
	public String email; //ByteCodec
	public String suid; //User suid
	public String firstName; //ByteCodec
	public String lastName; //ByteCodec
	public UserKeySSL pubKey;
	public boolean shareUserAccess=false;
	public boolean receiveEmailMessages;
	public Long loadSpecs;
	public boolean twoFactorAuth=false;
	/**
	 * Set to the creation time in milliseconds; setData leaves it unchanged.
	 */
	public Long lastUpdate=System.currentTimeMillis();
	
	/** The adapter that fetched these specs; requestSpecs asks through it. */
	public UserAdapter userAdapter;
	
	public UserSpecs() {
		
	}

	public UserSpecs(long loadSpecs) {
		this.loadSpecs = loadSpecs;
	}


	public String getDecodedEmail() {
		if (this.email != null)
			return ByteCodec.decode(email);
		else
			return null;
	}

	public boolean isTwoFactorAuth() {
		return twoFactorAuth;
	}

	/**
	 * Request the specs of this user through the user adapter
	 */

	public void requestSpecs(ResultCallback2 callback, Message eventMessage) throws DataException {
		// Delegates with this object's suid; a null userAdapter throws a NullPointerException
		// here.
		userAdapter.requestSpecs(callback, this.suid, eventMessage);
	}


	/**
	 * Builds and returns a new, empty map on each call; none of the fields is put into it.
	 */
	public HashMap<String, Object> getData(int cryptLevel) {
		HashMap<String,Object> userSpecs=new HashMap<String,Object>();
		
		return userSpecs;
	}

	public String getDecodedFirstName() {
		if (this.firstName != null)
			return ByteCodec.decode(firstName);
		else
			return firstName;
	}

	public boolean isShareUserAccess() {
		return shareUserAccess;
	}

	public String getDecodedLastName() {
		if (this.lastName != null)
			return ByteCodec.decode(lastName);
		else
			return lastName;
	}

	public boolean isReceiveEmailMessages() {
		return receiveEmailMessages;
	}

	@Override
	public void setData(HashMap<String, Object> data, int cryptLevel) {
		this.email=(String)data.get("email");
		this.suid=(String)data.get("suid");
		this.firstName=(String)data.get("firstName");
		this.lastName=(String)data.get("lastName");
		// A new key object is built on every call and given only the public key string from the
		// map.
		this.pubKey=new UserKeySSL();
		this.pubKey.setPublicKey((String)data.get("pubKey"));
		// Each of the three flags keeps its current value when its key is absent; a present key
		// must map to a Boolean, and a null value throws when unboxed.
		if (data.containsKey("shareUserAccess"))
			this.shareUserAccess=(Boolean)data.get("shareUserAccess");
		if (data.containsKey("receiveEmailMessages"))
			this.receiveEmailMessages=(Boolean)data.get("receiveEmailMessages");
		if (data.containsKey("twoFactorAuth"))
			this.twoFactorAuth=(Boolean)data.get("twoFactorAuth");
	}
}
