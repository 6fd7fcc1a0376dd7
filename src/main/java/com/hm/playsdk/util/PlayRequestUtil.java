/*
 * Prepares player requests. buildPlayInfo turns a PlaySource, a live flag, seek seconds and a
 * player type number into a PlayInfo, taking its definition code from the shared play parameters
 * in PlayInfoCenter. buildAuthParams gathers device, account and content fields into a map, signs
 * the map through computeSignature, and stores the signature and the device uuid on the auth
 * request.
 */
package com.hm.playsdk.util;

import android.text.TextUtils;

import com.app.tools.AppNetUtil;
import com.app.tools.SystemInfo;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.lib.account.AccountManager;
import com.lib.util.DeviceInfo;
import com.belravex.player.MoreTvPlayer;
import com.belravex.player.info.PlayInfo;
import com.belravex.prepare.auth.AuthRequestParms;
import com.belravex.security.Security;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class PlayRequestUtil {

    public static PlayInfo buildPlayInfo(PlaySource info, boolean isLive, int seekTime, int playerType) {
        PlayInfo playInfo = new PlayInfo();
        playInfo.source = info.getSource();//source
        playInfo.vid = emptyIfInvalidVid(info.tencentVid);//vid
        playInfo.cid = info.tag;//cid
        playInfo.pageUrl = info.getUrl();//pageUrl
        playInfo.playerType = toPlayerType(playerType);
        // getBitrate() and getIndex() are read as start and end times in seconds and scaled to
        // milliseconds, and seekTime is scaled the same way, so 90 gives 90000. Int arithmetic
        // keeps these exact only up to 2147483 seconds.
        playInfo.startPostionMilsec = info.getBitrate() * 1000;//开始时间
        playInfo.endPostionMilsec = info.getIndex() * 1000;//结束时间
        playInfo.seekTime = seekTime * 1000;//跳转时间
        playInfo.isLive = isLive;// 是否直播
        //清晰度
        int definitionCode = 1;
        {
            // The definition is chosen in this order. A non-empty history definition in the
            // params' tag wins and is written back as the current id. Live playback keeps the
            // current id. On-demand playback from a source that PlayUtil accepts switches to
            // "-100" (auto) when PlayUtil.isAutoTime() is true. For example, an empty tag, current
            // id "SD", no live flag and no auto switch give code 2.
            if (PlayInfoCenter.getPlayParams() != null) {
                String historyDefinition = PlayInfoCenter.getPlayParams().tag;
                String definition = PlayInfoCenter.getPlayParams().getCurrentId();
                PlayUtil.criticalLog("play--", "getPlayInfo historyDefinitionCode:" + historyDefinition + " definitionCode:" + definition);
                if (!TextUtils.isEmpty(historyDefinition)) {
                    definition = historyDefinition;
                    PlayInfoCenter.getPlayParams().setCurrentId(historyDefinition);
                } else if (isLive) {
                    //直播无需改变
                } else {
                    //非直播
                    if (PlayUtil.isTencentSource(playInfo.source)) {
                        //腾讯普通VOD
                        if (PlayUtil.isAutoTime()) {
                            //并且当前时间是自动选择的
                            definition = "-100";
                        }
                    }
                }
                definitionCode = DefinitionUtil.nameToCode(definition);
            } else {
                // Without play params the code stays 1, which codeToName maps to "HD".
                definitionCode = 1;//默认使用超清
            }
        }
        playInfo.definition = definitionCode;
        return playInfo;
    }

    private static String emptyIfInvalidVid(String vid) {
        // Null, "0" and "null" in any case all count as no vid and become an empty string.
        if (vid == null || "0".equalsIgnoreCase(vid) || "null".equalsIgnoreCase(vid)) {
            return "";
        }
        return vid;
    }

    public static MoreTvPlayer.PlayerTypes toPlayerType(int playerType) {
        MoreTvPlayer.PlayerTypes playerTypes;
        // Only 3 selects the non-native player type; every other value, including 0 and negatives,
        // falls to the default NATIVE_PLAYER.
        switch (playerType) {
            default: {
                playerTypes = MoreTvPlayer.PlayerTypes.NATIVE_PLAYER;
            }
            break;
            case 3:
                playerTypes = MoreTvPlayer.PlayerTypes.TENCENT_PLAYER;
                break;
        }
        return playerTypes;
    }

    public static AuthRequestParms buildAuthParams(PlaySource info, IPlayInfo playParams) {
        String product = SystemInfo.getProduct();
        AuthRequestParms httpRequestParms = new AuthRequestParms();
        Map<String, String> requestParms = new HashMap<String, String>();
        requestParms.put("deviceId", DeviceInfo.getDeviceId());
        requestParms.put("accessToken", DeviceInfo.getAccountToken());
        requestParms.put("appVersion", SystemInfo.getAppVersion(DeviceInfo.getAppContext()));
        requestParms.put("version", "3");
        // With a null info, cp and platform are empty strings and no vid is added. A vid is added
        // only when vodInfo is present.
        requestParms.put("cp", info != null ? info.source : "");
        requestParms.put("accountId", AccountManager.getInstance().getAccountId());
        if (info != null && info.vodInfo != null) {
            requestParms.put("vid", info.vodInfo.vid);
        }
        if (playParams != null) {
            // eid takes the params' sid, and sid takes the params' pid.
            requestParms.put("eid", playParams.getSid());
            requestParms.put("sid", playParams.getPid());//鉴权使用
        }
        requestParms.put("platform", info != null ? info.playId : "");
        requestParms.put("uid", DeviceInfo.getStoredUserId());
        requestParms.put("wifiMac", AppNetUtil.getWifiMac(DeviceInfo.getAppContext()));
        requestParms.put("product", product);
        requestParms.put("ip", DeviceInfo.getLongConnectionIpOf(true));
        requestParms.put("mac", AppNetUtil.getMac());
        httpRequestParms.setParmsMap(requestParms);
        httpRequestParms.setVip(PlayUtil.checkIsVipVideo());

        Map<String, String> signaMap = computeSignature(httpRequestParms.getParmsMap());
        String signature = "";
        if (signaMap != null) {
            signature = signaMap.get("signature");
        }
        if (TextUtils.isEmpty(signature)) {
            signature = "";
        }
        httpRequestParms.setSignature(signature);
        httpRequestParms.setUuid(DeviceInfo.getUuid());
        // This runs after signing, so the signature was computed over the raw product value while
        // this entry now holds the encoded one.
        requestParms.put("product", URLEncoder.encode(product));
        return httpRequestParms;
    }

    /**
     * 计算签名
     */
    private static Map<String, String> computeSignature(Map<String, String> signParams) {
        // The TreeSet sorts the keys, and each key is followed directly by its value, so {b=2,
        // a=1} gives "a1b2"; a null value appends "null". The string is signed with Security's
        // ALG_USER algorithm and then URL-encoded. An empty signing result or null params give an
        // empty signature.
        String signe = "";
        Map<String, String> res = new HashMap<String, String>();
        if (null != signParams) {
            StringBuffer sb = new StringBuffer();
            TreeSet<String> sortSet = new TreeSet<String>();
            for (String key : signParams.keySet()) {
                sortSet.add(key);
            }
            for (String key : sortSet) {
                sb.append(key);
                sb.append(signParams.get(key));
            }
            signe = Security.GetInstance().getSign(sb.toString(), Security.ALG_USER);
            if (!TextUtils.isEmpty(signe)) {
                signe = URLEncoder.encode(signe);
            } else {
                signe = "";
            }
        }
        res.put("signature", signe);
        res.put("uuid", DeviceInfo.getUuid());
        return res;
    }
}
