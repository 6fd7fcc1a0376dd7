/*
 * Base for an authorization flow: set the callback, call auth with request parameters, and call
 * destroy to cancel. cb receives the results.
 */
package com.belravex.prepare.auth;

public abstract class Auth {
    /**
     * 腾讯鉴权平台
     */
    public static final int  AUTH_TENCENT= 0;
    /**
     * MoreTV平台鉴权
     */
    public static final int  AUTH_MORETV = 1;
    protected AuthCallBack cb;
    
    public abstract void auth(AuthRequestParms parms);
    
    public abstract void setAuthCallBack(AuthCallBack cb);
    
    public abstract void destroy();
}
