package com.hm.playsdk.handler.listener;

import android.os.Bundle;

/**
 * 播放事件监听器
 *
 */
public interface PlayEventListener {
    /**
     * 处理播放事件
     *
     * @param control 播放控制接口
     * @param code    事件码
     * @param params  播放参数
     * @return true: 事件已消费；false: 事件未消费
     */
    boolean handleEvent(PlayerControl control, int code, Bundle params);
}
