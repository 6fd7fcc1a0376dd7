/*
 * Translates data objects between the KTTV SDK types and the TVK player types: user and video
 * request info go from KTTV to TVK, and network video info comes back from TVK to KTTV. Every
 * method builds a new target object and copies fields one by one through getters and setters. Maps
 * read in loops are copied entry by entry and skipped when null, while the report maps, the ad
 * parameter map and the extra object are handed over through single setter calls.
 */
package com.tencent.ktsdk.mediaplayer;

import com.tencent.ktsdk.main.sdk_interface.player.KTTV_NetVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_PlayerVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_UserInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SdkInfoConverter{
    /**
     * Expects a non-null userInfo; the login type goes through toTvkLoginType, so a null login
     * type throws NullPointerException from the switch there.
     */
    public static TVK_UserInfo toTvkUserInfo(KTTV_UserInfo userInfo){
        TVK_UserInfo tvk_userInfo = new TVK_UserInfo();
        tvk_userInfo.setUin(userInfo.getUin());
        tvk_userInfo.setLoginCookie(userInfo.getLoginCookie());
        // The four open-API values are passed together in one call, in the order openId, access
        // token, consumer key, pf.
        tvk_userInfo.setOpenApi(userInfo.getOpenId(),userInfo.getAccessToken(),userInfo.getOauthConsumeKey(),userInfo.getPf());
        tvk_userInfo.setLogintype(toTvkLoginType(userInfo.getLogintype()));
        tvk_userInfo.setVuserId(userInfo.getVuserId());
        tvk_userInfo.setWx_openID(userInfo.getWx_openID());
        tvk_userInfo.setVip(userInfo.isVip());
        tvk_userInfo.setCdnHttpHeader(userInfo.getCdnHttpHeader());
        return tvk_userInfo;
    }

    private static TVK_UserInfo.LOGINTYPE toTvkLoginType(KTTV_UserInfo.LOGINTYPE logintype){
        TVK_UserInfo.LOGINTYPE result = null;
        // Maps the three listed constants by name; a constant not listed leaves result null, and a
        // null argument throws NullPointerException when the switch reads its ordinal.
        switch (logintype){
            case OTHERS:
                result = TVK_UserInfo.LOGINTYPE.OTHERS;
                break;
            case LOGIN_QQ:
                result = TVK_UserInfo.LOGINTYPE.LOGIN_QQ;
                break;
            case LOGIN_WX:
                result = TVK_UserInfo.LOGINTYPE.LOGIN_WX;
                break;
        }
        return result;
    }

    /**
     * Expects a non-null playerVideoInfo; the ids, play type, charge flag and DRM flag are copied
     * first, then the maps.
     */
    public static TVK_PlayerVideoInfo toTvkPlayerVideoInfo(KTTV_PlayerVideoInfo playerVideoInfo){
        TVK_PlayerVideoInfo tvk_playerVideoInfo = new TVK_PlayerVideoInfo();
        tvk_playerVideoInfo.setVid(playerVideoInfo.getVid());
        tvk_playerVideoInfo.setCid(playerVideoInfo.getCid());
        tvk_playerVideoInfo.setPlayType(playerVideoInfo.getPlayType());
        tvk_playerVideoInfo.setNeedCharge(playerVideoInfo.isNeedCharge());
        tvk_playerVideoInfo.setDrm(playerVideoInfo.isDrm());

        // Each entry is passed to the matching add method one at a time; a null map adds nothing.
        Map<String, String> extraRequestParamsMap = playerVideoInfo.getExtraRequestParamsMap();
        if (extraRequestParamsMap != null) {
            for (Map.Entry<String,String> entry : extraRequestParamsMap.entrySet()){
                tvk_playerVideoInfo.addExtraRequestParamsMap(entry.getKey(),entry.getValue());
            }
        }

        Map<String, String> adRequestParamMap = playerVideoInfo.getAdRequestParamMap();
        if (adRequestParamMap != null) {
            for (Map.Entry<String,String> entry : adRequestParamMap.entrySet()){
                tvk_playerVideoInfo.addAdRequestParamMap(entry.getKey(),entry.getValue());
            }
        }

        // These two maps go through single setter calls, including when they are null.
        tvk_playerVideoInfo.setReportInfoMap(playerVideoInfo.getReportInfoMap());
        tvk_playerVideoInfo.setAdReportInfoMap(playerVideoInfo.getAdReportInfoMap());

        Map<String, String> configMap = playerVideoInfo.getConfigMap();
        if (configMap != null){
            for (Map.Entry<String,String> entry : configMap.entrySet()) {
                tvk_playerVideoInfo.addConfigMap(entry.getKey(),entry.getValue());
            }
        }

        Map<String, String> proxyExtraMap = playerVideoInfo.getProxyExtraMap();
        if (proxyExtraMap != null){
            for (Map.Entry<String,String> entry : proxyExtraMap.entrySet()) {
                tvk_playerVideoInfo.addProxyExtraMap(entry.getKey(),entry.getValue());
            }
        }

        // Set directly like the report maps, null included.
        tvk_playerVideoInfo.setAdParamsMap(playerVideoInfo.getAdParamsMap());
        tvk_playerVideoInfo.setExtraObject(playerVideoInfo.getExtraObject());
        return tvk_playerVideoInfo;
    }

    /**
     * Copies the seven fields of one definition; the argument must be non-null.
     */
    private static KTTV_NetVideoInfo.DefnInfo toKttvDefnInfo(TVK_NetVideoInfo.DefnInfo defnInfo){
        KTTV_NetVideoInfo.DefnInfo kttvDefnInfo = new KTTV_NetVideoInfo.DefnInfo();
        kttvDefnInfo.setmDefn(defnInfo.getmDefn());
        kttvDefnInfo.setmDefnName(defnInfo.getmDefnName());
        kttvDefnInfo.setVip(defnInfo.isVip());
        kttvDefnInfo.setmDefnId(defnInfo.getmDefnId());
        kttvDefnInfo.setFileSize(defnInfo.getFileSize());
        kttvDefnInfo.setmFnName(defnInfo.getmFnName());
        kttvDefnInfo.setmDefnRate(defnInfo.getmDefnRate());
        return kttvDefnInfo;
    }

    /**
     * Expects a non-null netVideoInfo and returns a new KTTV object built from it.
     */
    public static KTTV_NetVideoInfo toKttvNetVideoInfo(TVK_NetVideoInfo netVideoInfo){
        KTTV_NetVideoInfo kttv_netVideoInfo = new KTTV_NetVideoInfo();
        // The current definition is converted first and must be non-null, since toKttvDefnInfo
        // reads it without a check.
        kttv_netVideoInfo.setCurDefinition(toKttvDefnInfo(netVideoInfo.getCurDefinition()));

        ArrayList<TVK_NetVideoInfo.DefnInfo> definitionList = netVideoInfo.getDefinitionList();
        if (definitionList != null){
            for (TVK_NetVideoInfo.DefnInfo defn:definitionList){
                KTTV_NetVideoInfo.DefnInfo kttvDefnInfo = toKttvDefnInfo(defn);
                // removeDefinition runs before addDefinition for every entry, so an entry it
                // matches is taken out before the new copy is added instead of being kept twice.
                kttv_netVideoInfo.removeDefinition(kttvDefnInfo);
                kttv_netVideoInfo.addDefinition(kttvDefnInfo);
            }
        }
        kttv_netVideoInfo.setDanmuState(netVideoInfo.getDanmuState());
        kttv_netVideoInfo.setPrePlayTime(netVideoInfo.getPrePlayTime());
        kttv_netVideoInfo.setDuration(netVideoInfo.getDuration());
        kttv_netVideoInfo.setFileSize(netVideoInfo.getFileSize());
        kttv_netVideoInfo.setPayCh(netVideoInfo.getPayCh());
        kttv_netVideoInfo.setSt(netVideoInfo.getSt());
        kttv_netVideoInfo.setIsHevc(netVideoInfo.isHevc());
        kttv_netVideoInfo.setmPLString(netVideoInfo.getmPLString());
        kttv_netVideoInfo.setmPLType(netVideoInfo.getmPLType());
        kttv_netVideoInfo.setmLnk(netVideoInfo.getmLnk());
        kttv_netVideoInfo.setmTitle(netVideoInfo.getmTitle());
        kttv_netVideoInfo.setVid(netVideoInfo.getVid());
        kttv_netVideoInfo.setmExem(netVideoInfo.getmExem());
        kttv_netVideoInfo.setWanIP(netVideoInfo.getWanIP());

        // Host entries keep their Integer keys and are added one by one; a null map adds none.
        HashMap<Integer, String> videoDownloadHostMap = netVideoInfo.getVideoDownloadHostMap();
        if (videoDownloadHostMap != null) {
            for (Map.Entry<Integer,String> entry: videoDownloadHostMap.entrySet()){
                kttv_netVideoInfo.addVideoDownloadHostItem(entry.getKey(),entry.getValue());
            }
        }

        // Pay and error fields are copied exactly as read, with no mapping of their codes.
        kttv_netVideoInfo.setPrePlayCountPerDay(netVideoInfo.getPrePlayCountPerDay());
        kttv_netVideoInfo.setRestPrePlayCount(netVideoInfo.getRestPrePlayCount());
        kttv_netVideoInfo.setPay(netVideoInfo.getIsPay());
        kttv_netVideoInfo.setNeedPay(netVideoInfo.getNeedPay());
        kttv_netVideoInfo.setIretdetailcode(netVideoInfo.getIretdetailcode());
        kttv_netVideoInfo.setErrtitle(netVideoInfo.getErrtitle());
        kttv_netVideoInfo.setErrInfo(netVideoInfo.getErrInfo());
        kttv_netVideoInfo.setSubErrType(netVideoInfo.getSubErrType());
        kttv_netVideoInfo.setRetCode(netVideoInfo.getRetCode());

        kttv_netVideoInfo.setQueue_status(netVideoInfo.getQueue_status());
        kttv_netVideoInfo.setQueue_rank(netVideoInfo.getQueue_rank());
        kttv_netVideoInfo.setQueue_vip_jump(netVideoInfo.getQueue_vip_jump());
        kttv_netVideoInfo.setQueue_session_key(netVideoInfo.getQueue_session_key());
        kttv_netVideoInfo.setmPlayBackStart(netVideoInfo.getmPlayBackStart());
        kttv_netVideoInfo.setmPlayBackTime(netVideoInfo.getmPlayBackTime());
        kttv_netVideoInfo.setmSvrTick(netVideoInfo.getmSvrTick());
        return kttv_netVideoInfo;
    }

}
