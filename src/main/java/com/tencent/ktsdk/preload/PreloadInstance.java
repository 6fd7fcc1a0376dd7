/*
 * Keeps a list of video preload tasks started through the player cache manager, and decides when
 * each task may be reused or must be stopped. addPreloadTask first stops any task for the same vid
 * and definition. It then resolves the account, pushes that account's cookie and open-API values
 * onto the shared play manager, starts the preload and records it with its id and creation time.
 * checkPreloadTaskValid compares a later request against the stored task and stops it when the
 * video, the account or its age rules it out. Every public method is synchronized on the instance,
 * and that lock guards the task list they all share.
 */
package com.tencent.ktsdk.preload;

import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.PreloadInterface;
import com.tencent.ktsdk.mediaplayer.PlayerUtils;
import com.tencent.ktsdk.report.CommonConfigManager;
import com.tencent.qqlive.mediaplayer.api.TVK_ICacheMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_IProxyFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

import java.util.ArrayList;

/**
 * Callers get a preload id back from addPreloadTask and pass that id to deletePreloadTask to stop
 * the task.
 */
public class PreloadInstance implements PreloadInterface {
    private static final String TAG = "PreloadInstance";
    public static String PRELOAD_VER = "V2.0.0";


    /**
     * One started preload: the request it was made for, the account it was made with, when it
     * began, and the id the cache manager returned.
     */
    private class PreloadTask {
        /**
         * Holds the caller's VideoInfo object itself, not a copy, so later changes the caller
         * makes to it also change what lookups compare against.
         */
        public VideoInfo videoInfo;
        /**
         * The account resolved by accountInfoEnclosedHandle, which may be null; isUserInfoChange
         * compares the next request against it.
         */
        public AccountInfo accountInfo;
        /**
         * Wall-clock milliseconds at creation; isPreloadTimeout measures the task's age from this
         * value.
         */
        public long createTime;
        /**
         * Always positive, because only positive results of preLoadVideoById are stored; this id
         * is what stopPlay receives.
         */
        public int preloadId;
    }

    /**
     * Entries enter only through addPreloadTask, which first removes a match, so the list holds at
     * most one task per vid and definition pair, compared ignoring case.
     */
    private ArrayList<PreloadTask> mPreLoadTastList = new ArrayList<PreloadTask>();

    //日志中不输出凭据明文
    private static String maskSecret(String secret) {
        // Example: null gives the text "null", "" stays "", and any other value such as "abc"
        // becomes "***", so neither content nor length reaches the log.
        if (secret == null) {
            return "null";
        }
        return secret.isEmpty() ? "" : "***";
    }

   /**
    * Returns -1 for a null or vid-less request, a missing proxy factory or cache manager, or an
    * account rejected by setP2pAccountInfo; otherwise it returns whatever preLoadVideoById gave.
    */
   @Override
    public synchronized int addPreloadTask(VideoInfo videoInfo, AccountInfo accountInfo, PRELOAD_TASK_TPYE type) {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.vid)) {
            TVCommonLog.e(TAG, "### addPreloadTask videoInfo wrong.");
            return -1;
        }

        // Both the proxy factory and its cache manager are needed; without either one, nothing is
        // stopped or started.
        TVK_IProxyFactory proxyIns = TVK_SDKMgr.getProxyFactory();
        if (proxyIns == null) {
            return -1;
        }
        TVK_ICacheMgr cacheManager = proxyIns.getCacheMgr(TvTencentSdk.getmInstance().getContext());
        if (cacheManager == null) {
            return -1;
        }

        TVCommonLog.i(TAG, "### addPreloadTask vid:" + videoInfo.vid);
        TVCommonLog.i(TAG, "### addPreloadTask vidDef:" + videoInfo.vidDef);
        TVCommonLog.i(TAG, "### addPreloadTask isCharge:" + videoInfo.isCharge);
        TVCommonLog.i(TAG, "### addPreloadTask startPos:" + videoInfo.startPos);

        //取出同videoinfo的预加载任务，删除
        int preLoadTaskIdx = getPreLoadTaskIdxByVideoInfo(videoInfo);
        // The existing task for the same vid and definition is stopped and dropped before the
        // account is checked, so a call that later fails on the account still removes the older
        // task.
        if (isValidPreloadTaskIdx(preLoadTaskIdx)) {
            if (mPreLoadTastList.get(preLoadTaskIdx) != null) {
                TVCommonLog.e(TAG, "### addPreloadTask delete same task preloadId:"
                        + mPreLoadTastList.get(preLoadTaskIdx).preloadId);
                FactoryManager.getPlayManager().stopPlay(mPreLoadTastList.get(preLoadTaskIdx).preloadId);
            }
            mPreLoadTastList.remove(preLoadTaskIdx);
        }

        //对外接口信息统一处理，逻辑不再发生改变
        AccountInfo newAccountInfo = accountInfoEnclosedHandle(accountInfo);
        //设置加载cookie和openapi
        if (!setP2pAccountInfo(newAccountInfo)) {
            // A false result means a required credential field for the chosen login type was
            // empty, so no preload is started.
            return -1;
        }

        // Request handed to the cache manager: vid, charge flag, task type, codec capability and
        // extra request params.
        TVK_PlayerVideoInfo mVodVideoInfo = new TVK_PlayerVideoInfo();
        mVodVideoInfo.setVid(videoInfo.vid);
        mVodVideoInfo.setNeedCharge(videoInfo.isCharge);

        int taskType = 4;//默认4:预请求  5:预加载
        // Only PRELOAD_TYPE_NEXTVID_PREPARE selects 5; any other type, including null, keeps 4.
        if (type == PRELOAD_TASK_TPYE.PRELOAD_TYPE_NEXTVID_PREPARE) {
            taskType = 5;
        }
        TVCommonLog.i(TAG, "### addPreloadTask TaskType:" + taskType);
        mVodVideoInfo.addConfigMap("play_task_type", taskType + "");

        // The hevc key is set only when the caller passed a configMap. A non-empty caller value is
        // forwarded as is; otherwise "1" is used when the device reports 4K support. With a null
        // configMap the key is not added at all.
        if (videoInfo.configMap != null) {
            //VC4K支持配置
            String hevcCap = videoInfo.configMap.get("sysplayer_hevc_cap");
            if (!TextUtils.isEmpty(hevcCap)) {
                mVodVideoInfo.addConfigMap("sysplayer_hevc_cap", hevcCap);
            } else {
                if (CommonShellAPI.getmInstance().isSupport4K()) {
                    mVodVideoInfo.addConfigMap("sysplayer_hevc_cap", "1");
                }
            }
        }
        // defnsrc is "1" for an empty definition or for "auto" in any letter case (e.g. "AUTO"),
        // and "3" for any explicit definition.
        if (TextUtils.isEmpty(videoInfo.vidDef) || "auto".equalsIgnoreCase(videoInfo.vidDef)) {
            mVodVideoInfo.addExtraRequestParamsMap("defnsrc", "1");
        } else {
            mVodVideoInfo.addExtraRequestParamsMap("defnsrc", "3");
        }

        mVodVideoInfo.addExtraRequestParamsMap("incver", "" + PlayerUtils.getVinfoIncVer());  //vinfo接口增量标识
        PlayerUtils.setPlayExtendParam(null, mVodVideoInfo);
        PlayerUtils.applyDefPayParams(null, mVodVideoInfo);//单次支付
        // Filled from the same resolved account as the shared cookie set above; with a null
        // account it stays as constructed.
        TVK_UserInfo userInfo = new TVK_UserInfo();
        setP2pUserInfo(newAccountInfo, userInfo);
        // The result is returned unchanged, so a caller may see a zero or negative id that was
        // never recorded.
        int preloadId = cacheManager.preLoadVideoById(TvTencentSdk.getmInstance().getContext(), userInfo,
                mVodVideoInfo, videoInfo.vidDef, true, videoInfo.startPos, videoInfo.endPos);

        TVCommonLog.i(TAG, "### addPreloadTask preloadId:" + preloadId);
        // The creation time taken here is what isPreloadTimeout later ages the task from.
        if (preloadId > 0) {
            PreloadTask preloadTask = new PreloadTask();
            preloadTask.videoInfo = videoInfo;
            preloadTask.accountInfo = newAccountInfo;
            preloadTask.createTime = System.currentTimeMillis();
            preloadTask.preloadId = preloadId;
            mPreLoadTastList.add(preloadTask);
        }
        return preloadId;
    }

   /**
    * Stops the player for an entry carrying this id and removes that entry. An id not in the list
    * produces only the log line.
    */
   @Override
    public synchronized void deletePreloadTask(int preloadId) {
        TVCommonLog.i(TAG, "### deletePreloadTask preloadId:" + preloadId);
        for (int i = 0; i < mPreLoadTastList.size(); ++i) {
            if (mPreLoadTastList.get(i) != null && mPreLoadTastList.get(i).preloadId == preloadId) {
                if (mPreLoadTastList.get(i).videoInfo != null) {
                    TVCommonLog.i(TAG, "### stopPlay vid:" + mPreLoadTastList.get(i).videoInfo.vid);
                }
                FactoryManager.getPlayManager().stopPlay(mPreLoadTastList.get(i).preloadId);
                mPreLoadTastList.remove(i);
            }
        }

    }

    /**
     * Unlike deletePreloadTask, nothing is removed inside the loop; the list is emptied in one
     * step after every non-null entry has been stopped.
     */
    @Override
    public synchronized void clearPreloadTask() {
        TVCommonLog.i(TAG, "### clearPreloadTask");
        for (int i = 0; i < mPreLoadTastList.size(); ++i) {
            if (mPreLoadTastList.get(i) != null) {
                TVCommonLog.i(TAG, "### stopPlay preloadId:" + mPreLoadTastList.get(i).preloadId);
                if (mPreLoadTastList.get(i).videoInfo != null) {
                    TVCommonLog.i(TAG, "### stopPlay vid:" + mPreLoadTastList.get(i).videoInfo.vid);
                }
                FactoryManager.getPlayManager().stopPlay(mPreLoadTastList.get(i).preloadId);
            }
        }
        mPreLoadTastList.clear();
    }

  /**
   * Looks up the stored task with the same vid and definition and deletes it if it no longer fits.
   * A task that still fits is left untouched, so the call then only logs. A null request, an empty
   * vid or no match returns early.
   */
  @Override
    public synchronized void checkPreloadTaskValid(VideoInfo videoInfo, AccountInfo accountInfo) {
        //取出同videoinfo的预加载任务
        int preLoadTaskIdx = getPreLoadTaskIdxByVideoInfo(videoInfo);
        if (!isValidPreloadTaskIdx(preLoadTaskIdx)) {
            TVCommonLog.i(TAG, "### checkPreloadTaskValid videoInfo not exist.");
            return;
        }
        PreloadTask preLoadTask = mPreLoadTastList.get(preLoadTaskIdx);
        if (preLoadTask == null) {
            TVCommonLog.e(TAG, "### checkPreloadTaskValid preLoadTask null.");
            return;
        }

        //isPreloadTaskValid默认为：true: 继续复用预加载任务，false 停掉
        boolean isPreloadTaskValid = true;
        //视频是否发生改变
        if (isVideoInfoChange(videoInfo, preLoadTask.videoInfo)) {
            // Checks run in the order video, account, age. The first one that fails marks the task
            // invalid and the later ones are skipped, so age is only logged once the video and the
            // account both match.
            isPreloadTaskValid = false;
        } else if (isUserInfoChange(accountInfo, preLoadTask.accountInfo)) {
            isPreloadTaskValid = false;
        } else if (isPreloadTimeout(preLoadTask.createTime)) {
            isPreloadTaskValid = false;
        }
        // deletePreloadTask is synchronized as well; this call re-enters the lock already held by
        // this method.
        if (!isPreloadTaskValid) {
            //取消标记为任务无效，删掉
            deletePreloadTask(preLoadTask.preloadId);
        }
    }

    /**
     * True only for an index inside the current list, so the -1 returned by the lookup fails here.
     */
    private boolean isValidPreloadTaskIdx(int preLoadTaskIdx) {
        if (preLoadTaskIdx >= 0 && preLoadTaskIdx < mPreLoadTastList.size()) {
            return true;
        }
        return false;
    }

    /**
     * Linear search for the first entry whose vid equals the given one ignoring case and whose
     * definition matches: both empty, or equal ignoring case. Example: vid "a1" with def ""
     * matches a stored "A1" with a null def, but def "hd" does not match it.
     */
    private int getPreLoadTaskIdxByVideoInfo(VideoInfo videoInfo) {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.vid)) {
            TVCommonLog.e(TAG, "### getPreLoadTaskByVideoInfo videoInfo wrong.");
            return -1;
        }
        for (int i = 0; i < mPreLoadTastList.size(); ++i) {
            if (mPreLoadTastList.get(i) != null && mPreLoadTastList.get(i).videoInfo != null) {
                if (videoInfo.vid.equalsIgnoreCase(mPreLoadTastList.get(i).videoInfo.vid) &&
                        ((TextUtils.isEmpty(videoInfo.vidDef) && TextUtils.isEmpty(mPreLoadTastList.get(i).videoInfo.vidDef))
                                || (!TextUtils.isEmpty(videoInfo.vidDef)
                                && videoInfo.vidDef.equalsIgnoreCase(mPreLoadTastList.get(i).videoInfo.vidDef)))) {
                    TVCommonLog.i(TAG, "### getPreLoadTaskByVideoInfo find preloadId:"
                            + mPreLoadTastList.get(i).preloadId);
                    return i;
                }
            }
        }
        return -1;
    }

    /* 判断视频是否发生改变
    *
    * 视频改变: videoInfo 不同
    * return : true: 改变(任务需删除)，false 未改变(任务可复用)*/
    private boolean isVideoInfoChange(VideoInfo playVideoInfo, VideoInfo preloadVideoInfo) {
        // Starts as changed, so a null VideoInfo on either side counts as a change.
        boolean isChangeTrue = true;
        if (playVideoInfo == null || preloadVideoInfo == null) {
            TVCommonLog.e(TAG, "### isVideoInfoChange playVideoInfo or preloadVideoInfo null.");
            return isChangeTrue;
        }
        String playVid, playVidDef;
        playVid = playVideoInfo.vid;
        playVidDef = playVideoInfo.vidDef;

        String preloadVid, preloadVidDef;
        preloadVid = preloadVideoInfo.vid;
        preloadVidDef = preloadVideoInfo.vidDef;
        TVCommonLog.i(TAG, "### isVideoInfoChange playVid:" + playVid);
        TVCommonLog.i(TAG, "### isVideoInfoChange preloadVid:" + preloadVid);
        TVCommonLog.i(TAG, "### isVideoInfoChange playDef:" + playVidDef);
        TVCommonLog.i(TAG, "### isVideoInfoChange preloadDef:" + preloadVidDef);
        // To count as unchanged, the play vid must be non-empty and equal the preload vid ignoring
        // case. The definitions must be equal ignoring case, or both empty, where null and ""
        // count alike.
        if ((!TextUtils.isEmpty(playVid) && playVid.equalsIgnoreCase(preloadVid)
                && ((!TextUtils.isEmpty(playVidDef) && playVidDef.equalsIgnoreCase(preloadVidDef))
                || (TextUtils.isEmpty(playVidDef) && TextUtils.isEmpty(preloadVidDef))))) {
            isChangeTrue = false;
            TVCommonLog.i(TAG, "### isVideoInfoChange not change.");
        } else {
            isChangeTrue = true;
            TVCommonLog.i(TAG, "### isVideoInfoChange change.");
        }
        return isChangeTrue;
    }


    /*判断预加载任务是否有效,账号是否改变
    *
    * 账号改变: openId、accessToken (qq模式)、vuserId、vuSession (vu模式)
    * return : true: 改变(任务需删除)，false: 未改变(任务可复用)*/
    private boolean isUserInfoChange(AccountInfo playInfo, AccountInfo preloadInfo) {
        // A null AccountInfo on either side is treated as one whose fields are all null.
        String ktLoginPlay = null, vuseridPlay = null,
                vuSessionPlay = null, openIdPlay = null, accessTokenPlay = null;

        String ktLoginPreload = null, vuseridPreload = null,
                vuSessionPreload = null, openIdPreload = null, accessTokenPreload = null;
        if (playInfo != null) {
            ktLoginPlay = playInfo.ktLogin;
            vuseridPlay = playInfo.vuserid;
            vuSessionPlay = playInfo.vuSession;
            openIdPlay = playInfo.openId;
            accessTokenPlay = playInfo.accessToken;

        }
        TVCommonLog.i(TAG, "### isUserInfoChange ktLoginPlay:" + ktLoginPlay);
        TVCommonLog.i(TAG, "### isUserInfoChange vuseridPlay:" + vuseridPlay);
        TVCommonLog.i(TAG, "### isUserInfoChange vuSessionPlay:" + maskSecret(vuSessionPlay));
        TVCommonLog.i(TAG, "### isUserInfoChange openIdPlay:" + openIdPlay);
        TVCommonLog.i(TAG, "### isUserInfoChange accessTokenPlay:" + maskSecret(accessTokenPlay));

        if (preloadInfo != null) {
            ktLoginPreload = preloadInfo.ktLogin;
            vuseridPreload = preloadInfo.vuserid;
            vuSessionPreload = preloadInfo.vuSession;
            openIdPreload = preloadInfo.openId;
            accessTokenPreload = preloadInfo.accessToken;

        }
        TVCommonLog.i(TAG, "### isUserInfoChange ktLoginPreload:" + ktLoginPreload);
        TVCommonLog.i(TAG, "### isUserInfoChange vuseridPreload:" + vuseridPreload);
        TVCommonLog.i(TAG, "### isUserInfoChange vuSessionPreload:" + maskSecret(vuSessionPreload));
        TVCommonLog.i(TAG, "### isUserInfoChange openIdPreload:" + openIdPreload);
        TVCommonLog.i(TAG, "### isUserInfoChange accessTokenPreload:" + maskSecret(accessTokenPreload));

        // ktLogin decides first. Both null means unchanged without reading any other field. One
        // null, or the two differing ignoring case, means changed.
        if (ktLoginPlay == null && ktLoginPreload == null) {
            return false;
        } else if (ktLoginPlay == null && ktLoginPreload != null) {
            TVCommonLog.i(TAG, "### isUserInfoChange change1.");
            return true;
        } else if (ktLoginPlay != null && ktLoginPreload == null) {
            TVCommonLog.i(TAG, "### isUserInfoChange change2.");
            return true;
        } else if (!ktLoginPlay.equalsIgnoreCase(ktLoginPreload)) {
            TVCommonLog.i(TAG, "### isUserInfoChange change3.");
            return true;
        } else if (ktLoginPlay.equalsIgnoreCase("qq")) {
            // For "qq", openId and accessToken must both be non-empty and equal ignoring case, or
            // all four must be empty. For example, matching openIds with an empty accessToken on
            // one side fall through to changed.
            if (((!TextUtils.isEmpty(openIdPlay) && openIdPlay.equalsIgnoreCase(openIdPreload))
                    && (!TextUtils.isEmpty(accessTokenPlay) && accessTokenPlay.equalsIgnoreCase(accessTokenPreload)))
                    || ((TextUtils.isEmpty(openIdPlay) && TextUtils.isEmpty(openIdPreload))
                    && (TextUtils.isEmpty(accessTokenPlay) && TextUtils.isEmpty(accessTokenPreload)))) {
                TVCommonLog.i(TAG, "### isUserInfoChange openid and accessToken not change.");
                return false;
            }
        } else if (ktLoginPlay.equalsIgnoreCase("vu") || ktLoginPlay.equalsIgnoreCase("wx") || ktLoginPlay.equalsIgnoreCase("ph")) {
            // The same pairing rule applies for vu, wx and ph, using vuserid and vuSession; for
            // wx, openId and accessToken are not compared.
            if (((!TextUtils.isEmpty(vuseridPlay) && vuseridPlay.equalsIgnoreCase(vuseridPreload))
                    && (!TextUtils.isEmpty(vuSessionPlay) && vuSessionPlay.equalsIgnoreCase(vuSessionPreload)))
                    || ((TextUtils.isEmpty(vuseridPlay) && TextUtils.isEmpty(vuseridPreload))
                    && (TextUtils.isEmpty(vuSessionPlay) && TextUtils.isEmpty(vuSessionPreload)))) {
                TVCommonLog.i(TAG, "### isUserInfoChange vuserid and vuSession not change.");
                return false;
            }
        }
        // Reached when credentials differ, or when ktLogin is a non-null value outside the four
        // handled ones. So an unknown login type counts as changed even when both sides are
        // identical.
        TVCommonLog.i(TAG, "### isUserInfoChange change.");
        return true;
    }


    /*预加载任务是否超时
    *
    * tvkAPIPlayTime: sdk内部点播播放时间
    * preloadTime: 预加载任务创建时间
    * return: true:预加载任务超时停掉  false:未超时*/
    private boolean isPreloadTimeout(long preloadTime) {
        // Age is the current wall clock minus the creation time.
        long tvkAPIPlayTime = System.currentTimeMillis();
        TVCommonLog.i(TAG, "### isPreloadTimeout playTime:" + tvkAPIPlayTime);
        TVCommonLog.i(TAG, "### isPreloadTimeout preloadTime:" + preloadTime);

        // The limit is in seconds, checked against the millisecond difference divided by 1000
        // using integer division. Example: created at 1,000,000 ms and checked at 2,200,000 ms
        // gives 1200 s, which times out; checked at 2,199,999 ms it gives 1199 s, which does not.
        int maxPreloadTime = 1200; //最大预加载任务保留时间
        // A zero or negative creation time also counts as timed out. So does a difference of zero
        // or less, as happens within the same millisecond or after the clock is set back.
        if (preloadTime <= 0 || tvkAPIPlayTime - preloadTime <= 0
                || ((tvkAPIPlayTime - preloadTime) / 1000 >= maxPreloadTime)) {
            TVCommonLog.i(TAG, "### isPreloadTimeout timeout.");
            return true;
        }
        TVCommonLog.i(TAG, "### isPreloadTimeout not timeout");
        return false;
    }

    //对外接口包装，处理统计总部无账号统计，给预加载任务传默认账号
    private AccountInfo accountInfoEnclosedHandle(AccountInfo accountInfo) {
        // When CommonConfigManager.sCount is 1, the caller's account is ignored and a new one is
        // built from the SDK's current login. Any other count returns the caller's object as is,
        // possibly null.
        AccountInfo newAccountInfo = null;
        int sCount = CommonConfigManager.sCount;

        if (sCount == 1) {
            newAccountInfo = new AccountInfo();
            // The SDK login type is matched ignoring case but stored as the lowercase literal. For
            // any other type, or none, only the constructor's values are kept and ktLogin is not
            // assigned.
            if ("qq".equalsIgnoreCase(TvTencentSdk.getmInstance().getKtLogin())) {
                newAccountInfo.ktLogin = "qq";
                newAccountInfo.openId = TvTencentSdk.getmInstance().getOpenId();
                newAccountInfo.accessToken = TvTencentSdk.getmInstance().getAccessToken();
            } else if ("vu".equalsIgnoreCase(TvTencentSdk.getmInstance().getKtLogin())) {
                newAccountInfo.ktLogin = "vu";
                newAccountInfo.vuserid = TvTencentSdk.getmInstance().getVuserId();
                newAccountInfo.vuSession = TvTencentSdk.getmInstance().getVuSession();
            } else if ("wx".equalsIgnoreCase(TvTencentSdk.getmInstance().getKtLogin())) {
                // wx carries both the vuserid/vuSession pair and the openId/accessToken pair,
                // because setP2pAccountInfo requires all four fields for this type.
                newAccountInfo.ktLogin = "wx";
                newAccountInfo.vuserid = TvTencentSdk.getmInstance().getVuserId();
                newAccountInfo.vuSession = TvTencentSdk.getmInstance().getVuSession();
                //注意：这里目前为了统计预加载任务可以以cgi的accountInfo为主
                newAccountInfo.openId = TvTencentSdk.getmInstance().getOpenId();
                newAccountInfo.accessToken = TvTencentSdk.getmInstance().getAccessToken();
            } else if ("ph".equalsIgnoreCase(TvTencentSdk.getmInstance().getKtLogin())) {
                newAccountInfo.ktLogin = "ph";
                newAccountInfo.vuserid = TvTencentSdk.getmInstance().getVuserId();
                newAccountInfo.vuSession = TvTencentSdk.getmInstance().getVuSession();
            }
            // Token and session values pass through maskSecret; login type, openId and vuserid are
            // logged as they are.
            TVCommonLog.i(TAG, "### addPreloadTask1 ktLogin:" + newAccountInfo.ktLogin);
            TVCommonLog.i(TAG, "### addPreloadTask1 openId:" + newAccountInfo.openId);
            TVCommonLog.i(TAG, "### addPreloadTask1 accessToken:" + maskSecret(newAccountInfo.accessToken));
            TVCommonLog.i(TAG, "### addPreloadTask1 vuserid:" + newAccountInfo.vuserid);
            TVCommonLog.i(TAG, "### addPreloadTask1 vuSession:" + maskSecret(newAccountInfo.vuSession));
        } else {
            newAccountInfo = accountInfo;
            if (accountInfo != null) {
                TVCommonLog.i(TAG, "### addPreloadTask ktLogin:" + newAccountInfo.ktLogin);
                TVCommonLog.i(TAG, "### addPreloadTask openId:" + newAccountInfo.openId);
                TVCommonLog.i(TAG, "### addPreloadTask accessToken:" + maskSecret(newAccountInfo.accessToken));
                TVCommonLog.i(TAG, "### addPreloadTask vuserid:" + newAccountInfo.vuserid);
                TVCommonLog.i(TAG, "### addPreloadTask vuSession:" + maskSecret(newAccountInfo.vuSession));
            }
        }

        return newAccountInfo;
    }

    //预加载任务设置底层cookie、openapi
    private boolean setP2pAccountInfo(AccountInfo accountInfo) {
        // Sets cookie and open-API values on the shared play manager, replacing whatever an
        // earlier call set. Returns false only when a qq, wx, vu or ph account lacks a field its
        // type needs. Login types are matched exactly, so "QQ" falls to the no-account branch.
        if (accountInfo != null) {
            if (TextUtils.equals("qq", accountInfo.ktLogin)) {
                if (TextUtils.isEmpty(accountInfo.openId)
                        || TextUtils.isEmpty(accountInfo.accessToken)) {
                    TVCommonLog.e(TAG, "### setP2pAccountInfo qq accountInfo wrong.");
                    return false;
                }
                // qq sends an empty cookie and passes its credentials through setOpenApi instead.
                FactoryManager.getPlayManager().setCookie("");
                FactoryManager.getPlayManager().setOpenApi(accountInfo.openId, accountInfo.accessToken,
                        TvTencentSdk.getmInstance().getAppid(), "qzone");
            } else if (TextUtils.equals("wx", accountInfo.ktLogin)) {
                if (TextUtils.isEmpty(accountInfo.vuserid)
                        || TextUtils.isEmpty(accountInfo.vuSession)
                        || TextUtils.isEmpty(accountInfo.openId)
                        || TextUtils.isEmpty(accountInfo.accessToken)) {
                    TVCommonLog.e(TAG, "### setP2pAccountInfo wx accountInfo wrong.");
                    return false;
                }
                // The presence checks read accountInfo, but the cookie values come from the SDK
                // instance getters, and the app id comes from CommonShellAPI's WX app id. Shape:
                // vuserid=..;vusession=..;main_login=wx;openid=..;appid=..;access_token=..
                StringBuilder cookie = new StringBuilder();
                cookie.append("");
                cookie.append("vuserid=").append(TvTencentSdk.getmInstance().getVuserId());
                cookie.append(";vusession=").append(TvTencentSdk.getmInstance().getVuSession());
                cookie.append(";main_login=wx");
                cookie.append(";openid=").append(TvTencentSdk.getmInstance().getOpenId());
                cookie.append(";appid=").append(CommonShellAPI.getmInstance().getWXAppid());
                cookie.append(";access_token=").append(TvTencentSdk.getmInstance().getAccessToken());
                // maskSecret turns the whole cookie into "***", so the vuserid is hidden from the
                // log as well.
                TVCommonLog.i(TAG, "### setP2pAccountInfo cookie:" + maskSecret(cookie.toString()));

                FactoryManager.getPlayManager().setCookie(cookie.toString());
                FactoryManager.getPlayManager().setOpenApi("", "",
                        TvTencentSdk.getmInstance().getAppid(), "qzone");
            } else if (TextUtils.equals("vu", accountInfo.ktLogin)
                    || TextUtils.equals("ph", accountInfo.ktLogin)) {
                if (TextUtils.isEmpty(accountInfo.vuserid)
                        || TextUtils.isEmpty(accountInfo.vuSession)) {
                    TVCommonLog.e(TAG, "### setP2pAccountInfo accountInfo wrong.");
                    return false;
                }

                String cookie = "";
                // vu and ph both produce main_login=vu; for example vuserid 42 with session s
                // gives "vuserid=42;vusession=s;main_login=vu".
                cookie += "vuserid=" + accountInfo.vuserid;
                cookie += ";vusession=" + accountInfo.vuSession;
                cookie += ";main_login=vu";
                TVCommonLog.i(TAG, "### setP2pAccountInfo cookie:" + maskSecret(cookie));
                FactoryManager.getPlayManager().setCookie(cookie);
                FactoryManager.getPlayManager().setOpenApi("", "",
                        TvTencentSdk.getmInstance().getAppid(), "qzone");
            } else {
                //未指定登录方式的情况，默认就用无账号的
                FactoryManager.getPlayManager().setCookie("");
                FactoryManager.getPlayManager().setOpenApi("", "",
                        TvTencentSdk.getmInstance().getAppid(), "qzone");
            }
        } else {
            // A null account is handled like an unrecognised login type: an empty cookie and empty
            // open-API ids with the SDK app id.
            FactoryManager.getPlayManager().setCookie("");
            FactoryManager.getPlayManager().setOpenApi("", "",
                    TvTencentSdk.getmInstance().getAppid(), "qzone");

        }
        return true;
    }

    /**
     * Copies the account onto the per-request user info and does nothing when either argument is
     * null. qq and wx are matched exactly; every other value, including vu, ph, a null ktLogin and
     * "QQ", takes the OTHERS branch.
     */
    private void setP2pUserInfo(AccountInfo accountInfo, TVK_UserInfo userInfo) {
        if (accountInfo == null || userInfo == null) {
            return;
        }
        if (TextUtils.equals("qq", accountInfo.ktLogin)) {
            userInfo.setLogintype(TVK_UserInfo.LOGINTYPE.LOGIN_QQ);
            userInfo.setOpenApi(accountInfo.openId, accountInfo.accessToken,
                    TvTencentSdk.getmInstance().getAppid(), "qzone");
        } else if (TextUtils.equals("wx", accountInfo.ktLogin)) {
            userInfo.setLogintype(TVK_UserInfo.LOGINTYPE.LOGIN_WX);
            StringBuilder cookie = new StringBuilder();
            cookie.append("vuserid=").append(accountInfo.vuserid);
            cookie.append(";vusession=").append(accountInfo.vuSession);
            cookie.append(";main_login=wx");
            cookie.append(";openid=").append(accountInfo.openId);
            // Unlike the shared cookie in setP2pAccountInfo, this wx cookie takes every value from
            // accountInfo and uses getAppid for the appid.
            cookie.append(";appid=").append(TvTencentSdk.getmInstance().getAppid());
            cookie.append(";access_token=").append(accountInfo.accessToken);
            userInfo.setLoginCookie(cookie.toString());
        } else {
            userInfo.setLogintype(TVK_UserInfo.LOGINTYPE.OTHERS);
            StringBuilder cookie = new StringBuilder();
            // StringBuilder appends a null String as the text "null", so an account with no
            // vuserid or vuSession yields "vuserid=null;vusession=null;main_login=vu".
            cookie.append("vuserid=").append(accountInfo.vuserid);
            cookie.append(";vusession=").append(accountInfo.vuSession);
            cookie.append(";main_login=vu");
            userInfo.setLoginCookie(cookie.toString());
        }

    }

}
