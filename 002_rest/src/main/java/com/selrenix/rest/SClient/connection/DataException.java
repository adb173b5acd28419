/*
 * Exception that carries a numeric type category, a numeric code, its own detail text and an
 * optional cause, with the code constants that callers compare against. The CryptException
 * constructor always sets type three and code 10001, which is what lets getCryptException recover
 * the wrapped cause later. getMessage puts "SError " in front of the detail text.
 */
package com.selrenix.rest.SClient.connection;

import com.selrenix.rest.crypt.CryptException;

public class DataException extends Exception {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    /**
     * These code constants are not final, so any code can reassign them, and later comparisons
     * read whatever value they hold at that moment.
     */
    public static int CODE_1101 = 1101;
    public static int CODE_1102 = 1102;
    public static int CODE_1103 = 1103;
    public static int CODE_1104 = 1104;
    public static int CODE_1105 = 1105;
    public static int CODE_1110 = 1110;
    public static int CODE_1120 = 1120;
    public static int CODE_4203 = 4203;

    public static final int CODE_6001 = 6001;
    public static final int CODE_6002 = 6002;
    public static final int CODE_6003 = 6003;
    public static final int CODE_6004 = 6004;
    public static final int CODE_6010 = 6010;
    public static final int CODE_6090 = 6090;

    /**
     * Cryptography Error 
     */
    public static final int CODE_10001 = 10001;   // cryptography

    public final int type;
    public final String detail;
    public final int code;
    public final Throwable cause;

    public DataException (int type, String message, int code) {
        this.type = type;
        this.detail = message;
        this.code = code;
        this.cause = null;
    }

    public DataException (int type, String message, int code, Throwable cause) {
        this.type = type;
        this.detail = message;
        this.code = code;
        this.cause = cause;
    }

    /**
     * Wraps a crypt failure with its detail built from the cause's message. For example, a cause
     * with message "bad key" makes getMessage return "SError DataException bad key". A null cause
     * throws NullPointerException.
     */
    public DataException(CryptException cause) {
        this.type = TYPE_THREE;
        this.code = CODE_10001;
        this.cause = cause;
        this.detail = "DataException " + cause.getMessage();
    }

    public boolean isCode10001() {
        if (this.code == CODE_10001) {
            return true;
        }
        return false;
    }

    /**
     * Returns a value only when the code is 10001 and the stored cause is a CryptException. An
     * exception built with code 10001 but a different cause yields null.
     */
    public CryptException getCryptException() {
        if (isCode10001() && this.cause != null && this.cause instanceof CryptException) {
            return (CryptException) this.cause;
        }
        return null;
    }

    public boolean isTypeOne() {
        if (this.type == TYPE_ONE) {
            return true;
        }
        return false;
    }

    public boolean isTypeTwo() {
        if (this.type == TYPE_TWO) {
            return true;
        }
        return false;
    }

    public boolean isTypeThree() {
        if (this.type == TYPE_THREE) {
            return true;
        }
        return false;
    }

    @Override
    public String getMessage() {
        // With null detail, this falls back to Exception's message, which is null because no
        // message reaches the superclass.
        if (this.detail != null) {
            return "SError " + this.detail;
        }
        return super.getMessage();
    }
}
