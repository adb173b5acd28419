/*
 * SUser holds a user's account data for a REST client: email and names are kept as
 * ByteCodec-encoded UTF-8 strings, and the password is kept as a PasswordHash result computed from
 * the password and the encoded email. getData and setData turn the user into and out of a
 * string-keyed map. When a KeyBound is present, getData encrypts its JSON form with a GibberishKey
 * made from the password as given, and restoreKeyBound reverses that. loadCollections fetches the
 * files and messages collections under the user's suid path and reports once both have returned.
 * getSignature joins a server entry's time, the server secret and an optional AES key into one
 * underscore-separated string.
 */
package com.selrenix.rest.SClient.User;

import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.TrustedServerEntry;
import com.selrenix.rest.SClient.Message.MessageCollection;
import com.selrenix.rest.SClient.hash.HashUtils;
import com.selrenix.rest.SClient.log.LogFactory;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.SClient.connection.ServerApi;
import com.selrenix.rest.UserFiles.UserFilesCollection;
import com.selrenix.rest.crypt.AESCrossPlattformKey;
import com.selrenix.rest.crypt.GibberishKey;
import com.selrenix.rest.crypt.PasswordHash;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.rest.data.FuzData;
import com.selrenix.serialization.JsonSerializer;
import com.selrenix.tools.ByteCodec;
import com.selrenix.tools.AppLog;
import com.selrenix.tools.concurrent.ExceptionHolder;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SUser extends FuzData {
	protected static Logger logger = LogFactory.getLogger(SUser.class);

	/**
	 * Map keys shared by getData and setData, so both sides of the conversion agree on names.
	 */
	public static String EMAIL_FIELD = "email";
	public static String PASSWORD_FIELD = "password";
	public static String FIRSTNAME_FIELD = "firstName";
	public static String LASTNAME_FIELD = "lastName";
	/**
	 * Collection names passed to the loaders in loadCollections, under the path from getUserPath.
	 */
	public static String ServerAdminIDName = "ServerAdminID";
	public static String UserDataCollectionName = "userData";
	public static String UserMessagesollectionName = "userMessages";

	public String serverSecret = null;
	public String password;
	public String suid;
	/**
	 * Holds the ByteCodec-encoded UTF-8 bytes, not the readable address; getEmail decodes it.
	 */
	public String email;
	public String firstName;
	public String lastName;
	public ArrayList<String> rights;
	public volatile UserFilesCollection userCollection;
	public volatile MessageCollection userMessages;
	/**
	 * Set only by setData from the "userCollection" key and sent back unchanged by getData.
	 */
	private String userCollectionPath;
	public String needAuthCode;
	public boolean twoFactorAuth;
	public String featureCode;
	public String authCode;
	public boolean isLogedIn = false;
	/**
	 * When set, getData derives "pubKey" and "user" from it; when null, the values last received
	 * from the server are sent back instead.
	 */
	private KeyBound keyBound;
	/**
	 * Encrypted KeyBound JSON as read from the "user" key; restoreKeyBound decrypts it.
	 */
	private String encyptedUser;
	public String pubKey;
	public String ServerAdminID;
	public boolean receiveEmailMessages = true;

	/**
	 * Password as given to initCredentials or restoreKeyBound; it keys the GibberishKey in getData
	 * and is what setSharedUserAccess encrypts.
	 */
	private String realPass;
	public boolean shareUserAccess = false;
	public String sharedUserAccess = null;
	/**
	 * Milliseconds in memory but seconds in the map: getData turns 5000 into 5, and setData turns
	 * 5 back into 5000.
	 */
	public Long date;

	public AESCrossPlattformKey secret;

	public SUser() {
		twoFactorAuth = false;
		featureCode = null;
	}

	/**
	 * With userCollectionPath "users" and suid "abc" this gives "users/abc"; without a suid it
	 * returns null.
	 */
	private String getUserPath() {
		if (suid != null) {
			return userCollectionPath + "/" + suid;
		} else {
			return null;
		}
	}

	public boolean hasRealPass() {
		// Blank counts as missing, so a password of "  " returns false.
		if (realPass != null && !realPass.trim().equalsIgnoreCase("")) {
			return true;
		} else {
			return false;
		}
	}

	public void copyEncryptedUser(SUser targetUser) {
		this.encyptedUser = targetUser.encyptedUser;
	}

	/**
	 * storeEmail runs first because the hash is computed from the encoded this.email. If hashing
	 * fails, the error is only logged and password keeps its old value.
	 */
	public void initCredentials(String email, String newpass) {
		try {
			storeEmail(email);
			realPass = newpass;
			this.password = PasswordHash.hashPassword(realPass, this.email);
		} catch (NoSuchAlgorithmException e) {
			logger.log(AppLog.errorLevel, " SUser Create Login ", e);
		} catch (InvalidKeySpecException ex) {
			Logger.getLogger(SUser.class.getName()).log(Level.SEVERE, null, ex);
		} catch (UnsupportedEncodingException ex) {
			Logger.getLogger(SUser.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	public void copyRealPass(SUser targetUser) {
		realPass = targetUser.realPass;
	}

	/**
	 * Encrypts the password as given with the shared key; realPass must already be set by
	 * initCredentials, copyRealPass or restoreKeyBound.
	 */
	public void setSharedUserAccess(UserKeySSL sharedUserKey) {
		sharedUserAccess = sharedUserKey.encrypt(realPass);
	}

	/**
	 * The stored hash depends on the email, so changing the email rehashes it, which needs the
	 * password as given; without it the change is refused.
	 */
	public void setEmail(String email) throws UnsupportedEncodingException {
		if (hasRealPass()) {
			initCredentials(email, realPass);
		} else {
			throw new UnsupportedOperationException("Cant set Email");
		}
	}

	private void storeEmail(String emailString) throws UnsupportedEncodingException {
		this.email = ByteCodec.encode(emailString.getBytes("UTF-8"));
	}

	public String getEmail() {
		if (email != null) {
			return new String(ByteCodec.decodeBytes(email));
		} else {
			return null;
		}
	}

	public KeyBound getKeyBound() {
		return keyBound;
	}

	public void setKeyBound(KeyBound keyBound) {
		this.keyBound = keyBound;
	}

	/**
	 * Null clears the name; any other value is stored as encoded UTF-8 bytes, and getFirstName
	 * decodes it.
	 */
	public void setFirstName(String firstName) {
		try {
			if (firstName == null) {
				this.firstName = null;
			} else {
				this.firstName = ByteCodec.encode(firstName.getBytes("UTF-8"));
			}
		} catch (UnsupportedEncodingException ex) {
			Logger.getLogger(SUser.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	public void setLastName(String lastName) {
		try {
			if (lastName == null) {
				this.lastName = null;
			} else {
				this.lastName = ByteCodec.encode(lastName.getBytes("UTF-8"));
			}
		} catch (UnsupportedEncodingException ex) {
			Logger.getLogger(SUser.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Returns null when no name is set.
	 */
	public String getFirstName() {
		if (this.firstName != null) {
			return ByteCodec.decode(this.firstName);
		} else {
			return this.firstName;
		}
	}

	public String getLastName() {
		if (this.lastName != null) {
			return ByteCodec.decode(this.lastName);
		} else {
			return this.lastName;
		}
	}

	/**
	 * Credentials are set first so that realPass exists before getData encrypts the KeyBound with
	 * it.
	 */
	public void initWithKeyBound(KeyBound keyBound, String email, String password, String firstName, String lastName) {
		initCredentials(email, password);
		this.keyBound = keyBound;
		setFirstName(firstName);
		setLastName(lastName);
	}

	public void init(String email, String password, String firstName, String lastName) {
		KeyBound keyBound = new KeyBound(true);
		initWithKeyBound(keyBound, email, password, firstName, lastName);
	}

	/**
	 * Same steps as init, and also records the server admin id that getData sends under
	 * ServerAdminIDName.
	 */
	public void initWithAdmin(String email, String password, String firstName, String lastName, String serverAdmin) {
		initCredentials(email, password);
		this.keyBound = new KeyBound(true);
		setFirstName(firstName);
		setLastName(lastName);
		this.ServerAdminID = serverAdmin;
	}

	/**
	 * Sends the password hash and encoded names, never realPass; optional keys are left out when
	 * their value is null.
	 */
	@Override
	public HashMap<String, Object> getData(int what) {
		HashMap<String, Object> map = new HashMap<>();
		map.put(SUser.PASSWORD_FIELD, this.password);
		if (suid != null) {
			map.put("suid", this.suid);
		}
		map.put(SUser.FIRSTNAME_FIELD, this.firstName);
		map.put(SUser.EMAIL_FIELD, this.email);
		map.put(SUser.LASTNAME_FIELD, this.lastName);
		// add the collection path pointed to the user
		map.put("userCollection", this.userCollectionPath);
		// add the rights from the user
		map.put("rights", this.rights);
		map.put("authCode", this.authCode);
		map.put("shareUserAccess", this.shareUserAccess);
		map.put("receiveEmailMessages", this.receiveEmailMessages);
		if (sharedUserAccess != null) {
			map.put("sharedUserAccess", this.sharedUserAccess);
		}
		if (this.featureCode != null) {
			map.put("featureCode", featureCode);
		}
		map.put("twoFactorAuth", twoFactorAuth);
		if (this.secret != null) {
			map.put("secret", this.secret.getEncodedKey());
		}
		map.put("serverSecret", this.serverSecret);
		if (this.ServerAdminID != null) {
			map.put(SUser.ServerAdminIDName, this.ServerAdminID);
		 }
		// With a local KeyBound, both the public key and the encrypted "user" value are recomputed
		// on every call.
		if (keyBound != null) {
			map.put("pubKey", keyBound.getPublicKeyString());
			GibberishKey GKey1 = new GibberishKey(realPass);
			JSONObject userJson = (JSONObject) JsonSerializer.serialize(this.keyBound, true);
			map.put("user", GKey1.encrypt(userJson.toString()));
		} else {
			if (this.encyptedUser != null) {
				map.put("user", this.encyptedUser);
			}
			if (this.pubKey != null) {
				map.put("pubKey", pubKey);
			}
		}
		// The map carries whole seconds; for example 5999 ms is sent as 5.
		if (date != null) {
			map.put("date", this.date / 1000);
		}
		return map;
	}

	/**
	 * Most fields are copied by reference, so the copy shares rights, the collections and the AES
	 * key with this user.
	 */
	public SUser copy() {
		SUser returnUser = new SUser();
		returnUser.password = this.password;
		// we aslo save the realPass
		returnUser.realPass = realPass;
		returnUser.secret = secret;
		returnUser.serverSecret = this.serverSecret;
		returnUser.suid = this.suid;
		returnUser.email = this.email;
		returnUser.firstName = this.firstName;
		returnUser.lastName = this.lastName;
		returnUser.rights = this.rights;
		returnUser.userCollection = this.userCollection;
		returnUser.userMessages = this.userMessages;
		returnUser.userCollectionPath = this.userCollectionPath;
		returnUser.needAuthCode = this.needAuthCode;
		returnUser.twoFactorAuth = this.twoFactorAuth;
		returnUser.featureCode = this.featureCode;
		returnUser.authCode = this.authCode;
		returnUser.isLogedIn = this.isLogedIn;
		// The only field copied deeply, so changes to the copy's KeyBound leave this user's
		// untouched.
		returnUser.keyBound = this.keyBound != null ? this.keyBound.copy() : null;
		returnUser.encyptedUser = this.encyptedUser;
		returnUser.pubKey = this.pubKey;
		returnUser.ServerAdminID = this.ServerAdminID;
		// encrypted user access
		returnUser.sharedUserAccess = this.sharedUserAccess;
		// set sharingOption
		returnUser.shareUserAccess = this.shareUserAccess;
		returnUser.receiveEmailMessages = this.receiveEmailMessages;
		returnUser.date = this.date;
		return returnUser;
	}

	/**
	 * Keys read with a plain get become null when absent, while keys guarded by containsKey keep
	 * their current value.
	 */
	@Override
	public void setData(HashMap<String, Object> map, int what) {
		this.password = (String) map.get(SUser.PASSWORD_FIELD);
		this.email = (String) map.get(SUser.EMAIL_FIELD);
		this.suid = (String) map.get("suid");
		this.firstName = (String) map.get(SUser.FIRSTNAME_FIELD);
		this.lastName = (String) map.get(SUser.LASTNAME_FIELD);
		this.userCollectionPath = (String) map.get("userCollection");
		this.rights = (ArrayList<String>) map.get("rights");
		this.authCode = (String) map.get("authCode");
		if (map.containsKey("shareUserAccess")) {
			this.shareUserAccess = (Boolean) map.get("shareUserAccess");
		}
		if (map.containsKey("sharedUserAccess")) {
			this.sharedUserAccess = (String) map.get("sharedUserAccess");
		}
		if (map.containsKey("twoFactorAuth")) {
			this.twoFactorAuth = (Boolean) map.get("twoFactorAuth");
		}
		if (map.containsKey("featureCode")) {
			this.featureCode = (String) map.get("featureCode");
		}
		if (map.containsKey("secret")) {
			this.secret = new AESCrossPlattformKey((String) map.get("secret"));
		}
		if (map.containsKey("serverSecret")) {
			this.serverSecret = (String) map.get("serverSecret");
		}
		if (map.containsKey("receiveEmailMessages")) {
			this.receiveEmailMessages = (Boolean) map.get("receiveEmailMessages");
		}
		if (map.containsKey("pubKey")) {
			this.pubKey = (String) map.get("pubKey");
		}
		// Replaces the encrypted user but leaves keyBound as it was; restoreKeyBound must be
		// called to rebuild it from the new value.
		this.encyptedUser = (String) map.get("user");
		// Seconds may come as Integer, Long or String; "42" becomes 42000 ms, and any other type
		// leaves date unchanged.
		if (map.containsKey("date")) {
			Object buf = map.get("date");
			if (buf instanceof Integer) {
				this.date = (1000L * (long) (int) buf);
			} else if (buf instanceof Long) {
				this.date = (1000L * (long) buf);
			} else if (buf instanceof String) {
				this.date = (1000L * Long.valueOf((String) buf));
			}
		}
	}

	/**
	 * A null argument keeps the earlier realPass. Returns false when there is no encrypted user or
	 * when the decrypted text fails to parse as JSON.
	 */
	public boolean restoreKeyBound(String realPass) {
		if (realPass != null) {
			this.realPass = realPass;
		}
		if (this.encyptedUser != null) {
			GibberishKey pKey = new GibberishKey(this.realPass);
			try {
				JSONObject userJson = new JSONObject(pKey.decrypt(this.encyptedUser));
				this.keyBound = (KeyBound) JsonSerializer.deserialize(userJson, KeyBound.class.getName());
				return true;
			} catch (JSONException e) {
				logger.log(AppLog.errorLevel, "\n SUSer deserilisation ", e);
				return false;
			}
		} else {
			return false;
		}
	}

	public String getSuid() {
		return suid;
	}

	public boolean hasServerSecret() {
		if (serverSecret != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Both collections load in parallel under the suid path. Each load counts down the latch when
	 * it ends, and the one ending last reports to the caller: true only when both loaded without
	 * an error, otherwise false with the files error first.
	 */
	public void loadCollections(ResultCallback2 callback, ServerApi serverApi) {
		// The count and the check share one lock, so only the second callback to finish sees zero
		// and calls the caller back.
		final CountDownLatch latch = new CountDownLatch(2);
		final ExceptionHolder task = new ExceptionHolder();
		final ExceptionHolder messagesTask = new ExceptionHolder();
		UserFilesCollection.load(new SCollection.SCollectionCallback() {
			@Override
			public void onLoaded(SCollection collection, Exception e) {
				// On failure the error is kept for whichever callback reports last.
				if (collection != null && collection instanceof UserFilesCollection) {
					SUser.this.userCollection = (UserFilesCollection) collection;
				} else {
					task.setException(e);
				}
				synchronized (latch) { latch.countDown(); if (latch.getCount() > 0) return; }
				callback.onResult(task.getException() == null && messagesTask.getException() == null && SUser.this.userMessages != null,
						(Exception) (task.getException() != null ? task.getException() : messagesTask.getException()));
			}
		}, serverApi, getUserPath(), UserDataCollectionName);

		MessageCollection.load(new SCollection.SCollectionCallback() {
			@Override
			public void onLoaded(SCollection collection, Exception e) {
				if (collection != null && collection instanceof MessageCollection) {
					SUser.this.userMessages = (MessageCollection) collection;
					// Needs keyBound, so init or restoreKeyBound must run before loadCollections.
					SUser.this.userMessages.setKey(SUser.this.keyBound.getKey());
				}
				// Recorded even when null, so the files callback can see whether messages failed.
				messagesTask.setException(e);
				synchronized (latch) { latch.countDown(); if (latch.getCount() > 0) return; }
				// Messages path: the files error wins, then the messages error, and success needs
				// both collections set.
				if (task.getException() != null) {
					callback.onResult(false, (Exception) task.getException());
				} else if (e != null) {
					callback.onResult(false, e);
				} else {
					if (latch.getCount() <= 0) {
						if (SUser.this.userCollection != null && SUser.this.userMessages != null) {
							callback.onResult(true, e);
						} else {
							callback.onResult(false, e);
						}
					} else {
						callback.onResult(false, e);
					}
				}
			}
		}, serverApi, getUserPath(), UserMessagesollectionName);
	}

	/**
	 * Does nothing until loadCollections has set userMessages.
	 */
	public void reloadMessages(ServerApi serverApi) throws DataException {
		if (this.userMessages != null) {
			this.userMessages.reload();
		}
	}

	public String getSignature(TrustedServerEntry serverEntry) {
		String signature = null;
		// Server time in whole seconds; for example 12345678 ms gives "12345". The local variable
		// hides the serverSecret field used below.
		String serverSecret = "" + ((long) (serverEntry.getTime()) / 1000);
		JSONObject object = new JSONObject();
		if (this.secret != null) {
			// With an AES key the result looks like "12345_<serverSecret>_<hash>", with "_<date in
			// seconds>" added when date is set.
			String postHash = HashUtils.hash(this.secret.getEncodedKey() + serverSecret + this.serverSecret);
			signature = serverSecret + "_" + this.serverSecret + "_" + postHash;
			if (this.date != null) {
				signature += "_" + (long) (this.date / 1000);
			}
		} else {
			// Without a key, the literal "sss" replaces the encoded key both in the hash input and
			// in the middle part of the signature.
			String preHash = HashUtils.hash("sss" + serverSecret + this.serverSecret);
			signature = serverSecret + "_" + "sss" + "_" + preHash;
			if (this.date != null) {
				signature += "_" + (long) (this.date / 1000);
			}
		}
		return signature;
	}

	public boolean isTwoFactorAuth() {
		return twoFactorAuth;
	}

	public boolean isShareUserAccess() {
		return shareUserAccess;
	}

	/**
	 * Messages close before files; collections that were never loaded are skipped.
	 */
	public void closeCollections() {
		if (this.userMessages != null) {
			this.userMessages.close();
		}
		if (this.userCollection != null) {
			this.userCollection.close();
		}
	}
}
