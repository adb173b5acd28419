/*
 * Holds an RSA key pair and uses it to encrypt text with the public key and to decrypt it with the
 * private key, passing keys and ciphertext around as Base64 strings. A pair comes from fresh
 * generation in the no-argument constructor, from two Base64 strings, or from a map through
 * setData. Each of these paths fills the key objects and their raw encoded bytes, then derives the
 * spec fields. getData writes the same three map entries that setData reads, so a key can be
 * stored and later restored with its id. Most failures are only logged, which leaves fields null
 * or makes the method return null.
 */
package com.selrenix.rest.crypt;

import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.tools.AppLog;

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

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

public class UserKey implements KeyInterface {
    public UUID id;
    Base64 base = new Base64();
    String type = "RSA";
    /**
     * Key size in bits used when generating a pair; 1024 bits means a 128-byte RSA block, which
     * limits how much text encrypt accepts.
     */
    int lenght = 1024;
    Key publicKey, privateKey;
    RSAPublicKeySpec publicKeySpecs;
    RSAPrivateKeySpec privateKeySpecs;
    /**
     * Encoded key bytes, X.509 for the public key and PKCS#8 for the private key, as getEncoded
     * returns them and the string constructor and setData parse them; the getters return these
     * bytes as Base64.
     */
    byte[] rawPublic, rawPrivate;

    protected static Logger logger = Logger.getLogger(UserKey.class.getName());

    public UserKey() {
        try {
            KeyPairGenerator rsa = KeyPairGenerator.getInstance(type);
            rsa.initialize(lenght);
            KeyPair genKeyPair = rsa.genKeyPair();
            publicKey = genKeyPair.getPublic();
            privateKey = genKeyPair.getPrivate();
            rawPrivate = privateKey.getEncoded();
            rawPublic = publicKey.getEncoded();
            // The id is random here and in the string constructor; only setData or setId gives a
            // chosen one.
            id = UUID.randomUUID();
            initKeySpecs();
        } catch (java.security.NoSuchAlgorithmException ex) {
            // If RSA is unavailable the error is only logged, so the keys, raw bytes and id stay
            // null.
            logger.log(AppLog.ERROR, null, ex);
        }
    }

    public UserKey(String pKey, String priKey) {
        try {
            rawPublic = base.decode(pKey);
            publicKey = KeyFactory.getInstance(type).generatePublic(new X509EncodedKeySpec(rawPublic));
            rawPrivate = base.decode(priKey);
            privateKey = KeyFactory.getInstance(type).generatePrivate(new PKCS8EncodedKeySpec(rawPrivate));
            id = UUID.randomUUID();
            initKeySpecs();
        } catch (InvalidKeySpecException ex) {
            logger.log(AppLog.ERROR, null, ex);
            // Malformed key bytes are rethrown so that a half-built key never reaches the caller;
            // a missing algorithm below is only logged.
            throw new IllegalArgumentException(ex);
        } catch (NoSuchAlgorithmException ex) {
            logger.log(AppLog.ERROR, null, ex);
        }
    }

    /**
     * Extracts modulus and exponents from both keys, so publicKey and privateKey must already be
     * set.
     */
    private void initKeySpecs() {
        try {
            KeyFactory f = KeyFactory.getInstance(type);
            publicKeySpecs = f.getKeySpec(publicKey, RSAPublicKeySpec.class);
            privateKeySpecs = f.getKeySpec(privateKey, RSAPrivateKeySpec.class);
        } catch (InvalidKeySpecException ex) {
            logger.log(AppLog.ERROR, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            logger.log(AppLog.ERROR, null, ex);
        }
    }

    @Override
    public String getPublicKey() {
        return base.encodeToString(rawPublic);
    }

    public String getPrivateKey() {
        return base.encodeToString(rawPrivate);
    }

    @Override
    public String encrypt(String text) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");
            rsa.init(Cipher.ENCRYPT_MODE, publicKey);
            // NoPadding handles exactly one block: the default-charset bytes of text must fit in
            // 128 bytes, otherwise doFinal throws, the error is logged and null is returned.
            byte[] utf8 = rsa.doFinal(text.getBytes());
            return base.encodeToString(utf8);
        } catch (javax.crypto.NoSuchPaddingException ex) {
            logger.log(AppLog.ERROR, null, ex);
        } catch (javax.crypto.IllegalBlockSizeException ex) {
            logger.log(AppLog.ERROR, null, ex);
        } catch (javax.crypto.BadPaddingException ex) {
            logger.log(AppLog.ERROR, null, ex);
        } catch (java.security.InvalidKeyException ex) {
            logger.log(AppLog.ERROR, null, ex);
        } catch (java.security.NoSuchAlgorithmException ex) {
            logger.log(AppLog.ERROR, null, ex);
        }
        return null;
    }

    @Override
    public String decrypt(String text) {

        if (privateKey == null) {
            return null;
        }

        try {
            // raw RSA without padding: applying the private key undoes the public-key operation
            Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");
            rsa.init(Cipher.ENCRYPT_MODE, privateKey);
            byte[] utf8 = rsa.doFinal(base.decode(text));
            // The result is a full 128-byte block with the message right-aligned after zero bytes;
            // for example "hi" gives 126 zeros and then two bytes, so start stops at 126 and the
            // string is built from the last two bytes.
            int start = 0;
            while (start < utf8.length && utf8[start] == 0) {
                start++;
            }
            return new String(utf8, start, utf8.length - start);
        } catch (java.security.InvalidKeyException ex) {
            logger.log(AppLog.ERROR, null, ex);
        } catch (java.security.NoSuchAlgorithmException ex) {
            logger.log(AppLog.ERROR, null, ex);
        } catch (javax.crypto.NoSuchPaddingException ex) {
            logger.log(AppLog.ERROR, null, ex);
        } catch (javax.crypto.IllegalBlockSizeException ex) {
            logger.log(AppLog.ERROR, null, ex);
        } catch (javax.crypto.BadPaddingException ex) {
            logger.log(AppLog.ERROR, null, ex);
        }
        return null;
    }

    @Override
    public String getId() {
        return id.toString();
    }

    @Override
    public void setId(String lastId) {
        id = UUID.fromString(lastId);
    }

    @Override
    public KeyInterface create(String value) throws DataException {
        // Always throws; instances come only from the constructors or setData.
        throw new DataException(3, "New INstance USerkey not supportet", 6846846);
    }

    public void setData(HashMap<String, Object> data, int mode) {
        try {
            rawPublic = base.decode((String) data.get("keyPub"));
            publicKey = KeyFactory.getInstance(type).generatePublic(new X509EncodedKeySpec(rawPublic));
            rawPrivate = base.decode((String) data.get("keyPriv"));
            privateKey = KeyFactory.getInstance(type).generatePrivate(new PKCS8EncodedKeySpec(rawPrivate));
            initKeySpecs();
        } catch (InvalidKeySpecException ex) {
            logger.log(AppLog.ERROR, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            logger.log(AppLog.ERROR, null, ex);
        }
        // Runs after the try block, so the id is replaced even when key parsing failed;
        // UUID.fromString throws on a malformed value.
        setId((String) data.get("UID"));
    }

    public HashMap<String, Object> getData(int mode) {
        // mode is not read; the keys written here are the ones setData reads.
        HashMap ret = new HashMap();
        ret.put("keyPriv", getPrivateKey());
        ret.put("keyPub", getPublicKey());
        ret.put("UID", getId());
        return ret;
    }

    @Override
    public KeyInterface self() {
        return this;
    }
}
