/*
 * Reacts to account state changes by resetting local caches and pulling watch history, collections
 * and subject subscriptions from the server again. Once registerLoginListener adds loginListener,
 * state 2 runs the login path. That path deletes the stored account record, saves the new one and
 * reloads user data. A background task then checks six local tables for rows and may ask the user
 * to merge them before syncAccountData runs. States 4, 8 and 16 run the logout path, which clears
 * account and member data, resets three flags in SharedPreferences and calls syncMacData.
 */
package com.lib.am.account;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.app.cache.KidsDbManager;
import com.app.cache.MemoryCacheHelper;
import com.lib.account.AccountManager;
import com.lib.account.BabyLearnManager;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes;
import com.lib.account.R;
import com.lib.account.http.AccountHttpRequests;
import com.lib.account.http.UserDataHttpRequests;
import com.lib.member.util.AccountMemberLog;
import com.lib.member.util.MemberTracker;
import com.lib.app.model.DataConstants;
import com.lib.bilog.BiLogHelper;
import com.lib.control.PageManager;
import com.lib.control.activity.BaseActivity;
import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.lib.storage.SharedPreferenceStorage;
import com.lib.trans.event.EventParams;
import com.lib.util.BackgroundTask;
import com.lib.util.DeviceInfo;
import com.lib.util.StorageUtil;
import com.lib.util.UserDataHelper;
import com.lib.view.widget.dialog.PopupDialog;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

/**
 * 账号状态变化时同步观看历史, 收藏, 专题订阅的数据
 */
public class AccountDataSyncManager {

    private static final String TAG = "AccountDataSyncManager";

    /**
     * Created lazily by getInstance; once set, getInstance never replaces it.
     */
    private static AccountDataSyncManager instance;

    public static AccountDataSyncManager getInstance() {
        // The outer null check skips locking after the first call; the second check inside the
        // lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (AccountDataSyncManager.class) {
                if (instance == null) {
                    instance = new AccountDataSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Nothing in this class reacts to login or logout until this runs, because loginListener is
     * reached only through AccountManager's state callbacks.
     */
    public void registerLoginListener() {
        AccountManager.getInstance().addStateListener(loginListener);
    }

    /**
     * 同步登录账号的观看历史, 收藏, 专题订阅
     */
    public void syncAccountData() {
        // The top activity is only tested for null; when none is on top, the three requests are
        // skipped and only a log line is written.
        BaseActivity context = PageManager.getInstance().getTopActivity();
        if (context == null) {
            Logger.getInstance().log(TAG, "syncUserData error, context is null.");
        } else {
            AccountMemberLog.logWarning(TAG, "-->syncAccountData");
            UserDataHttpRequests.requestAllHistory(new EventParams.Feedback() {
                @Override
                public <T> void processFeedback(int id, String msg, boolean success, T result) {

                }
            });
            UserDataHttpRequests.requestAllSubject(null);
            UserDataHttpRequests.requestAllCollect(new EventParams.Feedback() {
                @Override
                public <T> void processFeedback(int id, String msg, boolean success, T result) {

                }
            });
        }
    }

    /**
     * 同步mac的观看历史, 收藏, 专题订阅
     */
    public void syncMacData() {
        BaseActivity context = PageManager.getInstance().getTopActivity();
        if (context == null) {
            Logger.getInstance().log(TAG, "syncUserData error, context is null.");
        } else {
            AccountMemberLog.logWarning(TAG, "-->syncMacData");
            // Each flag is read with a default of false, so a missing key counts as no cloud data
            // and the matching full request is sent; a true flag skips that request.
            boolean haveHistoryInCloud = (boolean) SharedPreferenceStorage.getInstance(context).getWithDefault("key_history", false);
            if (!haveHistoryInCloud) {
                UserDataHttpRequests.requestAllHistory(new EventParams.Feedback() {
                    @Override
                    public <T> void processFeedback(int id, String msg, boolean success, T result) {

                    }
                });
            }
            boolean haveSubjectInCloud = (boolean) SharedPreferenceStorage.getInstance(context).getWithDefault("key_subject", false);
            if (!haveSubjectInCloud) {
                UserDataHttpRequests.requestAllSubject(new EventParams.Feedback() {
                    @Override
                    public <T> void processFeedback(int id, String msg, boolean success, T result) {

                    }
                });
            }
            boolean haveCollectInCloud = (boolean) SharedPreferenceStorage.getInstance(context).getWithDefault("key_collect", false);
            if (!haveCollectInCloud) {
                UserDataHttpRequests.requestAllCollect(new EventParams.Feedback() {
                    @Override
                    public <T> void processFeedback(int id, String msg, boolean success, T result) {

                    }
                });
            }
        }
    }

    /**
     * State 2, which LoginActivity notifies after saving a scanned account, runs the login path;
     * 4, 8 and 16 share the logout path and also notify baby listeners; any other code, such as
     * the 1 LoginActivity sends when it closes without a login, does nothing.
     */
    private MemberTypes.StateListener loginListener = new MemberTypes.StateListener() {

        @Override
        public void onStateChanged(int state) {
            switch (state) {
                case 2:
                    handleAccountLogin();
                    BabyLearnManager.getInstance().clearBabyData();
                    break;
                case 4:
                case 8:
                case 16:
                    handleAccountLogout();
                    BabyLearnManager.getInstance().clearBabyData();
                    BabyLearnManager.getInstance().notifyBabyChanged();
                    break;
            }
        }
    };

    private void handleAccountLogin() {
        AccountMemberLog.logWarning(TAG, "handleAccountLogin");
        // Read before the caches and the stored record are cleared, and captured as final so the
        // deleteAccountInfo callback can save this same object.
        final DataConstants.UserAccount account = AccountManager.getInstance().getAccountInfo();
        MemberTracker.reportAccountEvent("login", "login_success", account.loginType);
        MemoryCacheHelper.getInstance().clearAll();
        // The new account is saved only inside this callback, so the save runs after the delete
        // finishes; the callback does not look at success, so the login path continues even when
        // the delete fails.
        KidsDbManager.getInstance().deleteAccountInfo(new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int id, String msg, boolean success, T result) {
                handleLoginSuccess(account);
            }
        });
    }

    private void handleLoginSuccess(DataConstants.UserAccount account) {
        KidsDbManager.getInstance().saveAccountInfo(account, null);
        // Read and removed together, so a stored pre-login value affects only this one login; a
        // null or empty value makes fromMac true below.
        String preLogin = (String) StorageUtil.getMemory("key_pre_login_account");
        StorageUtil.removeMemory("key_pre_login_account");
        BiLogHelper.getInstance().collectBaseInfoAsync();
        // Clearing before the reload drops the previous user's cached data, so the reload starts
        // from the new account.
        UserDataHelper.getInstance().clear();
        UserDataHelper.getInstance().reload();

        ToastWidget.makeText(PageManager.getInstance().getTopActivity(),
                ResManager.getInstance().getString(R.string.toast_acount_login_success),
                1).show();

        // Example: no pre-login value is stored and one of the six tables reports rows, so the
        // merge dialog appears; a stored value skips the dialog and syncs the account at once.
        checkMacDataAndMerge(TextUtils.isEmpty(preLogin));
    }

    private void checkMacDataAndMerge(final boolean fromMac) {
        DeviceInfo.dispatchEvent(new BackgroundTask() {
            @Override
            public boolean doTask() {
                // The loop queries these tables in order and stops at the first one that reports
                // true.
                String[] tables = new String[]{
                        "historyRecord",
                        "collectRecord",
                        "myReserveTag",
                        "starAttention",
                        "shortVideoCollect",
                        "myChannel"
                };
                boolean hasMacData = false;
                for (String tn : tables) {
                    Object object = CoreInitializer.getStorageManager().queryDbValue(
                            "moretv_kids_db",
                            tn,
                            null,
                            4);
                    // Non-Boolean results are skipped; the loop breaks on the first true, so the
                    // task returns true only when some table returned Boolean true.
                    if (object instanceof Boolean) {
                        hasMacData = (boolean) object;
                        if (hasMacData) {
                            break;
                        }
                    }
                }
                return hasMacData;
            }
        }, new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int id, String msg, boolean success, T result) {
                AccountMemberLog.logWarning(TAG, "fromMac : " + fromMac + ", hasMacData : " + success);
                // The success flag is treated as the background task's result. The dialog appears
                // only when it is true and the login had no pre-login value; otherwise the account
                // data is synced immediately.
                if (fromMac && success) {
                    String title = ResManager.getInstance().getString(R.string.dialog_title_account_mergedata);
                    String content = ResManager.getInstance().getString(R.string.dialog_content_account_mergedata);
                    String posMsg = ResManager.getInstance().getString(R.string.dialog_btn_merge);
                    String negMsg = ResManager.getInstance().getString(R.string.dialog_btn_unmerge);
                    final PopupDialog.Builder builder = new PopupDialog.Builder(PageManager.getInstance().getTopActivity());
                    builder.setTitle(title);
                    builder.setMessage(content);
                    builder.setPositiveButton(posMsg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The merge is requested first, and syncAccountData runs from its
                            // callback whatever the outcome, so the pull starts only after the
                            // merge request has answered.
                            AccountHttpRequests.requestAccountMerge(new EventParams.Feedback() {
                                @Override
                                public <T> void processFeedback(int id, String msg, boolean success, T result) {
                                    AccountMemberLog.logWarning(TAG, "requestAccountMerge result : " + result);
                                    syncAccountData();
                                }
                            });
                        }
                    });
                    builder.setNegativeButton(negMsg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining skips the merge request but still pulls the account's
                            // data, so both choices end in syncAccountData.
                            syncAccountData();
                        }
                    });
                    builder.show();
                } else {
                    syncAccountData();
                }
            }
        });
    }

    private void handleAccountLogout() {
        AccountMemberLog.logWarning(TAG, "handleAccountLogout");
        // An empty account id means no account is stored, so the logout path only logs; it does
        // not clear data, reset flags or sync.
        if (TextUtils.isEmpty(AccountManager.getInstance().getAccountId())) {
            AccountMemberLog.logWarning(TAG, "handleAccountLogin : no account login");
        } else {
            MemoryCacheHelper.getInstance().clearAll();
            MemberManager.getInstance().clearMemberData();
            AccountManager.getInstance().clearAccountInfo();
            UserDataHelper.getInstance().clear();
            Context context = DeviceInfo.getAppContext();
            // All three flags go back to false, so the syncMacData call below requests history,
            // subjects and collections in full.
            SharedPreferenceStorage.getInstance(context).save("key_history", false);
            SharedPreferenceStorage.getInstance(context).save("key_subject", false);
            SharedPreferenceStorage.getInstance(context).save("key_collect", false);
            BiLogHelper.getInstance().collectBaseInfoAsync();
            syncMacData();
        }
    }
}
