/*
 * Hashes entered password text with PasswordHasher after LengthFilter's checks, except for text in
 * the marker form, which is handled first.
 */
package com.selrenix.rest.gui.filter;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.selrenix.rest.crypt.PasswordHasher;

public class PasswordFilter extends LengthFilter{
    
    private String cryptKey = "CRYPT_KEY_PLACEHOLDER";
    
    public PasswordFilter() {
    }
    
    public PasswordFilter(boolean required){
        super(required);
    }
    
    @Override
    public String convertReverse(String to) throws FilterException{
        // values wrapped in "!!{{" and "}}!!" are passed through without hashing
        if (to != null && !to.isEmpty() && to.trim().startsWith("!!{{") && to.trim().endsWith("}}!!")) {
            // Cuts four characters from each end of the trimmed text, so "  !!{{abc}}!!" gives
            // "abc", and skips the required and length checks.
            return to.trim().substring(4,to.trim().length() -4);
        }
        // Failed checks propagate unchanged; only the two hashing exceptions are caught, logged
        // and turned into PasswordException.
        String sto = super.convertReverse(to);
       
        try {
            return PasswordHasher.hash(sto, cryptKey);
        } catch(NoSuchAlgorithmException ex) {
            Logger.getLogger(PasswordFilter.class.getName()).log(Level.SEVERE, null, ex);
        } catch(InvalidKeySpecException ex) {
            Logger.getLogger(PasswordFilter.class.getName()).log(Level.SEVERE, null, ex);
        }
        throw new PasswordException(this,"Password could not be created.");
    }
    
}
