package com.selrenix.rest.SClient.User;

import com.selrenix.rest.SClient.log.LogFactory;
import com.selrenix.rest.crypt.CryptException;
import com.selrenix.rest.crypt.DocKey;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.serialization.data.Serializable;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Holds one user's document keys: opened keys in keys, and their user-encrypted form in
 * encrKeybound, both keyed by key id.
 */
public class KeyBound implements Serializable, Identified {
   protected static Logger logger=LogFactory.getLogger(KeyBound.class);
   private HashMap<String,KeyInterface> keys;
   private HashMap<String,String> encrKeybound;
   private UserKeySSL UserKey;
   private DocKey docKey=null;
   public String suid;
   private String UID;
	
   public KeyBound() {
		keys = new HashMap<String, KeyInterface>();
		encrKeybound=new HashMap<String,String>();
	}
   /**
    * Only the keys map is copied, so keys added to or removed from the clone's opened keys leave
    * the original's alone; encrKeybound, UserKey and docKey stay shared.
    */
   protected KeyBound copy(){
	   KeyBound clone=new KeyBound();
	   clone.UID=UID;
	   clone.UserKey=UserKey;
	   clone.suid=suid;
	   clone.encrKeybound=this.encrKeybound;
	   clone.docKey=this.docKey;
	   clone.keys=new HashMap<String,KeyInterface>(this.keys);
	   return clone;
   }
   public KeyBound(boolean create) {
		keys = new HashMap<String, KeyInterface>();
		encrKeybound=new HashMap<String,String>();
		this.UserKey=new UserKeySSL(create);
   }
   /**
    * 
    * @param cryptLevel
    * @return HashMap with a representation of the object: the encrypted
    * keys, the public and private User keys and the suid
    * 
    */
	@Override
	public HashMap<String,Object> getData(int cryptLevel) {
		HashMap<String,Object> information=new HashMap<String,Object>();
		
		// Runs first so that every opened key is in encrKeybound, in encrypted form, before the
		// map is stored.
		encryptKeys();
		information.put("encrKeybound", encrKeybound);
		information.put("UserKeyPub", UserKey.getPublicKey());
		information.put("UserKeyPriv", UserKey.getPrivateKey());
		information.put("suid", suid);
		return information;
	}

	@Override
	public void setData(HashMap<String,Object> dataString, int cryptLevel) {
		// Opened keys are not restored here; getKey rebuilds each one from encrKeybound on first
		// request.
		encrKeybound = (HashMap<String, String>) dataString.get("encrKeybound");
		UserKey=new UserKeySSL((String)dataString.get("UserKeyPub"),(String)dataString.get("UserKeyPriv"));
		suid =(String)dataString.get("suid");
		
	}
	
  private void encryptKeys(){
	// copy the keys, encrypted, into encrKeybound
	  for(Map.Entry<String, KeyInterface> key:keys.entrySet()){
		  encrKeybound.put(key.getKey(),encrypt(key.getValue().getEncryptedKey()));
	  }
  }
  
  /**
   * Create a DocKey from an encrypted private key
 * @param id 
 * @param encryptedPrivateKey
 * @return
 */
  private KeyInterface createKey(String id,String encryptedPrivateKey){
	  KeyInterface key;
	  key=new DocKey(id,decrypt(encryptedPrivateKey));
	  return key;
  }
/**
   * 
   * Return the key set by the id
   */
  public KeyInterface getKey(String Id){
	  KeyInterface privKey = null;
	  // A key not yet opened is decrypted into a DocKey and cached in keys; an id in neither map
	  // gives null.
	  if(!keys.containsKey(Id))
		  if(encrKeybound.containsKey(Id)){
			  keys.put(Id, createKey(Id,encrKeybound.get(Id)));
		  }
	  privKey=keys.get(Id);
	  if(privKey==null)
		  return null;
	  return privKey.open();
  }
 
 /*
  * return true if the key is added false otherwise 
  */
  public boolean addKey(KeyInterface key){
	  boolean added=false;
	  // An id already in either map is refused, so an existing key is never replaced.
	  if(keys.containsKey(key.getId()))
		  return false;
	  if(!encrKeybound.containsKey(key.getId())){
		keys.put(key.getId(), key);
		added=true;

	  }
	  return added;
  }
  public boolean removeKey(String id){
	  boolean removed=false;
	  if(keys.containsKey(id)){
			keys.remove(id);
			removed=true;
		  }
	  // Both maps are checked so that a key never opened is removed too; true if either map held
	  // it.
	  if(encrKeybound.containsKey(id)){
		  encrKeybound.remove(id);
		  removed=true;
	  }
	  return removed;
  }
  /**
   * Encrypt a text with the User key
 * @param text to encrypt
 * @return 
 */
  public String encrypt( String text){
	  // Encrypt the  keybound with the public key of User
	  if(UserKey != null)
		  return  UserKey.encrypt(text);
	  else return text;
  }
  
  /**
   * Decrypt, if necesary, a text with the User key
 * @param text to decrypt
 * @return 
 */
  public String decrypt(String text){
	  //decrypt the keybound with the privateKey key of User
	  if(UserKey != null)
		  return  UserKey.decrypt(text);
	  else return text;
  }
  /*
	 * Decrypt with the document key; the first key found is kept for later calls
	 */
	public String decryptDoc(String kid, String value) throws CryptException {
		String decrypt="";
		if(docKey==null){
			if(!keys.containsKey(kid) && encrKeybound.containsKey(kid))
				keys.put(kid, createKey(kid,encrKeybound.get(kid)));
			docKey=(DocKey)keys.get(kid);
		}
		if(docKey==null)
			return null;
		
		decrypt=docKey.decryptValue(value);
		
		return decrypt;
	}
	/**
	 * Decrypt if have the kid key
	 * 
	 * @param kid
	 *            of the key
	 * @param value
	 * @return
	 */
	public String decryptWith(String kid, String value) {
		String decrypt = "";
		KeyInterface DKey = keys.get(kid);
		// Looks only at opened keys, unlike getKey, and returns null rather than the empty string
		// when the kid is absent.
		if (DKey != null){
			decrypt = DKey.decrypt(value);
			return decrypt;
		}else return null;
	}
	public String getKeySize(){
		return UserKey.getKeySize();
	}

	@Override
	public String getSuid() {
		return suid;
	}

	@Override
	public String getSuidText() {
		return suid;
	}

	public UserKeySSL getUserKey() {
		return UserKey;
	}
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return this.copy();
	}
}
