/*
 * Groups integer codes for the play-source type and for the two trailer playback modes, first
 * trailer or trailer list.
 */
package com.hm.playsdk.define;

import android.support.annotation.Keep;

/**
 * 播放相关参数定义
 */
@Keep
public interface PlayDataDefine {


    @Keep
    interface Type {
        //播放源播放
        int PLAY_SOURCE = 0x01;
    }

    @Keep
    interface Value{

        int PLAY_TRAILER_FIRST = 0x01;
        int PLAY_TRAILER_LIST = 0x02;
    }
}
