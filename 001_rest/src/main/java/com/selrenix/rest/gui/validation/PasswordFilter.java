/*
 * Checks a password against LengthFilter's rules and returns a hash of it made by PasswordHasher
 * with the key field. A hashing failure is logged and turned into an InvalidValueException.
 */
package com.selrenix.rest.gui.validation;

import com.selrenix.rest.crypt.PasswordHasher;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordFilter extends LengthFilter {

    private String key = "PASSWORD_HASH_KEY_PLACEHOLDER";

    public PasswordFilter() {
    }

    public PasswordFilter(boolean required) {
	super(required);
    }

    @Override
    public String convertBack(String in) throws FilterException {
	// values wrapped in "!!{{" ... "}}!!" are passed through unhashed
	if (in != null && !in.isEmpty() && in.trim().startsWith("!!{{") && in.trim().endsWith("}}!!")) {
	    // Strips the four-character marker from each end of the trimmed text, so "!!{{abc}}!!"
	    // yields "abc" with no length check and no hashing.
	    return in.trim().substring(4, in.trim().length() - 4);
	}
	in = super.convertBack(in);
	try {
	    return PasswordHasher.hash(in, key);
	} catch (NoSuchAlgorithmException ex) {
	    Logger.getLogger(PasswordFilter.class.getName()).log(Level.SEVERE, null, ex);
	} catch (InvalidKeySpecException ex) {
	    Logger.getLogger(PasswordFilter.class.getName()).log(Level.SEVERE, null, ex);
	}
	// Reached only after one of the two catches ran, since a successful hash returns above.
	throw new InvalidValueException(this, "Password could not be created.");
    }
}
