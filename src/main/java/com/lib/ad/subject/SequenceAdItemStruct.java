/*
 * Holds one sequence-frame ad for a column page: the common ad fields inherited from AdItemStruct,
 * plus order, layer, id, picture and video addresses, duration and a nested MetaData block that
 * describes the jump target. It is a plain public-field data holder with no logic.
 */
package com.lib.ad.subject;

import com.lib.ad.util.AdItemStruct;

/**
 * 栏目序列帧广告数据
 */
public class SequenceAdItemStruct extends AdItemStruct {

    public int index;                   // 下发广告数据的序号
    public int level;                   // 下发广告数据的层级
    public String sid;                  // 下发广告数据的唯一id
    public String adCreativeUrlPic;     // 广告图片的url地址
    public String adCreativeUrlVideo;   // 广告视频的url地址
    public int adDuration;              // 广告时长
    public MetaData metaData;           // 广告关联的数据

    /**
     * Nested data for the jump target. Its own sid field is separate from the outer item's sid, so
     * the two can differ.
     */
    public static class MetaData {
        public int linkType;            // 跳转类型
        public int supportLink;         // 是否支持跳转
        public String contentType;      // 跳转的contentType
        public String subType;          // 跳转的subType
        public String isCloseBarrage;   // 是否关闭弹幕
        public String recommendType;
        public String liveType;
        public String liveType2;
        public String sid;
        public String recommendInfo;
        public String location;         // 地区
        public String score;            // 评分
        public String tagUrl;
        public String title;            // 标题
        public String sign;
        public String tagIconCode;
        public String copyLink;
        public String programInfo;
        public String imgUrl;           // 图片url地址
    }
}
