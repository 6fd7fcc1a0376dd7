/*
 * Field names of the analytics event params. buildBaseParams fills APP_PACKAGE, APP_VERSION,
 * SDK_VERSION and NET_TYPE on each event, and putPlayType fills PLAY_TYPE. LUASCRIPT, AUTO_VERSION
 * and ADD_INFO are the extra params that BIActionManager.fillExtraParams copies.
 */
package com.hm.playsdk.stats;

public class ReportParams {

    public static final String APP_PACKAGE = "app_package";
    public static final String APP_VERSION = "app_version";
    public static final String NET_TYPE = "net_type";
    public static final String PLAY_TYPE = "play_type";
    /**
     * In the video info event this holds the current play params' source names.
     */
    public static final String SOURCE_LIST = "source_list";
    /**
     * In the video info event, the start and end times come from BIAction's playStartTime and
     * requestEndTime.
     */
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";

    public static final String SDK_VERSION = "sdk_version";

    public static final String PLAY_SESSION_ID = "play_session_id";//播放过程的session
    public static final String PLAYER_TYPE = "player_type";//playType
    public static final String SOURCE = "source";//播放源地址
    public static final String DEFINITION = "definition";//播放清晰度
    public static final String DEFINITION_SOURCE = "definitionSource";//实际播放清晰度
    public static final String USER_SWITCH = "user_switch";//是否用户操作导致
    public static final String AUTO_SWITCH = "auto_switch";//是否自发性导致
    public static final String RETRY_TIMES = "retry_times";//重试次数

    public static final String MAX_RETRY_TIMES = "max_retry_times";//最大重试次数

    public static final String PLAY_URL = "play_url";//解析地址

    public static final String RESULT = "result";
    public static final String ERROR_CODE = "error_code";
    public static final String START_PLAY_SESSION_ID = "start_play_session_id";
    public static final String BUFFER_TYPE = "buffer_type";
    public static final String VIDEO_TIME = "video_time";//current play time
    public static final String EXIT_TYPE = "exit_type";

    public static final String PARSE_STEP = "prase";
    public static final String LUASCRIPT = "luascript";
    public static final String AUTO_VERSION = "auto_version";
    public static final String SOURCE_AREA = "source_area";
    /**
     * When the extra params don't hold it, fillExtraParams fills it from UrlParseHelper at report
     * time.
     */
    public static final String ADD_INFO = "add_info";

}
