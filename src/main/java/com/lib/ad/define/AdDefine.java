/*
 * Gathers shared ad constants, request status and page lifecycle enums, ad type and slot enums,
 * interaction events, and a generic holder that carries one ad slot's placement fields together
 * with its request payload.
 */
package com.lib.ad.define;

public class AdDefine {

    /*--------------------------------the static define value or global label----------------------------------*/
    public static final int SHAPE_TYPE_AD_REC = 9999;
    public static final int ITEM_TYPE_PDLB_AB = 99999;

    public static final String VIEW_TYPE_AD_REC = "VIEW_TYPE_AD_REC";
    public static final int KEY_RESPONSE_CHANNEL_AD = 0xF00;
    public static final String KEY_CHANNEL_AD_DATA = "KEY_CHANNEL_AD_DATA";
    public static final String KEY_AD_REC_WINDOW_TAG = "KEY_AD_REC_WINDOW_TAG";
    public static final String KEY_TVB_PRE_AD_DATA = "KEY_TVB_PRE_AD_DATA";
    /*--------------------------------------------------------------------------------------------------------*/

    // 广告请求返回的数据结果
    public enum RequestStatus {
        /**
         * Status handed to both IAdRequestListener callbacks: a result, a failure, or the wait
         * running out.
         */
        REQUEST_SUCCESS,
        REQUEST_FAILED,
        REQUEST_TIMEOUT,
    }

    // 请求广告所处页面的生命周期类型
    public enum PageLifeCircle {
        /**
         * Each constant's ordinal follows declaration order, so inserting a value in the middle
         * shifts the ordinal of every later one.
         */
        OnCreate,
        OnResume,
        OnStore,
        OnReStore,
        OnPause,
        OnStop,
        OnDestory,
    }

    // 广告类型
    public enum AdType {
        // 专辑页广告
        DETAIL_HOME_AD,
        // 启动页广告
        LAUNCHER_HOME_AD,
        // 列表页广告
        LIST_PAGE_AD,
        // 频道页广告
        CHANNEL_HOME_AD,
        // Q台广告位-TVB
        TVB_QT_AD,
    }

    // 专辑页面广告区块类型
    public enum AdViewType {
        // 专辑页顶部广告位
        DETAIL_AD_TOP_BANNER,
        // 专辑页正部（ 剧集/预告 ） 上部，广告位
        DETAIL_AD_MIDDLE_BANNER,
        // 会员页，推荐位根据会员过滤
        DETAIL_AD_MEMBER_RECOMMEND,
        // 会员推荐位
        LAUNCHER_AD_RECOMMEND,
    }

    // 页面控制事件
    public enum AdInteractEvent {
        // 可见时获取焦点
        FOCUSED,
        // 不可见时失去焦点
        UNFOCUSED,
        // 被点击
        CLICKED,
        // 长按
        LONG_CLICKED,
        // 显示
        SHOW,
        // 隐藏
        HIDE,
        // 刷新
        REFRESH,
        // 滑动
        SCROLLER,
    }

    // 数据交换，暂用于传递广告请求数据和存储AdType或者PositionType
    public static class AdTypePositionInfo<T> {
        /**
         * adType and adViewType together name the kind of ad and slot;
         * IAdOperation.createAdViewByAdInfo takes this holder to build the matching view.
         */
        public AdType adType;
        public AdViewType adViewType;
        // 各种type 或者 id之类的信
        public String tab;
        /**
         * None of these placement fields is validated here; callers assign them directly and
         * readers must handle defaults such as 0 or null.
         */
        public int position;
        public String templeteCode;
        public String elementCode;
        public int elementIndex;

        /*
         * 广告请求的数据部分
         * */
        public T entity;
    }
}
