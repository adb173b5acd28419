/*
 * Models a user account whose email and names are held in TextCodec-encoded form, while the plain
 * password is kept only in memory to derive a hash and to encrypt the serialized KeyBound. login,
 * setupAccount or an account-creation method must run before toMap, because toMap encrypts the
 * KeyBound with that plain password. After fromMap, loadKeyBound must be called with the password
 * to rebuild the KeyBound from the stored encrypted text. loadCollections then loads the file and
 * message collections at the same time and reports once through a FutureResult, and getToken
 * builds an MD5-signed time token from the secrets.
 */
package com.selrenix.rest.SClient.User;

import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.TrustedServerEntry;
import com.selrenix.rest.SClient.Message.MessageCollection;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.util.Md5Hash;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.UserFiles.UserFilesCollection;
import com.selrenix.rest.crypt.AESCrossPlattformKey;
import com.selrenix.rest.crypt.GibberishKey;
import com.selrenix.rest.crypt.PasswordHasher;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.rest.data.FuzData;
import com.selrenix.serialization.Serializer;
import com.selrenix.tools.LogLevel;
import com.selrenix.tools.TextCodec;
import com.selrenix.tools.holder.ValueHolder;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * user of the system
 */
public class SUser extends FuzData{
	
	protected static Logger logger= LogSetup.getLogger(SUser.class);
	
	/**
	 * Keys shared by toMap and fromMap, so changing one makes earlier maps read back without that
	 * value.
	 */
	public static String EMAIL_FIELD="email";
	public static String PASSWORD_FIELD="password";
	public static String FIRSTNAME_FIELD="firstName";
	public static String LASTNAME_FIELD="lastName";
	public static String ServerAdminIDName="ServerAdminID";
	public static String UserDataCollectionName="userData";
	public static String UserMessagesollectionName="userMessages";
	
	
	/**
	 * Not the plain password but the PasswordHasher result computed from realPass and the encoded
	 * email.
	 */
	public String password;
	public String suid;
	/**
	 * TextCodec encoding of the UTF-8 bytes; getEmail decodes it back to text.
	 */
	public String email;
	public String firstName;
	public String lastName;
	public ArrayList<String> rights;
	
	public boolean isLogedIn=false;
	public volatile UserFilesCollection userCollection;
	public volatile MessageCollection userMessages;
	/**
	 * Base folder read from the "userCollection" map key; getUserCollectionFolder appends the suid
	 * to it.
	 */
	private String userCollectionPath;
	public String needAuthCode;
	public String authCode;
	private KeyBound keyBound;
	
	/**
	 * Encrypted serialized KeyBound read from the "user" map key, turned back into a KeyBound only
	 * by loadKeyBound.
	 */
	private String encyptedUser;
	public String pubKey;
	public String serverSecret=null;
	public String ServerAdminID;
	public AESCrossPlattformKey secret;
	/**
	 * Kept in milliseconds but written to the map in seconds and multiplied by 1000 again when
	 * read.
	 */
	public Long date;
	/**
	 * Plain password; toMap never writes it, and only login, loadKeyBound, copy and
	 * copyCredentials set it.
	 */
	private String realPass;
	public boolean receiveEmailMessages=true;
	
	
	
	public boolean shareUserAccess=false;
	public String sharedUserAccess=null;
	
	
	public SUser(){
		
	}
	
	/**
	 * With base "users" and suid "u1" this yields "users/u1"; a missing suid yields null, which is
	 * then passed on as the folder.
	 */
	private String getUserCollectionFolder(){
		if(suid != null){
			return userCollectionPath+'/'+suid;
		}else{
			return null;
		}
	}
	
	public boolean hasPassword(){
		// A blank or whitespace-only password counts as no password.
		if(realPass == null || realPass.trim().equalsIgnoreCase("")){
			return false;
		}
		return true;
	}
	
	/**
	 * Stores the encoded email and the password and derives the password hash.
	 * @param argUname
	 * @param argpassword
	 */
	public void login(String argUname,String argpassword)
	{
		// Failures are only logged: if encoding the email fails nothing changes, and if hashing
		// fails realPass is set while password keeps its old value.
		try{
			storeEmail(argUname);
			this.realPass=argpassword;
			// The hash depends on the encoded email, so a new email needs a new hash, which is why
			// setEmail runs login again.
			this.password=PasswordHasher.hash(realPass, email);
		} catch(NoSuchAlgorithmException ex){
			logger.log(LogLevel.ERROR," SUser Create Login ",ex);
		} catch (InvalidKeySpecException ex) {
			Logger.getLogger(SUser.class.getName()).log(Level.SEVERE, null, ex);
		} catch (UnsupportedEncodingException ex) {
			Logger.getLogger(SUser.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Copies only the plain password, so this instance can then encrypt or decrypt the KeyBound in
	 * toMap or loadKeyBound.
	 */
	public void copyCredentials(SUser s)
	{
		this.realPass=s.realPass;
	}
	
	/**
	 * share the user access to a other user
	 * @param key 
	 */
	public void shareAccessWith(UserKeySSL key){
			// Stores the plain password encrypted with the given key; toMap writes it under
			// "sharedUserAccess" when it is non-null.
			this.sharedUserAccess=key.encrypt(this.realPass);
	}
	
	
	public void setEmail(String argEmail) throws UnsupportedEncodingException{
		// Changing the email needs the plain password to recompute the hash, so without it the
		// call throws UnsupportedOperationException.
		if(hasPassword()){
			login(argEmail, realPass);
		}else{
			throw new UnsupportedOperationException("Cant set Email");
		}
	}
	
	private void storeEmail(String argEmail) throws UnsupportedEncodingException{
			// UTF-8 is always supported by Java, so the declared exception does not occur here in
			// practice.
			this.email = TextCodec.encode(argEmail.getBytes("UTF-8"));
	}
	
	public String getEmail(){
		if(email != null){
			return new String(TextCodec.decode(this.email), Charset.forName("UTF-8"));
		}else{
			return null;
		}
	}
	
	public KeyBound getKeyBound(){
		return keyBound;
	}
	
	public void setKeyBound(KeyBound k){
		this.keyBound=k;
	}
	
	public void setFirstName(String name){
		try{
			// A null name clears the field instead of encoding it.
			if(name == null){
				this.firstName=null;
				return;
			}
			this.firstName=TextCodec.encode(name.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException ex) {
			Logger.getLogger(SUser.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	public void setLastName(String name){
		try{
			if(name == null){
				this.lastName=null;
				return;
			}
			this.lastName=TextCodec.encode(name.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException ex) {
			Logger.getLogger(SUser.class.getName()).log(Level.SEVERE, null, ex);
		}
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
	
	/**
	 * login runs first so the email hash and realPass are set before the KeyBound is attached.
	 */
	public void setupAccount(KeyBound keyBound,String argEmail,String argpassword,String argFirstName,String argLastName){
		login(argEmail,argpassword);
		this.keyBound=keyBound;
		setFirstName(argFirstName);
		setLastName(argLastName);
	}
	
	
	/**
	 * Automatically Create an new User store and User Key 
	 */
	public void createAccount(String argEmail,String argpassword,String argFirstName,String argLastName){
		// Same as setupAccount, but with a newly created KeyBound.
		setupAccount(new KeyBound(true), argEmail, argpassword, argFirstName, argLastName);
	}
	
	/**
	 * Create a user who is used for server administration, with a new user key
	 * @param uid stored as the server admin id
	 */
	public void createServerAdminAccount(String argEmail,String argpassword,String argFirstName,String argLastName,String uid){
		// Same steps as setupAccount, plus recording uid as ServerAdminID.
		login(argEmail, argpassword);
		keyBound=new KeyBound(true);
		setFirstName(argFirstName);
		setLastName(argLastName);
		ServerAdminID=uid;
	}
	
	@Override
	public HashMap<String, Object> toMap(int version) {
		HashMap<String, Object> hm= new HashMap<String, Object>();
		// Writes the hashed password and the encoded email and names exactly as stored; nothing is
		// decoded here.
		hm.put(PASSWORD_FIELD, this.password);
		
		if(suid != null)hm.put("suid", this.suid);
		
		hm.put(FIRSTNAME_FIELD, this.firstName);
		
		hm.put(EMAIL_FIELD, this.email);
		hm.put(LASTNAME_FIELD, this.lastName);
		
		hm.put("userCollection", userCollectionPath);
		hm.put("rights", rights);
		hm.put("authCode",authCode);
		
		hm.put("shareUserAccess",shareUserAccess);
		
		hm.put("receiveEmailMessages",receiveEmailMessages);
		
		if(sharedUserAccess != null)hm.put("sharedUserAccess", sharedUserAccess);
		
		
		// Only the key string is stored; fromMap rebuilds the AESCrossPlattformKey from it.
		if(secret != null)hm.put("secret",secret.getKey());
		hm.put("serverSecret",serverSecret);
		if(ServerAdminID != null)hm.put(ServerAdminIDName,ServerAdminID);
		
		
		// the key bound is stored encrypted with the user's password
		if(keyBound != null){
			hm.put("pubKey", keyBound.getUserKeyId());
			
			// Encrypts with realPass, so it must already be set by login, setupAccount,
			// copyCredentials or loadKeyBound.
			GibberishKey g=new GibberishKey(realPass);
			JSONObject serUser=(JSONObject) Serializer.serialize(keyBound,true);
			hm.put("user", g.encrypt(serUser.toString()));
		}
		
		// Milliseconds become whole seconds, e.g. 1500000000123 is written as 1500000000.
		if(date != null)hm.put("date",date/1000L);
		
		return hm;
	}

	/**
	 * Copies every field except keyBound by reference, so the rights list and the collections are
	 * shared with the original; only the KeyBound is copied.
	 */
	public SUser copy(){
		SUser news= new SUser();
		news.password=this.password;
		news.realPass=this.realPass;
		news.secret=this.secret;
		news.serverSecret=this.serverSecret;
		news.suid=this.suid;
		news.email=this.email;
		news.firstName=this.firstName;
		news.lastName=this.lastName;
		news.rights=this.rights;
		news.userCollection=this.userCollection;
		news.userMessages=this.userMessages;
		news.userCollectionPath=this.userCollectionPath;
		news.needAuthCode=this.needAuthCode;
		news.authCode=this.authCode;
		news.isLogedIn=this.isLogedIn;
		news.keyBound=(keyBound != null) ? keyBound.copy() : null;
		news.encyptedUser=this.encyptedUser;
		news.pubKey=this.pubKey;
		news.ServerAdminID=this.ServerAdminID;
		news.sharedUserAccess=this.sharedUserAccess;
		news.shareUserAccess=this.shareUserAccess;
		news.receiveEmailMessages=this.receiveEmailMessages;
		news.date=this.date;
		return news;
	}
	
	@Override
	public void fromMap(HashMap<String, Object> data, int version) {
		// Restores neither realPass nor keyBound; the encrypted KeyBound waits in encyptedUser
		// until loadKeyBound.
		this.password=(String) data.get(PASSWORD_FIELD);
		this.email=(String) data.get(EMAIL_FIELD);
		this.suid=(String) data.get("suid");
		this.firstName=(String) data.get(FIRSTNAME_FIELD);
		this.lastName=(String) data.get(LASTNAME_FIELD);
		userCollectionPath=(String) data.get("userCollection");
		rights=(ArrayList<String>) data.get("rights");
		authCode=(String) data.get("authCode");
		
		// containsKey guards keep the current defaults when a key is absent instead of unboxing a
		// null Boolean.
		if(data.containsKey("shareUserAccess"))shareUserAccess=(Boolean) data.get("shareUserAccess");
		if(data.containsKey("sharedUserAccess"))sharedUserAccess=(String) data.get("sharedUserAccess");
		
		if(data.containsKey("secret")){
			this.secret=new AESCrossPlattformKey((String) data.get("secret"));
		}
		if(data.containsKey("serverSecret")) serverSecret=(String) data.get("serverSecret");
		
		if(data.containsKey("receiveEmailMessages"))receiveEmailMessages=(Boolean) data.get("receiveEmailMessages");
		
		this.encyptedUser=(String) data.get("user");
		// Seconds may arrive as Integer, Long or String, e.g. "1500000000" becomes 1500000000000
		// ms; any other type leaves date unchanged.
		if(data.containsKey("date"))
		{
			Object dateo=data.get("date");
			if(dateo instanceof Integer)
				this.date=((Integer)dateo)*1000L;
			else if(dateo instanceof Long)
				this.date=((Long)dateo)*1000L;
			else if(dateo instanceof String)
				this.date=Long.valueOf((String)dateo)*1000L;
		}
	}
	
	public boolean loadKeyBound(String argPass)
	{
		// A null argument reuses the realPass already held, e.g. one set by copyCredentials.
		if(argPass != null){
			this.realPass=argPass;
		}
		if(encyptedUser != null){
			
			GibberishKey g=new GibberishKey(this.realPass);
			try {
					// Decrypts with realPass and deserializes the JSON; text that does not parse
					// as JSON is logged and gives false.
					this.keyBound=(KeyBound) Serializer.deserialize(new JSONObject(g.decrypt(encyptedUser)), KeyBound.class.getName());
					return true;
			} catch (JSONException ex) {
				logger.log(LogLevel.ERROR,"\n SUSer deserilisation ", ex);
				return false;
			}
		}else{
			// Returns false when fromMap found no encrypted "user" text.
			return false;
		}
	}
	
	public String getSuid(){
		return suid;
	}

	public boolean hasServerSecret() {
		if(serverSecret != null)return true;
		return false;
	}
	
	public void loadCollections(final FutureResult futureRes,SClientApi serv){
		// One count per collection load.
		final CountDownLatch isok=new CountDownLatch(2);
		// Each load records its own error so the last callback to finish can report both.
		final ValueHolder<Exception> futEx= new ValueHolder<Exception>();
		final ValueHolder<Exception> msgEx= new ValueHolder<Exception>();
		// Each load counts down when it ends, and the one ending last reports.
		UserFilesCollection.createFile(new SCollection.CollectionCallback() {

			@Override
			public void onResult(SCollection result, Exception ex) {
				// On failure the error is recorded, even if it is null.
				if(result != null && result instanceof UserFilesCollection){
					userCollection=(UserFilesCollection) result;
				}else{
					futEx.set(ex);
				}
				// The count-down and check share one lock, so only the second callback to finish
				// reaches the completion; the first returns here.
				synchronized(isok){ isok.countDown(); if(isok.getCount() > 0) return; }
				// Succeeds only if neither load recorded an error and messages are set, and a file
				// error is reported before a message error.
				futureRes.complete(futEx.get() == null && msgEx.get() == null && userMessages != null, futEx.get() != null ? futEx.get() : msgEx.get());
			}
		}, serv, getUserCollectionFolder(), UserDataCollectionName);
		
		
		MessageCollection.createCollection(new SCollection.CollectionCallback() {
			@Override
			public void onResult(SCollection result, Exception ex) {
				if(result != null && result instanceof MessageCollection){
					userMessages=(MessageCollection) result;
					// Uses the user key from keyBound, so loadKeyBound must succeed before
					// loadCollections.
					userMessages.setKey(keyBound.getUserKey());
				}
				// Recorded on success too, so a null here means the message load had no error.
				msgEx.set(ex);
				synchronized(isok){ isok.countDown(); if(isok.getCount() > 0) return; }
				// A file error takes precedence over the message result.
				if(futEx.get() != null){
					futureRes.complete(false, futEx.get());
					return;
				}
				if(ex != null){
					futureRes.complete(false, ex);
					return;
				}
				// The count is always zero at this point, so success depends on both collections
				// being present.
				if(isok.getCount() <= 0 && userCollection != null && userMessages != null){
					futureRes.complete(true, ex);
				}else{
					futureRes.complete(false, ex);
				}
			}
		}, serv, getUserCollectionFolder(), UserMessagesollectionName);
	}
	
	/**
	 * Reloads the message index only once loadCollections has set userMessages; otherwise it does
	 * nothing.
	 */
	public void syncMessages(SClientApi serv) throws ClientException
	{
		if(userMessages != null){
			userMessages.reloadIndex(null);
		}
	}

	/**
	 * Builds the token "time_secret_hash", followed by "_date" when a date is set.
	 */
	public String getToken(TrustedServerEntry e) {
		// Server time in whole seconds, the same unit as the optional date suffix.
		String time=""+e.getServerTime()/1000L;
		JSONObject body=new JSONObject();
		String token;
		if(this.secret != null){
			// With time "1700", secret key K and server secret S, the hash is
			// md5Encoded(K+"1700"+S) and the token is "1700_S_hash".
			String hash=Md5Hash.md5Encoded(secret.getKey()+time+serverSecret);
			token=(time+"_"+serverSecret+"_"+hash);
			
			if(this.date != null){
				token+="_"+date/1000L;
			}
			
			return token;
			
		}else{
			// Without a secret, the literal "sss" takes the place of both the key and the server
			// secret in the hash and the token.
			String hash=Md5Hash.md5Encoded("sss"+time+serverSecret);
			token=(time+"_sss_"+hash);
			
			if(this.date != null){
				token+="_"+date/1000L;
			}
			
			return token;
		}
		
		
		
	}

	/**
	 * Empties both collections but keeps the references, so the fields stay non-null.
	 */
	public void closeCollections() {
		if(userMessages != null){
			userMessages.clear();
		}
		if(userCollection != null){
			userCollection.clear();
		}
	}
	
	
}
