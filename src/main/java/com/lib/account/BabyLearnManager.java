/*
 * Tracks the baby-learning accounts of the logged-in user and the babyReady flag that
 * AccountManager waits on. Refreshes come from the secret key success in AccountManager, from long
 * connection messages, from the network coming back and from clearBabyData. Each refresh requests
 * the baby list when logged in; its response sets babyReady, calls AccountManager.notifyReady and
 * tells baby listeners on the main thread. Baby data is read from StorageUtil's memory store. A
 * default baby is kept as a "mail;name;timestamp" string that neither clearBabyData nor
 * clearAccountInfo removes. startSyncBabyInfo checks for a first install and may open the default
 * baby's page.
 */
package com.lib.account;

import android.text.TextUtils;

import com.lib.account.http.AccountHttpRequests;
import com.lib.member.util.AccountMemberLog;
import com.lib.bilog.BiLogHelper;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.app.model.DataConstants.AccountInfo;
import com.lib.monitor.MonitorListeners;
import com.lib.monitor.NetworkStatusMonitor;
import com.lib.request.BaseTask;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.event.EventParams;
import com.lib.util.AccountServices;
import com.lib.util.CollectionUtils;
import com.lib.util.DeviceInfo;
import com.lib.util.LongConnectionManager;
import com.lib.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 宝宝学习帐号管理
 *
 */
public class BabyLearnManager implements AccountServices.BabyService {
    private static final String TAG = "BabyLearnAccountManager";

    private static BabyLearnManager instance;
    /**
     * Set to true when any baby list response arrives, and back to false when a refresh finds no
     * login; AccountManager.isAccountReady needs it for a logged-in account.
     */
    private boolean babyReady = false;
    /**
     * Shared callback for every baby list request. It ignores the result, so even a failed request
     * marks babyReady. It then lets AccountManager release waiting ready listeners and tells the
     * baby listeners.
     */
    private EventParams.Feedback loginCallback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int errorCode, String errorMessage, boolean result, T data) {
            babyReady = true;
            AccountManager.getInstance().notifyReady();
            notifyBabyChanged();
        }
    };

    private LongConnectionManager.MessageListener babyMessageListener = new LongConnectionManager.MessageListener() {
        @Override
        public void onReceiveLongMessage(String topic, String message) {
            AccountMemberLog.logInfo(TAG, "onReceiveLongMessage : " + topic);
            AccountMemberLog.logInfo(TAG, "onReceiveLongMessage : " + message);
            try {
                JSONObject jsonObject = new JSONObject(message);
                // Any message whose type is not 4 triggers a refresh, including one with no type
                // at all, since optInt then gives 0. JSON that cannot be parsed is caught and only
                // printed.
                if (jsonObject != null && 4 != jsonObject.optInt("type")) {
                    //刷新帐号信息
                    refreshBabyInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private MonitorListeners.NetworkListener loginStateListener = new MonitorListeners.NetworkListener() {
        @Override
        public void onNetworkStatus(boolean networkAvailable) {
            // Only a network becoming available triggers a refresh; losing the network changes
            // nothing.
            if (networkAvailable) {
                refreshBabyInfo();
            }
        }
    };

    private List<MemberTypes.BabyListener> babyListeners;

    public static BabyLearnManager getInstance() {
        if (instance == null) {
            synchronized (BabyLearnManager.class) {
                if (instance == null) {
                    instance = new BabyLearnManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creating the instance subscribes it to the long connection topic and to network changes, so
     * those refreshes are wired from the first getInstance call onward.
     */
    private BabyLearnManager() {
        //注册宝宝信息服务
        AccountServices.getInstance().register(this);
        //长链数据变化监听
        LongConnectionManager.getInstance().registerListener("kidsedu_baby_learn_account_changed", babyMessageListener);
        //添加状态监听
        NetworkStatusMonitor.getInstance().addListener(loginStateListener);
        //初始化数组
        babyListeners = new ArrayList<>();
    }

    /**
     * 打开宝宝学习页
     */
    public void openBabyLearn() {
        BasicRouterInfo routerInfo = new BasicRouterInfo();
        routerInfo.linkType = 100039;
        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), routerInfo);
    }

    /**
     * 清除宝宝学习信息
     */
    public void clearBabyData() {
        // Only the current baby id, info and list are removed. The default baby info stays, so
        // getBabyAccountInfo then falls back to it. The refresh that follows re-requests the list
        // when logged in, or clears babyReady when not.
        StorageUtil.removeMemory(MemberTypes.StorageKeys.babyAccountIdKey);
        StorageUtil.removeMemory(MemberTypes.StorageKeys.babyAccountInfoKey);
        StorageUtil.removeMemory(MemberTypes.StorageKeys.babyAccountListKey);
        refreshBabyInfo();
    }

    /**
     * 尝试刷新宝宝学习帐号信息
     */
    public void refreshBabyInfo() {
        boolean accountLogin = AccountManager.getInstance().isLoggedIn();
        AccountMemberLog.logWarning(TAG, "refreshBabyLearnAccountInfo with accountLogin : " + accountLogin);
        // When logged in, the response goes to loginCallback. When logged out, babyReady drops to
        // false without any listener being told.
        if (accountLogin) {
            AccountHttpRequests.requestBabyAccountList(loginCallback);
        } else {
            babyReady = false;
        }
    }

    /**
     * 添加监听
     *
     * @param l 监听器
     */
    public void addBabyListener(MemberTypes.BabyListener l) {
        // There is no null check; a listener equal to one already held is skipped.
        if (!babyListeners.contains(l)) {
            babyListeners.add(l);
        }
    }

    /**
     * 移除监听
     *
     * @param l 监听器
     */
    public void removeBabyListener(MemberTypes.BabyListener l) {
        if (babyListeners.contains(l)) {
            babyListeners.remove(l);
        }
    }

    public void addListener(MemberTypes.BabyListener l) {
        addBabyListener(l);
    }

    public void removeListener(MemberTypes.BabyListener l) {
        removeBabyListener(l);
    }

    /**
     * This getter and the four below all return getBabyAccountInfo, so they share its fallback to
     * the default baby.
     */
    public AccountInfo getAccountInfo() {
        return getBabyAccountInfo();
    }

    public AccountInfo getBabyInfo() {
        return getBabyAccountInfo();
    }

    public AccountInfo getCurrentBaby() {
        return getBabyAccountInfo();
    }

    public AccountInfo getCurrentBabyAccount() {
        return getBabyAccountInfo();
    }

    public AccountInfo getCurrentBabyInfo() {
        return getBabyAccountInfo();
    }

    public List<AccountInfo> getBabyList() {
        return getBabyAccountList();
    }

    public AccountInfo getDefaultBaby() {
        return getDefaultBabyAccount();
    }

    public AccountInfo getDefaultBabyInfo() {
        return getDefaultBabyAccount();
    }

    /**
     * 通知宝宝信息已发生变更
     */
    public void notifyBabyChanged() {
        // With no listeners, nothing happens, not even the base info collection. Otherwise the
        // snapshot of listeners is taken on the main thread when the posted task runs, not at call
        // time.
        if (!CollectionUtils.isEmpty(babyListeners)) {
            //异步收集基础信息
            BiLogHelper.getInstance().collectBaseInfoAsync();
            //在 UI 线程中执行
            DeviceInfo.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    MemberTypes.BabyListener[] listener = new MemberTypes.BabyListener[babyListeners.size()];
                    babyListeners.toArray(listener);
                    for (MemberTypes.BabyListener l : listener) {
                        //宝宝信息已变更
                        l.onBabyChanged();
                    }
                }
            });
        }

    }

    /**
     * 当前宝宝学习 ID
     *
     * @return id
     */
    @Override
    public String getBabyAccountId() {
        return (String) StorageUtil.getMemory(MemberTypes.StorageKeys.babyAccountIdKey);
    }

    /**
     * 当前宝宝学习帐号信息
     *
     * @return info
     */
    @Override
    public AccountInfo getBabyAccountInfo() {
        // The in-memory current baby wins. When it is absent, the default baby is used, which is
        // null only when no default string is stored in memory or persistently.
        AccountInfo accountInfo = (AccountInfo) StorageUtil.getMemory(MemberTypes.StorageKeys.babyAccountInfoKey);
        if (accountInfo == null) {
            accountInfo = getDefaultBabyAccount();
        }
        return accountInfo;
    }

    /**
     * 宝宝学习帐号列表
     *
     * @return 结果
     */
    @Override
    public List<AccountInfo> getBabyAccountList() {
        return (List<AccountInfo>) StorageUtil.getMemory(MemberTypes.StorageKeys.babyAccountListKey);
    }

    /**
     * 本地保存的默认宝宝信息，帐号登出也不置空
     * @return 保存的宝宝帐号信息
     */
    @Override
    public AccountInfo getDefaultBabyAccount() {
        AccountInfo accountInfo = null;
        // The in-memory copy is tried first. On a miss, the persisted string is read and cached in
        // memory. An empty cached string counts as a miss, so with no saved default every call
        // reads persistent storage again and returns null.
        String info = (String) StorageUtil.getMemory(MemberTypes.StorageKeys.defaultBabyInfoKey);
        if (!TextUtils.isEmpty(info)) {
            accountInfo = parseBabyAccount(info);
        } else {
            String persistentInfo = (String) StorageUtil.getPersistent(MemberTypes.StorageKeys.defaultBabyInfoKey, (Object) "");
            StorageUtil.putMemory(MemberTypes.StorageKeys.defaultBabyInfoKey, persistentInfo);
            if (!TextUtils.isEmpty(persistentInfo)) {
                accountInfo = parseBabyAccount(persistentInfo);
            }
        }
        return accountInfo;
    }

    private AccountInfo parseBabyAccount(String info) {
        AccountInfo accountInfo = new AccountInfo();
        // Exactly three parts fill the fields. For example, "x;y;12" gives mail x, name y and
        // timestamp 12. Any other count, such as "x;y;" where split drops the trailing empty part,
        // returns an AccountInfo with unset fields rather than null. A non-numeric third part
        // makes Integer.valueOf throw.
        String[] datas = info.split(";");
        if (datas.length == 3) {
            accountInfo.mail = datas[0];
            accountInfo.name = datas[1];
            accountInfo.timestamp = Integer.valueOf(datas[2]);
        }
        return accountInfo;
    }

    /**
     * 宝宝相关信息是否准备好
     *
     * @return true准备好, false 还没有
     */
    public boolean isBabyReady() {
        return babyReady;
    }

    /**
     * 开始同步宝宝帐号信息
     */
    public void startSyncBabyInfo() {
        // Runs checkFirstInstall as a HIGH-priority task through the core event helper, and opens
        // the default baby only when the feedback reports a true result.
        EventParams params = new EventParams(null, new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int errorCode, String errorMessage, boolean result, T data) {
                if (result) {
                    openDefaultBaby();
                }
            }
        }, EventParams.Priority.HIGH, new BaseTask() {
            @Override
            public boolean doTask() {
                return checkFirstInstall();
            }
        });
        CoreInitializer.getEventHelper().executeLinkedEvent(params);
    }

    private boolean checkFirstInstall() {
        // The first-install flag defaults to true and is written false on the first run, so
        // isAging can be true at most once. It is true only when that first run finds no default
        // baby string at all.
        Boolean firstInstall = StorageUtil.getPersistent("key_install_first_time", Boolean.valueOf(true));
        AccountInfo accountInfo = getInstance().getDefaultBabyAccount();
        boolean isAging = false;
        if (firstInstall) {
            StorageUtil.putPersistent("key_install_first_time", Boolean.valueOf(false));
            if (accountInfo == null) {
                isAging = true;
            }
        }
        // 默认宝宝信息不完整时重新请求
        if (accountInfo == null || TextUtils.isEmpty(accountInfo.name) || TextUtils.isEmpty(accountInfo.mail)) {
            AccountHttpRequests.requestBabyAccountInfo(null);
        }
        return isAging;
    }

    /**
     * 打开默认帐号学习内容
     */
    private void openDefaultBaby() {
        // Called only from startSyncBabyInfo's feedback. It builds a route from the link type,
        // link value and source given here and opens it from the top activity.
        BasicRouterInfo.RouterInfoBuilder routerInfoBuilder = new BasicRouterInfo.RouterInfoBuilder();
        routerInfoBuilder.setLinkType(100009);
        routerInfoBuilder.setLinkValue("key_default_baby");
        routerInfoBuilder.setFrom(String.valueOf(100004));
        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), routerInfoBuilder.build());
    }
}
