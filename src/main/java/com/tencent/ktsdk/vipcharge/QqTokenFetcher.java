/*
 * Handles QQ login tokens through two endpoints: fetchAccessToken calls the auth-refresh URL with
 * an open id and token and extracts the access token from the JSON reply, and checkTokenValid
 * sends a token to the graph.qq.com "me" endpoint and searches the reply for "openid". Both use
 * httpGet, and both first store their inputs in the static openId and accessToken fields that the
 * URL builders read, so each builder must run right after those fields are set.
 */
package com.tencent.ktsdk.vipcharge;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class QqTokenFetcher {

    private static final String logTag = QqTokenFetcher.class.getSimpleName();
    private static String openId = "";  //组合成完整访问URL
    private static String accessToken = "";
    private static String openIdUrl = "https://graph.qq.com/oauth2.0/me?";

    public QqTokenFetcher() {

    }

    /**
     * Returns "access_token" from a reply whose result.ret is 0, or an empty string on any
     * failure, including an empty HTTP body.
     */
    public static String fetchAccessToken(String openid, String token){
        openId = openid;
        accessToken = token;
        String urlStr = buildTokenUrl();
        TVCommonLog.i(logTag, "token_url: " + VipchargeConfig.getAuthRefreshUrl());

        return parseAccessToken( httpGet(urlStr) );
    }

    private static String buildTokenUrl(){
        StringBuilder stringBuilder = new StringBuilder(VipchargeConfig.getAuthRefreshUrl());
        stringBuilder.append("appid=" + TvTencentSdk.getmInstance().getAppid());
        stringBuilder.append("&openid=" + openId);
        stringBuilder.append("&access_token=" + accessToken);
        stringBuilder.append("&guid=" + TvTencentSdk.getmInstance().getGuid());//取guid
        // not_tx_tv carries whatever VipchargeConfig.setCachedValue last stored, "0" by default.
        stringBuilder.append("&not_tx_tv="+VipchargeConfig.getCachedValue());
        String qValue = MtaSdkUtils.genSelfMtaQUA(TvTencentSdk.getmInstance().getContext(), true, "");
        stringBuilder.append("&Q-UA="+qValue);

        return stringBuilder.toString();
    }

    /**
     * Returns the body with line breaks removed, since readLine drops them and lines are joined
     * directly; a non-200 status or any exception yields an empty string. Only a 10-second connect
     * timeout is set.
     */
    public static String httpGet(String urlStr) {
        URL url = null;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        StringBuffer strb = new StringBuffer();

        try {
            url = new URL(urlStr);

            if(url.getProtocol().toLowerCase(Locale.getDefault()).equals("https")){
                urlConnection = (HttpsURLConnection) url.openConnection();
            }else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }

            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(10000);       //connect timeout
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("accept", "*/*");
            int resultCode = urlConnection.getResponseCode();//返回code
            urlConnection.connect();

            if (resultCode == 200) {
                in = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
                String lineStr;
                while ((lineStr=bufferedReader.readLine()) != null) {
                    strb.append(lineStr);
                }

                in.close();
                urlConnection.disconnect();
            }
        }catch (Exception ex) {
            TVCommonLog.e(logTag,"Exception: " + ex.getMessage());
        }
        TVCommonLog.i(logTag, "TokenExpired result length: " + strb.length());
        return strb.toString();
    }

    private static String parseAccessToken(String result){
        String strRet= new String();
        try {
            TVCommonLog.i(logTag, "getTokenInfo length: " + (result == null ? 0 : result.length()));
            JSONObject MobileInfo = new JSONObject(result);
            JSONObject resultObject = MobileInfo.getJSONObject("result");

            // Example: {"result":{"ret":0},"data":{"access_token":"t"}} returns "t"; a nonzero ret
            // or a missing "data" gives the empty string.
            if (resultObject.getInt("ret") == 0) {
                TVCommonLog.i(logTag, "parse url success");
                JSONObject dataObject = MobileInfo.getJSONObject("data");
                strRet = dataObject.getString("access_token");
            }else{
                TVCommonLog.i(logTag, "parse url fail: " + resultObject.getInt("ret"));
            }
        } catch (JSONException e) {
            TVCommonLog.i(logTag,"JSONException: " + e.getMessage());
        } catch (Exception e) {
            TVCommonLog.i(logTag,"Exception: " + e.getMessage());
        }

        return strRet;
    }

    private static String buildOpenIdUrl(){
        StringBuilder stringBuilder = new StringBuilder(openIdUrl);
        stringBuilder.append("access_token=" + accessToken);
        return stringBuilder.toString();
    }

    /**
     * Plain substring search on the raw body: true whenever "openid" appears nowhere, including
     * for the empty body of a failed request.
     */
    private static boolean hasNoOpenId(String str){
        if ( str.indexOf("openid") < 0){
            return true;
        }

        return false;
    }
    /**
     * Returns hasNoOpenId of the reply, so an empty body from a failed request yields true, and
     * any body containing "openid" yields false.
     */
    public static boolean checkTokenValid(String access_token){
        boolean notExpired = false;
        accessToken = access_token;
        String urlStr = buildOpenIdUrl();
        String result = httpGet(urlStr);
        notExpired = hasNoOpenId(result);

        return notExpired;
    }


}
