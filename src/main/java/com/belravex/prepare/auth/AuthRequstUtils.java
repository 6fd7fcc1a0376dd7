/*
 * Sends one POST authorization request when run on a pool thread and turns the outcome into a
 * moretvAuth call on the MoretvAuthCallBack. run passes the parameter map, with signature and uuid
 * headers, to DomainClient. The onFinish result is checked in order: first for an empty body, then
 * for a non-200 state code with its exception, then for the JSON status and the isPassAuth flag.
 * Non-VIP requests fold most network and parse failures into 666 or 888, which AuthCallBackImpl
 * treats as continue-without-token. VIP requests get a specific code for each failure.
 */
package com.belravex.prepare.auth;

import android.text.TextUtils;

import com.dradavex.client.DomainClient;
import com.dradavex.client.net.RequestInfo;
import com.dradavex.client.net.RequestListener;
import com.dradavex.client.net.ResultInfo;
import com.belravex.log.PlayerLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequstUtils implements Runnable {
    private static final String TAG = "AuthRequstUtils";

    /**
     * sdk内部错误
     */
    public static final int AUTH_DEFAULT                        = -200;
    /**
     * 请求序列错误
     */
    public static final int PARMS_ERROR                         = 502;
    /**
     * 请求参数为空
     */
    public static final int PARMS_EMPTY                         = 503;
    /**
     * tv无会员登录情形
     */
    public static final int AUTH_TV_VIP_ERROR                   = 506;
    /**
     * 非CP账号登录
     */
    public static final int AUTH_ACCOUNT_NOVIP_ERROR            = 507;
    /**
     * tv或者账号故障
     */
    public static final int AUTH_INTERNAL_ERROR                 = 553;
    /**
     * userId 为空，或者非app&tv 登录
     */
    public static final int PARM_ACCOUNTID_EMPTY                = 511;
    /**
     * cp 为空
     */
    public static final int PARM_CP_EMPTY                       = 516;
    /**
     * videoInfo 为空
     */
    public static final int PARM_VIDEOINFO_EMPTY                = 517;
    /**
     * 未登录情况下鉴权访问失败
     */
    public static final int AUTH_NOVIP_NETEXCEPTION             = 666;
    /**
     * 未登录情况下鉴权未知错误
     */
    public static final int AUTH_NOVIP_UNKNOWN_ERROR            = 888;
    /**
     * 版权问题不能播放
     */
    public static final int AUTH_NO_COPYRIGHT                    = -300;
    /**
     * 鉴权成功，但未通过播放授权
     */
    public static final int AUTH_NO_PASS                        = 108;
    /**
     * 成功返回码
     */
    public static final int SUCCESS                             = 200;
    /**
     * 系统其他错误
     */
    public static final int SYS_ERROR                           = 501;

    // token过期
    public static final int EXPIRED_ACCESS_TOKEN              = 102;

    // token不正确
    public static final int INCORRECT_ACCESS_TOKEN              = -400;

    // refresh token过期
    public static final int EXPIRED_REFRESH_TOKEN               = 106;

    // refresh token不正确
    public static final int INCORRECT_REFRESH_TOKEN             = 105;

    /**解析异常**/
    public static final int AUTH_EXCEPTION                     = -100;
    
    /**
     * Codes -11 to -18 name the cause of a VIP request failure. MoretvAuth sends -15 when its
     * timeout retries run out.
     */
    public static final int AUTH_UNSUPPORTED_ENCODING_EXCEPTION             = -11;
    public static final int AUTH_CLIENTPROTOCOL_EXCEPTION             = -12;
    public static final int AUTH_CONNECTTIMEOUT_EXCEPTION             = -13;
    public static final int AUTH_IO_EXCEPTION             = -14;
    public static final int AUTH_RETRY_ERROR =-15;
    public static final int AUTH_PARSE_EXCEPTION             = -16;
    public static final int AUTH_UNKNOWNHOST_EXCEPTION             = -18;
    public static final int AUTH_RESULT_EMPTY             = -17;
    
    /**
     * 腾讯鉴权返回
     */
    public static final int AUTH_TENCENT_CODE              = 601;

    /**
     * 2*1000 = 2000 milliseconds each.
     */
    public static final int CONNECTION_TIME_OUT                 = 2*1000;
    public static final int SOCKET_TIME_OUT                     = 2*1000;

    /**
     * 已经登陆请求接口
     */
    public static final String URL_LOGIN                        = "/kidsMember/security_api/authentication";
    /**
     * 未登陆请求接口
     */
    public static final String URL_NO_LOGIN                     = "/kidsMember/security_api/authentication_nologin";

    /**
     * 请求头,用域名拼接
     */
    public static final String SCHEME                           = "https://";
    /**
     * URL_LOGIN or URL_NO_LOGIN as chosen by MoretvAuth, used as the request path.
     */
    private String resource;
    private AuthRequestParms parms;
    private MoretvAuthCallBack cb;
    /**
     * Read once from parms in the constructor. It decides whether failures map to the non-VIP
     * continue codes 666/888 or to specific codes.
     */
    private boolean isVip = false;
    public AuthRequstUtils(AuthRequestParms parms,String resource,MoretvAuthCallBack cb){
        this.parms = parms;
        this.resource = resource;
        this.cb = cb;
        isVip = parms.getVip();
    }
    @Override
    public void run() {
        // MoretvAuth resubmits this same object on timeout, so run can execute more than once, and
        // each run sends a new request.
        Map<String, String> params = parms.getParmsMap();
        requestPlayAuth(resource, params, "utf-8");
    }
    
    private void requestPlayAuth(String resource, Map<String, String> params, String charset) {

        RequestInfo reqInfo = new RequestInfo();
        reqInfo.setMethod("post");
        Map<String, String> header0 = new HashMap<String, String>();
        // signature and uuid travel as headers, the rest of the map as request params.
        header0.put("signature", parms.getSignature());
        header0.put("uuid", parms.getUuid());
        reqInfo.setHeadParams(header0);
        reqInfo.setParams(params);

        reqInfo.setScheme(SCHEME);
        // Domain key vip selects the host that SCHEME and resource are joined with.
        reqInfo.setDomainKey("vip");
        reqInfo.setResource(resource);
        // Every outcome, success or failure, arrives in onFinish and is handled from there.
        DomainClient client = new DomainClient(new RequestListener() {

            @Override
            public void onFinish(ResultInfo resultInfo) {
                PlayerLog.d(TAG, "onFinish resultInfo :" + resultInfo);
                parseResultInfo(resultInfo);

            }
        });

        client.request(reqInfo);

    }
    
    
    private void parseResultInfo(ResultInfo resultInfo){
        // A missing or empty body counts as a failure whatever the state code: non-VIP gets 666 so
        // the flow continues without a token, and VIP gets -17.
        if (resultInfo != null && resultInfo.getData() != null&&!TextUtils.isEmpty(resultInfo.getData().toString())) {
            if (SUCCESS == resultInfo.getStateCode()) {
                parseAuthResult(resultInfo.getData().toString());
            } else {
                handleException(resultInfo);
            }
        } else {
            //记录没有返回值的情况，防止一直请求
            if(!isVip){
                cb.moretvAuth(MoretvAuthCallBack.MORETV_AUTH_FAILE, AUTH_NOVIP_NETEXCEPTION, null);
            }else{
                cb.moretvAuth(MoretvAuthCallBack.MORETV_AUTH_FAILE, AUTH_RESULT_EMPTY, null);
            }
        }
    }
    
    /**
     * When the state code is not 200 and no exception is attached, a general failure is reported,
     * which ends the play whether or not the user is a VIP.
     */
    private void handleException(ResultInfo resultInfo){
        //各种异常处理
        Exception exception = resultInfo.getException();
        // For non-VIP any attached exception becomes 666. For VIP the checks run from specific to
        // general. UnknownHostException and ConnectTimeoutException are IOException subtypes, so
        // they must be tested before IOException or they would report -14. Only
        // ConnectTimeoutException reports MORETV_AUTH_TIMEOUT, which MoretvAuth retries.
        if (exception != null) {
            if (!isVip) {
                cb.moretvAuth(MoretvAuthCallBack.MORETV_AUTH_FAILE, AUTH_NOVIP_NETEXCEPTION,
                        null);
            } else {
                if (exception instanceof UnsupportedEncodingException) {
                    cb.moretvAuth(MoretvAuthCallBack.MORETV_AUTH_FAILE,
                            AUTH_UNSUPPORTED_ENCODING_EXCEPTION, null);
                } else if (exception instanceof UnknownHostException) {
                    cb.moretvAuth(MoretvAuthCallBack.MORETV_AUTH_FAILE, AUTH_UNKNOWNHOST_EXCEPTION, null);
                } else if (exception instanceof ConnectTimeoutException) {
                    cb.moretvAuth(MoretvAuthCallBack.MORETV_AUTH_TIMEOUT,AUTH_CONNECTTIMEOUT_EXCEPTION,null);
                } else if (exception instanceof IOException) {
                    cb.moretvAuth(MoretvAuthCallBack.MORETV_AUTH_FAILE, AUTH_IO_EXCEPTION, null);
                } else {
                    cb.moretvAuth(MoretvAuthCallBack.MORETV_AUTH_FAILE, AUTH_EXCEPTION, null);
                }
            }
        } else {
            // -100 is not one of the continue codes, so AuthCallBackImpl stops with event 811 here
            // even for a non-VIP request.
            cb.moretvAuth(MoretvAuthCallBack.MORETV_AUTH_FAILE, AUTH_EXCEPTION, null);
        }
    }

    /**
     * 解析鉴权返回的JSON结果
     */
    private void parseAuthResult(String arg) {

        try {
            JSONObject jsonObject = new JSONObject(arg);
            PlayerLog.i(TAG, "parseAuthResult", "jsonObject " + jsonObject);
            parseData(jsonObject);
        } catch (JSONException e) {
            // Only JSONException is caught here: non-VIP maps to 888 so parsing continues, and VIP
            // maps to -16.
            if (!isVip) {
                cb.moretvAuth(MoretvAuthCallBack.MORETV_AUTH_FAILE, AUTH_NOVIP_UNKNOWN_ERROR,
                        null);
            } else {
                // JSON解析错误
                cb.moretvAuth(MoretvAuthCallBack.MORETV_AUTH_FAILE, AUTH_PARSE_EXCEPTION,
                        null);
            }

            e.printStackTrace();
        }
    }

    /**
     * 根据返回的status处理鉴权结果
     */
    private void parseData(JSONObject jsonObject) throws JSONException {
        String errorMsg = jsonObject.getString("msg");
        // msg and status are both read as strings. status is parsed to an int and selects the
        // branch below.
        int error = Integer.parseInt(jsonObject.getString("status"));
        PlayerLog.i(TAG, "parseAuthResult ", error + "---msg" + errorMsg);
        switch (error) {
        case SUCCESS: { // 鉴权成功

            // isPassAuth and playToken are read inside the try, so a missing or non-numeric value
            // there reports -16.
            JSONObject obj = (JSONObject) jsonObject.get("data");
            try {

                int isPassAuth = Integer.parseInt(obj.getString("isPassAuth"));

                    // Example: status 200 with isPassAuth 1 yields success with code 200 and the
                    // playToken. isPassAuth 0 yields failure code 108, which AuthCallBackImpl
                    // turns into event 811.
                    if (isPassAuth == 1) { // 鉴权成功，并可以播放

                        String testAuth = obj.getString("playToken");
                        PlayerLog.d(TAG, "playToken--------", testAuth);
                        cb.moretvAuth(MoretvAuthCallBack.MORETV_AUTH_SUCCESS,error,testAuth);

                    } else { // 未通过播放授权

                        PlayerLog.e(TAG, "parseAuthResult ", "- - - - -isPassAuth 0 - - - - -");

                        cb.moretvAuth(MoretvAuthCallBack.MORETV_AUTH_FAILE,AUTH_NO_PASS,null);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    //数据解析错误
                    cb.moretvAuth(MoretvAuthCallBack.MORETV_AUTH_FAILE,AUTH_PARSE_EXCEPTION,null);
                }
                break;
            }
            // These server statuses pass through as the code for VIP and non-VIP alike, so none of
            // them lets a non-VIP flow continue.
            case SYS_ERROR:
            case PARMS_ERROR:
            case PARMS_EMPTY:
            case INCORRECT_ACCESS_TOKEN:
            case EXPIRED_REFRESH_TOKEN:
            case INCORRECT_REFRESH_TOKEN:
            case EXPIRED_ACCESS_TOKEN:
            case AUTH_TV_VIP_ERROR:
            case AUTH_ACCOUNT_NOVIP_ERROR:
            case PARM_ACCOUNTID_EMPTY:
            case PARM_CP_EMPTY:
            case PARM_VIDEOINFO_EMPTY:
            case AUTH_INTERNAL_ERROR: {
                cb.moretvAuth(MoretvAuthCallBack.MORETV_AUTH_FAILE,
                        error, null);
                break;
            }
            // Any other status: non-VIP becomes 888 so parsing continues without a token, and VIP
            // passes the raw status through.
            default: {
                if (!isVip) {
                    cb.moretvAuth(MoretvAuthCallBack.MORETV_AUTH_FAILE,
                            AUTH_NOVIP_UNKNOWN_ERROR, null);
                } else {
                    cb.moretvAuth(MoretvAuthCallBack.MORETV_AUTH_FAILE,
                            error, null);
                }
                break;
            }
        }
    }
}
