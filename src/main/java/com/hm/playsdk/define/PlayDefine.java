/*
 * Gathers the playback SDK's shared constants (play modes, player status requests, lifecycle
 * codes, exit reasons, ad type names and preference keys) together with small data holders.
 * AdPlayRecord is the one with behaviour. parseAdInfo turns a JSON ad description into a record,
 * reusing the record found in the caller's map under the same "oid". The JSON "action" then drives
 * a start, pause, resume and end sequence that measures how long the ad ran and how long it sat
 * paused. PrioritizedItem orders itself by its priority number, and WaterMaskInfo holds a
 * watermark's geometry and visibility.
 */
package com.hm.playsdk.define;

import android.os.SystemClock;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class PlayDefine {

    //播放模式
    @Keep
    public interface PlayMode {
        /**
         * Interface fields are implicitly public static final, and these int and String constants
         * are copied into the code that uses them at compile time, so changing a value means
         * rebuilding every caller too.
         */
        int MODE_VOD = 0;
        int MODE_LIVE = 1;
        int MODE_CYCLE = 2;
        int MODE_COMBINATION = 3;
        int MODE_RECOMMEND = 4;
        int MODE_WEBCAST = 5;
        int MODE_SPORTLIVE = 6;
    }

    //播放器多种状态
    @Keep
    public interface PLAY_STATUS {
        int SET_PLAYPAUSE = 0;
        int SET_RELEASEPLAYER = 1;
        int SET_RESTARTPLAYER = 2;
        int GET_PLAYINFO = 3;
        int GET_SKIPTAILTIME = 4;
        int GET_SKIPTITLETAIL = 5;
        int SET_COLLECT = 6;
        int GET_COLLECT = 7;
        int GET_PLAYERISINIT = 8;
        int GET_PLAYERISINPREPARE = 9;
        int SET_PLAYTIME = 10;
        int SET_SCALEMODE = 11;
        int GET_SCALEMODE = 12;
        int SET_PLAYPAUSEANDAD = 13;
        int GET_LIVESTATE = 14;
        int SET_SINGLECYCLE = 15;
        int SET_STOPPLAY = 16;
    }

    @Keep
    public interface LifeCycle {
        int CREAT = 0;
        int RESUME = 1;
        int RESTART = 2;
        int PAUSE = 3;
        int STOP = 4;
        int DESTROY = 5;
    }

    @Keep
    public interface LifeCycleListener {
        void onLifeCycle(int lifeCycle);
    }

    @Keep
    public interface LifeCyclePublisher {
        @Keep
        void setLifeCycleListener(LifeCycleListener listener);
    }

    public interface PlayParamKeys {
        String MEMBER_AUTH_TYPE = "memberAuthType";
        String AUTH_CODE = "authCode";
        String AUTH_RESULT = "authResult";
        String PLAY_TYPE = "playType";
        String VOICE_EVENT = "voiceEvent";
        String VOICE_PARAMS = "voiceParams";
        String PLAY_STATUS_KEY = "playStatusKey";
        String PLAY_STATUS_PARAM = "playStatusParam";
    }

    public interface PlayDefaults {
        int DEFAULT_VALUE = 68;
    }

    public interface StateCodeDefine {
        int CODE_1 = 1;
        int CODE_2 = 2;
        int CODE_3 = 3;
        int CODE_4 = 4;
        int CODE_5 = 5;
        int CODE_6 = 6;
    }

    public interface FlagDefine {
        int FLAG_0 = 0;
        int FLAG_1 = 1;
        int FLAG_2 = 2;
    }

    public interface SwitchDefine {
        int OPTION_0 = 0;
        int OPTION_1 = 1;
    }

    public interface OptionDefine {
        int KIND_0 = 0;
        int KIND_1 = 1;
        int KIND_2 = 2;
    }

    //播放器显示器
    public interface DisplayDefine {
        int TYPE_0 = 0;
        int TYPE_1 = 1;
        int TYPE_2 = 2;
        int TYPE_3 = 3;
    }

    //错误码
    public interface ErrorCodeDefine {
        int CODE_0 = 0;
        int CODE_1 = 1;
        int CODE_2 = 2;
        int CODE_3 = 3;
        int CODE_4 = 4;
        int CODE_5 = 5;
        int CODE_6 = 6;
        int CODE_7 = 7;
        int CODE_8 = 8;
        int CODE_9 = 9;
        int CODE_10 = 10;
        int CODE_11 = 11;
        int CODE_12 = 12;
    }

    public interface EventDefine {
        int EVENT_0 = 0;
        int EVENT_1 = 1;
        int EVENT_2 = 2;
        int EVENT_3 = 3;
        int EVENT_5 = 5;
    }

    //退出类型
    public interface ExitReasonDefine {
        String EXIT_NONE = "none";//无
        String EXIT_USER = "userexit";//用户退出
        String EXIT_AD = "adexit";//广告退出
        String EXIT_PLAY_END = "playendexit";//播放结束退出
        String EXIT_BACK = "backexit";//返回按键退出
        String EXIT_HOME = "homeexit";//HOME按键退出
        String EXIT_PARSE = "parseexit";//解析失败退出
        String EXIT_ERROR = "errorexit";//播放错误退出
        String EXIT_NET_ERROR = "neterrorexit";//网络错误退出
        String EXIT_BACK_TO_KIDS = "backtokidsexit";
        String EXIT_TIMEOUT = "timeoutexit";
        String EXIT_EXPIRED = "expiredexit";
        String EXIT_PLAY_CURRENT_END = "playcurrentendexit";//当前视频播放结束
        String EXIT_PLAY_END_SINGLE_CYCLE = "playendsinglecycle";//播放结束单集循环播放
        String EXIT_NO_COPYRIGHT = "nocopyrightexit";//无版权
        String EXIT_NOT_SUPPORT = "notsupportexit";
        String EXIT_CHECK_VIP_BACK = "checkvipbackexit";
        String EXIT_SNM_AUTH_FAIL = "snmauthfaildexit";//snm权限认证失败
        String EXIT_PLAY_AUTH_FAIL_COMPLETE = "playauthfaildexitwithtoseecomplete";
        String EXIT_PLAY_AUTH_FAIL_NO_TO_SEE = "playauthfaildexitwithnotosee";
        String EXIT_KIDS_AWARD_QUESTION_FAIL = "kidsawardquestionfaildexit";
    }

    public interface ShowTypeDefine {
        int OPTION_0 = 0;
        int OPTION_1 = 1;
        int OPTION_3 = 3;
    }

    /**
     * Plain holder for a watermark's size and position plus a stored video size; reset() puts
     * every field back to its initial value, with show false.
     */
    public static class WaterMaskInfo {
        public int width;
        public int height;
        public int x;
        public int y;
        public int videoWidth;
        public int videoHeight;
        public boolean show = false;

        public void reset() {
            width = 0;
            height = 0;
            x = 0;
            y = 0;
            videoWidth = 0;
            videoHeight = 0;
            show = false;
        }

        @Override
        public String toString() {
            return "WaterMaskInfo{" +
                    "width:" + width +
                    " height:" + height +
                    " x:" + x +
                    " y:" + y +
                    " videoWidth:" + videoWidth +
                    " videoHeight:" + videoHeight +
                    " isShow:" + show +
                    "}";
        }
    }

    /**
     * Tracks one ad play from JSON events. Timings use SystemClock.uptimeMillis, a monotonic
     * clock, so differences are not disturbed by wall-clock changes, but they do not count time
     * the device spends in deep sleep.
     */
    public static class AdPlayRecord {
        public static final String KEY_ACTION = "action";

        public static final String ACTION_START = "start";
        public static final String ACTION_END = "end";
        public static final String ACTION_PAUSE = "pause";
        public static final String ACTION_RESUME = "resume";

        public static final String AD_PRE = "pre_ad";
        public static final String AD_BROCAST_PRE = "brocast_pre_ad";
        public static final String AD_INTERACT_PRE = "interact_pre_ad";
        public static final String AD_LONG_PRE = "long_pre_ad";
        public static final String AD_PAUSE = "pause_ad";
        public static final String AD_POST = "post_ad";
        public static final String AD_MEDIUM = "medium_ad";
        public static final String AD_IVB = "ivb_ad";
        public static final String AD_CORNER = "corner_ad";

        public String action;
        public String adType;
        public String adSubType;
        public String adId;
        public int current;
        public int total;
        public int skipState = -1;//-1未知；0跳过；1播放完
        public String errCode = "-1";
        /**
         * Stays -1 until calcDuration sees a start time; it spans start to end including paused
         * time, which is kept apart in totalPauseMillis.
         */
        public long durationMillis = -1L;//有效时长
        public long totalPauseMillis = 0L;//暂停时长
        public String endFlag = "";//  0.手动关闭  1:自动关闭
        /**
         * Created by the first resume() that closes a pause, then holds one entry per closed
         * pause; totalPauseMillis is their running sum.
         */
        private List<Long> pauseDurations;//暂停时长
        /**
         * -1 until start(); calcDuration only measures when this is positive.
         */
        private long startTime = -1L;
        /**
         * Set by pause() and put back to -1 by resume(); a positive value means a pause is open.
         */
        private long pauseStart = -1L;
        public boolean isActive = false;



        /**
         * Begins a fresh measurement: stamps the start time and clears duration, skip state, error
         * code and pause totals, so a record reused from the map carries nothing over from its
         * previous play.
         */
        private void start() {
            startTime = SystemClock.uptimeMillis();
            durationMillis = -1L;
            skipState = -1;
            errCode = "-1";
            totalPauseMillis = 0L;
            if (pauseDurations != null) {
                pauseDurations.clear();
            }
            isActive = false;
        }

        /**
         * Example: a start at uptime 10000 and an end at 25000 give durationMillis 15000 and
         * endFlag "1". Without a start time both fields keep their values, but isActive still
         * becomes false.
         */
        private void calcDuration() {
            if (startTime > 0) {
                durationMillis = SystemClock.uptimeMillis() - startTime;
                endFlag = "1";
            }
            isActive = false;
        }

        /**
         * Closes the record from the caller's side. resume() first folds any open pause into the
         * totals, then calcDuration measures. The later assignments override calcDuration's
         * endFlag, so the result is always skipState 0, endFlag "0" and errCode "1".
         */
        public void end() {
            resume();
            calcDuration();
            action = ACTION_END;
            skipState = 0;
            endFlag = "0";
            errCode = "1";
            isActive = false;
        }

        /**
         * A second pause before a resume moves the start forward, so only the time since the
         * latest pause is counted.
         */
        private void pause() {
            pauseStart = SystemClock.uptimeMillis();
        }

        /**
         * Example: pauseStart 4000 and now 4600 add 600 to pauseDurations and totalPauseMillis.
         * pauseStart is reset to -1 either way, so a resume without a pause, or a repeated one,
         * adds nothing.
         */
        private void resume() {
            if (pauseStart > 0) {
                long pauseMills = SystemClock.uptimeMillis() - pauseStart;
                if (pauseDurations == null) {
                    pauseDurations = new ArrayList<>();
                }
                pauseDurations.add(pauseMills);
                totalPauseMillis += pauseMills;
            }
            pauseStart = -1L;
        }

        /**
         * Joins type and subtype with an underscore; a null part appears as "null", so adType "1"
         * with no subType gives "1_null".
         */
        public String getKey() {
            return adType + "_" + adSubType;
        }

        /**
         * Type "1" picks among the four pre names by subType "1" to "4", and any other subType
         * falls back to AD_PRE; types "2" to "6" map to one name each. Example: adType "1" with
         * subType "3" gives "interact_pre_ad", while adType "7" or null gives "".
         */
        public String getAdType() {
            String type = "";
            if ("1".equals(adType)) {
                type = "1".equals(adSubType) ? AD_PRE : "2".equals(adSubType) ? AD_BROCAST_PRE : "3".equals(adSubType) ? AD_INTERACT_PRE : "4".equals(adSubType) ? AD_LONG_PRE : AD_PRE;
            } else if ("2".equals(adType)) {
                type = AD_PAUSE;
            } else if ("3".equals(adType)) {
                type = AD_POST;
            } else if ("4".equals(adType)) {
                type = AD_MEDIUM;
            } else if ("5".equals(adType)) {
                type = AD_IVB;
            } else if ("6".equals(adType)) {
                type = AD_CORNER;
            }
            return type;
        }

        /**
         * Returns null when the JSON cannot be parsed or has no "oid". A known oid reuses the
         * map's record, keeping its type, subtype and counters, and applies the optional isSkip
         * flag: true sets skipState 0 with the JSON errCode, false sets 1, and an absent flag
         * leaves it unchanged. An unknown oid, or a null map, builds a new record from type,
         * subType, current and total. That record is returned but not added to infoMap, so the
         * caller must store it for later events to find it.
         */
        public static AdPlayRecord parseAdInfo(Map<String, AdPlayRecord> infoMap, String ad) {
            AdPlayRecord info = null;
            try {
                JSONObject json = new JSONObject(ad);
                String id;
                if (json.has("oid")) {
                    id = json.optString("oid");
                    if (infoMap != null && infoMap.containsKey(id)) {
                        info = infoMap.get(id);
                        if (json.has("isSkip")) {
                            if (json.optBoolean("isSkip")) {
                                info.skipState = 0;
                                info.errCode = json.optString("errCode");
                            } else {
                                info.skipState = 1;
                            }
                        }
                    } else {
                        info = new AdPlayRecord();
                        info.adType = json.optString("type");
                        info.adSubType = json.optString("subType");
                        info.current = json.optInt("current");
                        info.total = json.optInt("total");
                    }
                    // The action in the JSON chooses the timing step; an unrecognised action only
                    // updates the action field and the id.
                    info.action = json.optString("action");
                    info.adId = id;

                    if (ACTION_START.equals(info.action)) {
                        info.start();
                    } else if (ACTION_END.equals(info.action)) {
                        info.calcDuration();
                    } else if (ACTION_PAUSE.equals(info.action)) {
                        info.pause();
                    } else if (ACTION_RESUME.equals(info.action)) {
                        info.resume();
                    }
                }
            } catch (JSONException e) {
            }
            return info;
        }
    }

    public static class PlayTextItem {
        public String text;
        public String extra;
        public int level;
        public int code;
    }

    /**
     * Raw Comparable, so compareTo accepts any Object and throws ClassCastException for anything
     * that is not a PrioritizedItem.
     */
    public static class PrioritizedItem implements Comparable {
        public String name;
        public String url;
        public String tag;
        public int priority;

        @Override
        public int compareTo(Object o) {
            PrioritizedItem another = (PrioritizedItem) o;
            return comparePriority(another);
        }

        /**
         * Ascending by priority, so sorting puts the smallest number first; for example, 2 against
         * 5 gives -1. Comparing instead of subtracting keeps extreme values such as
         * Integer.MIN_VALUE from overflowing the sign.
         */
        public int comparePriority(PrioritizedItem another) {
            return priority < another.priority
                    ? -1 : priority == another.priority
                    ? 0 : 1;
        }
    }

    public static final String KEY_PLAY_SKIPTITLETRAILER = "key_play_skipTitleTrailer";
    public static final String KEY_PLAY_ERROR_EXTRA = "2100001";
    public static final String KEY_PLAY_ERROR_WHAT = "60101";
    public static final String KEY_PLAY_ERROR_TYPE = "400100";
    public static final String KEY_PLAY_SCALE = "key_play_scale";  //填充模式
    public static final String KEY_PLAY_DEFINITION = "key_play_definition";// 清晰度
    public static final String KEY_PLAY_PLAYRECORD = "key_play_record";   //播放记录
    public static final String KEY_BI_PLAY_UUID = "key_bi_play_uuid";
    public static final String KEY_LIVE_GUIDE = "live_guaid_308"; //直播引导

    // 腾讯视频的状态码常量定义
    public static final String TENCENT_VID_TIMEOUT_CODE = "1300061";
    public static final String TENCENT_VIDEO_EXPIRED_CODE = "1300062";//过期
    public static final String TENCENT_UNSUPPORT_AREA_CODE = "1300080";//不支持区域播放
    public static final String TENCENT_NOCOPYRIGHT_AREA_CODE = "130005";//无版权
    public static final String TENCENT_MORE_DEVICES_CODE = "1300094";

}
