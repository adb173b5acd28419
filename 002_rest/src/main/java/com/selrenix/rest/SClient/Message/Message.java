/*
 * Adds the server-message and consumed flags to a simple message and defines how it is encrypted
 * for a UserKeySSL key. Encryption serializes the message to JSON, leaves the public fields in
 * clear text and seals the rest under a fresh AES key. That AES key is itself wrapped with the
 * user's key. decryptIntern undoes these steps and merges the clear fields back, so both methods
 * rely on the same getPublicElements list.
 */
package com.selrenix.rest.SClient.Message;

import com.selrenix.rest.crypt.CryptException;
import com.selrenix.rest.crypt.GibberishKey;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.rest.data.DataException;
import com.selrenix.rest.data.DataFormatException;
import com.selrenix.serialization.JsonSerializer;
import com.selrenix.tools.ByteCodec;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.KeyGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class Message extends SimpleMessage {

	public boolean isServerMessage;
	public boolean isConsumed;

	public Message(String message) {
		super();
		this.message = message;
	}

	public Message() {
		super();
	}

	@Override
	public HashMap<String, Object> getData(int mode) {
		HashMap<String, Object> data = super.getData(mode);
		data.put("isServerMessage", isServerMessage);
		data.put("isConsumed", isConsumed);
		return data;
	}

	@Override
	public void setData(HashMap<String, Object> data, int mode) {
		super.setData(data, mode);
		// Both flags must be present in the map, because unboxing a missing (null) Boolean into
		// boolean throws NullPointerException.
		this.isServerMessage = (boolean) data.get("isServerMessage");
		isConsumed = (boolean) data.get("isConsumed");
	}

	/**
	 * Returns a JSON object whose public fields are plain, whose "value" holds the rest of the
	 * message encrypted, and whose "crypt" holds the per-message key encrypted for the user.
	 */
	@Override
	public JSONObject getEncrypted(KeyInterface key,
			boolean inserLocalDataField, int mode) throws DataException {
		if (key instanceof UserKeySSL) {
			UserKeySSL userKey = (UserKeySSL) key;
			try {
				// A new 256-bit AES key is made on every call, so two encryptions of the same
				// message yield different ciphertexts.
				KeyGenerator kgen = KeyGenerator.getInstance("AES");
				kgen.init(256);
				String generatedKey = ByteCodec.encode(kgen.generateKey()
						.getEncoded());
				GibberishKey randomKey = new GibberishKey(generatedKey);
				JSONObject jo = (JSONObject) JsonSerializer.serialize(this,
						true);
				JSONObject result = new JSONObject();
				ArrayList<String> ar = getPublicElements();
				// Each public field is moved out of the payload rather than copied, except suid,
				// which stays inside the ciphertext. For example, with isConsumed listed, the
				// result holds isConsumed, value and crypt.
				for (String tag : ar) {
					if (jo.has(tag) && !tag.equalsIgnoreCase("suid")) {
						result.put(tag, jo.get(tag));
						jo.remove(tag);
					}
				}

				String stringJo = jo.toString();
				String encodedData;

				encodedData = randomKey.encrypt(stringJo);
				// Only a holder of the matching user key can recover generatedKey, and with it the
				// payload.
				String encodedKey = userKey.encryptKey(generatedKey);
				result.put("value", encodedData);
				result.put("crypt", encodedKey);
				return result;
			} catch (JSONException e) {
				throw new DataFormatException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new DataException(e);
			}
		}
		// Any key that is not a UserKeySSL yields null instead of an exception.
		return null;
	}
	
	/**
	 * The fields named here are the ones left unencrypted by getEncrypted and restored by
	 * decryptIntern.
	 */
	@Override
	public ArrayList<String> getPublicElements(){
		ArrayList<String> ar = super.getPublicElements();
		ar.add("isConsumed");
		return ar;
	}

	/**
	 * Reverses getEncrypted: the user key unwraps the per-message key, which then decrypts "value"
	 * back into the JSON payload.
	 */
	@Override
	public JSONObject decryptIntern(JSONObject result, KeyInterface key,
			int mode) throws CryptException {
		if (key instanceof UserKeySSL) {
			try {
				UserKeySSL userKey = (UserKeySSL) key;
				String encodedData = (String) result.get("value");
				String encodedKey = (String) result.get("crypt");
				String generatedKey = userKey.decryptKey(encodedKey);
				GibberishKey randomKey = new GibberishKey(generatedKey);
				String stringJsonObject = randomKey.decrypt(encodedData);

				JSONObject jo = new JSONObject(stringJsonObject);

				ArrayList<String> ar = getPublicElements();
				// Clear-text public fields from the outer object are put into the decrypted
				// payload, replacing any same-named entries.
				for (String tag : ar) {
					if (result.has(tag)) {
						jo.put(tag, result.get(tag));
					}
				}

				return jo;

			} catch (JSONException e) {
				throw new CryptException(e);
			} 
		}
		return null;
	}

}
