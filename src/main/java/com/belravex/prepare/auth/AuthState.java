/*
 * Two-valued outcome passed to AuthCallBack.onAuth.
 */
package com.belravex.prepare.auth;

/**
 * Outcome of a play auth.
 */
public enum AuthState {
    AUTH_SUCCESS, AUTH_FAILURE
}
