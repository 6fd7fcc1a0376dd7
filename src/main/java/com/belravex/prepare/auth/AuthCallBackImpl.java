/*
 * Turns an AuthState outcome into the next step and an event. It may start parsing through
 * AuthTokenInterface, then reports the code and an event number to AuthParseEventCallback.
 */
package com.belravex.prepare.auth;

import com.belravex.log.PlayerLog;
import com.belravex.prepare.AuthParseEventCallback;
import com.belravex.prepare.AuthParsedResultInfo;

/**
 * 鉴权回调
 */

public class AuthCallBackImpl implements AuthCallBack {
    private static final String TAG = AuthCallBackImpl.class.getSimpleName();
    private AuthTokenInterface aTokenInterface;
    private AuthParseEventCallback parseEventCallback;
    
    public AuthCallBackImpl(AuthParseEventCallback callback,AuthTokenInterface aTokenInterface){
        this.parseEventCallback = callback;
        this.aTokenInterface = aTokenInterface;
    }

    @Override
    public void onAuth(AuthState state, int code, String token) {
            PlayerLog.i(TAG,"onAuth() called with: state = ["+state+"], code = ["+code+"], token = ["+token+"]");
                AuthParsedResultInfo aResultInfo = new AuthParsedResultInfo();
                aResultInfo.setAuthCode(code);
                // With no event callback nothing is done at all, not even starting the parse, so
                // the token goes unused.
                if (parseEventCallback != null) {
                    switch (state) {
                    case AUTH_SUCCESS:
                        // 取得token,开始解析
                        aTokenInterface.startParseByToken(token);
                        aResultInfo.setAuthToken(token);
                        aResultInfo.setEventType(804);
                        break;
                    case AUTH_FAILURE:
                        // AuthRequstUtils gives 666 and 888 to a non-VIP request on network or
                        // unknown failures, and here parsing goes on with an empty token (event
                        // 805). Any other failure code ends with 811 and no parse, for example 108
                        // when playback is not passed, or -15 after the retries run out.
                        if (code == AuthRequstUtils.AUTH_NOVIP_NETEXCEPTION
                                || code == AuthRequstUtils.AUTH_NOVIP_UNKNOWN_ERROR) {
                                // 未登录情况下请求失败，继续解析
                            PlayerLog.i("AuthCallBackImpl","AUTH_FAILURE","continue parse");
                                aTokenInterface.startParseByToken("");
                                aResultInfo.setEventType(805);

                        }else{
                            aResultInfo.setEventType(811);
                        }
                        break;
                    default:
                        aResultInfo.setEventType(805);
                        break;
                    }
                    parseEventCallback.onAuthParseResult(aResultInfo);
                }

    }

}
