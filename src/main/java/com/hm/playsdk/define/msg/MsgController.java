/*
 * Controller message whose type is always msgController; the int constants are the ids passed to
 * its constructors.
 */
package com.hm.playsdk.define.msg;

public class MsgController extends MsgBase {

    public static final int onInfoReady = 0;// 包括标题，广告、清晰度分档等信息
    public static final int onError = 1;

    public static final int refreshTime = 3;// 刷新时间
    public static final int refreshSpeed = 4;// 刷新网速
    public static final int exit = 5;// 退出

    public static final int requestPlayData = 6;// 本地播放鉴权
    public static final int onStartPlay = 7;//请求播放成功，并记录播放数据

    public static final int hideView = 8;
    /**
     * Declared out of numeric order, 11 here and 10 on the next line; receivers compare the
     * values, so the order of declaration has no effect.
     */
    public static final int preparePlayInfo = 11;//准备播放信息，传入全局播放地址
    public static final int requestPlayInfoSuccess = 10;//请求播放信息成功
    public static final int onTipClick = 12;//点击 进度条缓冲提示的下一个提示

    public MsgController(int msgId) {
        super(MsgDefine.MsgType.msgController, msgId);
    }

    public MsgController(int msgId, String arg1) {
        super(MsgDefine.MsgType.msgController, msgId, arg1);
    }

    public MsgController(int msgId, String arg1, String arg2) {
        super(MsgDefine.MsgType.msgController, msgId, arg1, arg2);
    }

    /**
     * No base constructor takes both a string and an object, so obj is set right after the
     * string-only super call and arg2 stays null.
     */
    public MsgController(int msgId, String arg1, Object obj) {
        super(MsgDefine.MsgType.msgController, msgId, arg1);
        setObj(obj);
    }

    public MsgController(int msgId, Object obj) {
        super(MsgDefine.MsgType.msgController, msgId, obj);
    }
}
