/*
 * Builds MD5 fingerprints of strings and JSON text: the digest is hex-encoded and then passed
 * through TextCodec, and the match methods compare case-insensitively. One MessageDigest is
 * created at class load and shared, so both hashing methods are synchronized, and they return null
 * when MD5 was unavailable.
 */
package com.selrenix.rest.SClient.socket;

import com.selrenix.tools.TextCodec;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DigestHelper {
    private static MessageDigest md5 = null;
    
    static {
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(DigestHelper.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public static String urlSafeHash(String s){
        return makeUrlSafe(hashString(s));
    }
    
    public static synchronized String hashString(String s) {
        if (md5 == null) {
            return null;
        }
        
        try {
            byte[] bytes = s.getBytes("UTF-8");
            // digest() computes and also resets md5, leaving the shared instance ready for the
            // next caller; its 16 bytes become 32 hex characters before encoding.
            return encode(toHex(md5.digest(bytes)).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ex) {
        }
        
        return null;
    }
    
    public static String makeUrlSafe(String in){
        // Only slashes change, so "ab/c" becomes "ab-c".
        return in.replace("/", "-");
    }
    
    public static synchronized String hashJson(JSONObject o){
        if (md5 == null) {
            return null;
        }
        
        try {
            byte[] bytes = o.toString().getBytes("UTF-8");
            return encode(toHex(md5.digest(bytes)).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ex) {
        }
        
        return null;
    }
    
    public static boolean hashMatches(String s, String hash) {
        if (s == null) {
            return false;
        }
        
        // If hashString returns null, equalsIgnoreCase is false, so the result is false.
        if (hash.equalsIgnoreCase(hashString(s))) {
            return true;
        }
        
        return false;
    }
    
    public static boolean jsonHashMatches(JSONObject o, String hash) {
        if (hash.equalsIgnoreCase(hashJson(o))) {
            return true;
        }
        
        return false;
    }
    
    public static String toHex(byte[] bytes) {
        StringBuffer buff = new StringBuffer();
        
        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) keeps a zero-padded pair:
            // byte 0x0A gives 0x10A, then "10a", then "0a".
            buff.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        
        return buff.toString();
    }
    
    public static String toEncodedString(String s){
        // This uses the platform default charset, unlike the UTF-8 used for hashing.
        return TextCodec.toEncodedString(s.getBytes());
    }
    
    public static String encode(String in){
        return TextCodec.getEncoded64(in);
    }
    
    public static String encode(byte[] in){
        return TextCodec.toEncodedString(in);
    }
    
}
