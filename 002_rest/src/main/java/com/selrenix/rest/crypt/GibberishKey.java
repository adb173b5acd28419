/*
 * Encrypts and decrypts strings with a password-based cipher from the BouncyCastle provider.
 * Encrypted output is the eight-byte "Salted__" marker, then an eight-byte salt, then the
 * ciphertext, all passed through ByteCodec. The public encrypt and decrypt wrap encryptText and
 * decryptText, and both get their cipher from createCipher using the stored password. The password
 * and a UUID id form the state that getData and setData exchange as a map.
 */
package com.selrenix.rest.crypt;

import com.selrenix.rest.SClient.config.DataException;
import com.selrenix.tools.ByteCodec;

import java.io.ByteArrayOutputStream;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class GibberishKey implements KeyInterface {

    private char[] password;//key
    private UUID id;
    /**
     * Optional fixed salt text; when null, each encryption draws a fresh random salt instead.
     */
    private String psalt;

    public GibberishKey() {
        this.password = randomKey().toCharArray();
        this.id = UUID.randomUUID();
    }

    public GibberishKey(String key) {
        this.password = key.toCharArray();
        this.id = UUID.randomUUID();
    }

    public GibberishKey(String key, String psalt) {
        this.password = key.toCharArray();
        this.id = UUID.randomUUID();
        this.psalt = psalt;
    }

    public String passwordAsString() {
        return new String(password);
    }

    private String encryptText(String plainText, char[] password) throws Exception {
        if (plainText == null) {
            throw new Exception("zu verscl\u00fcsselnder Text ist null");
        }
        if (password == null) {
            throw new Exception("password ist null");
        }

        byte[] salt;
        if (psalt != null) {
            // Arrays.copyOf cuts the bytes to eight or pads them with zero bytes, so "ab" becomes
            // a, b and six zeros, and the same psalt always yields the same salt.
            salt = Arrays.copyOf(psalt.getBytes(), 8);
        } else {
            salt = randomBytes(8);
        }
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, salt, password);
        byte[] cipherBytes = cipher.doFinal(plainText.getBytes("UTF-8"));
        ByteArrayOutputStream outData = new ByteArrayOutputStream(cipherBytes.length + 16);
        // Marker and salt come first, so decryptText can read the salt back from offsets 8 to 15
        // and the ciphertext from offset 16.
        outData.write(PREFIX.getBytes("UTF-8"));
        outData.write(salt);
        outData.write(cipherBytes);
        String result = ByteCodec.encode(outData.toByteArray());
        if (result == null) {
            throw new Exception("Das ergebnis ist null");
        }
        return result;
    }

    public String randomKey() {
        SecureRandom r = new SecureRandom();
        byte b[] = new byte[64];
        r.nextBytes(b);
        return ByteCodec.encode(b);
    }

    private String decryptText(String base64Message, char[] password) throws Exception {
        byte[] data = ByteCodec.decode(base64Message);
        // Decoded input shorter than 16 bytes makes this or the salt copy below throw, which
        // decrypt turns into a null result.
        String prefix = new String(data, 0, 8, "UTF-8");
        if (!prefix.equals(PREFIX)) {
            Logger.getLogger(GibberishKey.class.getName()).log(Level.SEVERE, "Invalid prefix: " + prefix);
        }
        byte[] salt = new byte[8];

        System.arraycopy(data, 8, salt, 0, salt.length);
        Cipher cipher = createCipher(Cipher.DECRYPT_MODE, salt, password);
        byte[] decrypted = cipher.doFinal(data, 16, data.length - 16);
        return new String(decrypted, "UTF-8");
    }

    /**
     * Builds a new cipher on every call, using one algorithm and provider for both key factory and
     * cipher; decryption only reproduces the key when given the salt stored in the message.
     */
    private Cipher createCipher(int cipherMode, byte[] salt, char[] password) throws Exception {
        PBEKeySpec keySpec = new PBEKeySpec(password);
        SecretKeyFactory factory = SecretKeyFactory.getInstance(CIPHER_ALG, CIPHER_PROVIDER);
        //PBE -Password based encryption
        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, 0);
        Cipher cipher = Cipher.getInstance(CIPHER_ALG, CIPHER_PROVIDER);
        cipher.init(cipherMode, factory.generateSecret(keySpec), pbeParamSpec);
        return cipher;
    }

    private static final String UTF_8 = "UTF-8";
    private static final String CIPHER_ALG = "PBEWITHMD5AND256BITAES-CBC-OPENSSL";
    private static final Provider CIPHER_PROVIDER = new BouncyCastleProvider();
    private static final String PREFIX = "Salted__";

    private static byte[] randomBytes(int size) {
        final Random r = new SecureRandom();
        byte[] b = new byte[size];
        r.nextBytes(b);
        return b;
    }

    @Override
    public String getKey() {
        return new String(this.password);
    }

    @Override
    public String encrypt(String plain) {
        try {
            return encryptText(plain, password);
        } catch (Exception ex) {
            Logger.getLogger(GibberishKey.class.getName()).log(Level.SEVERE, "Giberrisch", ex);
            return null;
        }
    }

    @Override
    public String decrypt(String secret) {
        try {
            return decryptText(secret, password);
        } catch (Exception ex) {
            Logger.getLogger(GibberishKey.class.getName()).log(Level.SEVERE, "Giberrisch", ex);
            return null;
        }

    }

    @Override
    public String getId() {
        return this.id.toString();
    }

    @Override
    public void setId(String id) {
        // UUID.fromString throws IllegalArgumentException on text that is not a UUID.
        this.id = UUID.fromString(id);
    }

    @Override
    public KeyInterface create(String key) throws DataException {
        return new GibberishKey(key);
    }

    /**
     * Restores what getData stored; revision is ignored, and a missing "key" entry throws when
     * converted to characters.
     */
    public void setData(HashMap<String, Object> data, int revision) {
        this.password = ((String) data.get("key")).toCharArray();
        this.setId(((String) data.get("UID")));
    }

    /**
     * Holds only the password and id, so a fixed salt is lost when a key goes through getData and
     * setData.
     */
    public HashMap<String, Object> getData(int revision) {
        HashMap hm = new HashMap();
        hm.put("key", this.getKey());
        hm.put("UID", this.getId());
        return hm;
    }

    @Override
    public KeyInterface self() {
        return this;
    }
}
