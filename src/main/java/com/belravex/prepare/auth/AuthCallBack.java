/*
 * Single-method callback receiving an AuthState, a numeric code and a token string.
 */
package com.belravex.prepare.auth;

/**
 * Receives the result of a play auth: the token on success, the failure code otherwise.
 */
public interface AuthCallBack {
    void onAuth(AuthState state, int code, String token);
}
