/*
 * Holds the shared constants and plain data types that the account, baby and member managers pass
 * around. Flag groups are int bit values combined with OR, such as LoginFlags for state listeners
 * and ChargeParams' own flags. StorageKeys name the StorageUtil entries the managers read and
 * write. The listener interfaces are what AccountManager, BabyLearnManager and MemberManager
 * notify, and most of the remaining classes are holders of public fields with no logic.
 */
package com.lib.account;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.lib.app.model.DataConstants.UserAccount;

import org.json.JSONObject;

/**
 * 会员相关数据模型
 *
 */
public class MemberTypes {

    /**
     * Distinct single-bit values, 1 through 16, that can be ORed together. With SOURCE retention,
     * the annotation serves only as a holder of int constants; AccountManager sends flagTv,
     * flagVip and flagKids to state listeners.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginFlags {
        int flagLogin = 1 << 0;
        int flagBind = 1 << 1;
        int flagVip = 1 << 2;
        int flagTv = 1 << 3;
        int flagKids = 1 << 4;
    }

    /**
     * Plain int constants grouped with SOURCE retention in the same way as LoginFlags.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCodes {
        int errorRetry = -18;
        int errorTimeout = 77777;
        int errorKick = 88888;
        int errorBan = 99999;
    }

    /**
     * 账号状态变更通知
     */
    public interface StateListener {
        /**
         * 帐号状态发生变化
         *
         * @param flag 状态标识
         */
        void onStateChanged(int flag);
    }

    /**
     * 支付参数
     */
    public static class ChargeParams {
        /**
         * 默认
         */
        public static final int FLAG_DEFAULT = 1 << 0;

        public String sessionId;
        public String memberCode;
        public String templateCode;
        public String goodsCode; // 商品id
        public String entrance;
        public String sid;
        public String sidTitle;

        public String authStatus;
        public ResultListener resultListener;
        public Map<String, String> extraParam;

        //标识数据
        private int flags = 0;

        public ChargeParams() {
            // Every instance gets a fresh random UUID as sessionId, so separately built parameters
            // have different ids unless a caller overwrites the public field.
            this.sessionId = UUID.randomUUID().toString();
        }

        /**
         * ORs the bits in and returns this for chaining; bits can be added but not removed.
         */
        public ChargeParams addFlag(int flag) {
            flags |= flag;
            return this;
        }

        /**
         * True only when every bit of flag is set. For example, with flags 1, hasFlag(1) is true,
         * hasFlag(3) is false, and hasFlag(0) is always true.
         */
        public boolean hasFlag(int flag) {
            return flag == (flags & flag);
        }

        @Override
        public String toString() {
            // resultListener is left out of the text. extraParam prints through Map.toString, and
            // null fields print as "null".
            StringBuilder builder = new StringBuilder("ChargeParams{");
            builder.append("flag=").append(flags);
            builder.append(", memberCode=").append(memberCode);
            builder.append(", templateCode=").append(templateCode);
            builder.append(", goodsCode=").append(goodsCode);
            builder.append(", sessionId=").append(sessionId);
            builder.append(", sid=").append(sid);
            builder.append(", sidTitle=").append(sidTitle);
            builder.append(", authStatus=").append(authStatus);
            builder.append(", entrance=").append(entrance);
            builder.append(", extraParam=").append(extraParam);
            builder.append("}");
            return builder.toString();
        }
    }

    public interface ResultListener {
        /**
         * Type values passed as the first argument of onResult.
         */
        int typeUpdate = 100;
        int typeRemove = 101;
        int typeRefresh = 102;
        int typeReset = 103;

        /**
         * 结果通知
         *
         * @param type 类型
         * @param data 数据
         */
        void onResult(int type, Object data);
    }

    /**
     * 权益变更通知
     */
    public interface RightsListener {
        /**
         * refreshRightsIfNeeded passes rightsAll; other values reach listeners only through the
         * flag given to fetchRights.
         */
        int rightsAll = 1;
        int rightsPartial = 2;
        int rightsNone = 3;

        /**
         * 更新时通知
         *
         * @param flag 更新标识
         */
        void onRightsUpdate(int flag);
    }

    /**
     * 帐号准备好通知
     */
    public interface ReadyListener {
        /**
         * 帐号准备好了
         */
        void onReady();
    }

    /**
     * 宝宝学习数据变更通知
     */
    public interface BabyListener {
        /**
         * 宝宝信息发生变化
         */
        void onBabyChanged();
    }

    /**
     * 权益描述
     */
    public static class MemberRight {
        //会员标识
        public String code;
        //会员名称
        public String name;
        //过期时间
        public long expireTime;
        //过期时间描述文本
        public String expireDesc;
        //会员类型
        public String type;
        //会员对应版权信息
        public List<String> copyrightCodes;
        //同样可匹配到该权益的 code
        public List<String> excludedCodes;
        public String sourceId;
    }

    /**
     * 会员类型
     */
    static final public String memberType = "member";
    /**
     * 二维码请求业务类型 key
     */
    static final public String qrBizType = "qrReqBizType";

    public static final int typeOne = 1;
    public static final int typeTwo = 2;

    public interface RecordKeys {
        String collectKey = "key_collect";
        String historyKey = "key_history";
        String subjectKey = "key_subject";
    }

    /**
     * 账号事件类型
     */
    public interface AccountEventCodes {
        //登录
        int loginEvent = 2001;
        //登出
        int logoutEvent = 2002;
        int tokenEvent = 2003;
        int refreshEvent = 2004;
        int bindEvent = 2005;
    }

    /**
     * 会员事件类型
     */
    public interface MemberEventCodes {
        int chargeEvent = 1001;
        //权益查询
        int rightsEvent = 1002;
        int copyrightEvent = 1003;
        //支持的产品
        int supportEvent = 1004;
        //购买
        int payEvent = 1005;
    }

    /**
     * Keys for StorageUtil. In these files most are used with the memory store, while
     * defaultBabyInfoKey is read from both memory and persistent storage. The persisted login uid
     * uses the literal loginAccountUID instead of a key here.
     */
    public interface StorageKeys {
        // 秘钥key
        String secretInfoKey = "security_center_secret_info";
        // 产品列表
        String memberSupportKey = "key_member_support_list";
        // 帐号信息key
        String accountInfoKey = "key_moretv_account_info";
        // 权益数据key
        String memberRightsKey = "key_member_rights_moretv";
        // 购买相关的数据
        String payParamsKey = "key_member_pay_params";
        // 上一次登录的账号 ID
        String preLoginKey = "key_pre_login_account";
        // 当前宝宝 ID
        String babyAccountIdKey = "key_online_baby_accountid";
        // 当前宝宝信息
        String babyAccountInfoKey = "key_online_baby_account_info";
        // 宝宝列表
        String babyAccountListKey = "key_baby_account_list";
        // 默认宝宝信息key
        String defaultBabyInfoKey = "key_default_baby_account_info";
    }

    /**
     * 登录成功结果信息
     */
    public static class LoginResult {
        public int resultCode;
        public UserAccount accountInfo;
    }

    /**
     * 计费秘钥信息
     */
    public static class SecretInfo {
        public String secretKey;
        public String appId;
        public String sign;
    }

    /**
     * 支付成功的状态信息
     */
    public static class PaymentState {
        public static final int RIGHTS_A = 1;
        public static final int RIGHTS_B = 2;
        public static final int RIGHTS_C = 0;
        public static final int RIGHTS_D = 1;
        public static final int RIGHTS_E = 5;

        public int status;
        public SecretInfo secretInfo;
        public UserAccount accountInfo;
        public JSONObject extraJson;
        public int source = -1;
        public String sessionKey;
        public int payType;
        public String orderId;
    }

    /**
     * 具名 code
     */
    public static class NamedCode {
        public String name;
        public String code;
    }

    /**
     * 版权信息列表
     */
    public static class CopyrightGroup {
        public List<NamedCode> items;
        public int groupId;
    }

    /**
     * 会员产品介绍
     */
    public static class ProductDetail {
        public String itemId;
        public String itemName;
        public String itemType;
        public String coverUrl;
        public String episodeCount;
        public String duration;
        public String quality;
        public String tag;
        public String category;
        public String subtitle;
        public String region;
        public boolean isFree;
        public String source;
    }

    /**
     * 会员产品分组
     */
    public static class ProductGroup {
        public String groupId;
        public String groupName;
        public String groupType;
        public String groupDesc;
        public List<ProductDetail> items;
    }

    /**
     * 支持的产品或会员
     */
    public static class SupportItem {
        /**
         * Defaults to true, so an item created without setting it counts as supported; the
         * not-found item from findSupport sets it to false.
         */
        public boolean supported = true;
        public String code;
        public String title;
        public String desc;
        public String productId;
        public List<String> supportedCodes;
    }

    /**
     * 会员宣传产品信息
     */
    public static class ProductInfo {
        public String productName;
        public String productDesc;
        public String productCode;
        public String productType;
    }
}
