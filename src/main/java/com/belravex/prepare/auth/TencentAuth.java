/*
 * Auth variant whose auth call does nothing, so no result ever reaches the callback it stores.
 * AuthTokenFactory creates it for AUTH_TENCENT.
 */
package com.belravex.prepare.auth;

import com.belravex.log.PlayerLog;

public class TencentAuth extends Auth{
    public TencentAuth() {
        PlayerLog.d("AbsMoreTvPlayer", "auth", "create tencent");
    }

    @Override
    public void auth(AuthRequestParms parms) {
        
    }
    
    
    @Override
    public void setAuthCallBack(AuthCallBack cb) {
        this.cb = cb;
    }

    @Override
    public void destroy() {
      //do nothing
        
    }

}
