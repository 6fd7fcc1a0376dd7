/*
 * Prepares values for player video-info requests and records the player's login state. A version
 * number for the getvinfo request is built once from the shell version name and cached in a static
 * field. Extra request parameters, read from the "play_extend_param" config or turned on by
 * definition-pay support, are added to both the older and the newer video-info objects. User info
 * and its login cookie are reduced to eight login fields that are written to the CommonShellAPI
 * singleton.
 */
package com.tencent.ktsdk.mediaplayer;

import android.text.TextUtils;

import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_PlayerVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_UserInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;

import org.json.JSONObject;

public class PlayerUtils {
    /**
     * Holds the computed version; 0 means it has not been computed yet, so a fallback version code
     * of 0 or less is computed again on each call.
     */
    private static int cachedIncVer = 0;
    /**
     * 根据长度截取源字符串
     */
    public static String truncate(final String source, final int length) {
        // A null source comes back as null, and a source no longer than length comes back
        // unchanged; length must not be negative, or substring throws.
        if (source != null && source.length() > length) {
            return source.substring(0, length);
        }
        return source;
    }

    /**
     * 获取getvinfo接口增量版本
     * 取壳版本名前三段各一位 + 第四段两位，如1.0.0.0 对应为 10000
     * 版本名无法解析时使用壳版本号
     */
    public static int getVinfoIncVer() {
        //若已经计算过vinfo增量版本，则从变量中直接读取
        if (cachedIncVer > 0) {
            TVCommonLog.i("PlayerUtils", "### getGetVinfoIncVer static incver:" + cachedIncVer);
            return cachedIncVer;
        }

        //初始化getvinfo版本号
        int incVer = 0;
        String strVer = "";
        //读取版本号
        String versionName = PluginUtils.getShellVersName();
        try {
            if (null != versionName) {
                String[] array = versionName.split("\\.");
                if (null != array && array.length >= 4) {
                    strVer = String.format("%d%d%d%02d", (Integer.parseInt(array[0])) % 10, (Integer.parseInt(array[1])) % 10, (Integer.parseInt(array[2])) % 10, (Integer.parseInt(array[3])) % 100).trim();
                }
            }

            // strVer stays empty when the name is null or has fewer than four parts, and the shell
            // version code is used instead.
            if (!TextUtils.isEmpty(strVer)) {
                incVer = Integer.parseInt(strVer);
                cachedIncVer = incVer;
            } else {
                incVer = PluginUtils.getShellVersCode();
                cachedIncVer = incVer;
            }
        } catch (Exception e) {
            TVCommonLog.i("PlayerUtils", "### getGetVinfoIncVer parseInt err:" + e.toString());
            incVer = PluginUtils.getShellVersCode();
            cachedIncVer = incVer;
        }

        TVCommonLog.i("PlayerUtils", "### getGetVinfoIncVer incver:" + cachedIncVer);
        return cachedIncVer;
    }

    public static void setPlayExtendParam(KTTV_PlayerVideoInfo videoInfoHistory, TVK_PlayerVideoInfo videoInfoNew) {
        // With the default "" the JSONObject constructor throws, as getString does when
        // "param_cfg" is absent. Both cases end in the catch below: the error is logged and no
        // parameters are added.
        String extendParamCfg = CommonShellAPI.getStringForKey("play_extend_param", "");
        TVCommonLog.i("PlayerUtils", "### setPlayExtendParam: " + extendParamCfg);

        try {
            JSONObject jsonObject = new JSONObject(extendParamCfg);
            String paramCfg = jsonObject.getString("param_cfg");
            if (TextUtils.isEmpty(paramCfg)) {
                return;
            }
            // Several parameters are written as "k1=v1|k2=v2". Each entry must split into exactly
            // two non-empty sides. So "a=1|b=2=3|c=|=4" adds only a=1, since split drops the
            // trailing empty string in "c=", leaving one part.
            if (paramCfg.indexOf("|") != -1) {
                TVCommonLog.i("PlayerUtils", "### setPlayExtendParam multi param.");
                String[] paramKVs = paramCfg.split("\\|");
                if (null != paramKVs && paramKVs.length > 0) {
                    for (String paramKV : paramKVs) {
                        String[] paramK_V = paramKV.split("=");
                        if (null != paramK_V && paramK_V.length == 2 && !TextUtils.isEmpty(paramK_V[0]) && !TextUtils.isEmpty(paramK_V[1])) {
                            TVCommonLog.i("PlayerUtils", "### setPlayExtendParam add : " + paramK_V[0] + " = " + paramK_V[1]);
                            // Each valid pair goes to both targets, and either target may be null
                            // on its own.
                            if (null != videoInfoHistory) {
                                videoInfoHistory.addExtraRequestParamsMap(paramK_V[0], paramK_V[1]);
                            }
                            if (null != videoInfoNew) {
                                videoInfoNew.addExtraRequestParamsMap(paramK_V[0], paramK_V[1]);
                            }
                        }
                    }
                }
            } else {
                TVCommonLog.i("PlayerUtils", "### setPlayExtendParam single param.");
                // A single "k=v" follows the same rule: a value that itself holds "=" is skipped.
                String[] paramK_V = paramCfg.split("=");
                if (null != paramK_V && paramK_V.length == 2 && !TextUtils.isEmpty(paramK_V[0]) && !TextUtils.isEmpty(paramK_V[1])) {
                    TVCommonLog.i("PlayerUtils", "### setPlayExtendParam add : " + paramK_V[0] + " = " + paramK_V[1]);
                    if (null != videoInfoHistory) {
                        videoInfoHistory.addExtraRequestParamsMap(paramK_V[0], paramK_V[1]);
                    }
                    if (null != videoInfoNew) {
                        videoInfoNew.addExtraRequestParamsMap(paramK_V[0], paramK_V[1]);
                    }
                }
            }

        } catch (Exception exception) {
            TVCommonLog.e("PlayerUtils", "### setPlayExtendParam Exception: " + exception.toString());
        }
    }

    public static void applyDefPayParams(KTTV_PlayerVideoInfo videoInfoHistory, TVK_PlayerVideoInfo videoInfoNew) {

        // Nothing is added unless the shell reports definition-pay support. Both objects then get
        // defnpayver 7 and fhdswitch 1.
        if (CommonShellAPI.getmInstance().isSupportDefPay()) {
            if (null != videoInfoHistory) {
                videoInfoHistory.addExtraRequestParamsMap("defnpayver", "7");
                videoInfoHistory.addExtraRequestParamsMap("fhdswitch", "1");
                /**播放类型为1时改为3*/
                if (1 == videoInfoHistory.getPlayType()) {
                    videoInfoHistory.addExtraRequestParamsMap("defnpayver","3");
                    videoInfoHistory.addExtraRequestParamsMap("defauto", "0");
                }

            }
            if (null != videoInfoNew) {
                videoInfoNew.addExtraRequestParamsMap("defnpayver", "7");
                videoInfoNew.addExtraRequestParamsMap("fhdswitch", "1");

                if (1 == videoInfoNew.getPlayType()) {
                    videoInfoNew.addExtraRequestParamsMap("defnpayver","3");
                    videoInfoNew.addExtraRequestParamsMap("defauto", "0");
                }
            }
        }
    }

    public static void setPlayUserInfo(KTTV_UserInfo userInfo) {
        // A null userInfo leaves the stored login fields as they were. Otherwise all eight are
        // written, and any value not found is written as "".
        if (null != userInfo) {
            String playKtLogin = "";
            String playOpenId = "";
            String playAccessToken = "";
            String playVuserid = "";
            String playVusession = "";
            String playQQAppId = "";
            String playMainLogin = "";
            String playWXAppId = "";
            // get openId and accessToken
            playOpenId = userInfo.getOpenId();
            playAccessToken = userInfo.getAccessToken();
            // Both openId and accessToken must be present for the login marker to be set and the
            // app id taken from the OAuth consumer key. If either is missing, the cookie is parsed
            // instead.
            if (!TextUtils.isEmpty(playOpenId) && !TextUtils.isEmpty(playAccessToken)) {
                playKtLogin = "qq";
                playMainLogin = "qq";
                playQQAppId = userInfo.getOauthConsumeKey();
            }
            // get login cookie
            String loginCookie = userInfo.getLoginCookie();
            // The cookie is parsed only when QQ login was not detected. Keys are matched
            // case-insensitively, and a later duplicate key overwrites an earlier one. Entries
            // that are not exactly one "k=v" with non-empty sides are skipped. Each entry is
            // trimmed first, so "; vuserid=1" matches.
            if (!TextUtils.isEmpty(loginCookie) && !"qq".equalsIgnoreCase(playKtLogin)) {
                String[] cookeKV1s = loginCookie.split(";");
                if (null != cookeKV1s && cookeKV1s.length > 0) {
                    for (String cookie : cookeKV1s) {
                        String[] cookieKV2s = null;
                        cookieKV2s = cookie.trim().split("=");
                        if (null != cookieKV2s && cookieKV2s.length == 2 && !TextUtils.isEmpty(cookieKV2s[0]) && !TextUtils.isEmpty(cookieKV2s[1])) {
                            // main_login sets both the kt login and the main login. Cookie openid
                            // and access_token replace the values read from userInfo, which in
                            // this branch were not both present; for example, an openId of "x"
                            // with an empty token is replaced by the cookie's openid.
                            if ("main_login".equalsIgnoreCase(cookieKV2s[0])) {
                                playKtLogin = cookieKV2s[1];
                                playMainLogin = cookieKV2s[1];
                            } else if ("vuserid".equalsIgnoreCase(cookieKV2s[0])) {
                                playVuserid = cookieKV2s[1];
                            } else if ("vusession".equalsIgnoreCase(cookieKV2s[0])) {
                                playVusession = cookieKV2s[1];
                            } else if ("appid".equalsIgnoreCase(cookieKV2s[0])) {
                                playWXAppId = cookieKV2s[1];
                            } else if ("openid".equalsIgnoreCase(cookieKV2s[0])) {
                                playOpenId = cookieKV2s[1];
                            } else if ("access_token".equalsIgnoreCase(cookieKV2s[0])) {
                                playAccessToken = cookieKV2s[1];
                            }
                        }
                    }
                }
            }

            // All eight values are written to the singleton one after another on every non-null
            // call, so values from an earlier user are overwritten, including with "".
            CommonShellAPI.getmInstance().setPlayKtLogin(playKtLogin);
            CommonShellAPI.getmInstance().setPlayMainLogin(playMainLogin);
            CommonShellAPI.getmInstance().setPlayOpenId(playOpenId);
            CommonShellAPI.getmInstance().setPlayAccessToken(playAccessToken);
            CommonShellAPI.getmInstance().setPlayVuserid(playVuserid);
            CommonShellAPI.getmInstance().setPlayVusession(playVusession);
            CommonShellAPI.getmInstance().setPlayQQAppId(playQQAppId);
            CommonShellAPI.getmInstance().setPlayWXAppId(playWXAppId);
            // token and session values are masked in the log
            TVCommonLog.i("PlayerUtils", "### play userinfo playKtLogin:" + playKtLogin + ", playOpenId:" + playOpenId + ", playAccessToken:" + (TextUtils.isEmpty(playAccessToken) ? "" : "***") + ", playVuserid:" + playVuserid + ", playVusession:" + (TextUtils.isEmpty(playVusession) ? "" : "***") + ", playQQAppId:" + playQQAppId + ", playWXAppId:" + playWXAppId);
        }
    }
}
