package com.selrenix.rest.crypt;

import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.tools.LogLevels;
import com.selrenix.tools.TextCodec;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.UUID;
import java.util.logging.Logger;

import javax.crypto.Cipher;

/**
 * A user's RSA key pair: the public key encrypts (document keys in the key bound, shared passwords,
 * message keys, the transport key sent to the server), the private key decrypts. Keys are kept as
 * encoded text (X.509 public, PKCS#8 private); a public key may also come as PEM text, as the server
 * sends it.
 */
public class UserKeySSL implements KeyInterface {

    private static final String type = "RSA";
    private static final String cypherType = "RSA/ECB/PKCS1Padding";
    private static final int lenght = 2048;
    protected static Logger logger = Logger.getLogger(UserKeySSL.class.getName());

    private String id = UUID.randomUUID().toString();
    private PublicKey publicKey;
    private PrivateKey privateKey;

    /**
     * An empty key; a public key is loaded with loadPublicKey.
     */
    public UserKeySSL() {
    }

    /**
     * @param create true makes a new key pair, false leaves the key empty.
     */
    public UserKeySSL(boolean create) {
        if (create) {
            try {
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(type);
                kpg.initialize(lenght);
                KeyPair kp = kpg.genKeyPair();
                publicKey = kp.getPublic();
                privateKey = kp.getPrivate();
            } catch (GeneralSecurityException ex) {
                logger.log(LogLevels.ERROR, null, ex);
            }
        }
    }

    public UserKeySSL(String argKeyPub, String argKeyPriv) {
        loadPublicKey(argKeyPub);
        if (argKeyPriv != null) {
            try {
                privateKey = KeyFactory.getInstance(type).generatePrivate(new PKCS8EncodedKeySpec(TextCodec.decode(argKeyPriv)));
            } catch (GeneralSecurityException ex) {
                logger.log(LogLevels.ERROR, null, ex);
            }
        }
    }

    /**
     * Reads a public key from its encoded text, with or without the PEM lines around it.
     *
     * @throws IllegalArgumentException if the text holds no RSA public key.
     */
    public void loadPublicKey(String argKey) {
        if (argKey == null) {
            return;
        }
        String body = argKey.replaceAll("-----[A-Z ]+-----", "");
        try {
            publicKey = KeyFactory.getInstance(type).generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(body)));
        } catch (GeneralSecurityException ex) {
            throw new IllegalArgumentException("No RSA public key", ex);
        }
    }

    public void setPublicKey(String argKey) {
        loadPublicKey(argKey);
    }

    public String getPublicKey() {
        return publicKey == null ? null : TextCodec.encode(publicKey.getEncoded());
    }

    public String getPrivateKey() {
        return privateKey == null ? null : TextCodec.encode(privateKey.getEncoded());
    }

    /**
     * The public key text: it names the key to others, who load it with loadPublicKey.
     */
    public String getKeyId() {
        return getPublicKey();
    }

    @Override
    public String getKey() {
        return getPublicKey();
    }

    /**
     * Encrypts the UTF-8 bytes of message with the public key.
     *
     * @return the cipher text encoded, or null without a public key.
     */
    @Override
    public String encrypt(String message) {
        if (publicKey == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(cypherType);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return TextCodec.encode(cipher.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException ex) {
            logger.log(LogLevels.ERROR, null, ex);
        }
        return null;
    }

    /**
     * Encrypts a secret key's text, as encrypt.
     */
    public String encryptKey(String argKey) {
        return encrypt(argKey);
    }

    /**
     * Decrypts with the private key.
     *
     * @return the text, or null without a private key or for cipher text of another key.
     */
    @Override
    public String decrypt(String encrypted) {
        if (privateKey == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(cypherType);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(TextCodec.decode(encrypted)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException ex) {
            logger.log(LogLevels.ERROR, null, ex);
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

    /**
     * Not supported for user keys; always throws.
     */
    @Override
    public KeyInterface createFromString(String argKeyString) throws ClientException {
        throw new ClientException(3, "New Instance UserKeySSL not supported", 6846846);
    }

    @Override
    public void fromMap(HashMap<String, Object> data, int version) {
        UserKeySSL k = new UserKeySSL((String) data.get("keyPub"), (String) data.get("keyPriv"));
        publicKey = k.publicKey;
        privateKey = k.privateKey;
        id = (String) data.get("UID");
    }

    @Override
    public HashMap<String, Object> toMap(int version) {
        HashMap<String, Object> hm = new HashMap<>();
        hm.put("keyPriv", getPrivateKey());
        hm.put("keyPub", getPublicKey());
        hm.put("UID", getId());
        return hm;
    }

    @Override
    public KeyInterface copy() {
        return this;
    }
}
