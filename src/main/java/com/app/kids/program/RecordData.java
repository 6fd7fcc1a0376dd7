/*
 * Plain public-field holders for video, episode, play-history, reservation and list-item data,
 * plus ad key strings and a rectangle type. No class has methods, so every value is set and read
 * directly. VideoRecord's Strings start null, while the other holders mostly default theirs to "",
 * and list fields start empty in some classes and null in others.
 */
package com.app.kids.program;

import com.lib.app.model.AppConstants;

import java.util.ArrayList;

public class RecordData {

    /**
     * Inherits whatever AppConstants.RouterInfo declares; its own fields have no initializers, so
     * every String here is null and episodeTotal is 0 until set.
     */
    public static class VideoRecord extends AppConstants.RouterInfo {
        public String videoId;             // 视频id
        public String title;                // 标题
        public String playUrl;             // 视频地址url
        public String shareUrl;
        public String coverUrl;            // 竖版封面
        public String coverHorizontalUrl;  // 横版封面
        public String description;         // 描述
        public String actors;            // 演员
        public String director;            // 导演
        public String category;            // 类型
        public String area;            // 地区
        public String publisher;             // 发布者
        public String quality;             // 清晰度
        public String language;            // 语言
        public String tag;            // 标签
        public int episodeTotal;            // 总集数
        public String updateTime;          // 更新时间
        public String year;
        public String genre;
        public String rating;
    }

    /**
     * All four strings start as "", so a fresh instance can be read without null checks.
     */
    public static class EpisodeInfo {
        public String episodeSid = "";  // 视频id
        public String episodeTitle = "";// 标题
        public String episodeUrl = "";  // 视频地址url
        public String episodeImage = "";// 竖版封面
    }

    /**
     * episodeCount, totalEpisode and episodeIndex default to -1 rather than 0, so a real count or
     * index of 0 stays distinct from unset; tagName is the one String left null.
     */
    public static class PlayHistoryEntry {
        public String videoId = "";    // 视频ID
        public String title = "";       // 标题
        public String imageUrl = "";    // 封面
        public int episodeCount = -1;   // 总集数
        public int totalEpisode = -1;
        public long playTime = 0;       // 播放进度
        public long viewTime = 0;       // 观看时间
        public String imgHorizontalUrl = "";
        public String episodeSid = "";
        public String episodeSidList = "";
        public String vid = "";
        public String cover = "";
        public String coverHorizontal = "";
        public String type = "";
        public String subType = "";
        public int definition = 0;
        public int isVip = 0;
        public int playerType = 0;//播放器类型
        public long addTime;//添加时间
        public String score = "";
        public String tagIconCode = "";
        public String tagIconUrl = "";
        public String tagCode = "";
        public String updateTime = ""; // 更新时间
        public String tagName; // 标签名称
        public String browseEpisode = "";
        public boolean offline = false;
        public int praiseState = 0;//被赞状态
        public String userId = "";  // uid
        public String singer = "";
        public String markCode = "";
        public boolean uploadSuccess = false;
        public int dataSource = 0;//数据来源
        public String productCode = "";//订单code
        public String productName = "";//订单name
        public int viewIndex = 0;
        public int episodeIndex = -1;
        /**
         * Starts as an empty list, so appending needs no null check unless the field is
         * reassigned.
         */
        public ArrayList<EpisodeInfo> operations = new ArrayList<>();
        public int pageNo = 0;
        /**
         * Defaults to true, as HistoryRecord's isSubjectAddFlag in RecordDb does.
         */
        public boolean subjectAddFlag = true;   // 是否计算了总集数
    }

    /**
     * Unlike PlayHistoryEntry's list, episodes starts null here, as do video and bounds; name is
     * the one String left null.
     */
    public static class ReserveRecord {
        public String sid = "";
        public String title = "";
        public String subTitle = "";
        public String imageUrl = "";
        public String name;
        public int kind, code, index;
        public int width, height;
        public Bounds bounds;
        public int count, flag, status;
        /**
         * A fixed two-slot array whose slots start null; holding a third tag means replacing the
         * array.
         */
        public String[] tags = new String[2];
        public ArrayList<EpisodeInfo> episodes;
        public int total;
        public VideoRecord video;
    }

    /**
     * Shares most fields with ReserveRecord, but has type, position and episodeIndex in place of
     * kind, code, index, tags and total; its Strings start as "" while episodes, video and bounds
     * start null.
     */
    public static class RecordItem {
        public String name = "";
        public String imageUrl = "";
        public String subTitle = "";
        public String sid = "";
        public String title = "";
        public int type, flag, status;
        public int width, height, position;
        public int count, episodeIndex;
        public Bounds bounds;
        public VideoRecord video;
        public ArrayList<EpisodeInfo> episodes;
    }

    /**
     * Java string keys are case-sensitive, so each value must be used exactly as written: END_TIME
     * is "EndTime", starting upper-case, while the rest start lower-case.
     */
    public static class AdKeys {
        public static final String AD_PUTTING_ID = "adPuttingId";  //广告投放点ID
        public static final String START_TIME = "startTime";// 开始时间
        public static final String END_TIME = "EndTime";     //结束时间
        public static final String TEMPLATE = "template";    //模板id
        public static final String CREATIVE_ID = "creativeId";   //广告id
        public static final String SPECIFICATION_ID = "specificationId";  //广告规则ID
        public static final String SPECIFICATION_NAME = "specificationName";   //广告规则名称
        public static final String AD_URL = "adUrl";        //下载地址url
        public static final String IMG_FORMAT = "imgFormat";  //图片格式
    }

    /**
     * Four int edges, all 0 by default; nothing here checks that left is at most right or top at
     * most bottom.
     */
    public static class Bounds {
        public int left, top, right, bottom;
    }
}
