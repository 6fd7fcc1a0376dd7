/*
 * Runs the authorize-then-parse sequence for one PlayInfo and reports each step to the registered
 * AuthParseEventCallback as an AuthParsedResultInfo event. startAuthParse stores the PlayInfo and
 * picks an Auth by its source. It then either starts authorization or, with no Auth, parses at
 * once; the Auth's AuthCallBackImpl calls back into startParseByToken with the token.
 * startParseByToken either goes through RemoveAd, whose listener callbacks come back here, or goes
 * straight to setAdParm, which hands the page URL to UrlParseHelper. mPlayInfo, resultInfo and
 * mParserCallback belong to one lazily built instance, so a new startAuthParse replaces the state
 * of any earlier one.
 */
package com.belravex.prepare;

import com.belravex.log.AuthParseLog;
import com.belravex.log.PlayerLog;
import com.belravex.player.helper.PlayDataDefine;
import com.belravex.player.info.PlayInfo;
import com.belravex.prepare.auth.Auth;
import com.belravex.prepare.auth.AuthCallBackImpl;
import com.belravex.prepare.auth.AuthRequestParms;
import com.belravex.prepare.auth.AuthTokenInterface;
import com.belravex.prepare.auth.AuthTokenManager;
import com.belravex.prepare.freead.RemoveAd;
import com.belravex.prepare.freead.RemoveAdListener;
import com.belravex.prepare.parse.UrlParseHelper;
import com.belravex.videoParser.AuthenticationResultInfo;
import com.belravex.videoParser.VideoParser;
import com.belravex.videoParser.ad.AdPolicy;
import com.belravex.videoParser.callback.IParseCallback;

public class AuthParserImpl implements AuthParserInterface, AuthTokenInterface, RemoveAdListener {
    private static String TAG = AuthParserImpl.class.getSimpleName();

    private static AuthParserImpl instance;
    private UrlParserCallbackImpl mParserCallback;
    /**
     * Created once and reused. Each startParseByToken overwrites its mMoguToken, and the same
     * object goes to the parser when a token exists and on the RemoveAd path.
     */
    private AuthenticationResultInfo resultInfo = new AuthenticationResultInfo();
    /**
     * Assigned only on the free-ad path of startParseByToken. UrlParserCallbackImpl calls
     * removeMsg on it for the SKIP and PARSE policies.
     */
    private RemoveAd removeAd = null;
    private AuthParseEventCallback callback = null;
    private Auth auth = null;
    private PlayInfo mPlayInfo = null;
    
    private  AuthParserImpl(){
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static AuthParserInterface getInstance() {
        if (instance == null) {
            synchronized (AuthParserImpl.class) {
                if (instance == null) {
                    instance = new AuthParserImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void startAuthParse(PlayInfo mPlayInfo,AuthRequestParms parms) {
        PlayerLog.i(TAG,"startAuthParse",  "");
        if (mPlayInfo == null) {
            AuthParseLog.e(TAG,"startAuthParse",  "PlayInfo is null !");
            return;
        }
        
        if(parms == null){
            AuthParseLog.e(TAG,"startAuthParse",  "AuthRequestParms is null !");
            return;
        }
        this.mPlayInfo = mPlayInfo;
        // Cleared here, so startParseByToken takes the RemoveAd path only if isFreeAd is set true
        // again before it runs.
        mPlayInfo.isFreeAd = false;
        UrlParseHelper.getInstance().release();
        startAuth(parms);
    }
    

    private void startAuth(AuthRequestParms parms){
        PlayerLog.i(TAG,"startAuth","parms:"+parms);
        // getAuth returns null for sources that need no authorization and a new MoretvAuth
        // otherwise. mPlayInfo.source must be non-null, because getAuth calls contains on it.
        auth = AuthTokenManager.getInstance().getAuth(mPlayInfo.source);

        // 没有对应鉴权流程，直接地址解析，token为null
        if (auth == null) {
            startParseByToken(null);
        } else {
            // Without a registered callback nothing happens here: neither the 802 event nor the
            // request is sent. setAuthParseEventCallback must therefore run before startAuthParse
            // for sources that need authorization.
            if (callback != null) {
               // The callback has to be set before auth(), because MoretvAuth.auth returns early
               // when it has none. AuthCallBackImpl later hands the token back to this object
               // through startParseByToken.
               auth.setAuthCallBack(new AuthCallBackImpl(callback, this));
             //鉴权发出
               AuthParsedResultInfo aResultInfo = new AuthParsedResultInfo();
               aResultInfo.setEventType(802);
               // Event 802 goes out before the request is submitted, so the listener hears of the
               // start before any result.
               callback.onAuthParseResult(aResultInfo); 
             auth.auth(parms);
            }
        }

    }
    
    @Override
    public void setAuthParseEventCallback(AuthParseEventCallback callback) {
        this.callback = callback;
    }


    @Override
    public void startParseByToken(String mMoguToken) {
        PlayerLog.i(TAG, "startParseByToken() called with: token = [" + mMoguToken + "]");
        if (resultInfo != null) {
            resultInfo.mMoguToken = mMoguToken;
        }

        // The RemoveAd path defers parsing. This object is registered as its listener, so
        // onRemoveAdListener or onRemoveAdTimeOutEvent continues the flow.
        if (mPlayInfo.isFreeAd) {
            removeAd = new RemoveAd();
            removeAd.setRemoveAdListener(this);
            removeAd.start();
        } else {
            if (mMoguToken == null) {
                PlayerLog.i(TAG, "startParseByToken() token ---null");
                setAdParm(mPlayInfo, AdPolicy.NORMAL, null);
            } else {
                PlayerLog.i(TAG, "startParseByToken() resultInfo = [" + resultInfo + "]");
                setAdParm(mPlayInfo, AdPolicy.NORMAL, resultInfo);
            }
        }

    }

    /**
     * Each parse gets a fresh UrlParserCallbackImpl that records the policy requested, so a result
     * that arrives with a different policy can be told apart. The policy is also set on the shared
     * VideoParser before parseUrl.
     */
    private void setAdParm(PlayInfo info, AdPolicy adPolicy, AuthenticationResultInfo resultInfo) {
        PlayerLog.i(TAG, "setAdParm() called with: info = [" + info + "], adPolicy = [" + adPolicy + "], resultInfo = [" + resultInfo + "]");
        mParserCallback = new UrlParserCallbackImpl();
        VideoParser.GetInstance().setAdPolicy(adPolicy);
        UrlParseHelper.getInstance().setCallBack(mParserCallback);
        if (mParserCallback != null) {
            mParserCallback.setAdPolicy(adPolicy);
        }
        PlayerLog.d(TAG, "setAdParm", "will parseUrl");

        UrlParseHelper.getInstance().parseUrl(info.pageUrl, adPolicy, resultInfo);
    }

    /**
     * Non-static, so it reads the outer instance's callback and removeAd.
     */
    class UrlParserCallbackImpl implements UrlParseHelper.UrlParserCallback {

        private AdPolicy adPolicy;

        public AdPolicy getAdPolicy() {
            return adPolicy;
        }

        public void setAdPolicy(AdPolicy adPolicy) {
            this.adPolicy = adPolicy;
        }

        @Override
        public void onParseEvent(PlayDataDefine.INFO_PARSERESULT parseResult, AdPolicy adPolicy, boolean isFreeAd) {
            // onRemoveAdTimeOutEvent treats message 1 as the SKIP timeout and any other as the
            // PARSE timeout. The message matching the arrived policy is removed, and a NORMAL
            // result falls to the default branch and removes nothing.
            switch (adPolicy) {
            case SKIP:
                PlayerLog.d(TAG, "UrlParserCallbackImpl", "SKIP");
                removeAd.removeMsg(1);
                break;
            case PARSE:
                PlayerLog.d(TAG, "UrlParserCallbackImpl", "PARSE");
                removeAd.removeMsg(2);
                break;
            default:
                PlayerLog.e(TAG, "UrlParserCallbackImpl", "default");
                break;
            }

            // Event numbers: 810 for parse OK, 809 for parse OK with isFreeAd, 811 for a failure
            // under NORMAL or no result at all, and 808 for a failure under another policy or a
            // policy mismatch. Example: a PARSE result with PARSE_OK and isFreeAd true gives 809.
            AuthParsedResultInfo aResultInfo = new AuthParsedResultInfo();
            if (parseResult != null) {
                aResultInfo.setParsedResultInfo(parseResult.parsedResultInfo); 
                // getAdPolicy is the policy recorded in setAdParm. A result for any other policy
                // becomes 808 whatever its outcome.
                if (adPolicy == getAdPolicy()) {
                    if (parseResult == null || parseResult.result != IParseCallback.ParseType.PARSE_OK) {
                        PlayerLog.e(TAG, "mParserCallback", "parse error." + parseResult.resultCode);
                        if (adPolicy == AdPolicy.NORMAL) {
                            aResultInfo.setEventType(811);
                        } else {
                            aResultInfo.setEventType(808);
                        }
                    } else {
                        PlayerLog.d(TAG, "mParserCallback", "parse success.");
                        if (isFreeAd) {
                            aResultInfo.setEventType(809);
                        } else {
                            aResultInfo.setEventType(810);
                        }

                    }
                } else {
                    PlayerLog.e(TAG, "mParserCallback", "adpolicy mismatching");
                    aResultInfo.setEventType(808);
                }
            }else{
                PlayerLog.i(TAG,"onParseEvent",  "parseResult null");
                aResultInfo.setEventType(811);
            }
            if (callback != null) {
                callback.onAuthParseResult(aResultInfo);
            }
            
        }
    }

    @Override
    public void onRemoveAdListener(AdPolicy adPolicy) {
        PlayerLog.i(TAG,"onRemoveAdListener",  "");
        setAdParm(mPlayInfo, adPolicy, resultInfo);
    }

    @Override
    public void onRemoveAdTimeOutEvent(int msgType) {
        // msgType 1 (SKIP timeout) only replaces the field with a fresh callback and sends no
        // event. Any other type clears it and ends the flow with event 808.
        if (msgType == 1) {
            PlayerLog.d(TAG, "handlerTime", "SKIP_TIMEOUT");
            mParserCallback = new UrlParserCallbackImpl();
        } else {
            PlayerLog.d(TAG, "handlerTime", "PARSE_TIMEOUT");
            mParserCallback = null;
            AuthParsedResultInfo aResultInfo = new AuthParsedResultInfo();
            aResultInfo.setEventType(808);
            if (callback != null) {
                callback.onAuthParseResult(aResultInfo);
            }
        }

    }

    /**
     * This method and the three after it pass straight through to the shared UrlParseHelper.
     */
    @Override
    public String getLuaVersion() {
        return UrlParseHelper.getInstance().getLuaVersion();
    }

    @Override
    public String getDynamicVersion() {
        return UrlParseHelper.getInstance().getDynamicVersion();
    }

    @Override
    public String getExtraInfo() {
        return UrlParseHelper.getInstance().getExtraInfo();
    }

    @Override
    public void setUpdateParams(String url, String id,String updateDefinition,String probeDefinition,String probedm) {
        UrlParseHelper.getInstance().setUpdateParams(url, id, updateDefinition,probeDefinition,probedm);
    }

}
