/*
 * User-facing texts of the player as public string constants, plus one lookup of Android string
 * resources. Every literal is written as Unicode escapes so the source stays ASCII, and the
 * trailing comment on each line is a readable copy that the compiler never checks, so any edit to
 * an escape must be mirrored in its comment by hand. A few constants are format patterns with %s
 * or %1$s and must go through String.format before display. The fields are static final String
 * literals, which makes them compile-time constants copied into the classes that use them, so a
 * changed value takes effect there only after those classes are recompiled.
 */
package com.hm.playsdk.resource;

import com.hm.playsdk.PlaySDK;

/**
 * All members are static, so the class is used without an instance and holds no state of its own.
 */
public class StringRes {

    //---------------------------------通用提示文本---------------------------------
    public static final String LOADING = "\u6b63\u5728\u52a0\u8f7d";//"正在加载";
    public static final String BUFFERING = "\u6b63\u5728\u7f13\u51b2";//"正在缓冲";
    /**
     * No placeholder here: the full-width brackets around the key names are literal characters, so
     * the string is displayed exactly as written.
     */
    public static final String CHANGE_CLARITY_HINT = "\u6309\u300e\u4e0a\u300f\u3001\u300e\u4e0b\u300f\u952e\u9009\u96c6\uff0c\u6309\u300e\u83dc\u5355\u300f\u952e\u5207\u6362\u6e05\u6670\u5ea6";//"按『上』、『下』键选集，按『菜单』键切换清晰度";
    public static final String EXIT = "\u9000\u51fa";//"退出";
    /**
     * %s takes the episode number; ISSUE_NUM below uses the same placeholder for an issue number.
     */
    public static final String EPISODE_NUM = "\u7b2c%s\u96c6";//"第%s集";
    /**
     * Example: String.format(ISSUE_NUM, 12) puts 12 where %s stands; %s turns an argument of any
     * type into text, so an int and a String both work.
     */
    public static final String ISSUE_NUM = "\u7b2c%s\u671f";//"第%s期";
    public static final String GUESS_LIKE = "\u731c\u4f60\u559c\u6b22";//"猜你喜欢";
    public static final String WATCHED_LIKE = "\u770b\u8fc7\u8be5\u7535\u5f71\u7684\u4eba\u8fd8\u559c\u6b22";//"看过该电影的人还喜欢";
    public static final String DRAMA_CHANNEL = "\u7cbe\u54c1\u680f\u76ee";//"精品栏目";
    /**
     * %1$s takes the previous playback position.
     */
    public static final String DRAMA_HISTORY = "\u60a8\u4e0a\u6b21\u64ad\u653e\u5230 %1$s \uff0c\u6309 [\u5de6\u952e] \u4ece\u5934\u64ad\u653e";//"您上次播放到 %1$s ，按 [左键] 从头播放";


    //--------------------------------------点播相关---------------------------------------
    public static final String CANT_PLAYBACK = "\u65e0\u6cd5\u64ad\u653e";//"无法播放";
    public static final String PLAY_FAILED_TRY_AGAIN = "\u89c6\u9891\u64ad\u653e\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5\u3002";//"视频播放失败，请重新尝试。";
    public static final String NO_COPYRIGHT = "\u65e0\u6cd5\u64ad\u653e\uff0c\u8be5\u8282\u76ee\u4ec5\u652f\u6301\u4e2d\u56fd\u5927\u9646\u5730\u533a\u89c2\u770b\u3002";//"无法播放，该节目仅支持中国大陆地区观看。";
    /**
     * %1$s takes the name of the item that cannot play.
     */
    public static final String IS_TEMP_NO_PLAYBACK = "%1$s\u6682\u65f6\u65e0\u6cd5\u64ad\u653e";//"%1$s暂时无法播放";
    public static final String OK = "\u786e\u5b9a";//"确定";

    public static final String COLLECT_SUCCESS = "\u6210\u529f\u4fdd\u5b58\u5230\u6211\u7684\u6536\u85cf";//"成功保存到我的收藏";
    public static final String REMOVED_FROM_COLLECT = "\u5df2\u4ece\u6211\u7684\u6536\u85cf\u5220\u9664";//"已从我的收藏删除";

    //直播相关
    public static final String EPISODE_LOSE = "\u5f53\u524d\u5267\u96c6\u6682\u65f6\u7f3a\u5931";//"当前剧集暂时缺失";
    public static final String PLAY_FAILED_CHANGE_NEXT = "\u64ad\u653e\u5931\u8d25\uff0c\u6b63\u5728\u5207\u6362\u4e0b\u4e2a\u89c6\u9891";//"播放失败，正在切换下个视频";
    public static final String IS_WAITING_FOR_YOU = "\u4e3b\u4eba\uff0c\u6211\u8fd8\u5728\u8def\u4e0a\u5462\uff0c\u8bf7\u7a0d\u540e\u518d\u6765";//"主人，我还在路上呢，请稍后再来";
    /**
     * Mixes the ASCII word OK and an ASCII comma with full-width brackets; those ASCII characters
     * stand unescaped in the literal.
     */
    public static final String CHANGE_CHANNEL_HINT = "\u6309\u300eOK\u300f\u952e\u8c03\u51fa\u9891\u9053\u5217\u8868,\u300e\u4e0a\u300f\u3001\u300e\u4e0b\u300f\u952e\u5207\u6362\u9891\u9053";//"按『OK』键调出频道列表,『上』、『下』键切换频道";

    public static final String TEMP_CANT_PLAYBACK = "\u5f53\u524d\u9891\u9053\u6682\u65f6\u65e0\u6cd5\u64ad\u653e";//"当前频道暂时无法播放";
    /**
     * Ends in an ASCII colon and has no placeholder, so anything meant to follow it has to be
     * concatenated onto it.
     */
    public static final String ABOUT_TO_BROADCAST = "\u5373\u5c06\u64ad\u653e:";//"即将播放:";
    /**
     * The [OK] here and in PRESS_OK_SEE_DETAIL is literal text with ASCII brackets, not a format
     * placeholder.
     */
    public static final String TRYING_PRESS_FOR_WHOLE = "\u6b63\u5728\u8bd5\u770b\uff0c\u6309[OK]\u952e\u4ed8\u8d39\u770b\u5168\u7247";//"正在试看，按[OK]键付费看全片";
    public static final String CANCEL = "\u53d6\u6d88";//"取消";
    public static final String UP_UPGRADE = "\u53bb\u5347\u7ea7";//"去升级";

    public static final String LOCAL_NOT_SUPPORTED = "\u5f53\u524d\u7248\u672c\u4e0d\u652f\u6301\uff0c\u8bf7\u7acb\u5373\u8fdb\u884c\u5347\u7ea7";//"当前版本不支持，请立即进行升级";

    public static final String TVMS_AUTH_FAILED = "\u4e91\u89c6\u542c\u64ad\u63a7\u5e73\u53f0\u9274\u6743\u5931\u8d25";//"云视听播控平台鉴权失败";
    public static final String ACCOUNT_EXPIRED = "\u5e10\u6237\u4fe1\u606f\u5931\u6548,\u8bf7\u91cd\u65b0\u767b\u5f55";//"帐户信息失效,请重新登录";
    public static final String PLAY_FAILED_CANT_SUPPORT = "\u64ad\u653e\u5931\u8d25\uff0c\u6570\u636e\u83b7\u53d6\u5f02\u5e38\u6216\u5f53\u524d\u7248\u672c\u4e0d\u652f\u6301";//"播放失败，数据获取异常或当前版本不支持";
    /**
     * Same text as UP_UPGRADE; both constants are kept as separate names.
     */
    public static final String UPGRADE = "\u53bb\u5347\u7ea7";//"去升级";
    public static final String GO_BACK = "\u8fd4\u56de";//"返回";
    public static final String HAS_JUMP_AD = "\u5df2\u4e3a\u60a8\u8df3\u8fc7\u5e7f\u544a";//"已为您跳过广告";
    public static final String DELETED = "\u8be5\u89c6\u9891\u5df2\u88ab\u5220\u9664";//"该视频已被删除";
    public static final String FETCH_CONTENT_FAILED = "\u83b7\u53d6\u5185\u5bb9\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";//"获取内容失败，请稍后再试";
    public static final String PLAY_FAILED = "\u64ad\u653e\u5931\u8d25";//"播放失败";
    public static final String REGION_RESTRICTED = "\u62b1\u6b49\uff0c\u7531\u4e8e\u7248\u6743\u9650\u5236\uff0c\u60a8\u6240\u5728\u7684\u5730\u533a\u65e0\u6cd5\u89c2\u770b\u8be5\u89c6\u9891";//"抱歉，由于版权限制，您所在的地区无法观看该视频";
    public static final String ACTION_FAILED = "\u64cd\u4f5c\u5931\u8d25";//"操作失败";
    public static final String SERVER_IS_BUSY = "\u670d\u52a1\u5668\u5f00\u4e86\u4e2a\u5c0f\u5dee\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";//"服务器开了个小差，请稍后再试";
    public static final String FETCH_DATA_FAILED = "\u6570\u636e\u83b7\u53d6\u5931\u8d25";//"数据获取失败";
    public static final String CAN_NOT_FETCH_INFO = "\u4e0d\u80fd\u83b7\u53d6\u4fe1\u606f\u6216\u7f51\u7edc\u8fde\u63a5\u6709\u95ee\u9898";//"不能获取信息或网络连接有问题";
    public static final String PRESS_OK_SEE_DETAIL = "\u6309[OK]\u952e\u67e5\u770b\u8be6\u60c5";//"按[OK]键查看详情";

    /**
     * Looks the id up through the Context that PlaySDK.getContext() returns, so PlaySDK must
     * already hold a non-null context; an id that does not exist makes Context.getString throw
     * Resources.NotFoundException instead of returning a value.
     */
    public static String getString(int resId) {
        String string = PlaySDK.getContext().getString(resId);
        // Never returns null, so callers can use the result directly.
        return string == null ? "" : string;
    }

}
