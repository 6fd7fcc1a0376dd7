/*
 * Keeps the app's login state and decides when the account counts as ready, as a singleton
 * registered with AccountServices. init runs once: it requests a secret key through a
 * RetryScheduler and, separately, checks the persisted login uid and loads that account from the
 * local database into memory. Each finished step ORs a bit into initState and calls notifyReady,
 * which releases waiting ready listeners once isAccountReady holds; for a logged-in user that also
 * needs BabyLearnManager's baby data. The uid is persisted, the UserAccount is kept in
 * StorageUtil's memory store, and state changes reach listeners on the main thread.
 */
package com.lib.account;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.app.cache.KidsDbManager;
import com.lib.am.account.AccountDataSyncManager;
import com.lib.account.http.AccountHttpRequests;
import com.lib.member.util.AccountMemberLog;
import com.lib.member.util.MemberLinkHandler;
import com.lib.member.util.MemberTracker;
import com.lib.control.PageManager;
import com.lib.app.model.DataConstants.AccountInfo;
import com.lib.app.model.DataConstants.UserAccount;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.event.EventParams;
import com.lib.util.AccountServices;
import com.lib.util.CollectionUtils;
import com.lib.util.DeviceInfo;
import com.lib.util.RetryScheduler;
import com.lib.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号管理器
 *
 */
public class AccountManager implements AccountServices.AccountService {
    private static final String TAG = "AccountManager";
    /**
     * Bits of initState: STATE_INITED is set as soon as init starts, STATE_LOGGED once the stored
     * login has been checked, and STATE_MEMBER_READY when the secret key request succeeds; bits
     * are only ever ORed in and never cleared.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_INITED = 1 << 0;
    private static final int STATE_LOGGED = 1 << 1;
    private static final int STATE_MEMBER_READY = 1 << 2;

    private static AccountManager instance;
    private Handler mainHandler;
    private List<MemberTypes.StateListener> stateListeners;
    private List<MemberTypes.ReadyListener> readyListeners;
    private int initState = STATE_NONE;

    /**
     * Lazily creates the single instance; since the constructor registers it with AccountServices,
     * that registration happens on the first access.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    private AccountManager() {
        //主线程 Handler
        mainHandler = new Handler(Looper.getMainLooper());
        stateListeners = new ArrayList<>();
        readyListeners = new ArrayList<>();
        //注册帐号信息服务
        AccountServices.getInstance().register(this);
    }

    public void init() {
        AccountMemberLog.logWarning(TAG, "account init : " + initState);
        // Runs only while initState is still zero; the first call sets STATE_INITED at once, so
        // every later call just logs and returns.
        if (initState == STATE_NONE) {
            //初始化标记
            initState |= STATE_INITED;
            //登录打开链接拦截器
            AppRouterUtil.addRouterInterrupter(new MemberLinkHandler());
            //请求秘钥信息,带重试
            new RetryScheduler().start(new RetryScheduler.RetryListener() {
                @Override
                public void onRetry(final RetryScheduler.ResultCallback callback) {
                    AccountHttpRequests.requestSecretKey(new EventParams.Feedback() {
                        @Override
                        public <T> void processFeedback(int errorCode, String errorMessage, boolean result, T data) {
                            // Success needs both a true result and non-null data. It sets
                            // STATE_MEMBER_READY, which on its own makes a logged-out account
                            // ready, starts the baby list refresh, and then tries to release ready
                            // listeners. On failure, false goes to the scheduler's callback; on
                            // success that callback is not called.
                            if (result && data != null) {
                                AccountManager.this.initState |= STATE_MEMBER_READY;
                                //刷新宝宝学习信息
                                BabyLearnManager.getInstance().refreshBabyInfo();
                                notifyReady();
                            } else {
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onGiveUp() {
                    // Runs when the scheduler stops retrying; the device uuid is then set to an
                    // empty string.
                    AccountMemberLog.logWarning(TAG, "requestMoreTvSecretKey retry finish, clear uuid");
                    DeviceInfo.setUuid("");
                }
            });
            //注册账号监听
            AccountDataSyncManager.getInstance().registerLoginListener();
            //判断是否登录
            String loginUid = AccountManager.getInstance().getLoginUid();
            // The persisted uid picks the path. A non-empty uid loads the saved account from the
            // local database asynchronously. An empty uid marks the login check done immediately.
            if (!TextUtils.isEmpty(loginUid)) {
                AccountMemberLog.logWarning(TAG, "account logined : " + loginUid);
                //获取帐号信息
                KidsDbManager.getInstance().getAccountInfo(loginUid, new EventParams.Feedback() {
                    @Override
                    public <T> void processFeedback(int errorCode, String errorMessage, boolean result, T data) {
                        // A loaded UserAccount is cached in memory under accountInfoKey, where
                        // getAccountInfo reads it. A miss keeps the persisted uid, so isLoggedIn
                        // stays true, but state listeners are told with flagTv.
                        if (result && data instanceof UserAccount) {
                            UserAccount userAccount = (UserAccount) data;
                            StorageUtil.putMemory(MemberTypes.StorageKeys.accountInfoKey, userAccount);
                            MemberTracker.reportAccountEvent("access", "", userAccount.loginType);
                        } else {
                            AccountMemberLog.logWarning(TAG, "accountInfo is null, need to clear login status");
                            notifyStateChanged(MemberTypes.LoginFlags.flagTv);
                        }
                        // STATE_LOGGED is set whichever branch ran, so a missing database record
                        // still completes the login check.
                        initState |= STATE_LOGGED;
                        //通知准备好
                        notifyReady();
                    }
                });
            } else {
                //登录状态检查完成
                initState |= STATE_LOGGED;
                AccountMemberLog.logWarning(TAG, "no account login");
                //通知准备好
                notifyReady();
            }
        }
    }

    /**
     * 打开登录覆盖层
     */
    public void openLoginPage() {
        BasicRouterInfo routerInfo = new BasicRouterInfo();
        routerInfo.linkType = 61;
        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), routerInfo);
    }

    /**
     * 请求登出后通知帐号状态变更
     */
    public void refreshAccountState() {
        //执行登出请求
        AccountHttpRequests.requestLogout(new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int errorCode, String errorMessage, boolean result, T data) {
                //通知状态变更
                notifyStateChanged(MemberTypes.LoginFlags.flagVip);
            }
        });
    }

    /**
     * Token 过期处理
     */
    public void onTokenInvalid() {
        AccountMemberLog.logWarning(TAG, "logoutWithTokenInvalid");
        //通知状态变更
        notifyStateChanged(MemberTypes.LoginFlags.flagKids);
    }

    /**
     * 通知帐号状态变化
     */
    public void notifyStateChanged(final int errorCode) {
        // Listeners run on the main thread. The list is copied into an array first, so a listener
        // that adds or removes itself does not change the list being iterated. Callers in these
        // files pass LoginFlags values here, not error codes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MemberTypes.StateListener[] tempListeners = new MemberTypes.StateListener[stateListeners.size()];
                stateListeners.toArray(tempListeners);
                for (MemberTypes.StateListener listener : tempListeners) {
                    listener.onStateChanged(errorCode);
                }
            }
        });
    }

    /**
     * 设置状态监听
     *
     * @param l 监听器
     */
    public void addStateListener(MemberTypes.StateListener l) {
        // Null listeners are ignored, and a listener equal to one already held is not added twice.
        if (l != null && !stateListeners.contains(l)) {
            stateListeners.add(l);
        }
    }

    /**
     * 移除监听
     *
     * @param l 监听器
     */
    public void removeStateListener(MemberTypes.StateListener l) {
        if (l != null && stateListeners.contains(l)) {
            stateListeners.remove(l);
        }
    }

    /**
     * 设置准备好的帐号监听,如果已经准备好则立刻通知
     *
     * @param l 监听器
     */
    public void addReadyListener(MemberTypes.ReadyListener l) {
        // If the account is already ready, the listener is called right away on the caller's
        // thread and is not kept. Otherwise it waits in readyListeners until notifyReady releases
        // it.
        if (isAccountReady()) {
            if (l != null) {
                l.onReady();
            }
        } else {
            if (l != null && !readyListeners.contains(l)) {
                readyListeners.add(l);
            }
        }
    }

    /**
     * 移除监听
     *
     * @param l 监听器
     */
    public void removeReadyListener(MemberTypes.ReadyListener l) {
        if (l != null && readyListeners.contains(l)) {
            readyListeners.remove(l);
        }
    }

    /**
     * 通知准备结果
     */
    public void notifyReady() {
        AccountMemberLog.logWarning(TAG, "Init flag : " + initState + ", baby data ready : " + BabyLearnManager.getInstance().isBabyReady());
        // Does nothing until isAccountReady holds, so the secret key success, the login check and
        // the baby list response can each call it without order. Each waiting listener fires once
        // and is then removed; the loop walks a copy, so the removal does not disturb it.
        if (!CollectionUtils.isEmpty(readyListeners) && isAccountReady()) {
            MemberTypes.ReadyListener[] tempListeners = new MemberTypes.ReadyListener[readyListeners.size()];
            readyListeners.toArray(tempListeners);
            for (MemberTypes.ReadyListener listener : tempListeners) {
                //通知帐号是否准备好
                listener.onReady();
                //删除监听者
                readyListeners.remove(listener);
            }
        }
    }

    /**
     * 是否登录
     *
     * @return true已登录,false未登录
     */
    public boolean isLoggedIn() {
        // Login state is only whether the persisted uid is non-empty; saveAccountInfo writes that
        // uid and clearAccountInfo removes it.
        return !TextUtils.isEmpty(getLoginUid());
    }

    @Override
    public String getLoginUid() {
        return (String) StorageUtil.getPersistent("loginAccountUID", (Object) "");
    }

    @Override
    public String getAccountName() {
        // Returns an empty string when no UserAccount is cached in memory, for example before init
        // has loaded it from the database.
        UserAccount userAccount = getAccountInfo();
        if (userAccount == null) {
            return "";
        } else {
            return userAccount.name;
        }
    }

    @Override
    public UserAccount getAccountInfo() {
        return (UserAccount) StorageUtil.getMemory(MemberTypes.StorageKeys.accountInfoKey);
    }

    public UserAccount getUserAccount() {
        return getAccountInfo();
    }

    /** The account id; the stored account keeps it in its accessToken field. */
    public String getAccountId() {
        return getLoginUid();
    }

    public String getLoginAccount() {
        return getLoginUid();
    }

    /** The access token; the stored account keeps it in its name field. */
    public String getAccessToken() {
        UserAccount userAccount = getAccountInfo();
        // Reads the same field as getAccountName, and is empty when no account is cached.
        return userAccount == null ? "" : userAccount.name;
    }

    /** The codes of the member rights held, empty when none. */
    public String getMemberCode() {
        // Delegates to MemberManager, which joins the codes with commas, for example "a,b", and
        // returns empty when logged out.
        return MemberManager.getInstance().getRightCodes();
    }

    /**
     * Alias of addReadyListener, with the same call-now-if-ready behaviour.
     */
    public void addListener(MemberTypes.ReadyListener l) {
        addReadyListener(l);
    }

    public void removeListener(MemberTypes.ReadyListener l) {
        removeReadyListener(l);
    }

    public String getBabyAccountId() {
        return BabyLearnManager.getInstance().getBabyAccountId();
    }

    public AccountInfo getBabyAccountInfo() {
        return BabyLearnManager.getInstance().getBabyAccountInfo();
    }

    public List<AccountInfo> getBabyAccountList() {
        return BabyLearnManager.getInstance().getBabyAccountList();
    }

    /**
     * 保存帐号信息
     * @param account 账号信息
     */
    public void saveAccountInfo(UserAccount account) {
        // The uid that is about to be replaced is kept in memory under preLoginKey before the new
        // one is written. The new persisted uid is taken from account.accessToken, so account must
        // be non-null.
        StorageUtil.putMemory(MemberTypes.StorageKeys.preLoginKey, getLoginUid());
        StorageUtil.putMemory(MemberTypes.StorageKeys.accountInfoKey, account);
        StorageUtil.putPersistent("loginAccountUID", account.accessToken);
        StorageUtil.putPersistent("login_account_need_sync", Boolean.valueOf(account.synSwitchOpen));
    }

    /**
     * 清除登录信息
     */
    public void clearAccountInfo() {
        // Removes the cached account, the persisted uid and the sync flag, but leaves preLoginKey.
        // Afterwards isLoggedIn is false, and readiness depends only on the secret key.
        StorageUtil.removeMemory(MemberTypes.StorageKeys.accountInfoKey);
        StorageUtil.removePersistent("loginAccountUID");
        StorageUtil.removePersistent("login_account_need_sync");
    }

    /**
     * 账号数据是否准备好
     *
     * @return true准备好了, false还没有
     */
    public boolean isAccountReady() {
        // A logged-in user needs STATE_LOGGED and babyReady; a logged-out one needs only the
        // secret key. For example, initState 5 (INITED plus MEMBER_READY) counts as ready with no
        // uid, but not with a uid while the database lookup is still pending.
        if (isLoggedIn()) {
            return (STATE_LOGGED == (initState & STATE_LOGGED)) && BabyLearnManager.getInstance().isBabyReady();
        } else {
            return isSecretInited();
        }
    }

    /**
     * 秘钥信息是否初始化好
     * @return true初始化好, false没有
     */
    public boolean isSecretInited() {
        // Masks out the MEMBER_READY bit: with initState 7 the masked value is 4, so the result is
        // true; with 3 it is 0, so the result is false.
        return STATE_MEMBER_READY == (initState & STATE_MEMBER_READY);
    }
}
