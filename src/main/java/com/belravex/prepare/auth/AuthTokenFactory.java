/*
 * Maps an auth type constant to a new Auth: AUTH_TENCENT gives TencentAuth, and AUTH_MORETV or any
 * unknown value gives MoretvAuth.
 */
package com.belravex.prepare.auth;

/**
 * create diff authtoken
 */

public class AuthTokenFactory {
    /**
     * create
     */
    public static Auth createAuth(int type){
        Auth auth;
        switch (type) {
        case Auth.AUTH_TENCENT:
            auth = new TencentAuth();
            break;
        case Auth.AUTH_MORETV:
            auth = new MoretvAuth();
            break;
        default:
            auth = new MoretvAuth();
            break;
        }
        return auth;
    }
}
