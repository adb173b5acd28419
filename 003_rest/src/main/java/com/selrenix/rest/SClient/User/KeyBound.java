/*
 * Holds a user's key pair, an id string and document keys by id. Document keys live in two maps:
 * decrypted keys in keys, and their user-key-encrypted forms in encrKeybound. toMap encrypts every
 * decrypted key into encrKeybound before writing it with the key pair and suid. fromMap restores
 * only the encrypted map, so getKey decrypts each key on first request and caches it. encryptValue
 * and decryptValue apply the document key with a given id to a value.
 */
package com.selrenix.rest.SClient.User;

import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.crypt.CryptException;
import com.selrenix.rest.crypt.DocKey;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.serialization.data.Serializable;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class KeyBound implements UserIdentity, Serializable {

	protected static Logger logger = LogSetup.getLogger(KeyBound.class);

	/**
	 * Decrypted document keys by id, filled by addKey and by getKey on first use.
	 */
	private HashMap<String, KeyInterface> keys = new HashMap<>();
	private UserKeySSL UserKey;
	public String suid;
	private String UID;
	/**
	 * User-key-encrypted document keys by id; this is the form that toMap writes and fromMap
	 * reads.
	 */
	private HashMap<String, String> encrKeybound = new HashMap<>();

	/**
	 * Last key used by decryptValue, kept so repeated calls with the same id skip getKey.
	 */
	private DocKey docKey = null;

	public KeyBound() {
	}

	/**
	 * The keys map is copied, while encrKeybound, the user key and docKey are the same objects as
	 * in the original.
	 */
	protected KeyBound copy() {
		KeyBound k =  new KeyBound();
		k.UID = this.UID;
		k.UserKey = this.UserKey;
		k.suid = this.suid;
		k.encrKeybound = this.encrKeybound;
		k.docKey = this.docKey;
		k.keys = new HashMap<String, KeyInterface>(this.keys);
		return k;
	}

	public KeyBound(boolean create) {
		UserKey = new UserKeySSL(create);
	}

	public HashMap<String, Object> toMap(int version) {
		HashMap<String, Object> hm = new HashMap<>();
		// Encrypts the decrypted keys first, so keys added since the last load are included in the
		// written map.
		this.saveEncryptedKeys();
		hm.put("encrKeybound", encrKeybound);
		hm.put("UserKeyPub", UserKey.getPublicKey());
		hm.put("UserKeyPriv", UserKey.getPrivateKey());
		hm.put("suid", suid);
		return hm;
	}

	public void fromMap(HashMap<String, Object> data, int version) {
		encrKeybound = (HashMap<String, String>) data.get("encrKeybound");
		UserKey = new UserKeySSL((String) data.get("UserKeyPub"), (String) data.get("UserKeyPriv"));
		suid = (String) data.get("suid");
	}

	private void saveEncryptedKeys() {
		for (Map.Entry<String, KeyInterface> k : keys.entrySet()) {
			encrKeybound.put(k.getKey(), encrypt(k.getValue().getKey()));
		}
	}

	private KeyInterface createKey(String id, String value) {
		return new DocKey(id, decrypt(value));
	}

	/**
	 * Decrypts from encrKeybound when the key is not cached yet, and returns the key's copy; an
	 * unknown id gives null.
	 */
	public KeyInterface getKey(String id) {
		if (!keys.containsKey(id) && encrKeybound.containsKey(id))
			keys.put(id, createKey(id, encrKeybound.get(id)));
		KeyInterface k = keys.get(id);
		return k == null ? null : k.copy();
	}

	public boolean addKey(KeyInterface key) {
		// An id already present in either map is rejected with false, and the stored key is kept.
		if ((this.keys.containsKey(key.getId())) || (encrKeybound.containsKey(key.getId())))
			return false;
		this.keys.put(key.getId(), key);
		return true;
	}

	public boolean removeKey(String keyId) {
		boolean isremoved = false;
		if (keys.containsKey(keyId)) {
			keys.remove(keyId);
			isremoved = true;
		}
		if (encrKeybound.containsKey(keyId)) {
			encrKeybound.remove(keyId);
			isremoved = true;
		}
		return isremoved;
	}

	/**
	 * Without a user key, this and decrypt return the input unchanged.
	 */
	public String encrypt(String encr) {

		if (this.UserKey != null)
			return this.UserKey.encrypt(encr);

		return encr;

	}

	public String decrypt(String encr) {
		if (this.UserKey != null)
			return this.UserKey.decrypt(encr);
		return encr;

	}

	public String decryptValue(String keyid, String value) throws CryptException {
		String ret = "";
		// Reuses docKey when the id matches; otherwise the key from getKey is cast to DocKey. A
		// missing key throws CryptException.
		if (docKey == null || !docKey.getId().equals(keyid))
			docKey = (DocKey) getKey(keyid);
		if (docKey == null)
			throw new CryptException("No key " + keyid);
		return docKey.decrypt(value);

	}

	public String encryptValue(String keyid, String value) {
		String ret = "";

		// Looks only at the decrypted map, so a key that is known only in encrypted form, and not
		// yet fetched through getKey, gives null.
		if (keys.get(keyid) != null) {
			KeyInterface key = keys.get(keyid);

			ret = key.encrypt(value);
		} else {

			return null;
		}
		return ret;
	}

	
	/**
	 * The no-argument constructor leaves UserKey null until fromMap runs, and this call needs it
	 * set.
	 */
	public String getUserKeyId() {
		return this.UserKey.getKeyId();
	}

	@Override
	public String getEmailAddress() {
		// Both identity getters return suid.
		return suid;
	}

	@Override
	public String getDisplayName() {
		return suid;
	}

	public UserKeySSL getUserKey() {
		return UserKey;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return copy();
	}

}
