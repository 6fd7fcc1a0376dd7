package com.hm.playsdk.base;

import android.support.annotation.Keep;

@Keep
public interface IPlayerTimeListener {

    /**
     * 播放时间改变事件。
     *
     * @param currentPosition 当前播放位置
     * @param duration        总时长
     * @param bufferPosition  缓存进度
     */
    void onPlayTimeChanged(long currentPosition, long duration, long bufferPosition);
}
