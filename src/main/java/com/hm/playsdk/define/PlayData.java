/*
 * Holds everything the player is asked to play: ids, list position and titles, display rect,
 * content types and behaviour flags. The private constructor means instances come only from
 * Builder or from UrlParser. Builder writes into a single instance, and create may fill the ids
 * from the item at playIndex through changePlayItem, which reads the list helper held by
 * PlayInfoCenter rather than the instance's own helper. After creation, the change and repair
 * methods edit the same object in place and return it for chaining. UrlParser turns the fields
 * into a flat "key=value&key=value" string and back; the helper, the url list and isFromTask are
 * not carried through that string.
 */
package com.hm.playsdk.define;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.hm.playsdk.helper.vodPlayList.IPlayListHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.util.LiveTypeUtil;
import com.hm.playsdk.util.PlayUtil;
import com.lib.util.CollectionUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 播放信息
 */
@Keep
public class PlayData implements Serializable {

    private int playType; //播放类型
    private int playMode; //播放模式
    private String pid;
    private String sid;
    private String vid;
    private String productCode; //产品包
    private String title;
    private String contentType; //内容类型
    private String subContentType; //内容子类型
    private int tagType; //标签类型
    private int linkType; //短视频的链接类型
    private boolean isClassContent = false;//是否课堂内容
    private String tagCode; //标签code
    private String listTitle; //播放列表标题
    /**
     * Passed straight to getItemData; create is the only place that checks it against
     * getTotalCount.
     */
    private int playIndex; //播放位置索引
    private String combination;
    private Rect rect;
    private String listContentType;//列表内容类型，类型同上面的contentType
    private boolean isFollowSetting = false;//是否遵循系统设置
    private boolean isNeedSingleCycleMenu = false;//单集,单曲循环菜单功能控制
    private int jumpType = 0;//跳转类型
    /**
     * Starts as an empty string here, but UrlParser.parse gives null when the key is absent.
     */
    private String playJson = "";
    private boolean isYueyuChannel = false;//是否悦娱直播频道
    private boolean isShortListType = true; //是否是短剧列表类型专辑
    private boolean isSavePlayRecord = true;
    private boolean isFromTask = false;

    //--------------其他不那么常用的参数放到特定的map里-------------------
    public Map<String, Object> expandData;
    /**
     * Each value is a bit set read by checkSpecialDefine.
     */
    private Map<Integer, Integer> specialDefine;
    //------------------------------------------------------------
    private IPlayListHelper playListHelper;
    //直接使用的url地址
    private List<PlaySource> playUrlList;
    /**
     * Written by list, episodeCount, repairDetail and UrlParser.parse; nothing in this class reads
     * it except its getter.
     */
    private int episodeCount;//总集数
    /**
     * Built only through Builder or UrlParser.
     */
    private PlayData() {
    }

    /**
     * Setters return the same Builder so calls can be chained; a later call to any setter
     * overwrites what an earlier one, or a combined call such as list or item, wrote to the same
     * field.
     */
    @Keep
    public static class Builder {
        /**
         * Every setter writes into this one instance, and create returns it, so a Builder must not
         * be reused for a second PlayData.
         */
        private PlayData mPlayData;

        public Builder() {
            mPlayData = new PlayData();
        }

        /**
         * Overwrites pid and episodeCount even if set earlier.
         */
        public Builder list(String pid, String listTitle, String listContentType, int playIndex, int subEpisodeCount) {
            mPlayData.pid = pid;
            mPlayData.listTitle = listTitle;
            mPlayData.playIndex = playIndex;
            mPlayData.listContentType = listContentType;
            mPlayData.episodeCount = subEpisodeCount;
            return this;
        }

        public Builder item(String sid, String contentType) {
            mPlayData.sid = sid;
            mPlayData.contentType = contentType;
            return this;
        }

        /**
         * Delegates sid and contentType to the two-argument overload, so both overloads set those
         * fields the same way.
         */
        public Builder item(String sid, String contentType, String title, String subContentType) {
            item(sid, contentType);
            mPlayData.title = title;
            mPlayData.subContentType = subContentType;
            return this;
        }

        public Builder tagParams(String tagCode, int tagType){
            mPlayData.tagCode = tagCode;
            mPlayData.tagType = tagType;
            return this;
        }

        /**
         * Stores the caller's Rect reference itself, so later changes to that object are visible
         * through getRect.
         */
        public Builder rect(Rect rect) {
            mPlayData.rect = rect;
            return this;
        }

        public Builder combination(String combination) {
            mPlayData.combination = combination;
            return this;
        }

        public Builder isFollowSetting(boolean isFollowSettin) {
            mPlayData.isFollowSetting = isFollowSettin;
            return this;
        }

        public Builder needSingleCycleMenu(boolean needSingleCycleMenu) {
            mPlayData.isNeedSingleCycleMenu = needSingleCycleMenu;
            return this;
        }

        public Builder playType(int playType) {
            mPlayData.playType = playType;
            return this;
        }

        public Builder playMode(int playMode) {
            mPlayData.playMode = playMode;
            return this;
        }

        public Builder pid(String pid) {
            mPlayData.pid = pid;
            return this;
        }

        public Builder sid(String sid) {
            mPlayData.sid = sid;
            return this;
        }

        public Builder vid(String vid) {
            mPlayData.vid = vid;
            return this;
        }

        public Builder productCode(String productCode) {
            mPlayData.productCode = productCode;
            return this;
        }

        public Builder contentType(String contentType) {
            mPlayData.contentType = contentType;
            return this;
        }

        public Builder subContentType(String subContentType) {
            mPlayData.subContentType = subContentType;
            return this;
        }

        public Builder title(String title) {
            mPlayData.title = title;
            return this;
        }

        public Builder listTitle(String listTitle) {
            mPlayData.listTitle = listTitle;
            return this;
        }

        public Builder listContentType(String listContentType) {
            mPlayData.listContentType = listContentType;
            return this;
        }

        public Builder playIndex(int playIndex) {
            mPlayData.playIndex = playIndex;
            return this;
        }

        public Builder episodeCount(int episodeCount) {
            mPlayData.episodeCount = episodeCount;
            return this;
        }

        public Builder tagCode(String tagCode){
            mPlayData.tagCode = tagCode;
            return this;
        }

        public Builder tagType(int tagType){
            mPlayData.tagType = tagType;
            return this;
        }

        public Builder linkType(int linkType){
            mPlayData.linkType = linkType;
            return this;
        }

        public Builder isYueyueChannel(boolean isYueyuChannel){
            mPlayData.isYueyuChannel = isYueyuChannel;
            return this;
        }

        public Builder isShortListType(boolean isShortList) {
            mPlayData.isShortListType = isShortList;
            return this;
        }

        public Builder isSavePlayRecord(boolean isSave) {
            mPlayData.isSavePlayRecord = isSave;
            return this;
        }

        public Builder isClassContent(boolean isClassContent) {
            mPlayData.isClassContent = isClassContent;
            return this;
        }

        public Builder isFromTask(boolean isFromTask) {
            mPlayData.isFromTask = isFromTask;
            return this;
        }

        public Builder expandData(Map<String, Object> expandData) {
            mPlayData.expandData = expandData;
            return this;
        }

        /**
         * Repeating a key replaces its value rather than merging bits.
         */
        public Builder specialDefine(int key, int val) {
            if (mPlayData.specialDefine == null) {
                mPlayData.specialDefine = new HashMap<>();
            }
            mPlayData.specialDefine.put(key, val);
            return this;
        }

        /**
         * Read by playFromListHelper and by the condition in create; changePlayItem does not use
         * it.
         */
        public Builder playListHelper(IPlayListHelper playListHelper) {
            mPlayData.playListHelper = playListHelper;
            return this;
        }

        public Builder playJson(String playJson){
            mPlayData.playJson = playJson;
            return this;
        }

        /**
         * Whatever is set here, toUri omits 0 and -1, and both come back from parse as 0.
         */
        public Builder jumpType(int vplayType){
            mPlayData.jumpType = vplayType;
            return this;
        }

        /**
         * A non-empty list here stops create from pulling an item out of the list helper.
         */
        public Builder playUrlList(List<PlaySource> playUrlList) {
            mPlayData.playUrlList = playUrlList;
            return this;
        }

        //当通过直接给list播放时,用列表中playIndex对应的项初始化播放参数
        public Builder playFromListHelper() {
            // Uses this builder's helper, so playListHelper and playIndex must be set before
            // calling it; with no helper or no item at that index, nothing changes. playIndex is
            // not range-checked here.
            IPlayListHelper helper = mPlayData.playListHelper;
            if (helper != null) {
                IPlayInfo playInfo = helper.getItemData(mPlayData.playIndex);
                if (playInfo != null) {
                    //目前只需要以下参数信息
                    contentType(playInfo.getContentType());
                    vid(playInfo.getVid());
                    sid(playInfo.getSid());
                    pid(playInfo.getPid());
                }
            }
            return this;
        }

        /**
         * Only when no vid, sid, pid or url list is given does it take the item at playIndex from
         * a non-empty helper.
         */
        public PlayData create() {
            if (mPlayData != null
                    && TextUtils.isEmpty(mPlayData.vid)
                    && TextUtils.isEmpty(mPlayData.sid)
                    && TextUtils.isEmpty(mPlayData.pid)
                    && CollectionUtils.isEmpty(mPlayData.playUrlList) // 没有播放地址，则从列表获取
                    && mPlayData.playListHelper != null
                    && mPlayData.playListHelper.getTotalCount() > 0
            ) {
                // Note the check uses count: with 5 items, playIndex 5 or more resets to 0.
                if (mPlayData.playIndex >= mPlayData.playListHelper.getTotalCount()) {
                    // 超出列表总数，取列表首项
                    mPlayData.playIndex = 0;
                }
                // changePlayItem reads the helper from PlayInfoCenter, not this instance's
                // playListHelper.
                mPlayData.changePlayItem(mPlayData.playIndex);
            }
            // Returns the same object the setters filled, not a copy.
            return mPlayData;
        }
    }

    public int getPlayType() {
        return playType;
    }

    public int getPlayMode() {
        return this.playMode;
    }

    public String getPid() {
        return pid;
    }

    public String getSid() {
        return sid;
    }

    public String getVid() {
        return vid;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getContentType() {
        return contentType;
    }

    public String getSubContentType() {
        return subContentType;
    }

    public String getTitle() {
        return title;
    }

    public String getListTitle() {
        return listTitle;
    }

    public String getListContentType() {
        return listContentType;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public String getCombination() {
        return combination;
    }

    public Rect getRect() {
        return rect;
    }

    public String getTagCode() {
        return tagCode;
    }

    public int getTagType() {
        return tagType;
    }

    public int getLinkType(){
        return linkType;
    }

    public boolean isFollowSetting() {
        return isFollowSetting;
    }

    public boolean isNeedSingleCycleMenu() {
        return isNeedSingleCycleMenu;
    }

    public String getPlayJson(){
        return playJson;
    }

    public int getJumpType(){
        return jumpType;
    }

    public boolean isYueyuChannel() {
        return isYueyuChannel;
    }

    public boolean isShortListType() {
        return isShortListType;
    }

    public boolean isSavePlayRecord() {
        return isSavePlayRecord;
    }

    public boolean isClassContent() {
        return isClassContent;
    }

    public boolean isFromTask() {
        return isFromTask;
    }

    public List<PlaySource> getPlayUrlList() {
        return playUrlList;
    }

    public Map<String, Object> getExpandData() {
        return expandData;
    }

    public IPlayListHelper getPlayListHelper() {
        return playListHelper;
    }

    /**
     * Only replaces the stored reference; changePlayItem still reads the helper from
     * PlayInfoCenter, so setting it here does not change which list that method uses.
     */
    public void setPlayListHelper(IPlayListHelper playListHelper) {
        this.playListHelper = playListHelper;
    }

    /**
     * 更换播放源
     *
     * @param index
     */
    public PlayData changePlayItem(int index) {
        // Keeps the current ids as fallbacks when the list has no item at the index.
        return changePlayItem(pid, sid, vid, index);
    }

    /**
     * 更换播放源
     *
     * @param pid
     * @param sid
     * @param vid
     * @param playIndex
     */
    public PlayData changePlayItem(String pid, String sid, String vid, int playIndex) {
        // The given ids are stored first, so they remain when no global helper or no item exists
        // at playIndex; title and contentType are then left unchanged.
        this.pid = pid;
        this.sid = sid;
        this.vid = vid;
        this.playIndex = playIndex;
        // Cleared so a url list from the previous item is never reused.
        this.playUrlList = null;
        // Uses the global list helper, so results depend on what PlayInfoCenter currently holds.
        IPlayListHelper playListHelper = PlayInfoCenter.getPlayListHelper();
        if (playListHelper != null) {
            IPlayInfo playInfo = playListHelper.getItemData(playIndex);
            // If the item returns null for an id, that null replaces the id passed in, because no
            // per-field fallback is applied.
            if (playInfo != null) {
                this.pid = playInfo.getPid();
                this.sid = playInfo.getSid();
                this.vid = playInfo.getVid();
                this.title = playInfo.getTitle();
                this.contentType = playInfo.getContentType();
                // Replaces the ids, title and content type together with the item's own url list.
                this.playUrlList = playInfo.getPlayList();
            }
        }
        return this;
    }

    // 更换列表名称
    public PlayData changeListTitle(String title) {
        // Changes only listTitle; pid, listContentType and episodeCount stay as they were, unlike
        // repairDetail.
        this.listTitle = title;
        return this;
    }

    public PlayData changeJumpType(int jumpType){
        this.jumpType = jumpType;
        return this;
    }

    public PlayData changeRect(Rect rect) {
        this.rect = rect;
        return this;
    }

    public PlayData changePlayListType(boolean isShort) {
        this.isShortListType = isShort;
        return this;
    }


    /**
     * Sets the same four list fields as Builder.list apart from playIndex, which stays as it was.
     */
    public PlayData repairDetail(String pid, String listTitle, String detailType, int tvs) {
        this.pid = pid;
        this.listTitle = listTitle;
        this.listContentType = detailType;
        this.episodeCount = tvs;
        return this;
    }




    /**
     * The masked value is compared with > 0, so when the only shared bit is the sign bit the
     * result is negative and the method returns false.
     */
    public boolean checkSpecialDefine(int key, int checkBit) {
        if (specialDefine != null && specialDefine.containsKey(key)) {
            // True if any bit of checkBit is set, e.g. stored 3 with checkBit 2 gives true; a
            // missing key gives false.
            return (specialDefine.get(key) & checkBit) > 0;
        }
        return false;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    /**
     * LiveTypeUtil is given both the current playMode and contentType, so calling this again after
     * changePlayMode or changeContentType derives the mode anew from the new values.
     */
    public void generatePlayModle() {
        // Must run after contentType is final, since the mode is derived from it.
        playMode = LiveTypeUtil.toLiveType(playMode, contentType);
    }

    /**
     * Overwrites any mode derived by generatePlayModle; a later generatePlayModle call starts from
     * this value.
     */
    public void changePlayMode(int playMode) {
        this.playMode = playMode;
    }

    /**
     * playMode is not recomputed here; it follows the new type only when generatePlayModle is
     * called again.
     */
    public void changeContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * A log line covering a subset of the fields in a comma-separated layout; it is not the toUri
     * format, so parse cannot read it back.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("playData{");
        sb.append("sid='").append(getSid()).append('\'');
        sb.append(", vid='").append(getVid()).append('\'');
        sb.append(", productCode='").append(getProductCode()).append('\'');
        sb.append(", contentType='").append(getContentType()).append('\'');
        sb.append(", listContentType='").append(getListContentType()).append('\'');
        sb.append(", title='").append(getTitle()).append('\'');
        sb.append(", pid=").append(getPid());
        sb.append(", isYueyuChannel=").append(isYueyuChannel());
        sb.append(", listTitle=").append(getListTitle());
        sb.append(", linkType=").append(getLinkType()).append('\'');
        sb.append(", playIndex=").append(getPlayIndex()).append('\'');
        sb.append(", playMode=").append(getPlayMode()).append('\'');
        sb.append(", playType=").append(getPlayType()).append('\'');
        sb.append(", jumpType=").append(getJumpType()).append('\'');
        sb.append(", playJson=").append(getPlayJson()).append('\'');
        sb.append(", isFollowSetting=").append(isFollowSetting()).append('\'');
        sb.append(", isNeedSingleCycleMenu=").append(isNeedSingleCycleMenu()).append('\'');
        sb.append(", isShortListType=").append(isShortListType()).append('\'');
        sb.append(", isSavePlayRecord=").append(isSavePlayRecord()).append('\'');
        sb.append(", isClassContent=").append(isClassContent()).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Nested inside PlayData, so it can call the private constructor and write the fields directly
     * without going through Builder.
     */
    @Keep
    public static class UrlParser {

        /**
         * Expects "k=v&k=v" with no decoding; a value containing '=' or '&' is split and the pair
         * dropped. Returns null for empty input or no valid pairs.
         */
        public static PlayData parse(String uri) {
            PlayData data = null;
            if (!TextUtils.isEmpty(uri)) {
                // Duplicate keys keep the last value, e.g. "pid=1&pid=2" gives pid "2".
                Map<String, String> params = new HashMap<>(0);
                String[] arrays = uri.split("&");
                for (int i = 0; i < arrays.length; i++) {
                    String item = arrays[i];
                    // A pair with an empty value such as "title=" splits to a single element and
                    // is dropped, so that field keeps its default; "=v" gives an empty key that no
                    // field reads.
                    String[] sets = item.split("=");
                    if (sets.length == 2) {
                        params.put(sets[0], sets[1]);
                    }
                }
                // When every pair was dropped, the result is null rather than a PlayData with
                // defaults.
                if (params.size() != 0) {
                    data = parse(params);
                }
            }
            return data;
        }

        public static PlayData parse(Map<String, String> params) {
            // Never returns null; keys it does not name are ignored, and isFromTask,
            // playListHelper and playUrlList keep their field defaults.
            PlayData playData = new PlayData();
            // Missing or non-numeric ints fall back to the given defaults.
            playData.playType = parseValue(params, "playType", 0);
            playData.playMode = parseValue(params, "playMode", 0);
            playData.pid = parseValue(params, "pid", null);
            playData.sid = parseValue(params, "sid", null);
            playData.vid = parseValue(params, "vid", null);
            playData.productCode = parseValue(params, "productCode", null);
            playData.contentType = parseValue(params, "contentType", null);
            playData.subContentType = parseValue(params, "subContentType", null);
            playData.title = parseValue(params, "title", null);
            playData.listTitle = parseValue(params, "listTitle", null);
            playData.listContentType = parseValue(params, "listContentType", null);
            playData.playIndex = parseValue(params, "playIndex", 0);
            playData.episodeCount = parseValue(params, "episodeCount", 0);
            playData.combination = parseValue(params, "combination", null);
            playData.rect = parseRect(params, "rect");
            playData.tagCode = parseValue(params, "tagCode", null);
            playData.tagType = parseValue(params, "tagType", 0);
            playData.linkType = parseValue(params, "linkType", 0);
            // Null when the key is absent, matching the unset state in Builder, so
            // checkSpecialDefine then returns false for every key.
            playData.specialDefine = parseIntMap(params, "specialDefine");
            // Values come back as strings, whatever type was written.
            playData.expandData = parseObjMap(params, "expandData");
            playData.playJson = parseValue(params, "playJson", null);
            playData.isFollowSetting = parseValue(params, "isFollowSetting", false);
            playData.isNeedSingleCycleMenu = parseValue(params, "isNeedSingleCycleMenu", false);
            // toUri leaves out 0 and -1, so a -1 read from an object built by Builder comes back
            // as 0.
            playData.jumpType = parseValue(params, "jumpType", 0);
            playData.isYueyuChannel = parseValue(params, "isYueyuChannel", false);
            // Defaults here match the field defaults, so omitting a key preserves them.
            playData.isShortListType = parseValue(params, "isShortListType", true);
            playData.isSavePlayRecord = parseValue(params, "isSavePlayRecord", true);
            playData.isClassContent = parseValue(params, "isClassContent", false);
            return playData;
        }

        /**
         * Ints equal to 0 and null strings are omitted; parse restores those as 0 and null, so
         * they round-trip. Booleans are always written.
         */
        public static String toUri(PlayData playData) {
            // The six booleans are always written, so the result is never empty and parse on it
            // never returns null. Key order does not matter to parse.
            StringBuilder sb = new StringBuilder();
            // The first append writes no leading '&' because sb is still empty; each later one
            // adds the separator.
            append(sb, "playType", playData.playType);
            append(sb, "playMode", playData.playMode);
            append(sb, "pid", playData.pid);
            append(sb, "sid", playData.sid);
            append(sb, "vid", playData.vid);
            append(sb, "productCode", playData.productCode);
            append(sb, "contentType", playData.contentType);
            append(sb, "subContentType", playData.subContentType);
            append(sb, "title", playData.title);
            append(sb, "listTitle", playData.listTitle);
            append(sb, "listContentType", playData.listContentType);
            append(sb, "playIndex", playData.playIndex);
            append(sb, "episodeCount", playData.episodeCount);
            append(sb, "combination", playData.combination);
            // Written as "left,top,right,bottom", the form parseRect reads back.
            if (playData.rect != null) {
                // For example, a Rect of 0,0,1920,1080 becomes "rect=0,0,1920,1080", four parts
                // that parseRect rebuilds.
                append(sb, "rect", playData.rect.left + "," + playData.rect.top + ","
                        + playData.rect.right + "," + playData.rect.bottom);
            }
            append(sb, "tagCode", playData.tagCode);
            append(sb, "tagType", playData.tagType);
            append(sb, "linkType", playData.linkType);
            // For example, a map of key 1 to value 3 becomes "specialDefine=1:3", which
            // parseIntMap turns back into integers.
            append(sb, "specialDefine", playData.specialDefine);
            append(sb, "expandData", playData.expandData);
            // An empty playJson is written as "playJson=", which parse(String) drops, so it reads
            // back as null.
            append(sb, "playJson", playData.playJson);
            append(sb, "isFollowSetting", playData.isFollowSetting);
            append(sb, "isNeedSingleCycleMenu", playData.isNeedSingleCycleMenu);
            append(sb, "isYueyuChannel", playData.isYueyuChannel);
            append(sb, "isShortListType", playData.isShortListType);
            append(sb, "isSavePlayRecord", playData.isSavePlayRecord);
            append(sb, "isClassContent", playData.isClassContent);
            // 0 is already skipped by append, so jumpType is written only when neither 0 nor -1;
            // parse then reads a missing value as 0.
            if (playData.jumpType != -1) {
                append(sb, "jumpType", playData.jumpType);
            }

            return sb.toString();
        }

        /**
         * A key present with a null value throws inside the try and gives null. An empty value
         * gives an empty map: "" splits to one empty entry, and that entry has no ':'.
         */
        private static Map<String, Object> parseObjMap(Map<String, String> params, String name) {
            try {
                if (params.containsKey(name)) {
                    String value = params.get(name);
                    // Entries are "key:value" joined by commas; entries without exactly one ':'
                    // are skipped.
                    String[] sets = value.split(",");
                    if (sets != null) {
                        Map<String, Object> ret = new HashMap<>();
                        for (int i = 0; i < sets.length; i++) {
                            String item = sets[i];
                            if (item != null) {
                                String[] items = item.split(":");
                                if (items != null && items.length == 2) {
                                    try {
                                        // Keys and values stay strings; an entry like "a:b:c"
                                        // splits into three parts and is skipped.
                                        ret.put(items[0], items[1]);
                                    } catch (NumberFormatException e) {
                                        PlayUtil.errorLog("parse error", e);
                                    }
                                }
                            }
                        }
                        return ret;
                    }
                }
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        /**
         * Pairs that fail integer parsing are logged and skipped; the rest are kept.
         */
        private static Map<Integer, Integer> parseIntMap(Map<String, String> params, String name) {
            // For example, "1:3,2:x" gives a map of key 1 to value 3; "2:x" fails parseInt, is
            // logged and is left out.
            try {
                if (params.containsKey(name)) {
                    String value = params.get(name);
                    String[] sets = value.split(",");
                    if (sets != null) {
                        Map<Integer, Integer> ret = new HashMap<>();
                        for (int i = 0; i < sets.length; i++) {
                            String item = sets[i];
                            if (item != null) {
                                String[] items = item.split(":");
                                if (items != null && items.length == 2) {
                                    try {
                                        ret.put(Integer.parseInt(items[0]), Integer.parseInt(items[1]));
                                    } catch (NumberFormatException e) {
                                        PlayUtil.errorLog("parse error", e);
                                    }
                                }
                            }
                        }
                        return ret;
                    }
                }
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        /**
         * Any parse failure keeps the default.
         */
        private static int parseValue(Map<String, String> params, String name, int def) {
            // Out-of-range text such as "99999999999" also throws NumberFormatException, so it
            // keeps the default as well.
            try {
                if (params.containsKey(name)) {
                    String value = params.get(name);
                    def = Integer.parseInt(value);
                }
            } catch (Exception e) {
            }
            return def;
        }

        /**
         * Only an absent key yields def; a key present with a null value returns null.
         */
        private static String parseValue(Map<String, String> params, String name, String def) {
            if (params.containsKey(name)) {
                def = params.get(name);
            }
            return def;
        }

        /**
         * Any text other than "true", ignoring case, yields false rather than the default.
         */
        private static boolean parseValue(Map<String, String> params, String name, boolean def) {
            // A key present with a null value also yields false, because
            // Boolean.parseBoolean(null) is false.
            try {
                if (params.containsKey(name)) {
                    String value = params.get(name);
                    def = Boolean.parseBoolean(value);
                }
            } catch (Exception e) {
            }
            return def;
        }

        /**
         * Needs exactly four integers; otherwise null.
         */
        private static Rect parseRect(Map<String, String> params, String name) {
            // For example, "1,2,3" has three parts and gives null, and "a,2,3,4" throws on
            // parseInt and gives null; the four values go to left, top, right and bottom in that
            // order.
            try {
                if (params.containsKey(name)) {
                    String value = params.get(name);
                    String[] items = value.split(",");
                    if (items != null && items.length == 4) {
                        return new Rect(Integer.parseInt(items[0]), Integer.parseInt(items[1]),
                                Integer.parseInt(items[2]), Integer.parseInt(items[3]));
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * An empty string is still written, as "name=", and parse(String) then drops it, so it
         * comes back as null.
         */
        private static void append(StringBuilder sb, String name, String value) {
            if (value != null) {
                if (sb.length() != 0) {
                    sb.append("&");
                }
                sb.append(name).append("=").append(value);
            }
        }

        /**
         * Negative values are written, e.g. -1 gives "playType=-1"; only 0 is skipped because
         * parse restores it as the default.
         */
        private static void append(StringBuilder sb, String name, int value) {
            if (value != 0) {
                if (sb.length() != 0) {
                    sb.append("&");
                }
                sb.append(name).append("=").append(value);
            }
        }

        /**
         * Written whatever the value, so a false flag still appears as "name=false" and is
         * restored exactly.
         */
        private static void append(StringBuilder sb, String name, boolean value) {
            if (sb.length() != 0) {
                sb.append("&");
            }
            sb.append(name).append("=").append(value);
        }

        /**
         * No escaping: keys or values containing ',', ':', '=' or '&' will not parse back. An
         * empty map writes "name=" with nothing after it.
         */
        private static void append(StringBuilder sb, String name, Map map) {
            // A null map writes nothing, so parse leaves the field null; an empty map is still
            // written.
            if (map != null) {
                if (sb.length() != 0) {
                    sb.append("&");
                }
                Set<Map.Entry> entrySet = map.entrySet();
                StringBuilder item = new StringBuilder();
                for (Map.Entry entry : entrySet) {
                    if (item.length() != 0) {
                        item.append(",");
                    }
                    // Keys and values are written with their toString form, so an expandData value
                    // of any type reads back as that text.
                    item.append(entry.getKey()).append(":").append(entry.getValue());
                }
                sb.append(name).append("=").append(item.toString());
            }
        }
    }

}
