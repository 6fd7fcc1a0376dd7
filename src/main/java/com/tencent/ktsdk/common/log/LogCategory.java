package com.tencent.ktsdk.common.log;

public enum  LogCategory
{
    /**
     * The enum order is its ordinal order, so reordering changes any stored or compared ordinals.
     */
    SEARCH, // 为搜索功能打印的log日志，如，兔子耳朵盒子功能测试
    SPLASH, // 有关启动图打印的log日志，如，兔子耳朵
    CGI, // 有关CGI请求或回包的log日志，如，TV拉取cgi失败，重点log
    IMAGES, // 有关图片加载的log日志
    PLAY_HISTORY, // 有关播放记录
}
