/*
 * Base checked exception for data errors; as an IOException it fits I/O-style throws clauses, and
 * crypt and JSON errors extend it.
 */
package com.selrenix.rest.data;

import java.io.IOException;

public class DataException extends IOException{

    public DataException() {
    }

    public DataException(String string) {
        super(string);
    }

    public DataException(Throwable thrwbl) {
        super(thrwbl);
    }

    public DataException(String string, Throwable thrwbl) {
        super(string, thrwbl);
    }
    
    
    
}
