package com.lib.account;

import android.content.Intent;
import android.text.TextUtils;

import com.lib.am.activity.MoreTvPayActivity;
import com.lib.account.http.MemberHttpRequests;
import com.lib.am.member.parser.MemberSupportListParser;
import com.lib.member.util.AccountMemberLog;
import com.lib.member.util.MemberDialogs;
import com.lib.member.util.MemberTracker;
import com.lib.bilog.BiLogHelper;
import com.lib.control.PageManager;
import com.lib.control.activity.BaseActivity;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.util.AccountServices;
import com.lib.util.BackgroundTask;
import com.lib.util.CacheTimeManager;
import com.lib.util.CollectionUtils;
import com.lib.util.DeviceInfo;
import com.lib.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员信息管理器
 *
 */
public class MemberManager implements AccountServices.MemberService {
    private static final String TAG = "MemberManager";

    private static MemberManager instance;
    /**
     * memberIniting is set on the first init and is not reset anywhere here. memberInited turns
     * true right after the cache load and the support list request are dispatched, not when they
     * finish.
     */
    private boolean memberIniting;
    private boolean memberInited;
    private List<String> copyrights = new ArrayList<>();
    private List<MemberTypes.RightsListener> rightsListeners = new ArrayList<>();

    public static MemberManager getInstance() {
        if (instance == null) {
            synchronized (MemberManager.class) {
                if (instance == null) {
                    instance = new MemberManager();
                }
            }
        }
        return instance;
    }

    private MemberManager() {
        AccountServices.getInstance().register(this);
    }

    /**
     * 观看界面需要先初始化
     */
    public void init() {
        //帐号管理器初始化
        AccountManager.getInstance().init();
        // AccountManager.init runs on every call, before this guard, but it has its own run-once
        // check; the member setup below runs only on the first call.
        if (memberInited || memberIniting) {
            return;
        }
        if (memberIniting) {
            AccountMemberLog.logWarning(TAG, "member is initing");
        } else {
            //正在初始化
            AccountMemberLog.logWarning(TAG, "member Init");
            memberInited = false;
            memberIniting = true;
            //读取缓存
            DeviceInfo.dispatchEvent(new BackgroundTask() {
                @Override
                public boolean doTask() {
                    MemberSupportListParser parser = new MemberSupportListParser();
                    parser.loadCache();
                    return true;
                }
            });
            //刷新支持的产品列表
            MemberHttpRequests.requestSupportMemberList(null);

            //初始化完毕
            memberInited = true;
        }
    }

    /**
     * 添加权益监听
     * @param l 监听器
     */
    public void addRightsListener(MemberTypes.RightsListener l) {
        if (l != null && !rightsListeners.contains(l)) {
            rightsListeners.add(l);
        }
    }

    /**
     * 删除权益监听
     * @param l 监听器
     */
    public void removeRightsListener(MemberTypes.RightsListener l) {
        if (l != null && rightsListeners.contains(l)) {
            rightsListeners.remove(l);
        }
    }

    /**
     * 通知权益已更新
     */
    public void notifyRightsUpdated(final int flag) {
        // Listeners run later on the main thread over a snapshot of the list. The flag is passed
        // through unchanged, for example rightsAll from refreshRightsIfNeeded.
        DeviceInfo.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                MemberTypes.RightsListener[] listeners = new MemberTypes.RightsListener[rightsListeners.size()];
                rightsListeners.toArray(listeners);
                for (MemberTypes.RightsListener l : listeners) {
                    l.onRightsUpdate(flag);
                }
            }
        });
        //更新内部版权信息
        updateCopyrights();
        AccountMemberLog.logInfo(TAG, "member copyrights : " + getCopyrights());
        //异步收集基础信息
        BiLogHelper.getInstance().collectBaseInfoAsync();
    }

    /**
     * 会员购买
     * @param params 参数
     */
    public boolean charge(MemberTypes.ChargeParams params) {
        return chargeWithNotice(params, true);
    }

    /**
     * 会员购买(可以指定是否提醒)
     * @param params 参数
     * @param isNoticeEnable 是否提醒
     */
    public boolean chargeWithNotice(MemberTypes.ChargeParams params, boolean isNoticeEnable) {
        // params must be non-null, because its toString is used here and its memberCode below.
        AccountMemberLog.logInfo(TAG, "charge : " + params.toString() + " , withNotice : " + isNoticeEnable);
        boolean result = true;
        //上报点击信息
        MemberTracker.reportVipEntranceClick(params);
        //获取产品信息
        MemberTypes.SupportItem supportItem = findSupport(params.memberCode, isNoticeEnable);
        if (supportItem == null || !supportItem.supported) {
            if (isNoticeEnable) {
                //弹出不支持提示
                MemberDialogs.showMemberNotSupportDialog(null);
            }
            result = false;
        } else {
            // The charge parameters are handed over through the in-memory store under payParamsKey
            // before the pay activity starts; the top activity must exist to build the Intent.
            AppShareManager.getInstance().setEnabled(true);
            //默认打开支付模板
            StorageUtil.putMemory(MemberTypes.StorageKeys.payParamsKey, params);
            BaseActivity activity = PageManager.getInstance().getTopActivity();
            Intent intent = new Intent(activity, MoreTvPayActivity.class);
            activity.startActivity(intent);
        }
        return result;
    }

    /**
     * 查询产品支持情况
     * @param memberCode 会员码
     * @param isNotice 是否需要弹窗提示
     * @return 结果
     */
    public MemberTypes.SupportItem findSupport(String memberCode, boolean isNotice) {
        // An empty or absent cached list starts an asynchronous request and, when isNotice is set,
        // shows the failure dialog. The current call still answers unsupported, so a retry after
        // the list arrives can succeed.
        List<MemberTypes.SupportItem> supportItems = (List<MemberTypes.SupportItem>) StorageUtil.getMemory(MemberTypes.StorageKeys.memberSupportKey);
        if (CollectionUtils.isEmpty(supportItems)) {
            //没有数据,异步请求
            MemberHttpRequests.requestSupportMemberList(null);
            if (isNotice) {
                //弹出失败提示
                MemberDialogs.showAccountMemberFailDialog(null);
            }
        } else {
            // Matching is by exact code through TextUtils.equals, which also treats two nulls as
            // equal. The first match in list order is returned even if its own supported flag is
            // false.
            for (MemberTypes.SupportItem item : supportItems) {
                if (TextUtils.equals(item.code, memberCode)) {
                    return item;
                }
            }
            if (isNotice) {
                //无匹配,弹出不支持提示
                MemberDialogs.showMemberNotSupportDialog(null);
            }
        }
        //不支持
        MemberTypes.SupportItem defaultItem = new MemberTypes.SupportItem();
        defaultItem.supported = false;
        return defaultItem;
    }

    /**
     * 判断是否有权益
     *
     * @return true有权益,false没有权益
     */
    @Override
    public boolean hasRights() {
        // Requires a login and a non-empty cached rights list; reading the list may start a
        // background refresh.
        return AccountManager.getInstance().isLoggedIn() && !CollectionUtils.isEmpty(getRights());
    }

    /**
     * 判断是否有指定权益 code
     *
     * @param productId 会员 code
     * @return true有权益,false没有权益
     */
    @Override
    public boolean hasRight(String productId) {
        boolean hasRight = false;
        if (AccountManager.getInstance().isLoggedIn()) {
            MemberTypes.MemberRight right = findRight(productId);
            if (right != null) {
                // A right counts only when its type equals memberType; a matching right of any
                // other type gives false.
                hasRight = MemberTypes.memberType.equals(right.type);
            }
            AccountMemberLog.logWarning(TAG, String.format("check member rights : %s => %s", productId, hasRight));
        }
        return hasRight;
    }

    public boolean hasRights(String code) {
        return hasRight(code);
    }

    public boolean hasMemberRight(String code) {
        return hasRight(code);
    }

    public boolean isPurchased(String code) {
        return hasRight(code);
    }

    /** Whether the product is sold here, without any prompt. */
    public boolean isSupported(String memberCode) {
        // With isNotice false no dialog appears, but an empty cached list still starts a support
        // list request.
        return findSupport(memberCode, false).supported;
    }

    public boolean isProductSupported(String memberCode) {
        return isSupported(memberCode);
    }

    /** The codes of the member rights held, empty when none. */
    public String getMemberId() {
        return getRightCodes();
    }

    /**
     * 获取全部权益的 code
     *
     * @return code 会员 code
     */
    @Override
    public String getRightCodes() {
        // Joins the right codes with commas. For example, codes a and b give "a,b", and a null
        // code is appended as "null" by StringBuilder. The result is empty when logged out or when
        // no rights are cached.
        String code = "";
        if (!AccountManager.getInstance().isLoggedIn()) {
            return code;
        }
        StringBuilder builder = new StringBuilder(code);
        List<MemberTypes.MemberRight> memberRights = getRights();
        if (!CollectionUtils.isEmpty(memberRights)) {
            boolean isFirst = true;
            for (MemberTypes.MemberRight right : memberRights) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    builder.append(",");
                }
                builder.append(right.code);
            }
        }
        return builder.toString();
    }

    /**
     * 获取所有版权信息
     *
     * @return 版权code
     */
    public List<String> getCopyrights() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return null;
        } else {
            // The lock is the TAG string constant and covers only reading the reference. The
            // caller gets the live list that updateCopyrights clears and refills.
            synchronized (TAG) {
                return copyrights;
            }
        }
    }

    /**
     * 查询指定会员信息
     *
     * @param memberCode 会员 code
     * @return 会员信息
     */
    public MemberTypes.MemberRight findRight(String memberCode) {
        MemberTypes.MemberRight right = null;
        if (AccountManager.getInstance().isLoggedIn()) {
            List<MemberTypes.MemberRight> memberRights = getRights();
            if (!CollectionUtils.isEmpty(memberRights)) {
                // A right matches when its code equals memberCode or its excludedCodes contains
                // it. Among matches, the larger expireTime wins, and ties keep the earlier one.
                // For example, A (code c, expire 100) and B (excludedCodes [c], expire 200) give B
                // for c.
                for (MemberTypes.MemberRight tempRight : memberRights) {
                    MemberTypes.MemberRight matchingRight = null;

                    //code 匹配
                    if (TextUtils.equals(tempRight.code, memberCode)) {
                        matchingRight = tempRight;
                    } else if (tempRight.excludedCodes != null && tempRight.excludedCodes.contains(memberCode)) {
                        //excludedCodes 中包含
                        matchingRight = tempRight;
                    }

                    //时间比较,使用时间更久的
                    if (matchingRight != null && (right == null || matchingRight.expireTime > right.expireTime)) {
                        right = matchingRight;
                    }
                }
            }
        }
        return right;
    }

    /**
     * 获取会员信息
     */
    private List<MemberTypes.MemberRight> getRights() {
        // Each read may start a rights fetch first. The fetch is asynchronous, so this call
        // returns whatever list is cached now, possibly null or stale.
        refreshRightsIfNeeded();
        return (List<MemberTypes.MemberRight>) StorageUtil.getMemory(MemberTypes.StorageKeys.memberRightsKey);
    }


    /**
     * 清除会员信息
     */
    public void clearMemberData() {
        AccountMemberLog.logWarning(TAG, "clearMemberData");
        if (copyrights != null) {
            copyrights.clear();
        }
        // The rights cache time is left as it is, so refreshRightsIfNeeded will not refetch until
        // that window has passed, while an explicit fetchRights call will.
        StorageUtil.removeMemory(MemberTypes.StorageKeys.memberRightsKey);
    }

    /**
     * 刷新会员信息(根据上次保存的时间进行判断)
     */
    public void refreshRightsIfNeeded() {
        //判断环境参数
        if (!hasMemberEnvOk()) {
            return;
        }

        // The cache time is written before the request starts, so further reads inside the same
        // window do not start duplicate fetches; fetchRights writes it again when the response
        // arrives.
        if (!CacheTimeManager.getInstance().isCacheValid("key_member_rights_cache_time", 15)) {
            //记录刷新时间点
            CacheTimeManager.getInstance().updateCacheTime("key_member_rights_cache_time");
            //开始更新数据
            fetchRights(MemberTypes.RightsListener.rightsAll, null);
        }
    }

    /**
     * 获取会员信息
     *
     * @param flag     结果标识
     * @param callback 结果
     */
    public void fetchRights(final int flag, final EventParams.Feedback callback) {
        //判断环境参数
        if (!hasMemberEnvOk()) {
            // When the member environment is not ready, the method returns without calling
            // callback at all.
            return;
        }

        MemberHttpRequests.requestMemberRights(new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int errorCode, String errorMessage, boolean result, T data) {
                //记录刷新时间点
                CacheTimeManager.getInstance().updateCacheTime("key_member_rights_cache_time");
                //通知结果
                if (result) {
                    notifyRightsUpdated(flag);
                }
                if (callback != null) {
                    callback.processFeedback(errorCode, errorMessage, result, data);
                }
            }
        });
    }

    /**
     * 更新版权信息
     */
    private void updateCopyrights() {
        // The new list is built outside the lock and copied in under it. Codes shared by several
        // rights appear once per right rather than merged.
        List<String> temp = new ArrayList<>();
        List<MemberTypes.MemberRight> memberRights = getRights();
        if (!CollectionUtils.isEmpty(memberRights)) {
            for (MemberTypes.MemberRight right : memberRights) {
                if (!CollectionUtils.isEmpty(right.copyrightCodes)) {
                    temp.addAll(right.copyrightCodes);
                }
            }
        }
        synchronized (TAG) {
            //先删除
            if (copyrights == null) {
                copyrights = new ArrayList<>();
            }
            copyrights.clear();
            copyrights.addAll(temp);
        }
    }

    /**
     * 是否有会员相关环境参数
     *
     * @return 结果
     */
    private boolean hasMemberEnvOk() {
        // Both AccountManager checks must pass: a persisted uid and a successful secret key
        // response.
        if (!AccountManager.getInstance().isLoggedIn()) {
            AccountMemberLog.logWarning(TAG, "hasMemberEnvOk no account login");
            return false;
        }
        if (!AccountManager.getInstance().isSecretInited()) {
            AccountMemberLog.logWarning(TAG, "hasMemberEnvOk secret not inited");
            return false;
        }
        return true;
    }
}
