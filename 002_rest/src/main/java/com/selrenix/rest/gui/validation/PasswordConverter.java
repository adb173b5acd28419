/*
 * Turns a password into a hash through PasswordHasher with the key field, after the length and
 * required checks of LengthStringConverter. A value wrapped in the markers is returned without its
 * markers and is neither hashed nor length-checked.
 */
package com.selrenix.rest.gui.validation;

import com.selrenix.rest.gui.filter.FilterException;
import com.selrenix.rest.gui.filter.PasswordException;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.selrenix.rest.crypt.PasswordHasher;

public class PasswordConverter extends LengthStringConverter {

    /**
     * Passed to PasswordHasher.hash on every parse that hashes.
     */
    private String key = "PLACEHOLDER_PASSWORD_KEY";

    public PasswordConverter() {

    }

    /**
     * The primitive is autoboxed for the Boolean constructor, so this overload never receives
     * null.
     */
    public PasswordConverter(boolean required) {
        super(required);
    }

    @Override
    public String parse(String f) throws FilterException {

        // Values wrapped in "!!{{" and "}}!!" are passed through without hashing
        if (f == null || f.isEmpty() || (!f.trim().startsWith("!!{{") || !f.trim().endsWith("}}!!"))) {
            String pw = super.parse(f);
            try {
                return PasswordHasher.hash(pw, key);
            } catch (NoSuchAlgorithmException ex) {
                Logger.getLogger(PasswordConverter.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InvalidKeySpecException ex) {
                Logger.getLogger(PasswordConverter.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Reached only after one of the two crypto exceptions has been logged.
            throw new PasswordException(this, "Password could not be created.");
        }
        // Removes four characters from each end of the trimmed text, e.g. "!!{{abc}}!!" gives
        // "abc"; the two markers cannot overlap, so the shortest match "!!{{}}!!" gives "".
        return f.trim().substring(4, f.trim().length() - 4);
    }
}
