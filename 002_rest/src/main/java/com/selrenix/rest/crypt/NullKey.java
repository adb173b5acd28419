/*
 * Implements KeyInterface without any secret: encrypt only encodes the UTF-8 bytes with ByteCodec,
 * and decrypt reverses that, passing null input or a failed decode through as null.
 */
package com.selrenix.rest.crypt;

import com.selrenix.tools.ByteCodec;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class NullKey implements KeyInterface {

    public NullKey() {

    }

    /**
     * The key bytes are ignored, so every instance behaves the same.
     */
    public NullKey(byte[] key) {

    }

    @Override
    public String getKey() {
        return "nullKey";
    }

    @Override
    public String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            return ByteCodec.encode(plain.getBytes("UTF8"));
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }

    @Override
    public String decrypt(String secret) {
        if (secret == null) {
            return null;
        }
        try {
            // Decoding uses decodeText rather than decode, and a null result from it becomes a
            // null return.
            byte[] enc = ByteCodec.decodeText(secret);
            if (enc == null) {
                return null;
            }
            return new String(enc, "UTF8");
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }

    @Override
    public String getId() {
        // Constant id shared by all instances; setId cannot change it.
        return "nullKey";
    }

    @Override
    public void setId(String id) {
        // not used here
    }

    @Override
    public KeyInterface create(String key) {
        return new NullKey();
    }

    public void setData(HashMap<String, Object> data, int revision) {
        //NOP
    }

    public HashMap<String, Object> getData(int revision) {
        return new HashMap();
    }

    @Override
    public KeyInterface self() {
        return this;
    }
}
