/*
 * Encrypts and decrypts text with an AES key in CTR mode, compressing the plaintext first. encrypt
 * deflates the text's bytes, encrypts them under a fresh random 16-byte IV, puts the IV in front
 * of the ciphertext and encodes the result with ByteCodec; decrypt reverses each step in the
 * opposite order. A key is either generated with a random UUID as its id, or rebuilt from raw
 * bytes, an encoded key string or a map holding "key" and "UID". The compression streams are
 * instance fields that each call resets, so every call on one instance writes into the same
 * buffers.
 */
package com.selrenix.rest.crypt;

import com.selrenix.rest.SClient.config.DataException;
import com.selrenix.tools.ByteCodec;
import com.selrenix.tools.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.UUID;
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
    private static final String type = "AES";
    private static final String cypherType = "AES/CTR/NoPadding";
    /**
     * Key size in bits, used only by the no-argument constructor; the other constructors accept
     * raw keys of whatever length they are given.
     */
    private static final int lenght = 256;
    /**
     * IV length in bytes, equal to the AES block size; encrypt puts this many bytes in front of
     * the ciphertext and decrypt strips off the same count.
     */
    private static final int vectorLenght = 16;
    /**
     * Encoded key bytes: getKey and getData serialise from this array, and initSecretKey builds
     * skey from it.
     */
    private byte[] raw;

    private SecretKeySpec skeySpec;
    /**
     * The deflater stream writes its compressed output into deflatedBytes, and the inflater stream
     * writes into inflatedBytes; deflate and inflate reset both pairs before each use.
     */
    private ByteArrayOutputStream deflatedBytes = new ByteArrayOutputStream();
    private Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION);
    private DeflaterOutputStream deflaterStream = new DeflaterOutputStream(deflatedBytes, deflater);
    private ByteArrayOutputStream inflatedBytes = new ByteArrayOutputStream();
    private Inflater inflater = new Inflater();
    private InflaterOutputStream inflaterStream = new InflaterOutputStream(inflatedBytes, inflater);

    protected static Logger logger = Logger.getLogger(DocKey.class.getName());
    private SecretKey skey;

    /**
     * If AES is unavailable the exception is only logged, and raw, skey and id stay null.
     */
    public DocKey() {
        try {
            KeyGenerator kgen = KeyGenerator.getInstance(type);
            kgen.init(lenght);
            // Generate the secret key specs.
            skey = kgen.generateKey();
            raw = skey.getEncoded();

            id = UUID.randomUUID().toString();
        } catch (NoSuchAlgorithmException ex) {
            logger.log(AppLog.severe, null, ex);
        }
    }

    /**
     * The copy holds the same raw array reference and gets its own compression streams, since
     * those fields are initialised per instance.
     */
    public DocKey duplicate() {
        DocKey copy = new DocKey(raw);
        copy.id = this.id;
        copy.skey = this.skey;
        return copy;

    }

    /**
     * Leaves id null; callers set it through setId or setData.
     */
    public DocKey(byte[] raw) {
        this.raw = raw;
        initSecretKey();
    }

    public DocKey(String key) {
        this.raw = ByteCodec.decode(key);
        initSecretKey();
    }

    public DocKey(String uid, String key) {
        this.raw = ByteCodec.decode(key);
        initSecretKey();
        this.id = uid;
    }

    private void initSecretKey() {
        // Uses every byte of raw as the key, so a 16-, 24- or 32-byte array gives AES-128, 192 or
        // 256.
        skey = new SecretKeySpec(raw, 0, raw.length, type);
    }

    @Override
    public String getKey() {
        ByteCodec bc = new ByteCodec();
        return ByteCodec.encode(raw);
    }

    public byte[] getRaw() {
        return raw;
    }

    /**
     * Returns null when any of the caught exceptions occurs, after logging it.
     */
    @Override
    public String encrypt(String text) {
        try {
            Cipher cipher;

            cipher = Cipher.getInstance(cypherType);
            byte[] randomBytes = new byte[vectorLenght];
            // A new IV is drawn on every call, so the same text under the same key encrypts to
            // different output each time.
            SecureRandom.getInstance("SHA1PRNG").nextBytes(randomBytes);

            IvParameterSpec iv = new IvParameterSpec(randomBytes);
            cipher.init(Cipher.ENCRYPT_MODE, skey, iv);
            // With CTR and no padding, the ciphertext is exactly as long as the deflated input.
            byte[] dados = cipher.doFinal(deflate(text.getBytes()));

            // Example: 40 deflated bytes give a 56-byte array, with the IV at indexes 0 to 15 and
            // the ciphertext at 16 to 55.
            byte[] finalData = new byte[dados.length + randomBytes.length];
            // The first bytes are the IV.
            System.arraycopy(randomBytes, 0, finalData, 0, randomBytes.length);
            System.arraycopy(dados, 0, finalData, randomBytes.length, dados.length);
            return ByteCodec.encode(finalData);

        } catch (IllegalBlockSizeException ex) {
            logger.log(AppLog.severe, null, ex);
        } catch (BadPaddingException ex) {
            logger.log(AppLog.severe, null, ex);
        } catch (InvalidKeyException ex) {
            logger.log(AppLog.severe, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            logger.log(AppLog.severe, null, ex);
        } catch (NoSuchPaddingException ex) {
            logger.log(AppLog.severe, null, ex);
        } catch (InvalidAlgorithmParameterException ex) {
            Logger.getLogger(DocKey.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;

    }

    @Override
    public String decrypt(String textToDecrypt) throws CryptException {
        Cipher cipher;
        try {

            // Strip out the first bytes as the IV.
            byte[] toDecrypt = ByteCodec.decode(textToDecrypt);
            byte[] ivBytes = new byte[vectorLenght];
            // Input shorter than 16 bytes makes this size negative; the resulting
            // NegativeArraySizeException is caught below. Exactly 16 bytes gives empty ciphertext.
            byte[] dataBytes = new byte[toDecrypt.length - vectorLenght];
            System.arraycopy(toDecrypt, 0, ivBytes, 0, vectorLenght);
            System.arraycopy(toDecrypt, vectorLenght, dataBytes, 0, toDecrypt.length - vectorLenght);

            cipher = Cipher.getInstance(cypherType);

            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.DECRYPT_MODE, skey, iv);
            // CTR decryption does not check integrity, so a wrong key or damaged data is only
            // detected if inflate then fails on the result.
            byte[] dados = cipher.doFinal(dataBytes);
            byte[] dadosinflados = inflate(dados);
            // Both this conversion and text.getBytes() in encrypt use the platform default
            // charset.
            return new String(dadosinflados);
        } catch (IllegalBlockSizeException ex) {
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
        } catch (NegativeArraySizeException ex) {
            throw new CryptException(ex);
        }

    }

    /**
     * @return the id
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    @Override
    public void setId(String id) {
        this.id = id;
    }

    /**
     * finish on the stream flushes the remaining compressed bytes into deflatedBytes before they
     * are copied out. Returns null on IOException after logging it.
     */
    private byte[] deflate(byte[] data) {
        try {
            deflater.reset();
            deflatedBytes.reset();
            deflaterStream.write(data);
            deflaterStream.finish();
            deflater.finish();
            return deflatedBytes.toByteArray();
        } catch (IOException ex) {
            Logger.getLogger(NullKey.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * The finish call pushes all output of the written data into inflatedBytes; malformed input
     * surfaces as ZipException or IOException.
     */
    public byte[] inflate(byte[] data) throws IOException {
        inflater.reset();
        inflatedBytes.reset();
        inflaterStream.write(data);
        inflaterStream.finish();
        return inflatedBytes.toByteArray();
    }

    @Override
    public KeyInterface create(String raw) throws DataException {
        return new DocKey(raw);
    }

    /**
     * Expects "key" to be a ByteCodec-encoded string and "UID" to be the id; cacheFlags is not
     * read.
     */
    public void setData(HashMap<String, Object> data, int cacheFlags) {
        this.raw = ByteCodec.decode((String) data.get("key"));
        initSecretKey();
        this.setId((String) data.get("UID"));
    }

    /**
     * Produces the same two entries that setData reads, so the two calls round-trip a key.
     */
    public HashMap<String, Object> getData(int cacheFlags) {
        HashMap<String, Object> obj = new HashMap<>();
        obj.put("key", getKey());
        obj.put("UID", getId());
        return obj;
    }

    /**
     * Prints a generated key and a key rebuilt from its encoded string, so the two lines can be
     * compared.
     */
    static public void main(String[] args) {
        DocKey k1 = new DocKey();
        DocKey k2 = new DocKey(k1.getKey());
        System.out.println("k1 " + k1.getKey());
        System.out.println("k2 " + k2.getKey());
    }

    @Override
    public KeyInterface copy() {
        return this.duplicate();

    }
}
