/*
 * Parses webcast responses in one of two modes, chosen when the parser is built. In reservation
 * mode, each "programList" item becomes a forecast entry, and the list is stored under "yuyue".
 * Otherwise, "position.positionItems" and "programList" are merged into one list, and live program
 * items are kept only when their status is 1 or 2. That list is stored as page 1, with one-page
 * metadata, under siteCode followed by contentType in "KEY_LIST_INFO" and "KEY_LIST_PROG". These
 * are the caches VodSiteLoader checks before it makes a request. outputs hands the siteCode back
 * to the feedback.
 */
package com.app.basic.vod.parser;

import com.lib.app.model.AppConstants.ExtraInfo;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;
import com.lib.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebCastParser extends BaseTask {

    static final String TAG = "WebCastParser";
    private String siteCode;
    /**
     * siteCode followed by contentType, for example "c9" + "live" → "c9live". This matches the key
     * VodSiteLoader uses to look up cached pages.
     */
    private String cacheKey;
    private boolean reservation = false;

    static class ListType {
        public final static int TYPE_NORMAL = 0;
        public final static int TYPE_ALT = 1;
        public final static int TYPE_THIRD = 2;
        public final static int TYPE_FOURTH = 3;
    }

    static class LiveStatus {
        /**
         * Only STATE_ONE and STATE_TWO are compared against playingStatus in this class.
         */
        public static final int STATE_ONE = 1;
        public static final int STATE_TWO = 2;
        public static final int STATE_THREE = 3;
    }

    public WebCastParser(boolean reservation, String siteCode, String conentType) {
        this.siteCode = siteCode;
        this.cacheKey = siteCode + conentType;
        this.reservation = reservation;
    }

    @Override
    public <TResult> TResult outputs() {
        // The siteCode is returned whether or not parsing succeeded.
        return (TResult) siteCode;
    }

    @Override
    public boolean doTask() {
        boolean result = false;
        try {
            JSONObject globalObj = new JSONObject(requestParams.getMessage());

            // The JSON "status" field is checked, not the HTTP code. A null message, invalid JSON
            // or a missing "status" throws, and the swallowed exception returns false.
            if (globalObj.getInt("status") == 200) {
                if (reservation) {
                    parseReservation(globalObj);
                } else {
                    parseLiveList(globalObj);
                }
                // True as soon as the mode-specific parse returns. In live mode that can happen
                // even though nothing was stored, when "programList" is absent.
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * A missing "programList" leaves array null, and so does a non-object item. Either one throws,
     * which doTask turns into false, and "yuyue" is not written.
     */
    private void parseReservation(JSONObject globalObj) {
        ArrayList<RouterInfo> forecastList = new ArrayList<RouterInfo>();

        RouterInfo info = null;
        JSONArray array = globalObj.optJSONArray("programList");

        final int SIZE = array.length();
        for (int i = 0; i < SIZE; i++) {
            info = parseReservationItem(array.optJSONObject(i));
            forecastList.add(info);
        }
        // Replaces the whole forecast list. VodSiteLoader then answers reservation requests from
        // it without asking again.
        CoreInitializer.getStorageManager().saveMemoryData("yuyue", forecastList);
    }

    private void parseLiveList(JSONObject globalObj) {
        List<String> reservationIds = new ArrayList<String>();
        ArrayList<RouterInfo> subjectArrayList = new ArrayList<>();

        JSONArray array;
        // "position" is optional. When it is present, "positionItems" must be an array, or the
        // exception ends the task with false.
        JSONObject position = globalObj.optJSONObject("position");
        if (position != null) {
            array = position.optJSONArray("positionItems");
            final int LEN = array.length();
            RouterInfo tempInfo = null;
            for (int i = 0; i < LEN; i++) {
                tempInfo = parsePositionItem(array.optJSONObject(i));
                // Items with linkType 27 are kept only when playingStatus is 1 or 2, so status 3
                // is dropped. Items with other link types are kept whatever their status.
                if (27 == tempInfo.linkType) {
                    if (LiveStatus.STATE_ONE == tempInfo.playingStatus || LiveStatus.STATE_TWO == tempInfo.playingStatus) {
                        if (reservationIds.contains(tempInfo.sid)) {
                            tempInfo.isReserved = true;
                        }
                        subjectArrayList.add(tempInfo);
                    }
                } else {
                    if (reservationIds.contains(tempInfo.sid)) {
                        tempInfo.isReserved = true;
                    }
                    subjectArrayList.add(tempInfo);
                }
            }
        }

        // Program items are appended after the position items, so the stored page lists position
        // entries first.
        array = globalObj.optJSONArray("programList");
        // The caches are written only inside this block. Without "programList", the parsed
        // position items are thrown away.
        if (array != null) {
            RouterInfo info = null;
            int len = array.length();
            for (int i = 0; i < len; i++) {
                info = parseProgramItem(array.optJSONObject(i));
                if (LiveStatus.STATE_ONE == info.playingStatus || LiveStatus.STATE_TWO == info.playingStatus) {
                    if (reservationIds.contains(info.sid)) {
                        info.isReserved = true;
                    }
                    subjectArrayList.add(info);
                }
            }

            Map<String, ExtraInfo> infoMap = null;
            Object temObj = null;
            if ((temObj = CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_INFO")) == null) {
                infoMap = new HashMap<String, ExtraInfo>();
            } else {
                infoMap = (Map<String, ExtraInfo>) temObj;
            }

            // The metadata is overwritten on every run. For example, 8 kept items give totalCount
            // 8, pageSize 8 and pageCount 1.
            ExtraInfo tbOuter = new ExtraInfo();
            tbOuter.totalCount = subjectArrayList.size();
            tbOuter.label = "";
            tbOuter.pageCount = 1;
            tbOuter.pageSize = subjectArrayList.size();
            tbOuter.currentPage = 0;
            tbOuter.offset = 0;
            infoMap.put(cacheKey, tbOuter);
            CoreInitializer.getStorageManager().saveMemoryData("KEY_LIST_INFO", infoMap);

            Map<String, Map<Integer, ArrayList<RouterInfo>>> programVideosPages;
            if ((temObj = CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_PROG")) == null) {
                programVideosPages = new HashMap<String, Map<Integer, ArrayList<RouterInfo>>>();
            } else {
                programVideosPages = (Map<String, Map<Integer, ArrayList<RouterInfo>>>) temObj;
            }

            // The page map for the key is created on first use. Page 1 is replaced on each run,
            // and other pages stay.
            if (!programVideosPages.containsKey(cacheKey)) {
                Map<Integer, ArrayList<RouterInfo>> item = new HashMap<Integer, ArrayList<RouterInfo>>();
                programVideosPages.put(cacheKey, item);
            }

            Map<Integer, ArrayList<RouterInfo>> oneMap = programVideosPages.get(cacheKey);
            oneMap.put(1, subjectArrayList);
            programVideosPages.put(cacheKey, oneMap);
            CoreInitializer.getStorageManager().saveMemoryData("KEY_LIST_PROG", programVideosPages);
        }
    }

    /**
     * sid and linkValue both come from "linkValue". dataType is set to 2 only for linkType 27, and
     * otherwise keeps the RouterInfo default.
     */
    private RouterInfo parsePositionItem(JSONObject obj) {
        RouterInfo item = new RouterInfo();
        item.sid = obj.optString("linkValue");
        item.linkValue = obj.optString("linkValue");
        item.linkType = obj.optInt("linkType");
        item.liveType = obj.optString("liveType");
        item.liveType2 = obj.optString("liveType2");
        item.title = obj.optString("title");
        item.tagIconCode = obj.optString("tagIconCode");
        item.imgUrl = obj.optString("imgUrl");
        item.startTime = obj.optLong("beginTimestamp");
        item.endTime = obj.optLong("endTimestamp");
        item.programCompere = obj.optString("programCompere", "");
        item.liveType2Name = obj.optString("liveType2Name");
        item.playingStatus = obj.optInt("playingStatus");

        if (27 == item.linkType) {
            item.dataType = 2;
        }

        return item;
    }

    /**
     * Reads different keys from a position item ("image", "startTime" and "endTime"). It forces
     * linkType 27 and dataType 2, so program entries match live position items, and it copies sid
     * into linkValue.
     */
    private RouterInfo parseProgramItem(JSONObject obj) {
        RouterInfo info = new RouterInfo();
        info.sid = obj.optString("sid");
        info.linkType = 27;
        info.linkValue = info.sid;
        info.liveType = obj.optString("liveType");
        info.liveType2 = obj.optString("liveType2");
        info.title = obj.optString("title");
        info.imgUrl = obj.optString("image");
        info.programCompere = obj.optString("programCompere", "");
        info.liveType2Name = obj.optString("liveType2Name");
        info.playingStatus = obj.optInt("playingStatus");
        info.startTime = obj.optLong("startTime");
        info.endTime = obj.optLong("endTime");

        info.dataType = 2;
        return info;
    }

    /**
     * Reads no playingStatus. It derives the time and date text for display from the start and end
     * timestamps through DateUtil.
     */
    private RouterInfo parseReservationItem(JSONObject obj) {
        RouterInfo info = new RouterInfo();
        info.sid = obj.optString("sid");
        info.title = obj.optString("title");
        info.imgUrl = obj.optString("image");
        info.liveType = obj.optString("liveType");
        info.liveType2 = obj.optString("liveType2");
        info.startTime = obj.optLong("startTime");
        info.endTime = obj.optLong("endTime");
        info.startTimeText = DateUtil.formatTimeOnly(info.startTime);
        info.endTimeText = DateUtil.formatTimeOnly(info.endTime);
        info.dateText = DateUtil.formatIsoDate(info.startTime);
        info.programCompere = obj.optString("programCompere", "");
        info.liveType2Name = obj.optString("liveType2Name");
        info.dataType = 2;

        return info;
    }

}
