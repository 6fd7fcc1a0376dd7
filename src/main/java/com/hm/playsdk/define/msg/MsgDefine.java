/*
 * Holds the enum that tags every message with the part that sent it.
 */
package com.hm.playsdk.define.msg;

import android.support.annotation.Keep;

@Keep
public class MsgDefine {

    @Keep
    public static enum MsgType {
        msgController,//播控器消息
        msgModel,//解析器数据结果
        msgOutClock,//播放内核时钟消息
        msgOutPlayControll;//播放内核消息
    }
}
