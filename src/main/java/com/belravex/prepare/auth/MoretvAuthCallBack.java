/*
 * Receives the outcome of one AuthRequstUtils request as a state constant, a numeric code, and a
 * token that is set only on success.
 */
package com.belravex.prepare.auth;

public interface MoretvAuthCallBack{
    /**
     * 取得结果
     */
    public static final int MORETV_AUTH_SUCCESS = 0;
    /**
     * 鉴权失败
     */
    public static final int MORETV_AUTH_FAILE = -1;
    /**
     * 取得结果,网络超时或者加载不成功
     */
    public static final int MORETV_AUTH_TIMEOUT = -2;
    
    public void moretvAuth(int state, int code, String token);
}
