package com.selrenix.rest.SClient.Adapter;

/**
 * A login that must be confirmed with the code sent by email: the code and the token that goes
 * with it.
 */
public class TwoFactorRequiredException extends Exception {

    private final String code;
    private final String token;

    public TwoFactorRequiredException(String code, String token) {
        this.code = code;
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
