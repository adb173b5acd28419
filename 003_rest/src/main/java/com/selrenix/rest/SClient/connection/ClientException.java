/*
 * Checked exception carrying a severity level, a numeric error code, a message and an optional
 * cause. The is* methods test the level and code, and getMessage prefixes the message.
 */
package com.selrenix.rest.SClient.connection;

import com.selrenix.rest.data.DataException;

public class ClientException extends Exception {

    public static final int LEVEL_MINOR = 1; // may retry;
    public static final int LEVEL_MAJOR = 2; // connection and user related probs
    public static final int LEVEL_FATAL = 3;
    
    public static int CODE_INVALID_INPUT = 1101;
    
    public static int CODE_NOT_FOUND = 1102;
    public static int CODE_TIMEOUT = 1103;
    public static int CODE_DENIED = 1104;
    public static int CODE_CONFLICT = 1105;
    public static int CODE_SERVER_BUSY = 1110;
    public static int CODE_SERVER_DOWN = 1120;

    public static final int CODE_DATA_EXCEPTION = 10001;
    public static final int CODE_NO_CONNECTION = 6001;
    public static final int CODE_BAD_RESPONSE = 6002;
    public static final int CODE_SERVER_ERROR = 6003;
    public static final int CODE_AUTH_FAILED = 6004;
    public static final int CODE_CLIENT_ERROR = 6010;
    public static final int CODE_LOCAL_LIMIT = 6090;

    public final int level;
    public final String errorMessage;
    public final int errorCode;
    /**
     * This field is separate from Throwable's own cause, which no constructor here passes to
     * super, so getCause() does not return it.
     */
    public final Throwable cause;

    /**
     * Wraps a DataException as fatal with CODE_DATA_EXCEPTION, which isDataError and
     * getDataException recognise.
     */
    public ClientException(final DataException argEx){
        this.level = LEVEL_FATAL;
        this.errorCode = CODE_DATA_EXCEPTION;
        this.cause = argEx;
        this.errorMessage ="DataException "+ argEx.getMessage();
    }

    public ClientException(int argLevel, String argErrorMessage, int argErrorCode){
        this.level = argLevel;
        this.errorMessage = argErrorMessage;
        this.errorCode = argErrorCode;
        this.cause = null;
    }

    public ClientException(int argLevel, String argErrorMessage, int argErrorCode,Throwable argEx){
        this.level = argLevel;
        this.errorMessage = argErrorMessage;
        this.errorCode = argErrorCode;
        this.cause = argEx;

    }

    public boolean isDataError(){
        if(errorCode == CODE_DATA_EXCEPTION)return true;
        return false;
    }

    /**
     * Returns the cause only when the code is CODE_DATA_EXCEPTION and the cause is a
     * DataException; otherwise it returns null.
     */
    public DataException getDataException(){
        if(isDataError() && cause!= null && cause instanceof DataException) return (DataException) cause;
        return null;
    }

    public boolean isMinor(){
        if(level== LEVEL_MINOR)return true;
        return false;
    }
    public boolean isMajor(){
        if(level== LEVEL_MAJOR )return true;
        return false;
    }
    public boolean isFatal(){
        if(level== LEVEL_FATAL)return true;
        return false;
    }
    
    @Override
    public String getMessage(){
        if(errorMessage!=null) return "SError "+errorMessage;
        else return super.getMessage();
    }

}
