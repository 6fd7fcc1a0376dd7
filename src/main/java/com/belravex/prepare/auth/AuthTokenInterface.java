package com.belravex.prepare.auth;

/**
 * 获取token 后 开始解析
 */

public interface AuthTokenInterface {
    /**
     * Starts URL parsing; the token may be null or empty.
     */
    public void startParseByToken(String token);
}
