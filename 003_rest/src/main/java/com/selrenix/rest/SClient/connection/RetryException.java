/*
 * Minor, retryable ClientException ("Try Again", code 0) that carries the underlying error,
 * returned by getRealError.
 */
package com.selrenix.rest.SClient.connection;

public class RetryException extends ClientException {

    private ClientException realError;

    /**
     * The default real error is fatal "Cant Reach Server" with CODE_NO_CONNECTION.
     */
    public RetryException() {
        super(LEVEL_MINOR, "Try Again", 0);
        realError = new ClientException(LEVEL_FATAL, "Cant Reach Server", ClientException.CODE_NO_CONNECTION);
    }

    public RetryException(final ClientException argRealError){
        super(LEVEL_MINOR, "Try Again", 0);
        realError = argRealError;
    }

    public ClientException getRealError(){
        return realError;
    }

}
