/*
 * Describes one playback request and flattens it into a query string. PlayInfoBuilder fills a
 * single PlayInfo in place, and some of its setters write several fields at once.
 * PlayInfoFormatter.toQueryString reads the private fields directly and writes them in a fixed
 * order as key=value pairs joined by "&". After build, only vid can still be changed through
 * PlayInfo itself; the other fields are read through getters. The append helpers leave out null
 * strings and zero ints. They always write booleans, and they write maps whenever the map is
 * non-null.
 */
package com.lib.router;

import android.graphics.Rect;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 播放信息类
 *
 */
public class PlayInfo {
    private int playType;//播放类型
    /**
     * Public, so callers can set it directly as well as through setExpandData. appendMap writes it
     * as comma-joined key:value pairs.
     */
    public Map<String, Object> expandData;
    private Map<Integer, Integer> specialDefine;
    private int playMode;    // 播放模式
    private String title;
    private String pid; // 合集id/视频id
    private String listTitle; //合集title
    private String listContentType; //合集contentType
    private String sid;
    private String vid;
    private String contentType;
    private String subContentType;
    private int playIndex;
    private int episodeCount;
    private String combination; // 组合的id
    private Rect rect; // 播放窗口
    private String tagCode;
    private int tagType;
    private int linkType;
    private String siteName;
    private boolean needRepairDetail;
    /**
     * These defaults are always serialized, because appendBoolean emits false values too.
     */
    private boolean needRepairTrailer = true;
    private boolean showLiveStatusImg = true;//是否显示直播状态图，默认显示
    private boolean isFollowSetting = false; //是否跟随设置
    private boolean isNeedSingleCycleMenu = false;//是否需要单集循环菜单，默认不需要
    /**
     * It starts as an empty string rather than null, so appendString still writes "playJson=" with
     * nothing after the sign.
     */
    private String playJson = "";
    /**
     * toQueryString skips jumpType only when it is -1, but appendInt also skips 0, so the default
     * 0 is omitted as well.
     */
    private int jumpType = 0;

    /**
     * The only setter on PlayInfo itself, so vid can change after build. It writes the same field
     * as the builder's setVid.
     */
    public void setVid(String vid) {
        this.vid = vid;
    }

    /**
     * The getters return fields as stored. playMode is 1 whenever setLinkType(7) was the last
     * builder call to write it.
     */
    public int getPlayMode() {
        return playMode;
    }

    public String getPid() {
        return pid;
    }

    public String getSid() {
        return sid;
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

    public int getPlayIndex() {
        return playIndex;
    }

    /**
     * Returns the Rect object that setRect stored, so changing it also changes the rect text of a
     * later toQueryString.
     */
    public Rect getRect() {
        return rect;
    }

    public String getTagCode() {
        return tagCode;
    }

    public int getLinkType() {
        return linkType;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    /**
     * build returns the same instance each time without copying, so calling a setter after build
     * changes already-built objects.
     */
    public static class PlayInfoBuilder {

        private PlayInfo playInfo;

        public PlayInfoBuilder(){
            // Each builder owns exactly one PlayInfo, created here, and every setter writes into
            // it.
            playInfo = new PlayInfo();
        }

        /**
         * Sets the episode fields together; the pid passed here replaces any earlier setPid.
         */
        public PlayInfoBuilder setEpisodeInfo(String pid, String listTitle, String listContentType,
                                              int playIndex, int episodeCount){
            playInfo.pid = pid;
            playInfo.listTitle = listTitle;
            playInfo.playIndex = playIndex;
            playInfo.listContentType = listContentType;
            playInfo.episodeCount = episodeCount;
            return this;
        }

        public PlayInfoBuilder setSidAndContentType(String sid, String contentType){
            playInfo.sid = sid;
            playInfo.contentType = contentType;
            return this;
        }

        public PlayInfoBuilder setContentInfo(String sid, String contentType, String title, String subContentType){
            // Writes sid and contentType through setSidAndContentType, then title and
            // subContentType. Every argument overwrites the field, a null included.
            setSidAndContentType(sid, contentType);
            playInfo.title = title;
            playInfo.subContentType = subContentType;
            return this;
        }

        public PlayInfoBuilder setTag(String tagCode, int tagType){
            // Sets both tag fields. setTagCode changes only the code and leaves tagType as it was.
            playInfo.tagCode = tagCode;
            playInfo.tagType = tagType;
            return this;
        }

        public PlayInfoBuilder setRect(Rect rect){
            playInfo.rect = rect;
            return this;
        }

        public PlayInfoBuilder setCombination(String combination){
            playInfo.combination = combination;
            return this;
        }

        public PlayInfoBuilder setVid(String vid){
            playInfo.vid = vid;
            return this;
        }

        public PlayInfoBuilder setFollowSetting(boolean isFollowSetting){
            playInfo.isFollowSetting = isFollowSetting;
            return this;
        }

        public PlayInfoBuilder setNeedSingleCycleMenu(boolean isNeedSingleCycleMenu){
            playInfo.isNeedSingleCycleMenu = isNeedSingleCycleMenu;
            return this;
        }

        public PlayInfoBuilder setPlayType(int playType){
            playInfo.playType = playType;
            return this;
        }

        public PlayInfoBuilder setPid(String pid){
            playInfo.pid = pid;
            return this;
        }

        public PlayInfoBuilder setSid(String sid){
            playInfo.sid = sid;
            return this;
        }

        public PlayInfoBuilder setPlayMode(int playMode){
            // toQueryString writes playMode only when it is nonzero, so the value 0 is left out.
            playInfo.playMode = playMode;
            return this;
        }

        public PlayInfoBuilder setPlayIndex(int playIndex){
            playInfo.playIndex = playIndex;
            return this;
        }

        public PlayInfoBuilder setEpisodeCount(int episodeCount){
            playInfo.episodeCount = episodeCount;
            return this;
        }

        public PlayInfoBuilder setContentType(String contentType){
            playInfo.contentType = contentType;
            return this;
        }

        /**
         * Call order matters: setPlayMode after this overrides the forced mode 1, while
         * setPlayMode before it is overwritten.
         */
        public PlayInfoBuilder setLinkType(int linkType){
            playInfo.linkType = linkType;
            // linkType 7 强制使用播放模式 1
            if(7 == linkType){
                playInfo.playMode = 1;
            }
            return this;
        }

        public PlayInfoBuilder setSubContentType(String subContentType){
            playInfo.subContentType = subContentType;
            return this;
        }

        public PlayInfoBuilder setTitle(String title){
            playInfo.title = title;
            return this;
        }

        public PlayInfoBuilder setListTitle(String listTitle){
            playInfo.listTitle = listTitle;
            return this;
        }

        public PlayInfoBuilder setListContentType(String listContentType){
            playInfo.listContentType = listContentType;
            return this;
        }

        public PlayInfoBuilder setSiteName(String siteName){
            playInfo.siteName = siteName;
            return this;
        }

        public PlayInfoBuilder setTagCode(String tagCode){
            playInfo.tagCode = tagCode;
            return this;
        }

        public PlayInfoBuilder setExpandData(Map<String, Object> expandData){
            // Stores the caller's map itself. Later changes to that map appear in the next query
            // string, and its entries are written in that map's iteration order.
            playInfo.expandData = expandData;
            return this;
        }

        public PlayInfo build() {
            return playInfo;
        }
    }

   /**
    * Stateless static helpers. Each helper adds "&" before its key only when sb already holds
    * text.
    */
   public static class PlayInfoFormatter{

        /**
         * Values are appended raw, not encoded, so a title that contains "&" or "=" corrupts this
         * string; BasicRouterInfo encodes the whole result once. Null strings and zero ints are
         * omitted. Booleans are always written. For example, sid "a" with linkType 7 gives
         * "playMode=1&sid=a&linkType=7&needRepairDetail=false...".
         */
        public static String toQueryString(PlayInfo playInfo){
            StringBuilder sb = new StringBuilder();
            // The order of the calls below is the order of the keys in the output.
            appendInt(sb, "playType", playInfo.playType);
            appendInt(sb, "playMode", playInfo.playMode);
            appendString(sb, "pid", playInfo.pid);
            appendString(sb, "sid", playInfo.sid);
            appendString(sb, "vid", playInfo.vid);
            appendString(sb, "contentType", playInfo.contentType);
            appendString(sb, "subContentType", playInfo.subContentType);
            appendString(sb, "title", playInfo.title);
            appendString(sb, "listTitle", playInfo.listTitle);
            appendString(sb, "listContentType", playInfo.listContentType);
            appendInt(sb, "playIndex", playInfo.playIndex);
            appendInt(sb, "episodeCount", playInfo.episodeCount);
            appendString(sb, "combination", playInfo.combination);
            // A null rect leaves the rect key out entirely.
            if(null != playInfo.rect){
                // The rect is written as left,top,right,bottom; for example, Rect(0,0,1920,1080)
                // gives "0,0,1920,1080".
                String rect = playInfo.rect.left + "," + playInfo.rect.top + "," + playInfo.rect.right + "," + playInfo.rect.bottom;
                appendString(sb, "rect", rect);
            }

            appendString(sb, "tagCode", playInfo.tagCode);
            appendInt(sb, "tagType", playInfo.tagType);
            appendInt(sb, "linkType", playInfo.linkType);
            // These booleans are written on every call, so the result is never empty.
            appendBoolean(sb, "needRepairDetail", playInfo.needRepairDetail);
            appendBoolean(sb, "needRepairTrailer", playInfo.needRepairTrailer);
            appendBoolean(sb, "showLiveStatusImg", playInfo.showLiveStatusImg);
            appendMap(sb, "specialDefine", playInfo.specialDefine);
            appendMap(sb, "expandData", playInfo.expandData);
            appendString(sb, "playJson", playInfo.playJson);
            appendBoolean(sb, "isFollowSetting", playInfo.isFollowSetting);
            appendBoolean(sb, "isNeedSingleCycleMenu", playInfo.isNeedSingleCycleMenu);
            // For example, jumpType 2 appends "&jumpType=2", while -1 and 0 add nothing.
            if (playInfo.jumpType != -1) {
                appendInt(sb, "jumpType", playInfo.jumpType);
            }
            return sb.toString();
        }

        private static void appendString(StringBuilder sb, String key, String value){
            if (value != null) {
                // A separator is added only when something has already been written, so the result
                // never starts with "&".
                if(sb.length() != 0) sb.append("&");
                sb.append(key).append("=").append(value);
            }
        }

       private static void appendInt(StringBuilder sb, String key, int value){
           // Zero counts as unset, so a value of 0, such as playIndex 0, is left out just like a
           // field never set. A negative value is written with its minus sign, for example
           // "tagType=-1".
           if (value != 0) {
               if(sb.length() != 0) sb.append("&");
               sb.append(key).append("=").append(value);
           }
        }

       private static void appendBoolean(StringBuilder sb, String key, boolean value){
           // Has no skip condition. StringBuilder.append(boolean) writes "true" or "false".
           if(sb.length() != 0) sb.append("&");
           sb.append(key).append("=").append(value);
        }

       /**
        * Entries are written as key:value pairs joined by commas, in the map's iteration order. An
        * empty map still writes "key=". Keys or values containing ":" or "," cannot be told apart
        * from the delimiters.
        */
       private static void appendMap(StringBuilder sb, String key, Map map){
           if (map != null) {
               // The separator comes before the key even when the map later turns out to be empty.
               if(sb.length() != 0){
                   sb.append("&");
               }

               Set set = map.entrySet();
               StringBuilder entrySB = new StringBuilder();
               Iterator it = set.iterator();
               while(it.hasNext()){
                   if(entrySB.length() != 0){
                       entrySB.append(",");
                   }
                   Map.Entry entry = (Map.Entry)it.next();
                   // StringBuilder.append(Object) turns each key and value into text, and a null
                   // becomes "null". For example, the map {1=2, 3=4} gives
                   // "specialDefine=1:2,3:4".
                   entrySB.append(entry.getKey()).append(":").append(entry.getValue());
               }

               sb.append(key).append("=").append(entrySB.toString());
           }
        }
   }
}
