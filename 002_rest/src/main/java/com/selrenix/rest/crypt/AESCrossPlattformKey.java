/*
 * Wraps one AES secret key and uses it to encrypt and decrypt strings with AES/CBC/PKCS5Padding. A
 * key is either generated fresh with a random UUID id, or rebuilt from raw bytes or from an
 * encoded string; both rebuilding constructors route through init to form the SecretKey. Encrypt
 * puts a fresh random 16-byte IV in front of the ciphertext and encodes the whole with ByteCodec,
 * and decrypt splits that layout back apart. The key travels as a map holding "key" and "UID", and
 * the encoded key string is cached until fromMap replaces the raw bytes. Crypto failures are
 * logged and come back as null.
 */
package com.selrenix.rest.crypt;

import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.tools.AppLog;
import com.selrenix.tools.ByteCodec;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrossPlattformKey implements KeyInterface{
    
    /**
     * Set to a random UUID only by the no-arg constructor; the byte and string constructors leave
     * it null until setId or fromMap supplies one.
     */
    public String id;
    public String type = "AES"; //AES
    public String cypherType = "AES/CBC/PKCS5Padding";
    /**
     * Key size in bits, used only when generating a new key; imported keys take whatever length
     * their raw bytes have.
     */
    int lenght = 256;
    /**
     * Matches the AES block size, and both encrypt and decrypt use it to place the IV at the start
     * of the payload.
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
    
    protected static Logger logger = Logger.getLogger(DocKey.class.getName());
    
    private SecretKey skey;
    /**
     * Filled lazily by getKey, so it must be cleared whenever raw is replaced, as fromMap does.
     */
    private String cachedKeyString;
    
    /**
     * If AES is unavailable the exception is only logged, leaving skey, raw and id null for later
     * calls.
     */
    public AESCrossPlattformKey(){  
            //generate new aes key
            try {
                KeyGenerator kgen = KeyGenerator.getInstance(type);
                kgen.init(lenght);
                skey = kgen.generateKey();
                raw = skey.getEncoded();
                id = UUID.randomUUID().toString();
            }
            catch (NoSuchAlgorithmException ex) {
                logger.log(AppLog.ERROR, null, ex);             
            }
    }
    /**
     * Keeps the caller's array by reference; copy clones it before passing it in.
     */
    public AESCrossPlattformKey(byte[] raw){
        this.raw = raw;
        init();
    }
        
    public AESCrossPlattformKey(String rawAsString){
            this.raw = ByteCodec.decode(rawAsString);
            init();
    }
    
    private void init(){
            // turn secret key into object
            skey = new SecretKeySpec(raw, 0, raw.length, type);  
    } 
    
    @Override
    public String getKey(){
        if(cachedKeyString == null)
            cachedKeyString = ByteCodec.encode(raw);
        return cachedKeyString;
    }
    public byte[] getRaw(){
        return raw;
    }
    
    @Override
    public String encrypt(String data){
        
         Cipher cipher;
        try {
             cipher = Cipher.getInstance(cypherType);
           
             //Initialisation vector
             byte[] ivBytes = new byte[vectorLenght];
             // A new IV on every call makes equal plaintexts encrypt differently; decrypt recovers
             // it from the first 16 bytes.
             SecureRandom.getInstance("SHA1PRNG").nextBytes(ivBytes);
             
             IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

              cipher.init(Cipher.ENCRYPT_MODE, this.skey, ivSpec);
            // UTF-8 on both ends, as decrypt and the server read it.
            byte[] cypherText = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));

            //combining vector and cypher text
            byte[] cypherAndIv = new byte[cypherText.length + ivBytes.length];
            // Layout is IV first, then ciphertext, which is exactly what decrypt slices apart.
            System.arraycopy(ivBytes, 0, cypherAndIv, 0, ivBytes.length);
            System.arraycopy(cypherText, 0, cypherAndIv, ivBytes.length, cypherText.length);
            return ByteCodec.encode(cypherAndIv);
            
        } catch (IllegalBlockSizeException e) {
            logger.log(AppLog.ERROR, null, e);

        } catch (BadPaddingException e) {
            logger.log(AppLog.ERROR, null, e);

        } catch (InvalidKeyException e) {
            logger.log(AppLog.ERROR, null, e);

        } catch (NoSuchAlgorithmException e) {
            logger.log(AppLog.ERROR, null, e);

        } catch (NoSuchPaddingException e) {
            logger.log(AppLog.ERROR, null, e);

        } catch (InvalidAlgorithmParameterException e) {
            java.util.logging.Logger.getLogger(DocKey.class.getName()).log(Level.SEVERE, null, e);
        }
        // Reached only after a caught failure, so callers must handle null.
        return null;
    } 
    
    @Override
    public String decrypt(String data){
        
        try {
            byte [] vector = ByteCodec.decode(data);
            IvParameterSpec ivSpec;
            
            // Decoded input must be the 16-byte IV followed by the ciphertext, as encrypt writes
            // it; anything shorter than 16 bytes gives null.
            if (vector.length < vectorLenght) {
                return null;
            }
            // Example: 48 decoded bytes split into a 16-byte IV and 32 bytes of ciphertext;
            // exactly 16 bytes leaves an empty ciphertext.
            byte[] cypher = new byte[vector.length-vectorLenght];    
            byte[] ivBytes = new byte[vectorLenght];
            
            System.arraycopy(vector, 0, ivBytes, 0, vectorLenght);
            System.arraycopy(vector, vectorLenght, cypher, 0, vector.length-vectorLenght);
            
            Cipher cipher = Cipher.getInstance(cypherType);
            ivSpec = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.DECRYPT_MODE, skey, ivSpec);
            

            // A wrong key or altered data usually ends in BadPaddingException, and a length that
            // is not a multiple of 16 ends in IllegalBlockSizeException; both are logged as
            // warnings and give null.
            byte[] output = cipher.doFinal(cypher);
            return new String(output, StandardCharsets.UTF_8);

        } catch (IllegalBlockSizeException e) {
            java.util.logging.Logger.getLogger(DocKey.class.getName()).log(Level.WARNING, null, e);

        } catch (BadPaddingException e) {
            java.util.logging.Logger.getLogger(DocKey.class.getName()).log(Level.WARNING, null, e);

        } catch (InvalidKeyException e) {
            logger.log(AppLog.DECRYPT_ERROR, null, e);

        } catch (NoSuchAlgorithmException e) {
            logger.log(AppLog.DECRYPT_ERROR, null, e);

        } catch (NoSuchPaddingException e) {
            logger.log(AppLog.DECRYPT_ERROR, null, e);

        } catch (InvalidAlgorithmParameterException e) {
            java.util.logging.Logger.getLogger(DocKey.class.getName()).log(Level.SEVERE, null, e);
        }
        return null;
    }
    
    @Override
    public String getId(){
        return this.id;
    }
    
    @Override
    public void setId(String id){
        this.id = id;
    }
    
    @Override
    public KeyInterface createFromString(String rawKey) throws ClientException{
        // Ignores this instance's state and builds an independent key with a null id.
        return new AESCrossPlattformKey(rawKey);
    }
    
    public void fromMap(HashMap<String, Object> dic, int flags) {
        // Expects the encoded form written by toMap through getKey.
        raw = ByteCodec.decode((String)dic.get("key"));
        // Without this reset, getKey would keep returning the previous key's string.
        cachedKeyString = null;
        init();
        setId((String)dic.get("UID"));
    }

    /**
     * The flags argument is not used; the output round-trips through fromMap.
     */
    public HashMap<String, Object> toMap(int flags) {
        HashMap data = new HashMap<String, Object>();
        data.put("key", getKey());
        data.put("UID", getId());
        return data;
    }
    
    public static void main(String[] args){
        AESCrossPlattformKey key = new AESCrossPlattformKey();
        // Built from key's encoded string, so both objects hold the same bytes and either can
        // decrypt the other's output.
        AESCrossPlattformKey key2 = new AESCrossPlattformKey(key.getKey());
        System.out.println("new key1: "+key.getKey());
        System.out.println("\nnew key2: "+key2.getKey());
        
        String encrypted = key2.encrypt("");
        System.out.println("\nnew encr: "+encrypted);
        String decrypted = key2.decrypt(encrypted);
        System.out.println("\nnew dec: "+decrypted);

    }
    
    @Override
    public KeyInterface copy(){
        // Cloning raw keeps the duplicate from sharing the byte array; id and cypherType are
        // carried over, while type stays at its default.
        AESCrossPlattformKey duplicate = new AESCrossPlattformKey(raw.clone());
        duplicate.id = id;
        duplicate.cypherType = cypherType;
        return duplicate;
    }
    
}
