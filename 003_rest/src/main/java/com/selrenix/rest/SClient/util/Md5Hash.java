/*
 * Computes MD5 digests of strings or of JSON text, turns each digest into lowercase hex, and
 * encodes that hex text with TextCodec; md5SafeHash also replaces every '/' with '-'. One static
 * MessageDigest is created in the static initializer and shared. Because MessageDigest is not
 * thread-safe, both digesting methods are static synchronized. If MD5 is unavailable, the digest
 * stays null and they return null. The verify methods recompute the hash and compare it with the
 * given one, ignoring case.
 */
package com.selrenix.rest.SClient.util;

import com.selrenix.tools.TextCodec;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class Md5Hash {

    private static MessageDigest digest;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(Md5Hash.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static String md5SafeHash(String str) {
        // Passing a null from md5Encoded to makeUrlSafe would throw NullPointerException.
        return makeUrlSafe(md5Encoded(str));
    }

    /** MD5 digest as hex text, then encoded with {@link TextCodec}. */
    public static synchronized String md5Encoded(String str) {
        if (digest == null) {
            return null;
        }
        try {
            byte[] bytesOfMessage = str.getBytes("UTF-8");

            byte[] thedigest = digest.digest(bytesOfMessage);

            // The hex string is encoded, not the raw digest bytes.
            String ret = encodeBytes(toHex(thedigest).getBytes("UTF-8"));

            return ret;

        } catch (UnsupportedEncodingException ex) {
        }

        return null;
    }

    public static String makeUrlSafe(String md5String) {
        String ret = md5String.replace("/", "-");
        return ret;
    }

    public static synchronized String md5Json(JSONObject jsn) {
        if (digest == null) {
            return null;
        }

        try {
            // The hash covers jsn.toString(), so equal content matches only if it serializes to
            // the same text.
            String str = jsn.toString();
            byte[] bytesOfMessage = str.getBytes("UTF-8");

            byte[] thedigest = digest.digest(bytesOfMessage);

            String ret = encodeBytes(toHex(thedigest).getBytes("UTF-8"));

            return ret;

        } catch (UnsupportedEncodingException ex) {
        }

        return null;
    }

    public static boolean verifyHash(String str, String hash) {
        // A null input never matches.
        if (str == null) {
            return false;
        }
        String newStr = md5Encoded(str);

        if (hash.equalsIgnoreCase(newStr)) {
            return true;
        }

        return false;
    }

    public static boolean verifyJson(JSONObject jsn, String hash) {
        String newStr = md5Json(jsn);

        if (hash.equalsIgnoreCase(newStr)) {
            return true;
        }

        return false;
    }

    public static String toHex(byte[] raw) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < raw.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) keeps the last two. Example:
            // byte 0x0A becomes 0x10A, which is "10a", then "0a".
            sb.append(Integer.toString((raw[i] & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }

    public static String encodeString(String str) {
        // Uses the platform default charset, unlike the UTF-8 used for hashing.
        return TextCodec.encode(str.getBytes());
    }

    public static String decode(String str) {
        return TextCodec.decodeToString(str);
    }

    public static String encodeBytes(byte[] org) {
        return TextCodec.encode(org);
    }
}
