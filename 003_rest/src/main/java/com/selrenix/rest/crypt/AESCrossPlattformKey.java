/*
 * AES key that turns strings into text-encoded CBC ciphertext and back. A key is either generated
 * fresh at 256 bits or rebuilt from raw bytes, from the codec's key text, or from a map written by
 * toMap. In each case raw holds the bytes and skey is built from them before encrypt or decrypt
 * can run. Each encrypted string carries its own random 16-byte IV in front of the ciphertext, so
 * decrypt needs only the key. The listed crypto failures are logged and reported as null.
 */
package com.selrenix.rest.crypt;

import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.tools.LogLevels;
import com.selrenix.tools.TextCodec;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrossPlattformKey implements KeyInterface {

    public String id;
    public String type = "AES";
    public String cypherType = "AES/CBC/PKCS5Padding";
    /**
     * Key size in bits, used only by the generator. Keys built from bytes or text keep their own
     * length, and a length AES rejects surfaces as a logged InvalidKeyException when encrypting.
     */
    int lenght = 256;
    /**
     * IV size in bytes, equal to the AES block size; it is also the length of the header that
     * decrypt strips off.
     */
    int vectorLenght = 16;
    byte[] raw;
    SecretKeySpec skeySpec;
    ByteArrayOutputStream deflatedBytes = new ByteArrayOutputStream();
    Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION);
    DeflaterOutputStream ndos = new DeflaterOutputStream(deflatedBytes, deflater);
    ByteArrayOutputStream inflatedBytes = new ByteArrayOutputStream();
    Inflater inflater = new Inflater();
    InflaterOutputStream inflaterStream = new InflaterOutputStream(inflatedBytes, inflater);
    protected static java.util.logging.Logger logger = java.util.logging.Logger.getLogger(DocKey.class.getName());
    private SecretKey skey;
    /**
     * Encoded form of raw, built lazily by getKey. It must be cleared whenever raw is replaced, as
     * load does.
     */
    private String cachedKeyString;

    /**
     * Generates a random key and a random UUID id. If AES is unavailable, the error is only logged
     * and raw, skey and id stay null.
     */
    public AESCrossPlattformKey() {
        try {
            KeyGenerator kgen = KeyGenerator.getInstance(type);
            kgen.init(lenght);
            skey = kgen.generateKey();
            raw = skey.getEncoded();
            id = java.util.UUID.randomUUID().toString();
        } catch (NoSuchAlgorithmException ex) {
            logger.log(LogLevels.ERROR, null, ex);

        }
    }

    /**
     * raw refers to the caller's array. id stays null until setId or load is called.
     */
    public AESCrossPlattformKey(byte[] argKey) {
        raw = argKey;
        initKey();
    }

    /**
     * Decodes key text as produced by getKey back into the raw key bytes; id stays null.
     */
    public AESCrossPlattformKey(String argKey) {

        raw = TextCodec.decode(argKey);
        initKey();
    }

    /**
     * Builds the cipher key from all of raw. It must run after every change to raw, because
     * encrypt and decrypt read only skey.
     */
    private void initKey() {
        skey = new SecretKeySpec(raw, 0, raw.length, type);

    }

    @Override
    public String getKey() {
        // Encoded on the first call and reused afterwards; load resets this cache.
        if (cachedKeyString == null) {
            cachedKeyString = TextCodec.encode(raw);
        }
        return cachedKeyString;
    }

    public byte[] getRaw() {
        return raw;
    }

    @Override
    public String encrypt(String message) {
        try {
            Cipher cipher = Cipher.getInstance(cypherType);
            byte[] iv = new byte[vectorLenght]; //generate random 128b IV
            // A fresh random IV on every call makes repeated encryptions of the same text differ.
            SecureRandom.getInstance("SHA1PRNG").nextBytes(iv);
            IvParameterSpec paramSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, skey, paramSpec);
            // Fixed UTF-8 here, matched in decrypt, so text round-trips the same way on any
            // platform.
            byte[] mess = message.getBytes(StandardCharsets.UTF_8);
            // PKCS5 padding rounds up to the next 16-byte block: a 20-byte message gives 32 bytes,
            // and a 16-byte message also gives 32.
            byte[] encrypted = cipher.doFinal(mess);
            // The buffer holds the IV followed by the ciphertext, so the 20-byte example ends up
            // as 48 bytes before encoding.
            byte[] encryptIv = new byte[encrypted.length + iv.length];
            System.arraycopy(iv, 0, encryptIv, 0, iv.length);
            System.arraycopy(encrypted, 0, encryptIv, iv.length, encrypted.length);
            return TextCodec.encode(encryptIv);
        } catch (IllegalBlockSizeException ex) {
            logger.log(LogLevels.ERROR, null, ex);
        } catch (BadPaddingException ex) {
            logger.log(LogLevels.ERROR, null, ex);
        } catch (InvalidKeyException ex) {
            logger.log(LogLevels.ERROR, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            logger.log(LogLevels.ERROR, null, ex);
        } catch (NoSuchPaddingException ex) {
            logger.log(LogLevels.ERROR, null, ex);
        } catch (InvalidAlgorithmParameterException ex) {
            java.util.logging.Logger.getLogger(DocKey.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    @Override
    public String decrypt(String encrypted) {

        try {
            byte[] encrIv = TextCodec.decode(encrypted);
            // Input too short to hold an IV is answered with null before any array is sized.
            if (encrIv.length < vectorLenght) {
                return null;
            }
            // extract iv and encr text

            byte[] iv = new byte[vectorLenght];
            // Everything after the first 16 bytes is ciphertext, so a 48-byte input leaves 32.
            byte[] encr = new byte[encrIv.length - vectorLenght];
            System.arraycopy(encrIv, 0, iv, 0, vectorLenght);
            System.arraycopy(encrIv, vectorLenght, encr, 0, encrIv.length - vectorLenght);
            Cipher cipher = Cipher.getInstance(cypherType);
            IvParameterSpec paramSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, skey, paramSpec);
            byte[] message = cipher.doFinal(encr);
            String originalString = new String(message, StandardCharsets.UTF_8);
            return originalString;
        } catch (IllegalBlockSizeException ex) {
            java.util.logging.Logger.getLogger(DocKey.class.getName()).log(Level.WARNING, null, ex);
        } catch (BadPaddingException ex) {
            java.util.logging.Logger.getLogger(DocKey.class.getName()).log(Level.WARNING, null, ex);
        } catch (InvalidKeyException ex) {
            logger.log(LogLevels.FAILURE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            logger.log(LogLevels.FAILURE, null, ex);
        } catch (NoSuchPaddingException ex) {
            logger.log(LogLevels.FAILURE, null, ex);
        } catch (InvalidAlgorithmParameterException ex) {
            java.util.logging.Logger.getLogger(DocKey.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String argId) {
        id = argId;

    }

    @Override
    public KeyInterface createFromString(String argKeyString) throws ClientException {
        AESCrossPlattformKey result = new AESCrossPlattformKey(argKeyString);
        return result;
    }

    /**
     * Restores the state written by toMap: key text under "key" and the id under "UID". The cache
     * is cleared so that getKey reflects the new bytes.
     */
    public void load(HashMap<String, Object> data, int version) {
        raw = TextCodec.decode((String) data.get("key"));
        cachedKeyString = null;
        initKey();
        setId((String) data.get("UID"));
    }

    public HashMap<String, Object> toMap(int version) {
        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("key", getKey());
        hm.put("UID", getId());
        return hm;
    }

    /**
     * Generates a key, rebuilds a second key from its text, and prints both so the encoding round
     * trip can be compared.
     */
    public static void demo(String[] agrs) {
        AESCrossPlattformKey key = new AESCrossPlattformKey();
        AESCrossPlattformKey key2 = new AESCrossPlattformKey(key.getKey());
        System.out.println("new key1: " + key.getKey());
        System.out.println("new key2: " + key2.getKey());
    }

    @Override
    public KeyInterface copy() {
        // Clones raw so the copy owns its bytes, and carries over the id.
        AESCrossPlattformKey result = new AESCrossPlattformKey(raw.clone());
        result.setId(id);
        return result;
    }
}
