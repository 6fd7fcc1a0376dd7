/*
 * Defines the local record store's names and row shapes: the database name and version, table
 * names, marker strings and constants, and plain holder classes for history, collect, reservation,
 * tag, message, star and play-record rows and for their cached or paged results. Operation pairs
 * an OperationType, whose constants name a record kind and an action, with an untyped payload, so
 * one value carries both an action and the object it acts on. HistoryRecord alone carries
 * JsonAnnotation marks tying its fields to keys for the classToJson library. No method is defined;
 * all fields are public and set directly.
 */
package com.app.kids.program;

import com.lib.app.model.AppConstants;
import com.lib.util.classToJson.JsonAnnotation;
import com.lib.util.classToJson.JsonAnnotation.Type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecordDb {
    public static final String DB_NAME = "moretv_kids_db";
    /**
     * The two unread markers share the prefix "unread", so telling them apart with
     * startsWith("unread") would match both; compare whole strings.
     */
    public static final String UNREAD_FLAG = "unread";
    public static final String UNREAD_COUNT_FLAG = "unread_count";
    /**
     * Five zeros, each followed by a comma; Java's String.split(",") drops the trailing empty
     * token, so splitting gives exactly five "0" entries. ZERO_FLAGS holds the same value.
     */
    public static final String ZERO_COUNTS = "0,0,0,0,0,";
    public static final String ZERO_FLAGS = "0,0,0,0,0,";
    /**
     * Two zeros with no trailing comma, unlike the five-slot strings above; split(",") yields two
     * entries.
     */
    public static final String ZERO_PAIR = "0,0";
    /**
     * Five pairs of single quotes, each followed by a comma, so the string ends in a comma just as
     * ZERO_COUNTS does.
     */
    public static final String EMPTY_ROW = "'','','','','',";
    public static final int MAX_RECORDS = 200;
    public static final int DB_VERSION = 1;

    /**
     * ALL sits beside the two specific kinds, so a switch over this enum needs a case for it as
     * well.
     */
    public enum ReservationType {
        RESERVATION_SPORT,
        RESERVATION_GAME,
        ALL
    }

    public static class SortKeys {
        public static final String SID = "sid";
        public static final String IS_ASC = "isAsc";
    }

    /**
     * index starts at -1, so an entry that never received a position stays distinct from one at
     * position 0.
     */
    public static class IndexedEntry {
        public String sid = "";
        public int index = -1;
        public String title = "";
    }

    public static class ProgramItem {
        public String sid = "";
        public String title = "";
        public String imgUrl = "";
        public String type = "";
    }

    public static class NamedCount {
        public String id;
        public String name;
        public int count;
    }

    // 节目类型的序号与对应的类型名
    public static class ProgramTypes {
        /**
         * Each int constant pairs with the string beside it in declared order, for example
         * TYPE_SUBJECT_GAMES 3 with "subject_games"; nothing links them in code, so changing one
         * side means changing the other.
         */
        public static final int TYPE_LONG_MOVIE = 0;
        public static final int TYPE_LONG_MOVIE_KIDS = 1;
        public static final int TYPE_SUBJECT_KIDS = 2;
        public static final int TYPE_SUBJECT_GAMES = 3;
        public static final int TYPE_KIDS = 4;
        public static final String LONG_MOVIE = "longMovie";
        public static final String LONG_MOVIE_KIDS = "longMovie_kids";
        public static final String SUBJECT_KIDS = "subject_kids";
        public static final String SUBJECT_GAMES = "subject_games";
        public static final String KIDS = "kids";
    }

    /**
     * No serialVersionUID is declared, so the JVM derives one from the class's members; adding,
     * removing or retyping a field changes it, and forms serialized before the change no longer
     * read back. The same holds for every Serializable class in this file. remark is the one field
     * with a default.
     */
    public static class ListEntry implements Serializable {
        public int id;
        public String sid;
        public String title;
        public String subTitle;
        public String imgUrl;
        public String linkType;
        public String linkValue;
        public String type;
        public String content;
        public String source;
        public String tag;
        public String createTime;
        public String updateTime;
        public boolean flag;
        public long time;
        public String extra;
        public String icon;
        public String status;
        public String userId;
        public String remark = "";
    }

    /**
     * All Strings start as "" and time at 0.
     */
    public static class TimedItem {
        public long time;
        public String sid = "";
        public String title = "";
        public String imgUrl = "";
        public String type = "";
    }

    /**
     * Only extra has a default; sid and title start null, so read them only after they are set.
     */
    public static class ToggleItem {
        public String sid;
        public String title;
        public boolean selected;
        public String extra = "";
    }

    /**
     * Numbers and flags start at 0 or false and every String as "", so a position of 0 cannot by
     * itself tell an unset detail from one in the first slot.
     */
    public static class RecordDetail {
        public int count;
        public long time;
        public boolean updated;
        public int index;
        public boolean selected;
        public int position;
        public boolean finished;
        public String sid = "";
        public String title = "";
        public String imgUrl = "";
        public String type = "";
        public String subType = "";
        public String url = "";
        public String tag = "";
        public String extra = "";
    }

    /**
     * position defaults to -1 and selected and played to false; every String starts null, unlike
     * RecordDetail's.
     */
    public static class ReserveItem {
        public String sid;
        public String title;
        public String subTitle;
        public String imgUrl;
        public String linkData;
        public String type;
        public String subType;
        public String startTime;
        public String endTime;
        public String channel;
        public String tagCode;
        public int count;
        public int index;
        public String score;
        public String source;
        public long addTime;
        public String userId;
        public boolean updated;
        public boolean offline;
        public String markCode;
        public String extra;
        public int position = -1;
        public boolean selected = false;
        public boolean played = false;
    }

    /**
     * items starts as an empty list, as in DetailPage, so a page with no items still iterates
     * without a null check.
     */
    public static class ListPage {
        public ArrayList<ItemData.ListItem> items = new ArrayList<>();
        public String code = "";
    }

    public static class DetailPage {
        public ArrayList<ItemData.DetailItem> items = new ArrayList<>();
        public String code = "";
    }

    /**
     * Unlike ListPage and DetailPage, items starts null here, so a reader must check it before
     * iterating.
     */
    public static class EntryPage implements Serializable {
        public ArrayList<ListEntry> items;
        public String code = "";
    }

    /**
     * Every map and list starts empty and every String as "", so fields can be added to without
     * null checks. HashMap, ArrayList and String serialize; whether the whole cache does also
     * rests on each AppConstants.Item it holds.
     */
    public static class RecordCache implements Serializable {
        public Map<String, ArrayList<AppConstants.Item>> itemMap = new HashMap<>();
        public Map<String, ArrayList<HistoryRecord>> recordMap = new HashMap<>();
        public Map<String, ArrayList<String>> keyMap = new HashMap<>();
        public Map<String, ArrayList<String>> valueMap = new HashMap<>();
        public ArrayList<String> keys = new ArrayList<>();
        public ArrayList<String> values = new ArrayList<>();
        public String code = "";
        public ArrayList<HistoryRecord> records = new ArrayList<>();
        public Map<String, ArrayList<HistoryRecord>> typeRecordMap = new HashMap<>();
        public Map<String, ArrayList<String>> typeSidMap = new HashMap<>();
        public Map<String, ArrayList<String>> sidMap = new HashMap<>();
        public Map<String, ArrayList<String>> extraSidMap = new HashMap<>();
        public ArrayList<String> sids = new ArrayList<>();
        public ArrayList<String> sidList = new ArrayList<>();
        public ArrayList<String> ascSidList = new ArrayList<>();
        public Map<String, String> extras = new HashMap<>();
        // The records newest first and their "[sid,sid]" key, as the collect and cache queries fill them.
        public ArrayList<HistoryRecord> pendingRecords = new ArrayList<>();
        public String cacheKey = "";
    }

    /**
     * The history table read back: records and sids newest first, sidList oldest first, key the
     * "[sid,sid]" string and extras the viewed episode per sid.
     */
    public static class HistoryCache implements Serializable {
        /**
         * Like RecordCache, every list and map is created empty and key is "", so a cache built
         * from no rows is usable as it stands.
         */
        public ArrayList<HistoryRecord> records = new ArrayList<>();
        public ArrayList<String> sids = new ArrayList<>();
        public ArrayList<String> sidList = new ArrayList<>();
        public Map<String, ArrayList<HistoryRecord>> recordMap = new HashMap<>();
        public Map<String, ArrayList<String>> sidMap = new HashMap<>();
        public Map<String, ArrayList<String>> extraSidMap = new HashMap<>();
        public Map<String, String> extras = new HashMap<>();
        public String key = "";
    }

    /**
     * A change to a stored program: the row is matched by sid (or episodeSid), newSid renames it.
     */
    public static class ProgramRecord implements Serializable {
        /**
         * Every String starts as ""; among the numbers only playerType and position start at -1,
         * so an unset player type or position stays distinct from 0, while the other ints and
         * longs read 0 when unset.
         */
        public String sid = "";
        public String newSid = "";
        public String programSid = "";
        public String recordSid = "";
        public String episodeSid = "";
        public String episodeSidList = "";
        public String title = "";
        public String subTitle = "";
        public String imgUrl = "";
        /**
         * imgUrl and imageUrl are two distinct fields, as are isSelected and selected below;
         * writing one leaves the other unchanged.
         */
        public String imageUrl = "";
        public String imgHorizontalUrl = "";
        public String url = "";
        public String type = "";
        public String subType = "";
        public String score = "";
        public String category = "";
        public String description = "";
        public String director = "";
        public String area = "";
        public String year = "";
        public String tags = "";
        public String packageName = "";
        public String source = "";
        public String playSource = "";
        public String markCode = "";
        public String linkData = "";
        public String definition = "";
        public String viewEpisode = "";
        public String updateEpisode = "";
        public String browseEpisode = "";
        public String episode = "";
        public String tagCode = "";
        public String tagIconCode = "";
        public String tagIconUrl = "";
        public String effectiveTime = "";
        public String textTempOne = "";
        public String textTempTwo = "";
        public String textTempThr = "";
        public String userId = "";
        public int episodeCount;
        public int duration;
        public int viewDuration;
        public int playerType = -1;
        public int position = -1;
        public int videoScale;
        public int praiseState;
        public int isHd;
        public int flag;
        public int integerTempOne;
        public long second;
        public long totalSecond;
        public long dateTime;
        public long time;
        public long updateTimeStamp;
        public long databaseUpdateTime;
        public long programUpdateTime;
        public boolean isSubject;
        public boolean isSeries;
        public boolean isSelected;
        public boolean selected;
        public boolean editing;
        public boolean playOver;
        public boolean uploadSuccess;
        public boolean updateUploadFlag;
        public boolean hasUpdate;
        public boolean isSynced;
        public boolean deleted;
        public boolean finished;
    }

    /**
     * A followed star (starAttention table): title is the star's name and the row key.
     */
    public static class FavoriteItem implements Serializable {
        public String sid = "";
        public String title = "";
        public String name = "";
        public String icon = "";
        public String imageUrl = "";
        public String packageName = "";
        public String key = "";
        public String userId = "";
        public String parserName = "";
        /**
         * time, times and addDateTime are three separate longs, all 0 until set.
         */
        public long time;
        public long times;
        public long addDateTime;
        public long databaseUpdateTime;
    }

    /**
     * A subscribed tag or message (myReserveTag / messageRecord tables): key is the tag code.
     */
    public static class MessageItem implements Serializable {
        /**
         * Strings start as ""; enabled and updated start false and the three time fields at 0.
         */
        public String sid = "";
        public String key = "";
        public String tag = "";
        public String value = "";
        public String title = "";
        public String contentType = "";
        public String updateTime = "";
        public String remark = "";
        public String userId = "";
        public String parserName = "";
        public boolean enabled;
        public boolean updated;
        public long time;
        public long addDateTime;
        public long databaseUpdateTime;
    }

    /**
     * A group of reservations read from one table, with the "[sid,sid]" cursor of their sids.
     */
    public static class HistoryGroup<T> implements Serializable {
        /**
         * items starts null and cursor as ""; serializing a group also serializes each T, so every
         * element must be Serializable or writing throws NotSerializableException.
         */
        public ArrayList<T> items;
        public String cursor = "";
    }

    /**
     * One row of the playRecord table.
     */
    public static class PlayStatus implements Serializable {
        /**
         * Strings start as "", and count, retryCount, status, timestamp and the three flags start
         * at 0 or false.
         */
        public String sid = "";
        public String title = "";
        public String imageUrl = "";
        public String packageName = "";
        public String url = "";
        public String message = "";
        public String extra = "";
        public String tag = "";
        public String userId = "";
        public int count;
        public int retryCount;
        public int status;
        public long timestamp;
        public boolean sent;
        public boolean synced;
        public boolean deleted;
    }

    /**
     * records and sids start null while keys and extras start empty, so only the latter two can be
     * written to without first creating a list or map.
     */
    public static class RecordList implements Serializable {
        public ArrayList<HistoryRecord> records;
        public ArrayList<String> sids;
        public ArrayList<String> keys = new ArrayList<>();
        public String code = "";
        public Map<String, String> extras = new HashMap<>();
    }

    /**
     * Each annotated field gives its own name as the key and a Type matching its Java type: String
     * to String, long to Long, int to Int, boolean to Bool; a new JSON field should keep the same
     * pairing. classID names the class for the classToJson library.
     */
    @JsonAnnotation(classID = "INFO_HISTORY")
    public static class HistoryRecord implements Serializable {

        @JsonAnnotation(name = "sid", type = Type.String)// 视频id
        public String sid = "";

        @JsonAnnotation(name = "episodeSid", type = Type.String)// 视频id
        public String episodeSid = "";

        @JsonAnnotation(name = "episodeSidList", type = Type.String)// 集合
        public String episodeSidList = "";

        @JsonAnnotation(name = "vid", type = Type.String)
        public String vid = "";

        @JsonAnnotation(name = "imgUrl", type = Type.String)// 竖版封面
        public String imgUrl = "";

        @JsonAnnotation(name = "title", type = Type.String)// 标题
        public String title = "";

        /**
         * Key and field are both spelled imgHorizentalUrl; the unannotated imgHorizontalUrl
         * further down is a different field, so a value written to one is not seen through the
         * other.
         */
        @JsonAnnotation(name = "imgHorizentalUrl", type = Type.String)// 横版封面
        public String imgHorizentalUrl = "";

        /**
         * Held and marked as a String even though it is a count, so parse it before doing
         * arithmetic; Integer.parseInt throws NumberFormatException on "" and on non-digits.
         */
        @JsonAnnotation(name = "episodeCount", type = Type.String)// 总集数
        public String episodeCount = "";

        @JsonAnnotation(name = "viewEpisode", type = Type.String)// 观看至集数
        public String viewEpisode = "";

        /**
         * databaseUpdateTime and dbUpdateTime below are two separate annotated keys; setting one
         * does not set the other.
         */
        @JsonAnnotation(name = "databaseUpdateTime", type = Type.Long)// 服务器数据库更新时间
        public long databaseUpdateTime = 0;

        @JsonAnnotation(name = "dbUpdateTime", type = Type.Long)
        public long dbUpdateTime;

        @JsonAnnotation(name = "updateEpisode", type = Type.String)// 更新至集数
        public String updateEpisode = "";

        @JsonAnnotation(name = "score", type = Type.String)// 评分
        public String score = "";

        @JsonAnnotation(name = "type", type = Type.String)// 长短类型
        public String type = "";

        @JsonAnnotation(name = "subType", type = Type.String)// 二级分类
        public String subType = "";

        @JsonAnnotation(name = "duration", type = Type.Int)// 播放进度
        public int duration;

        @JsonAnnotation(name = "definition", type = Type.String)// 清晰度
        public String definition = "";

        @JsonAnnotation(name = "viewDuration", type = Type.Int)// 观看时长
        public int viewDuration;

        @JsonAnnotation(name = "addDateTime", type = Type.Long)// 添加时间
        public long addDateTime;

        @JsonAnnotation(name = "flag", type = Type.Int)// 预约状态
        public int flag = 0;

        @JsonAnnotation(name = "tagIconCode", type = Type.String)// code码
        public String tagIconCode = "";

        @JsonAnnotation(name = "tagIconUrl", type = Type.String)// 角标
        public String tagIconUrl = "";

        @JsonAnnotation(name = "programUpdateTime", type = Type.Long)// 节目上次更新时间
        public long programUpdateTime;

        /**
         * uploadSuccessFlag is the annotated value; uploadSuccess among the local columns is a
         * separate, unannotated field.
         */
        @JsonAnnotation(name = "uploadSuccessFlag", type = Type.Bool)// 上传服务器成功标记
        public boolean uploadSuccessFlag;

        @JsonAnnotation(name = "updateFlag", type = Type.Bool)// 更新位flag
        public boolean updateFlag;

        @JsonAnnotation(name = "offLineFlag", type = Type.Bool)// 下架标记
        public boolean offLineFlag;

        @JsonAnnotation(name = "videoScale", type = Type.Int)// 视频比例
        public int videoScale;

        @JsonAnnotation(name = "tagCode", type = Type.String)
        public String tagCode = "";

        /**
         * isHD carries the annotated key; the local isHd further down differs only in case and is
         * a separate field.
         */
        @JsonAnnotation(name = "isHD", type = Type.Int)// 是否高清
        public int isHD;

        @JsonAnnotation(name = "isAppointment", type = Type.Bool)// 是否预约
        public boolean isAppointment;

        @JsonAnnotation(name = "playOver", type = Type.Bool)// 播放完成
        public boolean playOver;

        @JsonAnnotation(name = "updateTime", type = Type.String)// 更新时间
        public String updateTime = "";

        @JsonAnnotation(name = "browseEpisode", type = Type.String)// 上次观看的集数
        public String browseEpisode = "";

        @JsonAnnotation(name = "source", type = Type.String)// 来源应用名称
        public String source = "";

        @JsonAnnotation(name = "playSource", type = Type.String)// 播放来源
        public String playSource = "";

        @JsonAnnotation(name = "praiseState", type = Type.Int)// 被赞状态
        public int praiseState = 0;

        @JsonAnnotation(name = "dataSource", type = Type.Int)// 数据来源
        public int dataSource = 0;

        /**
         * Defaults to true, while every other boolean in this class starts false.
         */
        @JsonAnnotation(name = "isSubjectAddFlag", type = Type.Bool)// 是否计算了总集数
        public boolean isSubjectAddFlag = true;

        @JsonAnnotation(name = "userId", type = Type.String)// 用户id
        public String userId = "";

        @JsonAnnotation(name = "singer", type = Type.String)// 演唱者
        public String singer = "";

        @JsonAnnotation(name = "playerType", type = Type.Int)// 播放器类型
        public int playerType = 0;

        @JsonAnnotation(name = "linkData", type = Type.String)// 轮播数据
        public String linkData = "";

        @JsonAnnotation(name = "markCode", type = Type.String)// markcode
        public String markCode = "";

        @JsonAnnotation(name = "supplyType", type = Type.String)// 视频提供方类型
        public String supplyType = "";

        @JsonAnnotation(name = "productCode", type = Type.String)// 订单code
        public String productCode = "";

        @JsonAnnotation(name = "productName", type = Type.String)// 订单name
        public String productName = "";

        // Local columns of the history and collect tables, not part of the JSON form.
        public long updateTimeStamp;
        public int isHd;
        public boolean isSelected;
        public boolean selected;
        public boolean editing;
        public boolean uploadSuccess;
        public String effectiveTime = "";
        public String imgHorizontalUrl = "";
        public String textTempOne = "";
        public String textTempTwo = "";
        public String textTempThr = "";
        public int integerTempOne;
        public boolean isSubject;

        // The player's play record of the program.
        public String contentType = "";
        public String episode = "";
        public String latestEpisode = "";
        public String playEpisode = "";
        public String sourceIndex = "";
        public String remark = "";
        public String extra = "";
        public String recommendType = "";
        public int playTime;
        public int origin;
        public boolean hasUpdate;
        public boolean isDeleted;

        // A subject collected on the server, as the user data parsers read it.
        public String code = "";
        public String recordType = "";
        public String historyEpisode = "";
        public String extraInfo = "";
        public String icon1 = "";
        public String icon2 = "";
        public String subscriptCode = "";
        public String subscriptUrl = "";
        public String parserName = "";
        public String tags = "";
        public String area = "";
        public long dateTime;
        /**
         * dateTime and clickTime are longs but second and totalSecond are ints here, while
         * ProgramRecord holds second and totalSecond as longs; copying from there needs a
         * narrowing cast that drops the high bits of large values.
         */
        public long clickTime;
        public int second;
        public int totalSecond;
    }

    /**
     * data is a bare Object, so a reader casts it according to type; a wrong cast throws
     * ClassCastException at the read, not when the Operation is built.
     */
    public static class Operation {
        public OperationType type;
        public Object data;
    }

    /**
     * Grouped by record kind, mostly as ADD, DEL_ITEM, DEL_ALL, UPDATE, QUERY_ITEM and QUERY_ALL;
     * the short-video collect group uses DEL in place of DEL_ITEM, and the _QUERY_MAC and account
     * constants follow their own names. Adding a constant anywhere but the end changes ordinal()
     * of every later constant.
     */
    public enum OperationType {
        OPERATION_HISTORYRECORD_ADD,
        OPERATION_HISTORYRECORD_DEL_ITEM,
        OPERATION_HISTORYRECORD_DEL_ALL,
        OPERATION_HISTORYRECORD_UPDATE,
        OPERATION_HISTORYRECORD_QUERY_ITEM,
        OPERATION_HISTORYRECORD_QUERY_ALL,
        OPERATION_SHORT_COLLECT_ADD,
        OPERATION_SHORT_COLLECT_DEL,
        OPERATION_SHORT_COLLECT_DEL_ALL,
        OPERATION_SHORT_COLLECT_UPDATE,
        OPERATION_SHORT_COLLECT_QUERY_ITEM,
        OPERATION_SHORT_COLLECT_QUERY_ALL,
        OPERATION_COLLECTRECORD_ADD,
        OPERATION_COLLECTRECORD_DEL_ITEM,
        OPERATION_COLLECTRECORD_DEL_ALL,
        OPERATION_COLLECTRECORD_UPDATE,
        OPERATION_COLLECTRECORD_QUERY_ITEM,
        OPERATION_COLLECTRECORD_QUERY_ALL,
        OPERATION_RESERVETAG_ADD,
        OPERATION_RESERVETAG_DEL_ITEM,
        OPERATION_RESERVETAG_DEL_ALL,
        OPERATION_RESERVETAG_UPDATE,
        OPERATION_RESERVETAG_QUERY_ITEM,
        OPERATION_RESERVETAG_QUERY_ALL,
        OPERATION_MESSAGE_ADD,
        OPERATION_MESSAGE_DEL_ITEM,
        OPERATION_MESSAGE_DEL_ALL,
        OPERATION_MESSAGE_UPDATE,
        OPERATION_MESSAGE_QUERY_ITEM,
        OPERATION_MESSAGE_QUERY_ALL,
        /**
         * Subject and other-kind collect queries and deletes sit apart from the six general
         * COLLECTRECORD constants above.
         */
        OPERATION_COLLECTRECORD_SUBJECT_QUERY,
        OPERATION_COLLECTRECORD_SUBJECT_DEL,
        OPERATION_COLLECTRECORD_OTHER_QUERY,
        OPERATION_COLLECTRECORD_OTHER_DEL,
        OPERATION_STARATTENTION_ADD,
        OPERATION_STARATTENTION_DEL_ITEM,
        OPERATION_STARATTENTION_DEL_ALL,
        OPERATION_STARATTENTION_UPDATE,
        OPERATION_STARATTENTION_QUERY_ITEM,
        OPERATION_STARATTENTION_QUERY_ALL,
        OPERATION_PROGRAMRESERVATION_ADD,
        OPERATION_PROGRAMRESERVATION_DEL_ITEM,
        OPERATION_PROGRAMRESERVATION_DEL_ALL,
        OPERATION_PROGRAMRESERVATION_UPDATE,
        OPERATION_PROGRAMRESERVATION_QUERY_ITEM,
        OPERATION_PROGRAMRESERVATION_QUERY_ALL,
        OPERATION_COLLECT_QUERY_MAC,
        OPERATION_HISTORY_QUERY_MAC,
        OPERATION_TAG_QUERY_MAC,
        OPERATION_STAR_QUERY_MAC,
        OPERATION_PROGRAM_QUERY_MAC,
        OPERATION_LIVERESERVATION_QUERY_MAC,
        OPERATION_MATCHCOLLECT_QUERY_MAC,
        OPERATION_SHORT_COLLECT_QUERY_MAC,
        OPERATION_MYCHANNEL_QUERY_MAC,
        /**
         * Play records have both ADD and INSERT as separate constants, plus QUERY_BY_SID beside
         * QUERY_ITEM.
         */
        OPERATION_PLAYRECORD_ADD,
        OPERATION_PLAYRECORD_DEL_ITEM,
        OPERATION_PLAYRECORD_DEL_ALL,
        OPERATION_PLAYRECORD_UPDATE,
        OPERATION_PLAYRECORD_QUERY_ITEM,
        OPERATION_PLAYRECORD_QUERY_ALL,
        OPERATION_PLAYRECORD_INSERT,
        OPERATION_PLAYRECORD_QUERY_BY_SID,
        /**
         * Account constants use their own suffixes, such as ADD_ACCOUNT, DEL_ALLITEM and
         * QUERY_COUNT, instead of the common ADD, DEL_ITEM and DEL_ALL pattern.
         */
        OPERATION_ACCOUNT_ADD_ACCOUNT,
        OPERATION_ACCOUNT_DEL_ITEM,
        OPERATION_ACCOUNT_DEL_ALLITEM,
        OPERATION_ACCOUNT_DEL_INVALID_ITEMS,
        OPERATION_ACCOUNT_UPDATE_ITEM,
        OPERATION_ACCOUNT_QUERY_COUNT,
        OPERATION_ACCOUNT_QUERY_ITEM_EXIST,
        OPERATION_ACCOUNT_QUERY_ALL_ITEM,
        OPERATION_ACCOUNT_QUERY_ITEM_INFO
    }

    /**
     * Each value is a camel-case table name; the class comments above name tables by these same
     * strings, such as starAttention and playRecord.
     */
    public static class TableNames {
        public static final String HISTORY_RECORD = "historyRecord";
        public static final String COLLECT_RECORD = "collectRecord";
        public static final String PLAY_RECORD = "playRecord";
        public static final String MY_RESERVE_TAG = "myReserveTag";
        public static final String MESSAGE_RECORD = "messageRecord";
        public static final String STAR_ATTENTION = "starAttention";
        public static final String PROGRAM_RESERVATION = "programReservation";
        public static final String ACCOUNT_INFO = "accountInfo";
        public static final String MY_CHANNEL = "myChannel";
        public static final String SHORT_VIDEO_COLLECT = "shortVideoCollect";
    }
}
