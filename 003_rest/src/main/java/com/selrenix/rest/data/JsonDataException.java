/*
 * DataException subtype for failed JSON parsing or building, still catchable as DataException or
 * IOException.
 */
package com.selrenix.rest.data;

public class JsonDataException extends DataException {

    public JsonDataException() {
    }

    public JsonDataException(String string) {
        super(string);
    }

    public JsonDataException(Throwable thrwbl) {
        super(thrwbl);
    }

    public JsonDataException(String string, Throwable thrwbl) {
        super(string, thrwbl);
    }

}
