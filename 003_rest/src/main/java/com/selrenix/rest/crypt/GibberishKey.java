/*
 * Password-based key that encrypts strings with the Bouncy Castle PBE cipher named in CIPHER_ALG,
 * deriving the cipher key from the password and an 8-byte salt. The output is the text-encoded
 * concatenation of the "Salted__" marker, the salt and the ciphertext. Decryption reads the salt
 * back from bytes 8 to 15, so only the password is needed. The salt is random for each message
 * unless a fixed salt string was given. Public encrypt and decrypt log any failure and return
 * null.
 */
package com.selrenix.rest.crypt;

import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.tools.TextCodec;

import java.io.ByteArrayOutputStream;
import java.security.Provider;
import java.security.SecureRandom;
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

    private static final String CIPHER_ALG = "PBEWITHMD5AND256BITAES-CBC-OPENSSL";
    private static final Provider CIPHER_PROVIDER = new BouncyCastleProvider();
    /**
     * Eight bytes in UTF-8, which places the salt at offset 8 and the ciphertext at offset 16.
     */
    private static final String PREFIX = "Salted__";
    private static final String UTF_8 = "UTF-8";

    private char[] password;
    private UUID id;
    /**
     * Optional fixed salt string; when it is null, every encryption draws a fresh random salt.
     */
    private String psalt;

    /**
     * Random password from randomPassword, a random id, and no fixed salt.
     */
    public GibberishKey() {
        password = randomPassword().toCharArray();
        id = java.util.UUID.randomUUID();
    }

    /**
     * Caller-chosen password; the id is random and there is no fixed salt.
     */
    public GibberishKey(String argPassword) {
        password = argPassword.toCharArray();
        id = java.util.UUID.randomUUID();
    }

    /**
     * With a fixed salt, equal texts under one password encrypt to identical output.
     */
    public GibberishKey(String argPassword, String asalt) {
        password = argPassword.toCharArray();
        id = java.util.UUID.randomUUID();
        psalt = asalt;
    }

    public String getPassword() {
        return new String(password);
    }

    private String encryptText(final String plainText, final char[] password) throws Exception {

        // A null text or password is rejected with a plain Exception, which encrypt catches and
        // logs.
        if (plainText == null) {
            throw new Exception("zu verscl\u00fcsselnder Text ist null");
        }
        if (password == null) {
            throw new Exception("password ist null");
        }
        byte[] salt;
        if (psalt != null) {
            // Takes the salt string's bytes in the platform charset, truncated or zero-padded to
            // 8: "abc" gives its 3 bytes followed by 5 zero bytes.
            salt = java.util.Arrays.copyOf(psalt.getBytes(), 8);
        } else {
            salt = randomBytes(8);
        }

        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, salt, password);
        byte[] cipherText = cipher.doFinal(plainText.getBytes(UTF_8));
        // The initial capacity covers the 16-byte prefix-plus-salt header and the ciphertext.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(cipherText.length + 16);
        baos.write(PREFIX.getBytes(UTF_8));
        baos.write(salt);
        baos.write(cipherText);

        String ret = TextCodec.encode(baos.toByteArray());
        if (ret == null) {
            throw new Exception("Das ergebnis ist null");
        }
        return ret;
    }

    /**
     * 64 random bytes rendered with the text codec, so the password is text that toMap can store.
     */
    public String randomPassword() {
        SecureRandom r = new SecureRandom();
        byte[] b = new byte[64];
        r.nextBytes(b);
        return TextCodec.encode(b);

    }

    private String decryptText(final String cipherText, final char[] password) throws Exception {
        final byte[] input = TextCodec.decode(cipherText);
        final String prefixText = new String(input, 0, 8, UTF_8);
        // A wrong prefix is only logged; decryption still goes ahead, using bytes 8 to 15 as the
        // salt.
        if (!prefixText.equals(PREFIX)) {
            Logger.getLogger(GibberishKey.class.getName()).log(Level.SEVERE, "Invalid prefix: " + prefixText);
        }

        final byte[] salt = new byte[8];
        System.arraycopy(input, 8, salt, 0, salt.length);
        final Cipher cipher = createCipher(Cipher.DECRYPT_MODE, salt, password);
        // The ciphertext starts after the 16-byte header. Inputs shorter than that fail here or
        // earlier and end as null in decrypt.
        final byte[] plainText = cipher.doFinal(input, 16, input.length - 16);
        return new String(plainText, UTF_8);
    }

    /**
     * Derives the secret from the password through the provider's key factory, then initialises
     * the cipher in the requested mode with the salt as parameter.
     */
    private Cipher createCipher(final int cipherMode, final byte[] salt, final char[] password) throws Exception {
        final PBEKeySpec pbeSpec = new PBEKeySpec(password);
        final SecretKeyFactory keyFact = SecretKeyFactory.getInstance(CIPHER_ALG, CIPHER_PROVIDER);
        final PBEParameterSpec defParams = new PBEParameterSpec(salt, 0);
        final Cipher cipher = Cipher.getInstance(CIPHER_ALG, CIPHER_PROVIDER);
        cipher.init(cipherMode, keyFact.generateSecret(pbeSpec), defParams);
        return cipher;
    }

    private static byte[] randomBytes(final int num) {
        final Random RANDOM = new SecureRandom();
        final byte[] bytes = new byte[num];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /**
     * The password itself is the key text, so toMap and createFromString carry the password.
     */
    @Override
    public String getKey() {
        return new String(password);
    }

    @Override
    public String encrypt(String message) {
        try {
            return encryptText(message, password);
        } catch (Exception ex) {
            Logger.getLogger(GibberishKey.class.getName()).log(Level.SEVERE, "Giberrisch", ex);
        }
        return null;
    }

    @Override
    public String decrypt(String encrypted) {
        try {
            return decryptText(encrypted, password);
        } catch (Exception ex) {
            Logger.getLogger(GibberishKey.class.getName()).log(Level.SEVERE, "Giberrisch", ex);
        }
        return null;
    }

    @Override
    public String getId() {
        return id.toString();
    }

    @Override
    public void setId(String argId) {
        // Accepts only UUID text; anything else throws IllegalArgumentException from
        // UUID.fromString.
        id = UUID.fromString(argId);
    }

    @Override
    public KeyInterface createFromString(String argKeyString) throws ClientException {
        // Password only: the new key gets a random id and no fixed salt.
        return new GibberishKey(argKeyString);
    }

    /**
     * Replaces the password and id from the entries toMap writes; a fixed salt, if any, stays as
     * it was.
     */
    public void fromMap(HashMap<String, Object> data, int version) {
        password = ((String) data.get("key")).toCharArray();
        setId((String) data.get("UID"));
    }

    public HashMap<String, Object> toMap(int version) {
        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("key", getKey());
        hm.put("UID", getId());
        return hm;
    }

    @Override
    public KeyInterface copy() {
        // Returns this same instance, so setId or fromMap on the copy also change the original.
        return this;
    }
}
