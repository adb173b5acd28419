/*
 * Round-trips data through a DocKey and through RSA UserKeySSL pairs. A DocKey encrypts the same
 * text differently each time, yet a key rebuilt from its id and key text opens both results. A
 * fresh DocKey fails with CryptException. A pair restored from its two text halves, or a sender
 * built from the PEM public key, opens or sends what the owner's pair can, while a wrong or
 * public-only pair yields null.
 */
package com.selrenix.rest.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.Base64;

import org.junit.Test;

/** The keys the sync rests on: document data under a DocKey, secrets under a user's RSA key pair. */
public class KeysTest {

    @Test
    public void docKeyTextOpensWhatTheKeyEncrypted() throws Exception {
        DocKey key = new DocKey();
        String first = key.encrypt("{\"name\":\"Geburtstag Anna\"}");
        String second = key.encrypt("{\"name\":\"Geburtstag Anna\"}");
        // The two encryptions of identical text must differ, so encryption is not deterministic.
        assertNotEquals(first, second);
        DocKey shared = new DocKey(key.getId(), key.getKey());
        assertEquals("{\"name\":\"Geburtstag Anna\"}", shared.decrypt(first));
        assertEquals("{\"name\":\"Geburtstag Anna\"}", shared.decrypt(second));
    }

    @Test(expected = CryptException.class)
    public void anotherDocKeyCannotOpenIt() throws Exception {
        new DocKey().decrypt(new DocKey().encrypt("{\"name\":\"Geburtstag Anna\"}"));
    }

    @Test
    public void userKeyPairRoundTripsThroughItsStoredAndPemForms() {
        UserKeySSL owner = new UserKeySSL(true);
        // the key bound keeps both halves as text, the server hands out the public half as PEM
        UserKeySSL restored = new UserKeySSL(owner.getPublicKey(), owner.getPrivateKey());
        UserKeySSL sender = new UserKeySSL();
        // The PEM body is the key id decoded from Base64 and re-encoded in 64-character lines. The
        // test therefore expects the key id to be the Base64 of the encoded public key.
        sender.loadPublicKey("-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(Base64.getDecoder().decode(owner.getKeyId()))
                + "\n-----END PUBLIC KEY-----");

        String secret = new AESCrossPlattformKey().getKey();
        assertEquals(secret, restored.decrypt(sender.encryptKey(secret)));
        assertEquals("Passwort äöü", owner.decrypt(restored.encrypt("Passwort äöü")));
        // A pair that holds only a public key returns null instead of throwing when it decrypts. A
        // key pair generated separately also returns null.
        assertNull(sender.decrypt(owner.encrypt(secret)));
        assertNull(new UserKeySSL(true).decrypt(sender.encrypt(secret)));
    }
}
