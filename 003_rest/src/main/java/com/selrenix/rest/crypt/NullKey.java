/*
 * Key that performs no encryption: encrypt only text-encodes the UTF-8 bytes, and decrypt reverses
 * that. Its key text and id are both fixed to "nullKey". It holds no state, so setId, fromMap and
 * createFromString ignore their input, toMap writes an empty map, and copy returns the same
 * instance.
 */
package com.selrenix.rest.crypt;

import com.selrenix.tools.TextCodec;

import java.util.HashMap;

public class NullKey implements KeyInterface {

    public NullKey() {
    }

    /**
     * The bytes are ignored.
     */
    public NullKey(byte[] argKey) {
    }

    @Override
    public String getKey() {
        return "nullKey";
    }

    /**
     *
     * @param message to encrypt
     * @return message encrypted as a string
     */
    @Override
    public String encrypt(String message) {
        // A null message passes through as null.
        if (message == null) {
            return null;
        }
        try {
            return TextCodec.encode(message.getBytes("UTF8"));
        } catch (java.io.UnsupportedEncodingException ex) {
            return null;
        }
    }

    /**
     *
     * @param encrypted message
     * @return decrypted message
     */
    @Override
    public String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] decoded = TextCodec.tryDecode(encrypted);
            // Text the codec cannot decode comes back from tryDecode as null, and that null is
            // returned rather than thrown.
            if (decoded == null) {
                return null;
            } else {
                return new String(decoded, "UTF8");
            }

        } catch (java.io.UnsupportedEncodingException ex) {
            return null;
        }
    }

    /**
     *
     * @return a doc id
     */
    @Override
    public String getId() {
        return "nullKey";
    }

    @Override
    public void setId(String argId) {
    }

    @Override
    public KeyInterface createFromString(String argKeyString) {
        return new NullKey();
    }

    public void fromMap(HashMap<String, Object> data, int version) {
    }

    public HashMap<String, Object> toMap(int version) {
        HashMap<String, Object> hm = new HashMap<String, Object>();
        return hm;
    }

    @Override
    public KeyInterface copy() {
        return this;
    }
}
