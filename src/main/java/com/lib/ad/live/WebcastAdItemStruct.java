/*
 * Ad data for live and look-back playback that adds a replacement stream URL.
 */
package com.lib.ad.live;

import com.lib.ad.util.AdItemStruct;

/**
 * 直播回看广告数据
 */
public class WebcastAdItemStruct extends AdItemStruct {
    public String playUrl;              // 替换播放源的url地址
}
