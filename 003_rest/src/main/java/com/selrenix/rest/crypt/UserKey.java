/*
 * Holds an RSA key pair and encrypts and decrypts strings with it. The pair is either generated
 * fresh at 1024 bits or rebuilt from Base64 X.509 public and PKCS#8 private encodings. The
 * constructors and fromMap fill the Key objects and the raw encoded bytes together, then
 * deriveKeySpecs adds the modulus and exponent specs. getKey and encodePrivateKey Base64-encode
 * the raw bytes, and toMap and fromMap round-trip the pair and id under "keyPub", "keyPriv" and
 * "UID". Failures in the crypto calls are logged rather than thrown, so fields can stay null and
 * encrypt or decrypt return null.
 */
package com.selrenix.rest.crypt;

import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.tools.LogLevels;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.UUID;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

public class UserKey implements KeyInterface {

    /**
     * Random in both constructors; fromMap and setId replace it with a stored value.
     */
    public UUID id;
    /**
     * Commons-codec Base64 codec used for every string form of keys and ciphertext.
     */
    Base64 base = new Base64();
    String type = "RSA";
    /**
     * Key size in bits, used only when generating; keys loaded from strings keep the size they
     * were encoded with.
     */
    int lenght = 1024;
    Key publicKey;
    Key privateKey;
    /**
     * Filled only by deriveKeySpecs; nothing else in this class reads them.
     */
    RSAPublicKeySpec publicKeySpecs;
    RSAPrivateKeySpec privateKeySpecs;
    /**
     * Encoded forms kept beside the Key objects, so getKey and encodePrivateKey return them
     * without re-encoding.
     */
    byte[] rawPublic;
    byte[] rawPrivate;
      protected static Logger logger = Logger.getLogger(UserKey.class.getName());

    /**
     * getEncoded yields X.509 bytes for the RSA public key and PKCS#8 bytes for the private key.
     * These are the same formats the string constructor and fromMap decode, so exported keys load
     * back.
     */
    public UserKey() {
        try {

            KeyPairGenerator kpg = KeyPairGenerator.getInstance(type);
            kpg.initialize(lenght);
            KeyPair kp = kpg.genKeyPair();
            publicKey = kp.getPublic();
            privateKey = kp.getPrivate();
            rawPrivate = privateKey.getEncoded();
            rawPublic = publicKey.getEncoded();
            id = UUID.randomUUID();
            deriveKeySpecs();

        } catch (NoSuchAlgorithmException ex) {
            logger.log(LogLevels.ERROR, null, ex);
        }
    }

    /**
     * Rebuilds a pair from the strings produced by getKey and encodePrivateKey; the id is new, not
     * the id of the exported pair.
     */
    public UserKey(String argKeyPub, String argKeyPriv) {
        try {

            rawPublic = base.decode(argKeyPub);
            publicKey = KeyFactory.getInstance(type).generatePublic(new X509EncodedKeySpec(rawPublic));
            rawPrivate = base.decode(argKeyPriv);
            privateKey = KeyFactory.getInstance(type).generatePrivate(new PKCS8EncodedKeySpec(rawPrivate));
            id = UUID.randomUUID();
            deriveKeySpecs();
        } catch (InvalidKeySpecException ex) {
            logger.log(LogLevels.ERROR, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            logger.log(LogLevels.ERROR, null, ex);
        }
    }

    private void deriveKeySpecs() {
        try {
            KeyFactory fact = KeyFactory.getInstance(type);
            publicKeySpecs = fact.getKeySpec(publicKey, RSAPublicKeySpec.class);
            privateKeySpecs = fact.getKeySpec(privateKey, RSAPrivateKeySpec.class);
        } catch (InvalidKeySpecException ex) {
            logger.log(LogLevels.ERROR, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            logger.log(LogLevels.ERROR, null, ex);
        }
    }

    /**
     * This method used to return Public-Key part of UserKey.
     *
     * @return String: String Base64 represantation of Public Key.
     */
    @Override
    public String getKey() {
        String ret = base.encodeToString(rawPublic);
        return ret;
    }

    public String encodePrivateKey() {
        String ret = base.encodeToString(rawPrivate);
        return ret;
    }

    /**
     * use this method to encrypt data with the public key.
     *
     * @param message : String to encrypt.
     * @return String: Base64 ecode of cyphertecst
     */
    @Override
    public String encrypt(String message) {
        Cipher cipher;
        try {
            // Raw RSA without padding. The message bytes, in the platform default charset, form
            // one number that must fit one block (128 bytes for a 1024-bit key) and stay below the
            // modulus. Otherwise doFinal throws, the exception is logged and null is returned.
            cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(message.getBytes());
            String retS = base.encodeToString(encrypted);
            return retS;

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
        }
        return null;
    }

    /**
     * use this method to decrypt data with the private key.
     * @param encrypted : encrypted String to Decrypt. 
     * @return :String decrypted string, or null without private key
     */
    @Override
    public String decrypt(String encrypted) {
        // No private key, for example after loading failed, gives null instead of an exception.
        if(privateKey == null){
            return null;
            
        }
           try {
            Cipher cipher;
            cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            // Without padding, decryption is the same modular power as encryption, so ENCRYPT_MODE
            // with the private key applies the private exponent and recovers the plaintext block.
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);
           
            byte[] message = cipher.doFinal(base.decode(encrypted));
            // The raw block always has the full modulus length with the text right-aligned. For
            // example, 5 bytes of text come back as 123 zero bytes and then the 5 bytes, so the
            // leading zeros are skipped; text that itself begins with zero bytes loses them too.
            int start = 0;
            while (start < message.length && message[start] == 0) {
                start++;
            }
            // Decoded with the platform default charset, the same one encrypt used.
            return new String(message, start, message.length - start);
        } catch (InvalidKeyException ex) {
            logger.log(LogLevels.ERROR, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            logger.log(LogLevels.ERROR, null, ex);
        } catch (NoSuchPaddingException ex) {
            logger.log(LogLevels.ERROR, null, ex);
        } catch (IllegalBlockSizeException ex) {
            logger.log(LogLevels.ERROR, null, ex);
        } catch (BadPaddingException ex) {
            logger.log(LogLevels.ERROR, null, ex);
        }
        return null;
    }

    @Override
    public String getId() {

        return id.toString();

    }

    @Override
    public void setId(String argId) {

        // UUID.fromString throws IllegalArgumentException for a malformed string and
        // NullPointerException for null, so fromMap fails here when "UID" is missing.
        id = UUID.fromString(argId);
    }

    /**
     * Not supported for user keys; always throws.
     *
     * @param argKeyString:String public key in base64rpresant
     * @return KeyInterface
     * @throws ClientException : always.
     */
    @Override
    public KeyInterface createFromString(String argKeyString) throws ClientException {
        throw new ClientException(3, "New INstance USerkey not supportet", 6846846);

    }

    /**
     * Reads the same three keys toMap writes; version is ignored. The id is set after the try
     * block, so it is applied even when key decoding failed.
     */
    public void fromMap(HashMap<String, Object> data, int version) {
        try {
            rawPublic = base.decode((String) data.get("keyPub"));
            publicKey = KeyFactory.getInstance(type).generatePublic(new X509EncodedKeySpec(rawPublic));
            rawPrivate = base.decode((String) data.get("keyPriv"));
            privateKey = KeyFactory.getInstance(type).generatePrivate(new PKCS8EncodedKeySpec(rawPrivate));
            deriveKeySpecs();
        } catch (InvalidKeySpecException ex) {
            logger.log(LogLevels.ERROR, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            logger.log(LogLevels.ERROR, null, ex);
        }

        setId((String) data.get("UID"));
    }

    /**
     * The private key is written as plain Base64 next to the public key, so the map alone is
     * enough for fromMap to rebuild the full pair.
     */
    public HashMap<String, Object> toMap(int version) {
        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("keyPriv", encodePrivateKey());
        hm.put("keyPub", this.getKey());
        hm.put("UID", this.getId());
        return hm;
    }

    @Override
    public KeyInterface copy() {

        return this;
    }

}
