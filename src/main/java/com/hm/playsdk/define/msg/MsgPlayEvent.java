/*
 * Play event message: a controller-type message whose ids name playback events such as live
 * status, mode switches, play reports and completion, with a JSON-like toString.
 */
package com.hm.playsdk.define.msg;

import android.support.annotation.Keep;

@Keep
public class MsgPlayEvent extends MsgController {

    /**
     * These ids reuse 0 to 28 and overlap MsgController's constants, so 10 is both
     * STARTPLAY_SUCCESS and requestPlayInfoSuccess, and getMsgType returns msgController for both
     * classes; a receiver has to check the class, not just type and id, to tell them apart.
     */
    public static final int LIVE_BEFORE = 0;// 0-直播前
    public static final int LIVE_BEGIN = 1; // 1-正在直播
    public static final int LIVE_END = 2; // 2-直播结束
    public static final int FULLSCREEN_MODE = 3;// 全屏切换
    public static final int SCALE_MODE = 4;// 缩放模式
    public static final int CYCLE_PROGRAM = 5;// 循环播放
    public static final int PLAY_PAUSE = 6;// 暂停播放
    public static final int PLAY_PROGRAM = 7;// 开启循环播放模式
    public static final int SAVE_PLAYRECORD = 8;// 保存录播历史
    public static final int PEOPLE_ALSOLIKE = 9;// 更多录播推荐
    public static final int STARTPLAY_SUCCESS = 10;// 开始播放成功，并记录播放状态
    public static final int CHANGE_SOURCE = 11;// 切换清晰度
    public static final int DO_NOCOPYRIGHT = 12;// 处理无版权  播放无版权内容时
    public static final int CHECK_PLAY_STATUS = 13;// 检测播放状态

    public static final int NEED_SHOW_SWITCH_TOAST = 14; //需要显示正在切换

    public static final int PLAY_PREPARED = 15;// 播放结果聚合
    public static final int DEFINITIONLIST_PREPARED = 16;// 支持的清晰度就绪
    public static final int PLAYER_PARSER_RSP = 17;// 当前节目相关信息就绪
    public static final int PLAY_TITBITS = 18;// 精彩看点 0-不打点播放 1-打点播放 2-下一跳
    public static final int PLAY_SINGLE_CYCLE = 19;//原地循环

    public static final int ITEM_START_PLAY = 20;// 视频开始播放上报
    public static final int ITEM_END_PLAY = 21;// 视频结束播放上报

    public static final int TRAILER_STATUS = 22;// 片头状态上报
    public static final int PRE_AD_START = 23;// 播放前广告开始

    public static final int CYCLE_ITEM_LOOK = 24;// 多视频的原地循环

    public static final int SCALE_NEED_ENTERVIEW = 25;

    public static final int IS_QUERY_RECORD = 26;// 映射播放时，回放媒资是否已准备好
    public static final int PROGRAM_PLAY_COMPLETE = 27;
    public static final int CANNOT_PLAY_NOAUTH_COMPLETE = 28;// 无权限播放 播放完结


    public MsgPlayEvent(int msgId) {
        super(msgId);
    }

    public MsgPlayEvent(int msgId, String arg1) {
        super(msgId, arg1);
    }

    public MsgPlayEvent(int msgId, String arg1, String arg2) {
        super(msgId, arg1, arg2);
    }

    public MsgPlayEvent(int msgId, Object obj) {
        super(msgId, obj);
    }

    /**
     * Builds the text field by field: both string args are put in quotes even when null, while
     * msgType and obj are appended bare through their toString, or as null. Example: new
     * MsgPlayEvent(7) gives
     * {"msgType":msgController,"msgId":7,"arg1":"null","arg2":"null","obj":null}.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("\"msgType\":")
                .append(msgType);
        sb.append(",\"msgId\":")
                .append(msgId);
        sb.append(",\"arg1\":\"")
                .append(arg1).append('\"');
        sb.append(",\"arg2\":\"")
                .append(arg2).append('\"');
        sb.append(",\"obj\":")
                .append(obj);
        sb.append('}');
        return sb.toString();
    }
}
