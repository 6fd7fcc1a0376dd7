/*
 * Runs the network authorization by submitting an AuthRequstUtils task to a shared cached thread
 * pool, and relays its result to the Auth callback. It is also that task's MoretvAuthCallBack:
 * success and failure go straight to cb.onAuth. A timeout resubmits the same task until
 * requestCount reaches RETRY_COUNT. Each new submission first cancels the previous future, and
 * destroy cancels the current one.
 */
package com.belravex.prepare.auth;

import android.text.TextUtils;

import com.belravex.executor.BaseExecutorService;
import com.belravex.log.PlayerLog;

import java.util.concurrent.Future;

public class MoretvAuth extends Auth implements MoretvAuthCallBack{
    /**
     * Counts submissions of the current request; auth resets it and requestAuthInfo increments it.
     */
    private int requestCount = 0;  
    private static final int RETRY_COUNT = 3;  
    public static final String TAG = MoretvAuth.class.getSimpleName();
    private AuthRequstUtils authRequstUtils;
    private Future<String> future =null;
    
    
    public MoretvAuth() {
        PlayerLog.d(TAG, "auth", "create moretv");
    }
    
    @Override
    public void setAuthCallBack(AuthCallBack cb) {
        this.cb = cb;
    }

    @Override
	public void auth(AuthRequestParms parms) {

		PlayerLog.i(TAG, "auth", "auth parms:" + parms);
		if (cb == null) {
			PlayerLog.d(TAG, "auth", "cb null ");
			return;
		}

		requestCount = 0;
		if (requestCount >= RETRY_COUNT) {
			cb.onAuth(AuthState.AUTH_FAILURE, AuthRequstUtils.AUTH_RETRY_ERROR,null);
		}

		// A non-empty accountId selects the logged-in endpoint, otherwise the no-login one.
		if (!TextUtils.isEmpty(parms.getParmsMap().get("accountId"))) {
			authRequstUtils = new AuthRequstUtils(parms, AuthRequstUtils.URL_LOGIN,this);
		} else {
			authRequstUtils = new AuthRequstUtils(parms, AuthRequstUtils.URL_NO_LOGIN,this);
		}

		requestAuthInfo();

	}
    
    /**
     * Called from both auth and moretvAuth. Cancelling before submitting leaves a single tracked
     * future.
     */
    public synchronized void requestAuthInfo(){  
        PlayerLog.d(TAG, "requestAuthInfo", "requestCount,"+requestCount);
        cancelAuth();
        future = BaseExecutorService.getCachedThreadPool().submit(authRequstUtils,
                "authRequstUtilsRunbable");
        requestCount++;
    } 

    @Override
    public void moretvAuth(int state,int code, String token) {
        PlayerLog.i(TAG, "moretvAuth() called with: state = [" + state + "], code = [" + code + "], token = [" + token + "]");
        switch (state) {
        case MoretvAuthCallBack.MORETV_AUTH_SUCCESS:
        case MoretvAuthCallBack.MORETV_AUTH_FAILE:
            // Code and token pass through unchanged; only the state is translated.
            cb.onAuth(state==MoretvAuthCallBack.MORETV_AUTH_SUCCESS?AuthState.AUTH_SUCCESS:AuthState.AUTH_FAILURE,code,token);
            break;
            //自动重试，超过次数则失败
        case MoretvAuthCallBack.MORETV_AUTH_TIMEOUT:
            // With RETRY_COUNT 3, auth submits once (count 1) and two timeouts resubmit (count 3).
            // A third timeout then reports AUTH_RETRY_ERROR -15.
            if (requestCount >= RETRY_COUNT) {
                cb.onAuth(AuthState.AUTH_FAILURE, AuthRequstUtils.AUTH_RETRY_ERROR, null);
                break;
            }
            requestAuthInfo();
            break;
        default:
            cb.onAuth(AuthState.AUTH_FAILURE,code,token);
            break;
    
        }
    }  
    
    
    private void cancelAuth(){
        PlayerLog.d(TAG, "cancelAuth", "");
        if (future != null && !future.isCancelled()) {
            // cancel(true) interrupts the task if it is already running.
            future.cancel(true);
        }
    }
    
    @Override
    public void destroy(){
        cancelAuth();
    }

}
