/*
 * Checked exception for key and cipher failures; through DataException it is also an IOException,
 * so data-error handlers catch it too.
 */
package com.selrenix.rest.crypt;

import com.selrenix.rest.data.DataException;

public class CryptException extends DataException{

    public CryptException() {
    }

    public CryptException(String string) {
        super(string);
    }

    public CryptException(Throwable thrwbl) {
        super(thrwbl);
    }

    public CryptException(String string, Throwable thrwbl) {
        super(string, thrwbl);
    }

    
    
}
