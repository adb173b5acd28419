/*
 * AES key in CTR mode that compresses text before encrypting and decompresses it after decrypting.
 * A key comes from the 256-bit generator, from raw bytes, from key text (optionally with an id),
 * or from a map; raw holds the bytes and initKey builds the skey that encrypt and decrypt use.
 * Encrypted output is the random 16-byte IV followed by the ciphertext, text-encoded. Encryption
 * failures are logged and yield null, while decryption failures are rethrown as CryptException.
 * The deflater and inflater, with their output buffers, are per-instance state that every call
 * resets and reuses.
 */
package com.selrenix.rest.crypt;

import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.tools.LogLevels;
import com.selrenix.tools.TextCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;
import java.util.zip.ZipException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DocKey implements KeyInterface {

    private String id;
    private final static String type = "AES";
    /**
     * CTR takes no padding, so the ciphertext is exactly as long as the compressed input.
     */
    private final static String cypherType = "AES/CTR/NoPadding";
    private final static int lenght = 256;
    private final static int vectorLenght = 16;
    private byte[] raw;
    private SecretKeySpec skeySpec;
    /**
     * Reused across calls. deflate and inflate reset both the buffer and the codec first, so each
     * result holds only the current input.
     */
    private ByteArrayOutputStream deflatedBytes = new ByteArrayOutputStream();
    private Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION);
    private DeflaterOutputStream ndos = new DeflaterOutputStream(deflatedBytes, deflater);
    private ByteArrayOutputStream inflatedBytes = new ByteArrayOutputStream();
    private Inflater inflater = new Inflater();
    private InflaterOutputStream inflaterStream = new InflaterOutputStream(inflatedBytes, inflater);
    protected static java.util.logging.Logger logger = java.util.logging.Logger.getLogger(DocKey.class.getName());

    private SecretKey skey;

    /**
     * New random 256-bit key with a random UUID id. If AES is missing, only a log entry is written
     * and the fields stay null.
     */
    public DocKey() {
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
     * The copy gets the same raw array and the same skey object rather than copies, plus this
     * key's id; its compression buffers are its own.
     */
    public DocKey duplicate() {
        DocKey k2 = new DocKey(raw);
        k2.id = id;
        // Replaces the skey that the constructor's initKey has just built with this key's own
        // instance.
        k2.skey = skey;
        return k2;
    }

    /**
     * id stays null here and in the single-String constructor; use the two-argument constructor or
     * setId to give the key an id.
     */
    public DocKey(byte[] argKey) {
        raw = argKey;
        initKey();
    }

    public DocKey(String argKey) {

        raw = TextCodec.decode(argKey);
        initKey();
    }

    /**
     * Builds the key from text and sets the id in one step, matching the pair that toMap and
     * fromMap carry.
     */
    public DocKey(String argUid, String argKey) {
        raw = TextCodec.decode(argKey);
        initKey();
        id = argUid;
    }

    private void initKey() {
        skey = new SecretKeySpec(raw, 0, raw.length, type);

    }

    /**
     *
     * @return string encoded key
     */
    @Override
    public String getKey() {
        TextCodec httpInstance = new TextCodec();
        String ret = httpInstance.encode(raw);
        return ret;
    }

    /**
     *
     * @return byte array
     */
    public byte[] getRaw() {
        return raw;
    }

    /**
     *
     * @param message to encrypt
     * @return message encrypted as a string
     */
    @Override
    public String encrypt(String message) {
        try {
            Cipher cipher = Cipher.getInstance(cypherType);
            // A fresh random IV per message, so identical texts encrypt differently.
            byte[] iv = new byte[vectorLenght]; //generate random 128b IV
            SecureRandom.getInstance("SHA1PRNG").nextBytes(iv);
            IvParameterSpec paramSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, skey, paramSpec);

            // Bytes come from the platform default charset, matched by new String in decrypt, so
            // both ends must use the same charset.
            byte[] mess = deflate(message.getBytes());

            // Without padding, 100 compressed bytes produce 100 cipher bytes.
            byte[] encrypted = cipher.doFinal(mess);

            // IV first, then ciphertext, so 100 cipher bytes make a 116-byte buffer before
            // encoding.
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

    /**
     *
     * @param encrypted message
     * @return decrypted message
     */
    @Override
    public String decrypt(String encrypted) throws CryptException {

        try {
            byte[] encrIv = TextCodec.decode(encrypted);
            // extract iv and encr text

            byte[] iv = new byte[vectorLenght];
            // Input shorter than 16 bytes makes this length negative. The resulting
            // NegativeArraySizeException is caught below and turned into a CryptException.
            byte[] encr = new byte[encrIv.length - vectorLenght];
            System.arraycopy(encrIv, 0, iv, 0, vectorLenght);
            System.arraycopy(encrIv, vectorLenght, encr, 0, encrIv.length - vectorLenght);

            Cipher cipher = Cipher.getInstance(cypherType);
            IvParameterSpec paramSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, skey, paramSpec);

            // Decrypt first, then inflate. Bytes that are not a valid deflate stream raise a
            // ZipException here.
            byte[] message = inflate(cipher.doFinal(encr));

            String originalString = new String(message);
            return originalString;
        } catch (IllegalBlockSizeException ex) {
            // Every listed failure is wrapped, so callers see only CryptException for these cases.
            throw new CryptException(ex);
        } catch (BadPaddingException ex) {
            throw new CryptException(ex);
        } catch (InvalidKeyException ex) {
            throw new CryptException(ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new CryptException(ex);
        } catch (NoSuchPaddingException ex) {
            throw new CryptException(ex);
        } catch (InvalidAlgorithmParameterException ex) {
            throw new CryptException(ex);
        } catch (ZipException ex) {
            throw new CryptException(ex);
        } catch (IOException ex) {
            throw new CryptException(ex);
        } catch (java.lang.NegativeArraySizeException ex) {
            throw new CryptException(ex);
        }

    }

    /**
     *
     * @return a doc id
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String argId) {
        id = argId;
    }

    /**
     * The order matters: reset the deflater and buffer, write, then finish the stream so that all
     * remaining compressed data reaches the buffer before it is read. Returns null if writing
     * fails.
     */
    private byte[] deflate(byte[] argBytes) {
        try {
            deflater.reset();
            deflatedBytes.reset();
            ndos.write(argBytes);
            ndos.finish();
            deflater.finish();
            return deflatedBytes.toByteArray();
        } catch (IOException ex) {
            Logger.getLogger(NullKey.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Counterpart of deflate. It resets the inflater and buffer, feeds in the whole input and
     * finishes, so all decompressed bytes are in the buffer. Malformed data surfaces as
     * ZipException or IOException.
     */
    public byte[] inflate(byte[] argBytes) throws IOException {
        inflater.reset();
        inflatedBytes.reset();
        inflaterStream.write(argBytes);
        inflaterStream.finish();
        return inflatedBytes.toByteArray();
    }

    @Override
    public KeyInterface createFromString(String argKeyString) throws ClientException {
        DocKey result = new DocKey(argKeyString);
        return result;
    }

    /**
     * Reads the key text from "key" and the id from "UID", the same entries toMap writes, and
     * rebuilds skey from the new bytes.
     */
    public void fromMap(HashMap<String, Object> data, int version) {
        raw = TextCodec.decode((String) data.get("key"));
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
     * Generates a key, rebuilds a second key from its text, and prints both so the round trip can
     * be compared.
     */
    public static void demo(String[] ags) {
        DocKey k1 = new DocKey();

        DocKey k2 = new DocKey(k1.getKey());
        System.out.println("k1 " + k1.getKey());
        System.out.println("k2 " + k2.getKey());
    }

    @Override
    public KeyInterface copy() {
        // Delegates to duplicate, so the copy shares raw and skey with this key.
        return duplicate();
    }
}
