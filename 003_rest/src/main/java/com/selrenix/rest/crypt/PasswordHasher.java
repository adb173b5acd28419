package com.selrenix.rest.crypt;

import com.selrenix.tools.TextCodec;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Derives the password hash that is stored and sent instead of the password (PBKDF2); the salt is the
 * user's encoded e-mail or a fixed key, so the same password and salt always give the same hash.
 */
public class PasswordHasher {

    private static final String type = "PBKDF2WithHmacSHA256";
    private static final int iterations = 10000;
    private static final int lenght = 256;

    public static String hash(String password, String salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), iterations, lenght);
        return TextCodec.encode(SecretKeyFactory.getInstance(type).generateSecret(spec).getEncoded());
    }
}
