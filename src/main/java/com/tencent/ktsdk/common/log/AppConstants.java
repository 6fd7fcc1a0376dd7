/*
 * Holds shared integer codes grouped by topic in nested interfaces: error categories, unpacking
 * failure codes, picture layouts, message severity levels, video content kinds, reporting
 * platforms and HTTP failure causes. Every field is implicitly public static final, so callers get
 * the values inlined at compile time and must be rebuilt if one changes.
 */
package com.tencent.ktsdk.common.log;

public interface AppConstants
{
    interface ErrorType
    {
        /**
         * The first five categories are spaced 10000 apart, while the CGI and HTTPDNS codes sit in
         * the low thousands, so the two groups do not overlap.
         */
        int ERRORTYPE_DATA = 10000;
        int ERRORTYPE_APPLY = 20000;
        int ERRORTYPE_NORIGHT = 30000;
        int ERRORTYPE_PAY = 40000;
        int ERRORTYPE_AUTH = 50000;
        int ERRORTYPE_CGI_NETWORK = 1001;
        int ERRORTYPE_CGI_BUSSINESS = 1002;
        int ERRORTYPE_HTTPDNS = 1008;
    }

    interface CGIErrorCode
    {
        int RETURNCODE_DECODE_FAILED = 65537; //解包失败
        int RETURNCODE_DECODE_OOM = 65538; //内存不足
    }

    // 图片类型
    interface PicType
    {
        int PIC_TYPE_HORIZONTAL = 1;		// 横图
        int PIC_TYPE_VERTICAL = 2;			// 竖图
        int PIC_TYPE_HALF_HORIZONTAL = 3;	// 半横图, 主要用于专辑详情页面
        int PIC_TYPE_LIST = 4;				// 分类页面横图
    }

    public interface EmErrorLevel
    {
        /**
         * Levels rise with severity, from debug at 1 to fatal at 5.
         */
        int EM_ERROR_LEVEL_DEBUG = 1; //定义debugMsg表示
        int EM_ERROR_LEVEL_INFO = 2; //定义infoMsg表示
        int EM_ERROR_LEVEL_WARNING = 3; //定义warningMsg表示
        int EM_ERROR_LEVEL_ERROR = 4; //定义errorMsg表示
        int EM_ERROR_LEVEL_FATAL = 5; //定义fatalMsg表示
    }

    interface VideoCType
    {
        int VIDEO_CTYPE_ALBUM = 0;			// 专辑
        int VIDEO_CTYPE_VIDEO = 1;			// 单视频
        int VIDEO_CTYPE_TOPIC = 2;			// 话题
        int VIDEO_CTYPE_LIVE = 3;			// 直播
        int VIDEO_CTYPE_VARITYE = 4;		// 综艺
        int VIDEO_CTYPE_ALBUM_DETAIL = 5;	// 专辑(详情页)
        int VIDEO_CTYPE_VARIETY_DETAIL = 6;	// 综艺(详情页)
        int VIDEO_CTYPE_VIDEO_VIDEO = 7;	// 单视频(详情页)
    }

    /**
     * @brief 定义上报平台
     */
    interface PLATFORM
    {
        int IPAD = 5;
        int ANDROID_PAD = 6;
        int IPHONE = 7;
        int ANDROID_PHONE = 8;
        int WINDOWS_PHONE = 9;
        int TV = 10;
    }

    /*
     定义http error code
     */
    interface HttpErrorCode
    {
        int HTTP_UNKNOWN = 1;  ///< 未知错误
        int HTTP_TIMEOUT = 2;    ///< 超时错误
        int HTTP_NOCONNECT = 3;  ///< 网络断开连接
        int HTTP_INVALID_URL = 4;///< 无效的url
        int HTTP_HOST_UNKNOWN = 5;///< url的host无法解析到ip
    }
}
