/*
 * Describes one channel in a cycle play list. It extends the base play info with station, play
 * URL, badge, filter and cover fields, plus a day-by-day programme schedule for look-back.
 * channelGroupIndex and channelIndex start at 0, so an item whose position was never set reads as
 * the first item of the first group. The class and its nested schedule classes carry @Keep, so
 * annotation-based shrinker rules keep their names and members.
 */
package com.hm.playsdk.info.impl.cycle.define;

import android.support.annotation.Keep;

import com.hm.playsdk.info.base.BasePlayInfo;

import java.util.ArrayList;

/**
 *
 * description ：循环的内容item
 *
 **/
@Keep
public class CycleItemInfo extends BasePlayInfo {
    public String areaCode;
    public String station;
    public String index;
    public String playUrl;
    public String stationCode;

    /**
     * 频道角标 sports_code、tv
     * 国内央视1、卫视4；国际卫视5；洲际6
     */
    public String positionCode;
    //频道角标
    public String position;

    /**
     * 超选频道 调取超选的key
     */
    public String type;
    /**
     * 超选频道 s删选条件1
     */
    public String icon1;
    /**
     * 超选频道 s删选条件2
     */
    public String icon2;
    /**
     * 超选频道 s删选条件3
     */
    public String icon3;
    /**
     * 超选频道 s删选条件4
     */
    public String icon4;
    /**
     * 超选频道 s删选条件5
     */
    public String icon5;
    /**
     * 超选频道 s删选条件6
     */
    public String icon6;
    /**
     * 超选频道 s封面图
     */
    public String image;

    public String description;
    public String logo;
    /**
     * 角标生效时间
     */
    public String validTime;
    /**
     * 角标失效时间 
     */
    public String inValidTime;
    /**
     * 是否需要弹幕 1是0否
     */
    public String isNeedBarrage;

    public String isLookBack;

    //直播回看 房间列表，数据需要记录
    public ArrayList<PROGRAM_LIST> channelItems;
    //直播课 分组的下标，处于第几个分组
    public int channelGroupIndex = 0;
    //直播课 item 在分组中的下标
    public int channelIndex = 0;

    /**
     * One day of programmes: playDate names the day and items lists that day's programmes in
     * order.
     */
    @Keep
    public static class PROGRAM_LIST{
        public String playDate;
        public ArrayList<PROGRAM_ITEM> items;

        @Keep
        public static class PROGRAM_ITEM extends BasePlayInfo{
            public String image;
            public String duration;
            public String beginTime;
            public int position;
            public String playDate;
            public String score;
            public String isHD;
            public String lookBackUrl;
            public String description;
            public ArrayList<String> itemTags;
            public String lookBackTime;
            public String tvmao;
            public String channelType;
            public String linkSid;
            public String channelCode;
            public String endTime;
            //ITEM是否可以播放 1是 可以播放 0 不可以
            public String status;
            //结果播放类型 1 直播 2 回看
            public String playType;
            /**
             * Plain int defaulting to 0, so a programme with no seek time set has a seek time of
             * 0.
             */
            public int seekTime;
        }
    }
}
