/*
 * Fetches recommendation lists over HTTP and either caches them per key or appends them to the VOD
 * play list. The "recommendInit" and "recommendItemList" commands start requests through
 * initRecommend, and "getRecommendData" reads back a copy from recommendCache. Responses arrive in
 * Feedback callbacks, which do nothing once PlayInfoCenter reports release. In the station path,
 * currentStationCode is set before the request and read inside the callbacks, so the cache key is
 * whichever station was current when the response arrives. release() clears and nulls the cache,
 * and a callback recreates the map if it finds it null.
 */
package com.hm.playsdk.recommend;

import android.text.TextUtils;

import com.hm.playsdk.PlaySDK;
import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.helper.vodPlayList.IPlayListHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.cycle.define.CyclePlayInfo;
import com.hm.playsdk.util.PlayUtil;
import com.lib.trans.event.EventParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取推荐列表类
 */

public class BaseRecommendImpl implements PlayCommand {
    /**
     * Keyed by sid for content-type requests and by station code for station programme lists;
     * values are the raw lists delivered by the HTTP layer.
     */
    private Map<String, List> recommendCache = new HashMap<>();

    /**
     * Written by initRecommend just before the live link request and read later by the callbacks
     * there and in loadRecommendList, so a newer init changes the key an older response is stored
     * under.
     */
    private String currentStationCode = "";

    @Override
    public Object execute(PlayerControl control, String commandName, Object param) {
        // A null or empty command name returns false without touching any state.
        if (TextUtils.isEmpty(commandName)) {
            return false;
        }

        // Both init commands fall through to return false; only getRecommendData returns data.
        if ("recommendInit".equals(commandName)) {
            initRecommend(control, false);
        } else if ("recommendItemList".equals(commandName)) {
            initRecommend(control, true);
        } else if ("getRecommendData".equals(commandName)) {
            // A non-String param yields null here, not an empty list.
            return param instanceof String ? getRecommendData((String)param) : null;
        }
        return false;
    }

    private void initRecommend(PlayerControl control, final boolean isListMode) {
        PlayData vodPlayInfo = PlayInfoCenter.getPlayData();
        final String sid = vodPlayInfo.getSid();
        final String contentType = vodPlayInfo.getContentType();
        // Requests are made only outside full screen; a null control makes the call a no-op.
        if (control != null && !control.isFullScreen()) {
            PlayUtil.debugLog("BaseRecommendImpl initShortRecommend sid:" + sid + " contentType:" + contentType);

            // Matching ignores case, so "MOVIE" selects this branch; a null contentType matches
            // none and goes to the station branch.
            if ("xiqu".equalsIgnoreCase(contentType) || "hot".equalsIgnoreCase(contentType) ||
                    "mv".equalsIgnoreCase(contentType) || "game".equalsIgnoreCase(contentType) ||
                    "interest".equalsIgnoreCase(contentType) || "sports".equalsIgnoreCase(contentType) ||
                    "movie".equalsIgnoreCase(contentType)) {
                EventParams.Feedback feedback = new EventParams.Feedback() {

                    @Override
                    public <T> void processFeedback(int callbackStatus, String s, boolean success, T data) {
                        if (PlayInfoCenter.isRelease()) {
                            return;
                        }
                        // Failed responses and non-list data are ignored in both modes.
                        if (success && data instanceof List) {
                            List list = (List) data;
                            if (isListMode) { //播放下一个时
                                // Results are appended only while still in recommend mode and at
                                // the last item, e.g. play index 9 with a total count of 10;
                                // otherwise the response is dropped.
                                if (PlayInfoCenter.getPlayData() == null || PlayInfoCenter.getPlayData().getPlayMode() != PlayDefine.PlayMode.MODE_RECOMMEND) {
                                    return;
                                }
                                IPlayListHelper playListHelper = PlayInfoCenter.getPlayListHelper();
                                if (playListHelper == null || PlayInfoCenter.getPlayData().getPlayIndex() != (playListHelper.getTotalCount() - 1)) {
                                    return;
                                }
                                playListHelper.addPlayListData(list);
                            } else {
                                if (recommendCache == null) {
                                    recommendCache = new HashMap<>();
                                }
                                // Uses the sid captured when the request was sent, not the sid
                                // playing when the response arrives.
                                recommendCache.put(sid, list);
                            }
                        }
                    }
                };
                PlaySDK.getHttpRequest().requestPairFlagged(sid, contentType, isListMode, feedback);
            } else if (!isListMode){
                EventParams.Feedback feedback = new EventParams.Feedback() {

                    @Override
                    public <T> void processFeedback(int callbackStatus, String s, boolean success, T data) {
                        if (!PlayInfoCenter.isRelease()) {
                            boolean isSuccess = false;
                            if (success && data instanceof List) {
                                //加载电台下所有节目
                                List list = (List) data;
                                // A failed, non-list or empty programme list falls back to
                                // loadRecommendList.
                                if (list != null && list.size() > 0) {
                                    isSuccess = true;
                                    if (recommendCache == null) {
                                        recommendCache = new HashMap<>();
                                    }
                                    recommendCache.put(currentStationCode, list);
                                }
                            }
                            if (!isSuccess) {
                                loadRecommendList();
                            }
                        }
                    }
                };
                //下载节目单
                IPlayInfo playInfo = PlayInfoCenter.getPlayInfo();
                if (playInfo instanceof CyclePlayInfo) {
                    CyclePlayInfo cyclePlayInfo = (CyclePlayInfo) playInfo;

                    if (cyclePlayInfo.itemInfo != null && !TextUtils.isEmpty(cyclePlayInfo.itemInfo.stationCode)) {
                        currentStationCode = cyclePlayInfo.itemInfo.stationCode;

                        if (cyclePlayInfo.curPlayItem != null && !TextUtils.isEmpty(cyclePlayInfo.curPlayItem.getSid())) {
                            // A non-empty linkSid is requested instead of the item's own sid.
                            String sidStr = TextUtils.isEmpty(cyclePlayInfo.curPlayItem.linkSid) ? cyclePlayInfo.curPlayItem.getSid() : cyclePlayInfo.curPlayItem.linkSid;

                            PlaySDK.getHttpRequest().requestLink(sidStr, "live", feedback);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fallback request for the current station; on success the data is stored as-is under
     * currentStationCode, and a null entry is later removed by getRecommendData.
     */
    private void loadRecommendList() {
        EventParams.Feedback feedback = new EventParams.Feedback() {

            @Override
            public <T> void processFeedback(int callbackStatus, String s, boolean success, T data) {
                if (!PlayInfoCenter.isRelease()) {
                    if (success) {
                        List list = (List) data;
                        if (recommendCache == null) {
                            recommendCache = new HashMap<>();
                        }
                        recommendCache.put(currentStationCode, list);
                    }
                }
            }
        };
        PlaySDK.getHttpRequest().requestFavorite(currentStationCode, feedback);
    }

    /**
     * Returns a new list each call; a missing key gives an empty list, and a key mapped to null is
     * removed and also gives an empty list.
     */
    private List<IPlayInfo> getRecommendData(String sId) {
        List<IPlayInfo> result = new ArrayList<>();
        if (recommendCache != null && recommendCache.containsKey(sId)) {
            List listCache = recommendCache.get(sId);
            if (listCache == null) {
                recommendCache.remove(sId);
            } else {
                result.addAll(listCache);
            }
        }
        return result;
    }

    @Override
    public void release() {
        // After release the field is null, so getRecommendData returns empty lists until a
        // callback recreates the map.
        if (recommendCache != null) {
            recommendCache.clear();
            recommendCache = null;
        }
    }
}
