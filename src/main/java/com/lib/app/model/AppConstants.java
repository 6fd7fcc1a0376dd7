/*
 * Collects constants and plain data holders under one outer class: string keys for storage,
 * preferences, caches, settings, categories and page ids; int codes for server errors, levels and
 * flags; and public-field model classes. The model classes declare no constructors and do no
 * validation. Every field therefore starts at its Java default or at the initializer shown, and
 * keeps that value until a caller assigns it. Four nested classes carry logic: RiskParams and
 * MessageInfo format themselves in toString, NaviItem adapts its fields to INaviItemInfo, and
 * MemberInfo parses a JSON array and searches it by product code. The only static fields that can
 * change at run time are the non-final ints in Codes.
 */
package com.lib.app.model;

import android.text.TextUtils;
import android.util.SparseArray;

import com.lib.router.BasicRouterInfo;
import com.lib.util.CollectionUtils;
import com.lib.view.widget.navi.INaviItemInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts only as a namespace. At its own level it holds just four string keys. Every nested type is
 * either a static class or an implicitly static interface, enum or annotation, so any nested class
 * can be created with new AppConstants.Group() and the like, with no outer instance.
 */
public class AppConstants {

    /**
     * These fields, unlike the other int groups here, are neither final nor compile-time
     * constants. Each read fetches the current static value, an assignment anywhere changes it for
     * every reader in the process, and none of them can appear as a switch case label.
     */
    public static class Codes {
        public static int CODE_2 = 2;
        /**
         * CODE_6, CODE_7 and CODE_16 hold the same numbers as ErrorCodes.ERROR_6, ERROR_7 and
         * ERROR_16, and CODE_2 has no counterpart there. They are separate fields, so changing a
         * value in one class leaves the other class untouched.
         */
        public static int CODE_6 = 6;
        public static int CODE_7 = 7;
        public static int CODE_16 = 16;
    }

    /**
     * Interface fields are implicitly public static final, so each key is a compile-time constant
     * that the compiler copies into every class using it. Renaming a field affects only source,
     * but changing a value means that constant no longer addresses anything kept under the old
     * string, and classes not recompiled keep the old literal.
     */
    public interface StorageKeys {
        String KEY_UUID = "key_uuid";
        String KEY_DEVICE_ID = "key_device_id";
        String USER_ID = "userId";
        String USER_TOKEN = "userToken";
        /**
         * Holds the same string, "loginAccountUID", as PreferenceKeys.LOGIN_ACCOUNT_UID. The two
         * are independent constants, so editing one literal splits them into different keys.
         */
        String LOGIN_ACCOUNT_UID = "loginAccountUID";
        String LOGIN_ACCOUNT_TOKEN = "loginAccountToken";
        /**
         * Values mix camelCase and snake_case, and string keys are compared case-sensitively. Each
         * literal must therefore be kept exactly as written: "loginAccountUID" and
         * "login_account_need_sync" are not normalised to one style anywhere here.
         */
        String LOGIN_ACCOUNT_NEED_SYNC = "login_account_need_sync";
        String COMMON_CHANNEL_NO = "commonChannelNo";
        String GUID = "guid";
        String SNM_ACCOUNT_ID = "snm_account_id";
        String GROUP_CODE = "groupCode";
        String VERSION_CODE = "versionCode";
        String ALL_TIME_LOGCAT = "allTimeLogcat";
        String OPEN_SCREEN_JUMP = "open_screen_jump";
        String PUSH_DEX_VERSION = "push_dex_version";
        String KEY_TENCENT_GUID = "key_tencent_guid";

        String KEY_AD_TENCENT_STRATEGY = "key_ad_tencent_strategy";
        String KEY_PLAYING_CRASHRECORD = "key_playing_crashrecord";
    }

    /**
     * VALUE_0 and VALUE_1 are the only two values declared. Being final ints, they are
     * compile-time constants and can be used as switch labels. LocationInfo declares its own
     * VALUE_0 and VALUE_1 with the same numbers, but those are separate fields.
     */
    public static class Kind {
        public static final int VALUE_0 = 0;
        public static final int VALUE_1 = 1;
    }

    /**
     * FLAG_1, FLAG_2, FLAG_4 and FLAG_8 are distinct powers of two, and FLAG_7 equals FLAG_1 |
     * FLAG_2 | FLAG_4 (1 + 2 + 4 = 7). If these values are tested as bits, 7 matches each of the
     * first three but not FLAG_8, since 7 & 8 is 0. Declaration order does not follow numeric
     * order.
     */
    public static class Flags {
        public static final int FLAG_2 = 2;
        public static final int FLAG_1 = 1;
        public static final int FLAG_4 = 4;
        public static final int FLAG_7 = 7;
        public static final int FLAG_8 = 8;
    }

    /**
     * items starts null, and nothing here creates the list. count starts at 0 and is a separate
     * field, not derived from items.size(), so the two can disagree unless whoever fills a Group
     * sets both.
     */
    public static class Group {
        public String name;
        public String code;
        public ArrayList<RouterInfo> items;
        public int count = 0;
        /**
         * groupCode and code are two independent strings, and styleType is a plain int that
         * defaults to 0.
         */
        public String groupCode;
        public int styleType;
    }

    /**
     * LOW, MEDIUM and HIGH rise from 1 to 3, so levels can be compared with < and >. NONE is -1,
     * below LOW, and no level uses 0, so an int field left at its default 0 matches none of these
     * constants.
     */
    public static class CodeLevel {
        public static final int NONE = -1;
        public static final int LOW = 1;
        public static final int MEDIUM = 2;
        public static final int HIGH = 3;
    }

    /**
     * All three strings start null. Nothing here records which slot holds what, so the meaning of
     * first, second and third is set by the code that fills them.
     */
    public static class Triple {
        public String first;
        public String second;
        public String third;
    }

    /**
     * type and verifiedType default to 0, and every String starts null. The class has no methods
     * or checks of its own, so any field may be null when read.
     */
    public static class Record {
        public int type;
        public String name;
        public String code;
        public String data;
        public String path;
        public String screenName;
        public String avatarUrl;
        public String text;
        public String time;
        public int verifiedType;
    }

    /**
     * entries starts null and is not created here, so a ChannelRecord read before it is filled has
     * no list to iterate. The many string fields are independent of each other.
     */
    public static class ChannelRecord {
        public String channelId;
        public String code;
        public String name;
        public String logo;
        public String summary;
        public String url;
        public int type;
        public String extra;
        public ArrayList<ChannelEntry> entries;
        public String subTitle;
        public String bgImage;
        public String contentType;
        public String templateCode;
        public String background;
        public String titleImgUrl;

        /**
         * Extends BasicRouterInfo, so an entry can be passed anywhere that type is accepted. Java
         * fields are hidden rather than overridden: any field declared here with the same name as
         * a superclass field is a second copy, and code holding a BasicRouterInfo reference sees
         * the superclass copy.
         */
        public static class ChannelEntry extends BasicRouterInfo {
            public String id;
            public String code;
            public String url;
            public String name;
            public String type;
            public String icon;
            /**
             * parentTemplateCode and parentCode are plain strings with no tie to the enclosing
             * ChannelRecord's templateCode or code. ChannelEntry is a static nested class with no
             * reference to its owner, so these copies must be set explicitly on each entry.
             */
            public String parentTemplateCode;
            public String parentCode;
            public String bgImage;
            public String subTitle;
            public String channelId;
            public String pageId;
        }
    }

    /**
     * title, subtitle, url, imageUrl, action and payload start as "". name, code, label,
     * nextPageUrl, prevPageUrl, alg, biz, recommendType, tagImg, desc and quarterName start null.
     * A null check therefore only means something for the second group, while an isEmpty-style
     * check covers both.
     */
    public static class ExtraInfo {
        public String name;
        public String code;
        public String title = "";
        public String subtitle = "";
        public String url = "";
        public String imageUrl = "";
        public int type;
        public int level;
        public int position;
        public int count;
        public int flag;
        public String action = "";
        public String payload = "";
        /**
         * totalCount, pageCount, pageSize, currentPage and offset all start at 0, and nothing
         * links them. A caller wanting pageCount from totalCount 45 and pageSize 20 must work out
         * the ceiling of 45 / 20 = 3 itself and store it.
         */
        public int totalCount;
        public int pageCount;
        public int pageSize;
        public int currentPage;
        public int offset;
        public String label;
        public String nextPageUrl;
        public String prevPageUrl;
        public String alg;
        public String biz;
        public String recommendType;
        public String tagImg;
        public int subTime;
        public String desc;
        public String quarterName;
    }

    /**
     * A minimal item with three strings that start null and two ints that start at 0. It has no
     * relation to RouterInfo or ChannelEntry beyond similar field names.
     */
    public static class Item {
        public String title;
        public String url;
        public String imageUrl;
        public int type;
        public int position;
    }

    /**
     * Constants are named after their numeric value, and the trailing comments give their meaning.
     * Declaration order does not follow numeric order: 29 precedes 28, and 82 sits among the 30s.
     * Look values up by number, not by position.
     */
    public static class ErrorCodes {
        /**
         * ERROR_MINUS_1, ERROR_0 and ERROR_82 carry no description in this class, so their meaning
         * is not stated here.
         */
        public static final int ERROR_MINUS_1 = -1;
        public static final int ERROR_0 = 0;
        public static final int ERROR_1 = 1; //非法用户
        public static final int ERROR_4 = 4; //权限不足
        /**
         * ERROR_6 and ERROR_33 share the same description, as do ERROR_7 and ERROR_12. They are
         * still distinct numbers, so a comparison against one does not catch the other.
         */
        public static final int ERROR_6 = 6; //节目不存在
        public static final int ERROR_7 = 7; //非法参数
        public static final int ERROR_11 = 11; //用户未关注频道
        public static final int ERROR_12 = 12; //非法参数
        public static final int ERROR_16 = 16; //分组不存在
        public static final int ERROR_17 = 17; //分组已有该节目记录
        public static final int ERROR_18 = 18; //节目不在分组内
        public static final int ERROR_19 = 19; //分组内节目数量已超过上限
        public static final int ERROR_21 = 21; //分组名不合法
        public static final int ERROR_23 = 23; //用户已删除
        public static final int ERROR_24 = 24; //用户不存在
        public static final int ERROR_27 = 27; //节目已播放记录不存在
        public static final int ERROR_29 = 29; //节目未收藏
        public static final int ERROR_28 = 28; //节目已收藏
        public static final int ERROR_31 = 31; //收藏节目数量超过上限
        public static final int ERROR_32 = 32; //用户未登录
        public static final int ERROR_30 = 30; //用户删除，需重新登录
        public static final int ERROR_33 = 33; //节目不存在
        public static final int ERROR_82 = 82;
        public static final int ERROR_34 = 34; //该用户名已经被注册
        public static final int ERROR_35 = 35; //该用户名不存在，不可登陆
        public static final int ERROR_36 = 36; //因安全原因您的账户已被注销
        public static final int ERROR_37 = 37; //该用户名不能用于注册
        public static final int ERROR_38 = 38; //请求参数非法
        public static final int ERROR_40 = 40; //不是ESC订单
        public static final int ERROR_41 = 41; //订单不存在
        public static final int ERROR_44 = 44; //不能操作他人的登录记录
        public static final int ERROR_45 = 45; //该ESC订单已确认
        public static final int ERROR_53 = 53; //景区不存在
        public static final int ERROR_56 = 56; //景区未收藏
        public static final int ERROR_60 = 60; //验证码已过期
        public static final int ERROR_61 = 61; //用户已绑定
        public static final int ERROR_59 = 59; //验证码错误
        public static final int ERROR_58 = 58; //验证码已使用
        public static final int ERROR_92 = 92; //开关达到设置上限
        public static final int ERROR_93 = 93; //存在开关关闭
        public static final int ERROR_62 = 62; //token无效
        public static final int ERROR_63 = 63; //用户名和密码不匹配
        public static final int ERROR_64 = 64; // 用户已经被冻结
        public static final int ERROR_65 = 65; //此设备为公共设备
        public static final int ERROR_69 = 69; //支持的最大分组数量发生变化
        public static final int ERROR_68 = 68; //未激活用户
        public static final int ERROR_70 = 70; //套餐信息误
        public static final int ERROR_71 = 71; //没有改订单
        public static final int ERROR_72 = 72; //商品的数量不够了
        public static final int ERROR_73 = 73; //超过最大数量
        public static final int ERROR_74 = 74; //请先等待上个订单处理完毕
        public static final int ERROR_75 = 75; //不足 2周内无法再办理该套餐业务
        public static final int ERROR_76 = 76; //30日内不可以办理该业务
        public static final int ERROR_77 = 77; //用户不存在或未登录
        public static final int ERROR_78 = 78; //月度内不可以办理该业务
        public static final int ERROR_26 = 26; //非法请求
        public static final int ERROR_80 = 80; //设备不存在

        public static final int ERROR_84 = 84; //该设备已被其他账户绑定
        public static final int ERROR_81 = 81; //该微信用户未与投影仪绑定动作

        public static final int ERROR_85 = 85; //该用户已被注册
        public static final int ERROR_87 = 87; //超出绑定次数
        public static final int ERROR_88 = 88; //超出锁定次数
        public static final int ERROR_89 = 89; //二维码回调处理失败

        public static final int ERROR_95 = 95; //该手机号已经绑定过此账户

        public static final int ERROR_96 = 96; //该手机号已绑定其他账户

        public static final int ERROR_100 = 100; //修改个人信息错误

        public static final int ERROR_101 = 101;//用户更换头像错误

        public static final int ERROR_97 = 97;//无设备最新记录

        public static final int ERROR_105 = 105; //用户权益不足

        // ServerCommonError
        public static final int ERROR_100001 = 100001; //未知错误
        /**
         * With ERROR_100001 above, this block runs without gaps from 100001 to 100011, well above
         * the small codes. A range test such as code >= 100001 && code <= 100011 isolates it:
         * 100009 falls inside, 105 does not.
         */
        public static final int ERROR_100002 = 100002; //服务不存在
        public static final int ERROR_100003 = 100003; //RequestId缺失
        public static final int ERROR_100004 = 100004; //请求sign缺失
        public static final int ERROR_100005 = 100005; //sign校验失败
        public static final int ERROR_100006 = 100006; //redis连接不上
        public static final int ERROR_100007 = 100007; //sql执行错误
        public static final int ERROR_100008 = 100008; //执行配置加载失败
        public static final int ERROR_100009 = 100009; //token过期
        public static final int ERROR_100010 = 100010; //参数缺少uid或deviceid
        public static final int ERROR_100011 = 100011; //参数缺少uid

        //鉴权相关
        public static final int ERROR_100030 = 100030; //token已经过期
        /**
         * With ERROR_100030 above, these values run without gaps from 100030 to 100047, eighteen
         * codes in all. No constant here defines 100012 to 100029, so a code in that range matches
         * nothing in this class.
         */
        public static final int ERROR_100031 = 100031; //token已经失效
        public static final int ERROR_100032 = 100032; //PlayId 已经过期
        public static final int ERROR_100033 = 100033; //节目无权限播放
        public static final int ERROR_100034 = 100034; //终端无权限播放
        public static final int ERROR_100035 = 100035; //网络环境无权播放
        public static final int ERROR_100036 = 100036; //指定范围无权播放
        public static final int ERROR_100037 = 100037; //该账户已在其他设备登录，请及时更新密码
        public static final int ERROR_100038 = 100038; //该设备已在其他账户登录，请及时更新密码
        public static final int ERROR_100039 = 100039; //该账户已达到最大设备绑定数
        public static final int ERROR_100040 = 100040; //该设备不可用
        public static final int ERROR_100041 = 100041; //可用时长为0
        public static final int ERROR_100042 = 100042; //网络环境不符合规定
        public static final int ERROR_100043 = 100043; //播放验证日志丢包
        public static final int ERROR_100044 = 100044; //回放时间已过期
        public static final int ERROR_100045 = 100045; //片源播放时间整绑定启用
        public static final int ERROR_100046 = 100046; //设备登录剩余分钟不足
        public static final int ERROR_100047 = 100047;//产品线或者用户ID为空,不能播放
    }


    /**
     * Every String starts as "", so an unfilled field concatenates or displays as an empty string
     * rather than "null". VALUE_1 and VALUE_0 are static and shared by all instances; they are not
     * per-location data.
     */
    public static class LocationInfo {
        public static final int VALUE_1 = 1;
        public static final int VALUE_0 = 0;
        public String weatherCode = "";
        public String areaCode = "";
        public String ispCode = "";
        public String province = "";
        public String provinceCode = "";
        public String city = "";
        public String cityCode = "";
        public String town = "";
        public String townCode = "";
        public String sourceIp = "";
    }

    /**
     * cityCode and cityName start null, while levelCity and programRiskLevel have defaults. A
     * fresh instance therefore already carries usable values for the last two pairs.
     */
    public static class RiskParams {
        public String cityCode;//城市码
        public String cityName;//城市名称
        public String levelCity = "a";//城市级别
        public String programRiskLevel = "10000";//节目风控等级

        @Override
        public String toString() {
            // String.format renders a null argument as the text null. A fresh instance therefore
            // yields cityCode=null&cityName=null&levelCity=a&programRiskLevel=10000. Values are
            // inserted verbatim with no URL encoding, and the format string fixes the pair order.
            return String.format(
                    "cityCode=%s&cityName=%s&levelCity=%s&programRiskLevel=%s",
                    cityCode, cityName, levelCity, programRiskLevel);
        }
    }

    /**
     * These four keys live at the outer level. The first three share the "com.app." prefix, and
     * SUBJECT_AD_SEQUENCE_KEY does not.
     */
    public static final String SUBJECT_INFO_KEY = "com.app.sub.subjectinfo";
    public static final String BG_AD_KEY = "com.app.sub.bg.ad";
    public static final String ROUTER_PARAMS_KEY = "com.app.main.router.params";
    public static final String SUBJECT_AD_SEQUENCE_KEY = "subject.sequence.ad.key";

    public interface PreferenceKeys {
        /**
         * Repeats StorageKeys.LOGIN_ACCOUNT_UID with the same value. The constants are separate,
         * so both literals must change together to keep addressing one key.
         */
        String LOGIN_ACCOUNT_UID = "loginAccountUID";
        String DEVICE_LOGIN_OPEN_TIME = "device_login_open_time";
        String CAN_SAVE_LOCATION_INFO = "canSaveLocationInfo";
        /**
         * The value matches the field name's spelling exactly. Keep the literal unchanged, or the
         * key string will differ from what it was before.
         */
        String PLAYER_HIGHT_CONFIG = "player_hight_config";
        String KEY_HELP_HANDBOOK = "key_help_handbook";
        String KEY_LOCAL_HELP_MANUAL_VERSION = "key_local_help_manual_version";

        String KEY_ERROR_CODE = "key_error_code";
        String KEY_TITBITS_SID = "key_titbits_sid";
        String KEY_PLAY_INDEX = "key_play_index";
        String KEY_PLAY_ACTIVITY = "key_play_activity";
        String KEY_COMPLETE_PLAY_SID = "key_complete_play_sid";
        String KEY_FEEDBACK_MAINVIEW = "key_feedback_mainview";

        String KEY_INSTALL_FIRST_TIME = "key_install_first_time";

    }

    /**
     * Four states with no fields. ordinal() follows declaration order, from TYPE_CABLE_CONNECTING
     * at 0 to TYPE_UNCONNECT at 3, so inserting or reordering constants changes ordinal values and
     * compareTo results. name() and valueOf depend on the exact spelling.
     */
    public enum ConnectType {
        TYPE_CABLE_CONNECTING,
        TYPE_CABLE_CONNECT,
        TYPE_WIFI_CONNECT,
        TYPE_UNCONNECT
    }

    /**
     * Every int except isNew starts at 0, and the strings not given an initializer start null.
     */
    public static class MessageInfo {
        public int msgType; //消息类型
        public String content; //消息内容

        public String linkValue;

        public String sid;//节目sid

        public String createTime; //消息创建时间

        public String title; //消息标题
        public String msgId; //消息ID
        public int liveType; //直播类型

        /**
         * beginTime, endTime, playDate, liveCode and userId start as "", unlike the other strings,
         * so these five never print as null until something assigns null to them.
         */
        public String beginTime = "";//开始时间
        public String endTime = "";//结束时间
        public String playDate = "";//播放日期
        public String liveCode = "";

        public String userId = "";

        public String memberCode;//会员编码
        public String account;
        public String uniqueKey;
        public String extra;
        public String imageUrl;
        public String contentType;
        public int linkType;
        public String temp1;
        public String temp2;

        /**
         * isNew starts at -1 rather than the int default 0, so an unset isNew can be told apart
         * from one set to 0.
         */
        public int isNew = -1;

        @Override
        public String toString() {
            // Prints 15 of the 23 fields in a fixed order, prefixed by INFO_MESSAGE{. account,
            // uniqueKey, extra, imageUrl, contentType, linkType, temp1 and temp2 are left out, so
            // two messages differing only there print the same. msgId appears under the label
            // msgID, and a null string prints as null inside quotes, e.g. content='null'.
            return "INFO_MESSAGE{" + "msgType=" + msgType + ", content='" + content + "', linkValue='" + linkValue + "', sid='" + sid + "', createTime='" + createTime + "', title='" + title + "'" + ", msgID='" + msgId + "'" + ", liveType=" + liveType + ", beginTime='" + beginTime + "', endTime='" + endTime + "', playDate='" + playDate + "', liveCode='" + liveCode + "', userId='" + userId + "', memberCode='" + memberCode + "', isNew=" + isNew + '}';
        }
    }

    /**
     * Values are lowercase or camelCase strings compared exactly. KIDS_MUSIC_COLLECT and SINGER
     * hold the same strings as PageIds.KIDS_MUSIC_COLLECT and PageIds.SINGER, so a bare value
     * alone does not show which set it came from. COLLECT, COLLECTION and PHONECOLLECT are three
     * distinct values.
     */
    public interface Categories {
        String SUBJECT = "subject";
        String COLUMN = "column";
        String NETWORK_CHECK = "networkCheck";
        String COLLECTION = "collection";
        String SUBSCRIPTION = "subscription";
        String RESERVATION = "reservation";
        String VODLIVE = "vodlive";
        String SPORTLIVE = "sportlive";
        String MEDUSA = "medusa";
        String GAME = "game"; //游戏
        String INTEREST = "interest";
        String MEMBER = "member";
        String CANTONESE = "cantonese";
        String MMALL = "mmall";
        String AD = "ad";
        String MOVIE = "movie";
        String TV = "tv";
        String ZONGYI = "zongyi"; //综艺
        String HOT = "hot";
        String VR = "vr";
        String JILU = "jilu";
        String KIDS = "kids";
        String KIDS_RANK = "kids_rank";
        String KIDS_MUSIC_COLLECT = "kids_music_collect";
        String COMIC = "comic";
        String MV = "mv";
        String XIQU = "xiqu";
        String HISTORY = "history";
        String MSGCENTER = "msgcenter";
        String COLLECT = "collect";
        String PHONECOLLECT = "phonecollect";
        String LIVE = "live";
        String WEBCAST = "webcast";
        String SINGER = "singer";
        String BAIDU_CLOUD = "baiduCloud";
        String SPORTS = "sports";
        String SPORTS_V = "sports_v";
        String WORLDCUP = "worldcup";
        String PICTURE_ALBUM = "pictureAlbum";  //图片专辑
        String MV_TOP_RANK = "mvTopRank";
    }

    /**
     * Declared as an annotation type with SOURCE retention, so the annotation itself is dropped at
     * compile time. Its String members are ordinary public static final constants, read as
     * CacheKeys.KEY_SEARCH_HOTKEY and so on. Each value repeats its field name, so keys stay
     * unique as long as field names do. A changed value only takes effect in classes recompiled
     * against it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CacheKeys {
        String KEY_SEARCH_HOTKEY = "KEY_SEARCH_HOTKEY"; //推荐搜索词
        String KEY_SEARCH_RESULT = "KEY_SEARCH_RESULT"; //搜索结果
        String KEY_ASSOCIATE_RESULT = "KEY_ASSOCIATE_RESULT"; //联想词
        String KEY_HOT_SEARCH_RECOMMEND = "KEY_HOT_SEARCH_RECOMMEND"; //热搜推荐
        String KEY_SEARCH_ASSOCIATE_RESULT = "KEY_SEARCH_ASSOCIATE_RESULT"; //搜索联想词
        String KEY_SEARCH_VOICE = "KEY_SEARCH_VOICE"; //语音搜索内容
        String KEY_TAGPROG_INFO = "KEY_TAGPROG_INFO"; //标签专题页面详情信息
        String KEY_TAGPROG_LIST = "KEY_TAGPROG_LIST"; //标签专题页面节目列表
        String KEY_TAGPROG_SUBTIMES = "KEY_TAGPROG_SUBTIMES"; //标签节目收藏次数
        String KEY_ACTOR_RELEVANCE = "KEY_ACTOR_RELEVANCE"; //演员相关
        String KEY_ACTOR_PROGLIST = "KEY_ACTOR_PROGLIST"; //演员节目列表
        String KEY_ACTOR_NEWS = "KEY_ACTOR_NEWS"; //演员资讯
        String KEY_ACTOR_WEIBO = "KEY_ACTOR_WEIBO"; //演员微博
        /**
         * The KEY_DANMU_ group has no descriptions here. Its values follow the same rule as the
         * rest: each literal equals its field name.
         */
        String KEY_DANMU_PROGINFO = "KEY_DANMU_PROGINFO";
        String KEY_DANMU_PROGLIST = "KEY_DANMU_PROGLIST";
        String KEY_DANMU_QRCODE = "KEY_DANMU_QRCODE";
        String KEY_DANMU_VODDATA = "KEY_DANMU_VODDATA";
        String KEY_DANMU_LIVEDATA = "KEY_DANMU_LIVEDATA";
        String KEY_DANMU_LIVETIME = "KEY_DANMU_LIVETIME";
        String KEY_DANMU_DATAVALID = "KEY_DANMU_DATAVALID";
        String KEY_DANMU_LIVEPLAYINFO = "KEY_DANMU_LIVEPLAYINFO";
        String KEY_DANMU_DISPLAY = "KEY_DANMU_DISPLAY";
        String KEY_DANMU_QRCODE_DISPLAY = "KEY_DANMU_QRCODE_DISPLAY";
        String KEY_TOPRANK_PROGLIST = "KEY_TOPRANK_PROGLIST";
        String KEY_TOPRANK_UPDATETIME = "KEY_TOPRANK_UPDATETIME";
        String KEY_PLAY_PROGRELEVANCE = "KEY_PLAY_PROGRELEVANCE";
        String KEY_PROGSITE_LIST = "KEY_PROGSITE_LIST";
        String KEY_PROGSITE_TAG = "KEY_PROGSITE_TAG";
        String KEY_PROGSITE_SECONDTAG = "KEY_PROGSITE_SECONDTAG";
        String KEY_DETAIL_PROG = "KEY_DETAIL_PROG";
        String KEY_DETAIL_PLAY = "KEY_DETAIL_PLAY";
        String KEY_DETAIL_RESEMBLE = "KEY_DETAIL_RESEMBLE";
        String KEY_DETAIL_ACTOR = "KEY_DETAIL_ACTOR";
        String KEY_DETAIL_DOUBANCOMMENT = "KEY_DETAIL_DOUBANCOMMENT";
        String KEY_DETAIL_USERCOMMENT = "KEY_DETAIL_USERCOMMENT";
        String KEY_DETAIL_PROGQUARTER = "KEY_DETAIL_PROGQUARTER"; //季场数据
        String KEY_DETAIL_USERTAG = "KEY_DETAIL_USERTAG";
        String KEY_HOME_RECOMMEND_INFO = "KEY_HOME_RECOMMEND_INFO"; //首页推荐
        String KEY_LIST_INFO = "KEY_LIST_INFO"; //栏目首页
        String KEY_LIST_PROG = "KEY_LIST_PROG"; //栏目节目列表
        String KEY_MVSTATION_INFO = "KEY_MVSTATION_INFO"; //电台相关信息
        String KEY_MVSTATION_PROG = "KEY_MVSTATION_PROG"; //电台下节目列表
        String KEY_SINGER_INFO = "KEY_SINGER_INFO"; //歌手信息
        String KEY_SINGER_PROG = "KEY_SINGER_PROG"; //歌手节目列表
        String KEY_MVSUBJECT_INFO = "KEY_MVSUBJECT_INFO";
        String KEY_MVSUBJECT_PROG = "KEY_MVSUBJECT_PROG";
        String KEY_MVRANK_TIME = "KEY_MVRANK_TIME";
        String KEY_MVRANK_INFO = "KEY_MVRANK_INFO";
        String KEY_MVRANK_PROG = "KEY_MVRANK_PROG";
        String KEY_RETRIEVAL_SITE = "KEY_RETRIEVAL_SITE"; //检索站点
        String KEY_RETRIEVAL_INFO = "KEY_RETRIEVAL_INFO";
        String KEY_RETRIEVAL_PROG = "KEY_RETRIEVAL_PROG";
        String KEY_PROG_EXTENDINFO = "KEY_PROG_EXTENDINFO"; //节目扩展信息
        String KEY_SUBJECTINFO = "KEY_SUBJECTINFO"; //专题
        String KEY_SUBJ_WEIBO = "KEY_SUBJ_WEIBO"; //专题相关 微博
        String KEY_PLAYING_INDEX = "KEY_PLAYING_INDEX"; //播放首页信息
        String KEY_LIVE_INFO = "KEY_LIVE_INFO";//播放 直播信息
        String KEY_LIVE_PLAYSTATUS = "KEY_LIVE_PLAYSTATUS"; //直播播放状态
        String KEY_TRAILER_INFO = "KEY_TRAILER_INFO"; //预告
        String KEY_HOME_OTHERWATCH = "KEY_HOME_OTHERWATCH"; //首页其他在看
        String KEY_PEOPLE_ALSO_LIKE = "KEY_PEOPLE_ALSO_LIKE";//其他人还喜欢

        //音乐榜单，电台相关缓存key
        String KEY_MUSIC_HOME_DATA = "KEY_MUSIC_HOME_DATA"; //音乐首页数据
        String KEY_MUSIC_PROGSITE_LIST = "KEY_MUSIC_PROGSITE_LIST"; //音乐站点列表
        String KEY_MUSIC_PROGSITE_TAG = "KEY_MUSIC_PROGSITE_TAG"; //音乐站点标签
        String KEY_MUSIC_PROGSITE_SECONDTAG = "KEY_MUSIC_PROGSITE_SECONDTAG"; //音乐站点二级标签

        /**
         * Has the same description as KEY_MVSTATION_PROG above but a different value, so an entry
         * stored under one key is not found under the other.
         */
        String KEY_MUSIC_STATION_PROG = "KEY_MUSIC_STATION_PROG"; //电台下节目列表
        String KEY_MUSIC_LIST_ITEM_INFO = "KEY_MUSIC_LIST_ITEM_INFO"; //音乐榜单列表页信息
        String KEY_MUSIC_LIST_ITEM_PROG = "KEY_MUSIC_LIST_ITEM_PROG"; //音乐榜单列表页节目
        String KEY_MUSIC_LIST_INFO = "KEY_MUSIC_LIST_INFO";//音乐榜单主页面
        String KEY_MUSIC_LIST_PROG = "KEY_MUSIC_LIST_PROG";//音乐榜单节目列表
        String KEY_MUSIC_COLLECTION_LIST = "KEY_MUSIC_COLLECTION_LIST";//音乐收藏列表
        String KEY_MUSIC_PERSONALIZED_RECOMMEND_LIST = "KEY_MUSIC_PERSONALIZED_RECOMMEND_LIST"; //为您推荐
        String KEY_MUSIC_FM_QRCODEURL = "KEY_MUSIC_FM_QRCODEURL";
        String KEY_MUSIC_FM_DOUBAN_ACCOUNT = "KEY_MUSIC_FM_DOUBAN_ACCOUNT";//豆瓣fm绑定账号数据
        String KEY_VERTIME_VOD = "KEY_VERTIME_VOD";

        /**
         * Channel cache keys are separate from the Categories and PageIds strings. A value here
         * never equals a value there, because every CacheKeys value is upper case.
         */
        String KEY_CHANNEL_GROUP_INFO = "KEY_CHANNEL_GROUP_INFO"; //频道分组信息
        String KEY_CHANNEL_INFO_LIST = "KEY_CHANNEL_INFO_LIST"; //频道列表信息

        String KEY_VOICE_COMMIT_RESPOND_INFO = "KEY_VOICE_COMMIT_RESPOND_INFO"; //语音提交返回内容

        String KEY_VIP_CLUB_SUBJECT_INFO = "KEY_VIP_CLUB_SUBJECT_INFO"; //VIP会员主页专题数据
        String KEY_VIP_CLUB_DAILY_RECOMMEND_INFO = "KEY_VIP_CLUB_DAILY_RECOMMEND_INFO"; //VIP会员主页每日推荐数据
        String KEY_VIP_CLUB_SCHEDULE_INFO = "KEY_VIP_CLUB_SCHEDULE_INFO"; //VIP会员主页赛程数据
        String KEY_VIP_CLUB_HOME_PAGE_INFO = "KEY_VIP_CLUB_HOME_PAGE_INFO"; //VIP会员主页信息

        /**
         * The account keys share the KEY_ACCOUNT_ prefix, but KEY_ACCOUNT_TARGET_ACCOUNTT ends in
         * a doubled T. Its literal matches that spelling exactly and must be used as written.
         */
        String KEY_ACCOUNT_NUMBER = "KEY_ACCOUNT_NUMBER";//获取账号信息
        String KEY_ACCOUNT_QRCODE_INFO = "KEY_ACCOUNT_QRCODE_INFO";//获取二维码信息
        String KEY_ACCOUNT_LOGIN_ACCOUNT = "KEY_ACCOUNT_LOGIN_ACCOUNT";//登陆账号
        String KEY_ACCOUNT_ACCESSTOKEN = "KEY_ACCOUNT_ACCESSTOKEN";//获取Token
        String KEY_ACCOUNT_TARGET_ACCOUNTT = "KEY_ACCOUNT_TARGET_ACCOUNTT";//获取目标账号信息

        String KEY_ACCOUNT_DEVICEBIND_QRCODE = "KEY_ACCOUNT_DEVICEBIND_QRCODE";//设备绑定获取二维码信息
        String KEY_ACCOUNT_CACHE_DATA = "KEY_ACCOUNT_CACHE_DATA";//账号缓存数据
        String KEY_OLD_SPORTS_LIVE_RESERVATION_DATA = "KEY_OLD_SPORTS_LIVE_RESERVATION_DATA";//体育直播预约旧数据
        String KEY_OLD_SPORTS_MATCH_REVIEW_COLLECT_DATA = "KEY_OLD_SPORTS_MATCH_REVIEW_COLLECT_DATA";//体育回顾收藏旧数据
        String KEY_OLD_SHORT_VIDEO_COLLECT_DATA = "KEY_OLD_SHORT_VIDEO_COLLECT_DATA";//短视频收藏旧数据
        String KEY_OLD_LIVE_RESERVATION_DATA = "KEY_OLD_LIVE_RESERVATION_DATA";//直播预约旧数据
        String KEY_OLD_MESSAGE_DATA = "KEY_OLD_MESSAGE_DATA";//消息旧数据

        String KEY_ACCOUNT_DATABASE_OLD = "KEY_ACCOUNT_DATABASE_OLD";//获取数据库旧数据
        String KEY_ACCOUNT_LOGIN_UID = "KEY_ACCOUNT_LOGIN_UID";//账号登陆UID信息

        String KEY_GENERATE_SECRET_KEY = "KEY_GENERATE_SECRET_KEY"; //生成密钥
        String KEY_TENCENT_OTT_VIP_INFO = "KEY_TENCENT_OTT_VIP_INFO";//腾讯OTT VIP信息
        // 会员支持列表
        String KEY_MEMBER_SUPPORT_LIST = "KEY_MEMBER_SUPPORT_LIST";
        // 会员商品列表
        String KEY_MEMBER_GOODS_LIST = "KEY_MEMBER_GOODS_LIST";
        // 会员商品订单列表
        String KEY_MEMBER_GOODS_ORDERS_LIST = "KEY_MEMBER_GOODS_ORDERS_LIST";
        // 会员牌照编码列表
        String KEY_MEMBER_TAG_CODE_LIST = "KEY_MEMBER_TAG_CODE_LIST";
        // 会员牌照编码列表（数组）
        String KEY_MEMBER_TAG_CODE_LIST_ARRAY = "KEY_MEMBER_TAG_CODE_LIST_ARRAY";
        String KEY_SNM_PLAY_AUTH_RESULT = "KEY_SNM_PLAY_AUTH_RESULT"; //SNM播放鉴权结果
        /**
         * SPECIAL_UPGRADE_INFO is the only member without the KEY_ prefix, yet its value still
         * equals its name.
         */
        String SPECIAL_UPGRADE_INFO = "SPECIAL_UPGRADE_INFO"; //特殊升级信息
        String KEY_MESSAGELIST = "KEY_MESSAGELIST";//消息列表
        String KEY_KIDS_HASENTER = "KEY_KIDS_HASENTER";//是否进入过幼儿模式
    }


    /**
     * Values mix prefixed forms such as key_switch_baby with bare words such as upgrade and
     * feedback, and each is compared as an exact string.
     */
    public static class SettingKeys {
        public static final String SWITCH_BABY = "key_switch_baby";
        public static final String PARENTS_SETUP = "key_parents_setup";
        public static final String ENTER_LOGUPLOAD = "key_enter_logupload";
        public static final String FEEDBACK_TIMEOUT = "feedback_timeout";
        /**
         * The value "helpBooK" ends in a capital K. String comparison is case-sensitive, so
         * "helpBook" would not match it.
         */
        public static final String HELP_BOOK = "helpBooK";
        public static final String EDIT_BABY = "key_edit_baby";
        public static final String SET_BABY = "key_set_baby";
        public static final String DEFAULT_BABY = "key_default_baby";
        public static final String BABY_MANAGER = "baby_manager";
        public static final String TIME_MANAGER = "time_manager";
        public static final String FEEDBACK = "feedback";
        public static final String CONTACT_US = "contact_us";
        public static final String MORE_INFO = "more_info";
        public static final String UPGRADE = "upgrade";
    }

    /**
     * Values mix snake_case and camelCase, as in kidsAnim and show_kidsSite, and are matched
     * exactly. No value here repeats one from PageIds, although both classes hold values starting
     * with kids_.
     */
    public static class KidsPageIds {
        public static final String KIDS_SCROLL = "kids_scroll";
        public static final String CAT_COLLECT = "cat_collect"; //收藏夹
        public static final String SHOW_KIDSSITE = "show_kidsSite";
        public static final String SHOW_KIDSSONGSITE = "show_kidsSongSite"; //儿歌
        public static final String KIDS_KNOWLEDGE = "kids_knowledge";
        public static final String KIDSANIM = "kidsAnim"; //动画
        public static final String KIDSLEARNKNOW = "kidsLearnKnow"; //学习
        public static final String KIDS_CENTER = "kids_center"; //儿童中心
        public static final String KIDS_CENTER_FOCUS_COLLECT = "kids_center_focus_collect"; //儿童中心 收藏
        public static final String KIDS_CENTER_SUJECT_COLLECT = "kids_center_suject_collect"; //儿童中心 专题收藏
    }

    /**
     * CHANNEL_LIVE is a prefix of CHANNEL_LIVE_ALL, CHANNEL_LIVE_GROUP and CHANNEL_LIVE_OUT.
     * ARRANGE_ITEM and ARRANGE_TEAM are likewise prefixes of ARRANGE_ITEM_SHIJIEBEI and
     * ARRANGE_TEAM_SCORE. Telling these ids apart needs full equality, not startsWith. Some values
     * also contain capitals, such as short_Relevance and hidden_score_tagIcon.
     */
    public static class PageIds {
        public static final String RANKING_TENNIS = "ranking_tennis";
        public static final String MATCH_SHOW_F1 = "match_show_f1";
        public static final String RANKING_CHESHOU = "ranking_cheshou";
        public static final String RANKING_F1GROUP = "ranking_f1group";
        public static final String SPORT_PIC_SHOW = "sport_pic_show";
        public static final String SPORT_COLLECT = "sport_collect";//体育收藏
        public static final String ARRANGE_TEAM_SCORE = "arrange_team_score";
        public static final String ARRANGE_ITEM_SHIJIEBEI = "arrange_item_shijiebei";
        public static final String CHANNEL_LIVE_ALL = "channel_live_all";
        public static final String CHANNEL_LIVE_GROUP = "channel_live_group";
        public static final String CHANNEL_LIVE_OUT = "channel_live_out";
        public static final String SHIJIEBEI_ADVANCE = "shijiebei_advance";
        public static final String REDIRECT = "redirect";
        public static final String SPORT_SHIJIEBEI = "sport_shijiebei";
        public static final String KIDS_HOME = "kids_home";
        public static final String CHILDREN_SONG_COLLECT = "children_song_collect";
        public static final String NO_FRAME = "no_frame";
        public static final String KIDS_SONGS_TINGTING = "kids_songs_tingting";
        public static final String KIDS_HOT_MUSIC_SONG = "kids_hot_music_song";
        public static final String KIDS_HOT_MUSIC_EPISODE = "kids_hot_music_episode";
        public static final String KIDS_MUSIC_COLLECT = "kids_music_collect";
        public static final String KIDS_STATION = "kids_station";
        public static final String KIDS_SLEEP = "kids_sleep";
        public static final String SUBJECT_TIME_AXIS = "subject_time_axis";
        public static final String HIDDEN_SCORE_TAGICON = "hidden_score_tagIcon";
        public static final String HIDDEN_FRAME = "hidden_frame";
        public static final String LIST_DANMU = "list_danmu";
        public static final String SPECIAL_SHOW = "special_show";
        public static final String TEMPLATE_HORIZONTAL_NORMAL = "template_horizontal_normal";
        public static final String TEMPLATE_HORIZONTAL_HAVE_TWO_LARGE = "template_horizontal_have_two_large";
        public static final String TEMPLATE_PROGRAM_PREVIEW_NORMAL = "template_program_preview_normal";
        public static final String OTHERWATCH_MAP = "otherwatch_map";
        public static final String SHORT_COLLECT = "short_collect";//短视频收藏
        public static final String SHORT_RELEVANCE = "short_Relevance";//短视频相关
        public static final String HOT_STATION = "hot_station";//热门电台
        public static final String PROGRAM_RECOMMENDDESCRIPTION = "program_recommenddescription";
        public static final String ARRANGE_PAGE = "arrange_page";
        public static final String POSITION_PAGE = "position_page";
        public static final String POSITION_ITEM = "position_item";
        public static final String ARRANGE_ITEM = "arrange_item";
        public static final String PROGRAM_COLLECT_OLD = "program_collect_old";
        public static final String CHANNEL_LIVE = "channel_live";//直播页
        public static final String MV_COLLECT = "mv_collect";
        public static final String SINGER = "singer";//歌手页
        public static final String MV_STATION = "mv_station";
        public static final String MV_SUBJECT = "mv_subject";
        public static final String MV_TOP_LIST = "mv_top_list";// MV榜单
        public static final String SPORT_HOMEPAGE = "sport_homepage";//体育-首页
        public static final String ARRANGE_TEAM = "arrange_team";
        public static final String CODE_FOR_SPORT_PLAYER = "code_for_sport_player";
        public static final String SPORT_ADVANCE = "sport_advance";
        public static final String SPORT_PLAY_RELEVANCE = "sport_play_relevance";
        public static final String SPORT_COLLECTION = "sport_collection";
        public static final String SPORT_COURT = "sport_court";
        public static final String CHANNEL_MATCH = "channel_match";
        public static final String MATCH_SHOW_TENNIS = "match_show_tennis";
    }

    /**
     * Exposes its title field through the INaviItemInfo getters. imageUrl, subtitle, duration,
     * sortOrder and cover are reachable only as fields, not through the interface.
     */
    public static class NaviItem implements INaviItemInfo {
        public String code;
        public String title;
        public String imageUrl;
        public String subtitle;
        public long duration;
        public int sortOrder;
        public String cover;

        @Override
        public String getTitle() {
            return title;
        }

        /**
         * Returns null on every call and reads neither imageUrl nor cover. Any caller going
         * through the interface receives no URL from this class and must handle null.
         */
        @Override
        public String getDefaultUrl() {
            return null;
        }

        /**
         * Also always null, so focused and unfocused states get the same missing URL.
         */
        @Override
        public String getFocusUrl() {
            return null;
        }
    }

    /**
     * program points at a ProgramInfo and starts null, as do id and label.
     */
    public static class SubjectRef {
        public ProgramInfo program;
        public String id;
        public String label;
        /**
         * index is a boxed Integer that starts null. Unboxing it into an int, e.g. int i =
         * ref.index, throws NullPointerException until it is set.
         */
        public Integer index;
    }

    /**
     * groups and regions are SparseArrays keyed by int. They stay null until assigned, like
     * relateSubjects, so readers must check for null before iterating.
     */
    public static class ProgramInfo {
        /**
         * id and sid are separate strings, as are title and name. Filling one of a pair does not
         * fill the other.
         */
        public String id;
        public String sid;
        public String title;
        public String name;
        public int kind;
        public int type;
        public boolean hasVip;
        public boolean hasTrailer;
        public int count;
        public String imageUrl;
        public String coverUrl;
        public String posterUrl;
        public String desc;
        public boolean hasSeries;
        public String channel;
        public String channelName;
        public String remark;
        public String status;
        public int total;
        public String updateTime;
        public int rank;
        public int duration;
        public String director;
        /**
         * timestamp is a long, while updateTime and year are strings. Nothing here converts
         * between them.
         */
        public long timestamp;
        public int season;
        public String actors;
        public String area;
        public int episode;
        public String year;
        public String genre;
        public boolean free;
        public boolean isLive;
        public boolean isNew;
        public String language;
        public String playUrl;
        public SparseArray<Group> groups;
        public SparseArray<ProgramDetail> regions;
        public ArrayList<NaviItem> relateSubjects;
        public String alg;
        public String biz;
        public String code;
        public int dataSource;
        public String keywords;
        public String weiboUrl;
        public String weiboTime;
        public String weiboId;
        public String information;
        public String icon1;
        public String icon2;
        public String subscriptCode;
        public String subscriptUrl;
        public String contentType;
        /**
         * needMoreContent and isNeedMoreContent are two independent ints, as are column and
         * isColumn. Writing one of a pair leaves the other at 0, so reader and writer must agree
         * on which one is used.
         */
        public int needMoreContent;
        public int isNeedMoreContent;
        public int column;
        public int isColumn;
        public String columnLogoUrl;
        public long updateInfo;
        /**
         * stored and isStore are two independent booleans that both start false. Setting one does
         * not change the other.
         */
        public boolean stored;
        public boolean isStore;
        public int mode;
        /**
         * subMode and subModel differ by one letter but are separate ints, each starting at 0.
         */
        public int subMode;
        public int subModel;
        public String backgroundImage;
        public boolean showIndex;
        public boolean showTimeline;
        public boolean showRanking;
        public boolean showExplain;
        public boolean showScore;
        public int alignment;
        public int regionPosition;
        public int regionY;
        public int regionObjectType;
        public int objectType;
        public String regionLinkValue;
        /**
         * regionLinkValue, linkValue, selectedLinkValue and playLinkValue are four independent
         * strings, each null until assigned.
         */
        public String linkValue;
        public String firstLevel;
        public String secondLevel;
        public String selectSid;
        public String selectedLinkValue;
        public String playLinkValue;
        public int layoutType;
        public int itemCount;
        public int programType;
    }

    /**
     * Instances are built only by parseList. The two findByProductCode overloads return the first
     * element whose productCode equals the requested code.
     */
    public static class MemberInfo {
        public String productCode;//服包编码
        public String markCode;//牌照

        //解析服包参数
        public static List<MemberInfo> parseList(JSONObject outerJson) {
            // Reads the "memberInfo" array with optJSONArray and passes it to
            // CollectionUtils.parseObjects with a mapper that builds one MemberInfo per JSON
            // element. outerJson is dereferenced without a null check, so a null argument throws
            // NullPointerException. The JSONObject overload of findByProductCode checks for null
            // before calling here.
            List<MemberInfo> items = CollectionUtils.parseObjects(
                outerJson.optJSONArray("memberInfo"), new CollectionUtils.Mapper<JSONObject, MemberInfo>() {
                    @Override
                    public MemberInfo map(JSONObject obj) {
                        MemberInfo item = new MemberInfo();
                        // optString returns "" rather than null when a key is missing. An element
                        // without productCode therefore gets "" and can never be found, because
                        // both findByProductCode overloads reject an empty query.
                        item.productCode = obj.optString("productCode");
                        item.markCode = obj.optString("markCode");
                        return item;
                    }
                });
            return items;
        }

        /**
         * Returns null for a null object, or for a null or empty productCode, without parsing
         * anything. Otherwise it parses the whole array on every call and delegates to the list
         * overload. Callers doing several lookups against one JSONObject can call parseList once
         * and reuse the list.
         */
        public static MemberInfo findByProductCode(JSONObject jsonObject, String productCode) {
            if (TextUtils.isEmpty(productCode) || jsonObject == null) {
                return null;
            }
            return findByProductCode(parseList(jsonObject), productCode);
        }

        /**
         * Scans the list in order and returns the first match, so duplicates resolve to the
         * earliest entry. For [{productCode "A", markCode "x"}, {productCode "A", markCode "y"}]
         * and query "A", the result has markCode "x". Returns null when no element matches, or
         * when CollectionUtils.isEmpty reports the list empty.
         */
        public static MemberInfo findByProductCode(List<MemberInfo> memberList, String productCode) {
            if (TextUtils.isEmpty(productCode) || CollectionUtils.isEmpty(memberList))
                return null;
            for (MemberInfo memberInfo : memberList) {
                if (TextUtils.equals(productCode, memberInfo.productCode)) {
                    return memberInfo;
                }
            }
            return null;
        }
    }

    /**
     * directorList, actorList, genreList and tagList start null, not empty, and are separate from
     * the single-string director and actors fields. isVip and isFree are independent booleans, so
     * both can be true, or both false, at once.
     */
    public static class ShowData {
        public int playCount;
        public int score;
        public int episodeCount;
        public int totalEpisodes;
        public int programType;
        public int seasonNo;
        public String sid;
        public String title;
        public String subtitle;
        public String coverUrl;
        public String posterUrl;
        public String imageUrl;
        public String description;
        public String updateTime;
        public String releaseDate;
        public String director;
        public String actors;
        public String area;
        public String year;
        public String language;
        public String status;
        public String tagline;
        public String playUrl;
        public String channel;
        public String remark;
        public String tag;
        public String name;
        public boolean isVip;
        public boolean isFree;
        public int showType;
        public ArrayList<String> directorList;
        public ArrayList<String> actorList;
        public ArrayList<String> genreList;
        public ArrayList<String> tagList;
        public String extra;
    }

    /**
     * tagIconCode defaults to "". linkType, linkValue, contentType, sid, title, imgUrl,
     * recommendType, alg, biz, liveType, episode, templateCode, parentSid, packageName and
     * productCode are BasicRouterInfo's own fields, so the router reads what the parsers write.
     */
    public static class RouterInfo extends BasicRouterInfo {
        public String subTitle;
        public String focusImgUrl;
        public String contentCode;
        public String programType;
        public String tagCode;
        public String tagIconUrl;
        public String score;
        public String description;
        public boolean isHd;
        public int episodeCount;
        public String updateEpisode;
        public String durationText;
        public String area;
        public String year;
        /**
         * startTime and endTime are longs. They are separate from the startTimeText, endTimeText,
         * playTime and liveTime strings, and nothing here keeps the text in step with the numbers.
         */
        public long startTime;
        public long endTime;
        public String playTime;
        public String channelCode;
        public String channelName;
        public String liveCode;
        public int position;
        public String markCode;
        public String expId;
        public int rowIndex;
        public String layoutCode;
        public String pageCode;
        public String pageName;
        /**
         * area, areaCode, areaId and areaName are four unrelated strings. Setting any one leaves
         * the others null.
         */
        public String areaCode;
        public String locationCode;
        public String locationIndex;
        public String elementCode;
        public String itemSid;
        public String tagIconCode = "";
        public String virtualSid;
        public String publishTime;
        public int columnIndex;
        public int parentIndex;
        public String url;
        public String activityName;
        public String action;
        public String params;
        /**
         * data, adItem, adData, adSequenceData and sequenceAd are typed Object. Readers must cast
         * to a concrete type, and a wrong guess fails with ClassCastException at the cast.
         */
        public Object data;
        public String extra;
        public boolean isVip;
        public int status;
        /**
         * subtitle and subTitle above are different fields because Java names are case-sensitive,
         * and subhead is a third one. Writing any one of them leaves the others null.
         */
        public String subtitle;
        public String information;
        public String subhead;
        public String location;
        public int sign;
        /**
         * recommandInfo and recommendInfo differ by one letter but are independent fields. A value
         * written to one is not seen through the other.
         */
        public String recommandInfo;
        public String recommendInfo;
        public String programInfo;
        public String markUrl;
        public String tagUrl;
        public String timeline;
        public long itemCreateTime;
        /**
         * linkType1, linkValue1, title1, contentType1 and parentSid1 are separate from any
         * unnumbered fields with similar names. Assigning the numbered ones changes nothing else.
         */
        public int linkType1;
        public String linkValue1;
        public String title1;
        public String contentType1;
        public String parentSid1;
        public int playingStatus;
        public int subType;
        public String itemSource;
        public String horImgUrl;
        public String horizontalIcon;
        public String refreshTimestamp;
        public String itemRefreshTimestamp;
        public String iconCode;
        public String iconUrl;
        public String productName;
        public String supplyType;
        public String subscriptCode;
        public String subscriptUrl;
        public String category;
        public String labelText;
        public int flag;
        public String imgType;
        public String gifUrl;
        public String gifFirstImg;
        public String isImgOrGif;
        public int dataType;
        public String liveType2Name;
        public String programCompere;
        public String startTimeText;
        public String endTimeText;
        public String dateText;
        /**
         * isReserved and reserved are two independent booleans, and subscribed is a third. All
         * start false.
         */
        public boolean isReserved;
        public boolean reserved;
        public boolean subscribed;
        public String liveTime;
        public String liveInfo;
        public String liveChannel;
        public String liveStatus;
        public int liveState;
        public String recordExtra;
        public String desc;
        public String adSource;
        public String adUrl;
        public String adVideoUrl;
        public Object adItem;
        public Object adData;
        public Object adSequenceData;
        public Object sequenceAd;
        public String playUrl;
        public String playSource;
        public String source;
        public String time;
        public String timeDesc;
        public String timeLabel;
        public String timeText;
        public String statusText;
        public String updateTime;
        public String anchorName;
        public String altImgUrl;
        public int logoFlag;
        public String markText;
        public String cornerMarkCode;
        public String identifyMarkCode;
        public String vipKey;
        public String tagKey;
        public String programName;
        public int playCount;
        public int rank;
        public int sortOrder;
        public String ratingScore;
        public boolean isFree;
        public boolean isNew;
        public boolean isHot;
        public boolean isLive;
        public boolean isReplay;
        public boolean isRecommend;
        public boolean isTop;
        public boolean isHidden;
        public boolean isDeleted;
        public String subjectId;
        public String subjectName;
        public int subjectType;
        public String subjectImage;
        public String columnId;
        public String columnName;
        public int columnType;
        public String columnImage;
        public String tagId;
        public String tagName;
        public int tagType;
        public String tagImage;
        public String groupId;
        public String groupName;
        public int groupType;
        public String groupImage;
        public String seriesId;
        public String seriesName;
        public int seriesType;
        public String seriesImage;
        public String categoryId;
        public String categoryName;
        public int categoryType;
        public String categoryImage;
        /**
         * Each id and name here is an independent string. Setting regionId does not fill
         * regionName, and the same holds for language, year, area and type.
         */
        public String regionId;
        public String regionName;
        public String languageId;
        public String languageName;
        public String yearId;
        public String yearName;
        public String areaId;
        public String areaName;
        public String typeId;
        public String typeName;
        public String typeImage;
        public String typeExtra;
    }

    /**
     * tags and location are String arrays that start null. pageSize, width and heigher are Strings
     * rather than numbers, so arithmetic needs a parse such as Integer.parseInt, which throws
     * NumberFormatException on null or non-numeric text.
     */
    public static class ProgramDetail {
        public String[] tags;
        public String title;
        public String subtitle;
        public String poster;
        public String cover;
        public String score;
        public String director;
        public String actors;
        public String genre;
        public int episodeCount;
        public String category;
        public String area;
        public String language;
        public String releaseDate;
        public String updateTime;
        public String description;
        public String[] location;
        /**
         * linkType is a String here but an int in MessageInfo, so a value cannot be copied between
         * them without conversion.
         */
        public String linkType;
        public String linkValue;
        public String pageSize;
        public String showFontColor;
        public String hidFontColor;
        public String heigher;
        public String width;
        public String sid;
        public int type;
        public String recommandInfo;
        public String programInfo;
        /**
         * userAtavarUrl and userAvatarUrl are two independent fields. A value written to one is
         * not visible through the other.
         */
        public String userAtavarUrl;
        public String userAvatarUrl;
        public String contentType;
    }
}
