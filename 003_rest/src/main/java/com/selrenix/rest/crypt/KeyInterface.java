/*
 * Contract that every key type here fulfils: key text and id, string encryption and decryption,
 * rebuilding from key text, and copying. It also extends the project's Serializable.
 */
package com.selrenix.rest.crypt;

import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.serialization.data.Serializable;

public interface KeyInterface extends Serializable {

    String getKey();

    String encrypt(String message);

    String decrypt(String encrypted) throws CryptException;

    String getId();

    void setId(String argId);

    KeyInterface createFromString(String argKeyString) throws ClientException;

    KeyInterface copy();
}
