/*
 * Computes MD5 digests of strings or JSON text, turns each digest into lowercase hex, and passes
 * that hex text through ByteCodec.encode to give the hash string. hashString and hashJson share
 * one static MessageDigest created in the static block. Both are synchronized so calls on that
 * shared instance do not overlap, and both return null if MD5 was unavailable. hashMatches and
 * jsonHashMatches recompute a hash and compare it with the one given, ignoring case.
 */
package com.selrenix.rest.SClient.hash;

import com.selrenix.tools.ByteCodec;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class HashUtils {
    
    /**
     * Stays null if MD5 lookup failed, which makes every hashing method return null.
     */
    private static MessageDigest md5Digest;
    
    static {
        try {
            md5Digest = MessageDigest.getInstance("MD5");
        } catch(NoSuchAlgorithmException ex) {
            Logger.getLogger(HashUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static String urlSafeHash(String hash) {
        return toUrlSafe(hashString(hash));
    }

    // MD5 of the UTF-8 input as hex text, which is then encoded
    public static synchronized String hashString(String input) {
        if (md5Digest == null) {
            return null;
        }
        try {
            // digest() resets the shared instance, so each call hashes only this input.
            String hash = toHex(md5Digest.digest(input.getBytes("UTF-8")));
            return encode(hash.getBytes("UTF-8"));
        }catch(UnsupportedEncodingException ex) {
            return null;
        }
    }  

    public static String toUrlSafe(String input) {
        // Only '/' is replaced, with '-'; other characters pass through unchanged.
        String output = input.replace("/","-");
        return output;
    }
    
    public static synchronized String hashJson(JSONObject input) {
        if(md5Digest==null)return null;
        try {
            String amString=input.toString();
            String oneDigest=toHex(md5Digest.digest(amString.getBytes("UTF-8")));
            return encode(oneDigest.getBytes("UTF-8"));
        }catch(UnsupportedEncodingException ex) {}
        return null;
    }
    
    public static boolean hashMatches(String inputString, String hash) {
        boolean result = false;
        if(inputString!=null) {
            String ourHash = HashUtils.hashString(inputString);
            // A null inputString gives false without hashing.
            if(hash.equalsIgnoreCase(ourHash)) result = true;            
        }
        return result;
    }
    
    public static boolean jsonHashMatches(JSONObject inputJson, String hash) {
        boolean result = false;
        // The hash covers the exact text JSONObject.toString produces.
        if(hash.equalsIgnoreCase(hashJson(inputJson))) {
            result = true;
        }
        return result;
    }
    
    // two lowercase hex digits per byte
    public static String toHex(byte[] bytes) {
        StringBuffer hexStringBuffer = new StringBuffer();
        for(int i=0; i < bytes.length; i++) {
            // Adding 0x100 keeps leading zeros: byte 5 gives "105" and then "05", and byte -1
            // gives 511, "1ff" and then "ff".
            hexStringBuffer.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        return hexStringBuffer.toString();
    }
    
    public static String encodeBytes(String input) {
       // Uses the platform default charset, unlike the UTF-8 bytes hashed above.
       return ByteCodec.encode(input.getBytes());
    }
    
    public static String encode(String input) {
       return ByteCodec.encode(input);
    }
    
    public static String encode(byte[] input) {
       return ByteCodec.encode(input);
    }
}
