/*
 * Holds the string keys and plain data holders that the open-screen ad request and parsing code
 * share. OpenScreenAdParser and OpenScreenListAdParser fill OpenScreenAdInfo objects and save the
 * list under OPEN_SCREEN_AD_LIST. AdConfigParser saves OpenScreenAdConfig and AdConfig under their
 * own keys. The two carousel keys link the round data that the parser persists to the device info
 * sent with the next metadata request. Apart from AdMonitor's constructor, the classes are bare
 * public fields, so unset numbers stay 0 and unset references stay null.
 */
package com.lib.ad.open.define;

import java.util.List;

public class AdDefine {
    public static final String OPEN_SCREEN_AD_METADATA = "open_screen_ad_metadata"; // 开屏广告缓存元数据

    public static final String OPEN_SCREEN_AD_LIST = "open_screen_ad_list"; // 开屏广告缓存列表

    public static final String OPEN_SCREEN_AD_CONFIG = "open_screen_ad_config"; // 开屏广告配置

    public static final String AD_CONFIG = "ad_config"; // 广告配置

    /**
     * OpenScreenAdParser uses this as the persistent key for the date, and AdHttpRequests reads
     * the same key back by the literal "carouselDate", so changing this value would break that
     * round trip.
     */
    public static final String OPEN_SCREEN_AD_CAROUSEL_DATE="carouselDate";//开屏广告轮播日期

    /**
     * Works like the date key: it is written with the round from the metadata response and read
     * back as "carouselRound", which defaults to 0.
     */
    public static final String OPEN_SCREEN_AD_CAROUSEL_ROUND="carouselRound";//开屏广告轮播轮次

    public static final String OPEN_SCREEN_AD_CRASHED="open_screen_ad_crashed";//开屏广告崩溃标记

    public static String	VIDEO					= "video";

    public static String	PICTURE					= "picture";


    public static final String OPEN_SCREEN_AD_IS_SDCARD = "open_screen_ad_is_sdcard"; // 是否SD卡开屏广告

    public static class OpenScreenAdMetadata {
        public String carouselDate;
        public int carouselRound;
        public int totalDuration;
        public int count;
    }

    /**
     * Holds one entry per creative material. OpenScreenAdParser copies the ad-level fields into
     * every material of the same ad, so several entries can share adPuttingId and a single
     * monitorList instance while the material fields below differ.
     */
    public static class OpenScreenAdInfo {
        public int adPuttingId;        //广告ID
        public String adPositionId;    //广告位ID
        public String adSource;        //广告来源
        public int adAdminId;        //广告管理员id
        public int adProjectId;        //广告项目ID
        public long startTime;        //广告投放开始时间
        public long endTime;        //广告投放停播时间
        public String template;        //模板
        public int monitorTime;        //监播时间
        public int adCastedCount;    //广告播放次数
        public int level;            //优先级
        public int adDuration;        //展示时长
        public String	purchaseWay; //购买方式
        public List<AdMonitor> monitorList;//监播列表
        public int		supportLink;//是否支持点击跳转
        public int		linkType;//链接类型
        public String		linkValue;//跳转链接地址
        public String		subType;//子链接类型
        public String		copyLink;//子链接
        public int		supportSkip;//是否带跳过按钮
        public int	minDuration;//日志上报时间
        public String liveType; //直播类型
        public String liveType2;//子直播类型
        public String isCloseBarrage; //是否关闭弹幕
        /**
         * Taken from the response-level round rather than from each ad entry.
         */
        public int carouselRound;//轮播轮次
        public String contentType;//内容类别
        public String playModel;//播放模式
        public long	size;//大小


        /**素材属性*/
        public int creativeId;//创意Id
        public int specificationId;//规格id
        public String specificationName;//规格名称
        public String adMaterialUrl;//素材地址url
        public String format;//拓展名
        public String md5;        //素材md5
        public String adType;       //广告类型
        public String creativeType;//创意类型（图片、视频）picture/ video
        public String sourceUrl;

    }

    public static class AdMonitor{
        public String	monitorCode;//	监播码
        public String	monitorCodeClick;//	点击监测码
        public String	monitorCompany;//	监测公司名称
        public String	monitorWay;//	监测提供方

        /**
         * Sets every field to an empty string first, so a monitor holds no null strings even if a
         * field is never assigned later.
         */
        public AdMonitor(){
            monitorCode = "";
            monitorCompany = "";
            monitorWay = "";
            monitorCodeClick = "";
        }

    }
    //广告配置
    public static  class AdConfig{
        /**
         * Each of these stays null when AdConfigParser finds no matching section in the response.
         */
        public AdTvbConfig tvbConfig;//走马灯
        public AdExitConfig exitConfig;// 退出
        public AdPauseConfig pauseConfig;// 暂停

        //走马灯配置
        public static  class AdTvbConfig{
          public int controlTime;// 展示时间
        }

        //退出配置
        public static  class AdExitConfig{
            public int requestAfterPlayTime;// 播放多久后请求
            public int requestIntervals; // 广告请求间隔时间
        }

        //暂停配置
        public static  class AdPauseConfig{
            public int requestAfterPlayTime;// 播放多久后请求
            public int requestIntervals; // 广告请求间隔时间
        }
    }
    //开机广告配置表
    public static  class OpenScreenAdConfig{
      /**
       * Each value is 0 when the server omits the key, because AdConfigParser reads them with
       * optInt.
       */
      public  int loadTime;// 加载时间
      public  int catonTime; // 卡顿时间
      public  int catonFrequency;// 卡顿次数
    }

}
