/*
 * Pre-roll ad data: one creative video per item, plus play settings shared by its group.
 */
package com.lib.ad.play;

import com.lib.ad.util.AdItemStruct;

/**
 * 播放前贴广告数据
 */
public class PreAdItemStruct extends AdItemStruct {
    public String creativeUrl;          // 广告视频的url地址
    public int duration;                // 广告时长
    public SharedInfo sharedInfo;       // 一组前贴共用的播放信息

    /**
     * How a group of pre-roll ads is played: strategy 2 plays the file fileCode, 3 joins the items
     * into one stream.
     */
    public static class SharedInfo {
        public int playStrategy;
        public String fileCode;
    }
}
