/*
 * Holds the string codes that name kinds of play content, such as live, tv, movie or kids. @Keep
 * stops a code shrinker from removing or renaming the class.
 */
package com.hm.playsdk.define;

import android.support.annotation.Keep;

/**
 * 播放内容类型定义
 */
@Keep
public class PlayContentType {

    public static final String KEY_LIVE = "live";
    public static final String KEY_TV = "tv";
    public static final String KEY_SINGER = "singer";
    public static final String KEY_MV = "mv";
    /**
     * The value is the plural "sports", unlike the singular constant name.
     */
    public static final String KEY_SPORT = "sports";
    public static final String KEY_MEMBER = "member";
    public static final String KEY_WEBCAST = "webcast";
    public static final String KEY_AD_VIDEO = "ad_video";
    public static final String KEY_SPORTLIVE = "sportlive";

    public static final String KEY_GAME = "game";

    public static final String KEY_INTEREST = "interest";//趣点视频
    public static final String KEY_CYCLELIVE = "cyclelive";//循环直播
    /**
     * The stored code is "mmall", not the constant's name, so matching must use the value.
     */
    public static final String KEY_SHOPPING = "mmall";//购物视频
    public static final String KEY_CANTONESE = "cantonese";
    public static final String KEY_MOVIE = "movie";//电影
    /**
     * Here too the value "jilu" differs from the name KEY_JISHI.
     */
    public static final String KEY_JISHI = "jilu";//纪实
    public static final String KEY_KIDS = "kids";//少儿
    public static final String KEY_ZONGYI = "zongyi";//综艺
    public static final String KEY_COMIC = "comic";//动漫
    public static final String KEY_XIQU = "xiqu";//戏曲
    public static final String KEY_HOT = "hot";//热点视频
    public static final String KEY_RESERVATION = "reservation";


}
