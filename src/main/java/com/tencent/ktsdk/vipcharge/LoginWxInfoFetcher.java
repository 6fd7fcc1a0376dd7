/*
 * Sends a WeChat authorization code to the license domain's login-report endpoint on the SDK's
 * common executor and passes the raw response text to a data listener. Callers set the app id,
 * code and listener, then call requestLoginWxInfo; the fields are read only when the task runs on
 * the executor, so setter calls made before that can still change the request.
 */
package com.tencent.ktsdk.vipcharge;

import com.tencent.ktsdk.common.common.CommonCookie;
import com.tencent.ktsdk.common.common.CommonURLConnReq;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

public class LoginWxInfoFetcher {

    private static final String logTag = LoginWxInfoFetcher.class.getSimpleName();

    private String appId;
    private String authCode;
    private VipchargeInterface.OnGetDataListener dataListener;

    public void setAppIdAndCode(String appId, String code) {
        this.appId = appId;
        authCode = code;
    }

    public void setOnGetDataListener(VipchargeInterface.OnGetDataListener listener) {
        dataListener = listener;
    }

    public LoginWxInfoFetcher() {

    }

    /**
     * Returns at once; the request and the listener callback run on the executor's thread.
     */
    public void requestLoginWxInfo() {
        Runnable reqHandler = new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder stringBuilder = new StringBuilder("https://" + TvTencentSdk.getmInstance().getLicenseDomain()
                            + "/i-tvbin/login/loginreport?");
                    stringBuilder.append("Q-UA=").append(TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
                    stringBuilder.append("&version=2");
                    stringBuilder.append("&is_skip_push=1");//跳过推送
                    stringBuilder.append("&tv_login=wx");
                    // appid and code are appended as given without URL encoding, so they must
                    // already be safe to place in a query string.
                    stringBuilder.append("&appid=").append(appId);
                    stringBuilder.append("&code=").append(authCode);
                    stringBuilder.append("&tvid=").append(TvTencentSdk.getmInstance().getGuid());
                    TVCommonLog.i(logTag, "### makeRequestUrl appid: " + appId);

                    String cookieStr = CommonCookie.getCookie();
                    TVCommonLog.i(logTag, "### cookie length: " + (cookieStr == null ? 0 : cookieStr.length()));

                    String jsonResult = CommonURLConnReq.connentUrl(stringBuilder.toString(), cookieStr);
                    TVCommonLog.i(logTag,"jsonResult:"+jsonResult);
                    // Any exception, including a network failure, is only logged, so the listener
                    // gets no callback in that case.
                    if (dataListener != null) {
                        dataListener.onResponse(jsonResult);
                    }
                } catch (Exception e){
                    TVCommonLog.e(logTag, "## getLoginWxInfo err Exception:" + e.getMessage());
                }
            }
        };
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(reqHandler);
    }
}
