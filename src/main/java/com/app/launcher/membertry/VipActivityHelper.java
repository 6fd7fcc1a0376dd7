/*
 * Decides whether to show a member-trial popup and shows it, driven by the settings held in
 * AppShareManager. downloadBackground fetches the background image with an MD5 check under a
 * 45-second timer; download success, the final failed retry or the timer each lead to
 * showIfNeeded, and when no image URL or MD5 is set the old image is deleted and showIfNeeded runs
 * at once. showIfNeeded checks participation, the activity window, the last-shown time and login
 * and membership rules, then calls showVipDialog, which either puts the dialog on the top window
 * and stores the show time or sets vipDialogNeedShow for a later retry. Button clicks hide the
 * popup, report the click and, for commit, route by transType. All state lives in one lazily
 * created instance.
 */
package com.app.launcher.membertry;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.app.launcher.data.HomeReporter;
import com.lib.account.AccountManager;
import com.lib.data.model.settings.SettingsInfo;
import com.lib.share.AppShareManager;
import com.lib.control.PageManager;
import com.lib.control.activity.BaseActivity;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.util.DeviceInfo;
import com.lib.util.StorageUtil;
import com.lib.util.BaseTimer;
import com.lib.util.download.DownloadRequest;
import com.lib.util.download.FileDownloader;
import com.lib.util.download.FileLoadListener;
import com.lib.view.R;
import com.lib.view.widget.popup.TopWindowHelper;

import java.io.File;

/**
 * 会员活动帮助类
 */
public class VipActivityHelper {

    private static final String TAG = "VipActivityHelper";
    /**
     * File name under the app files dir where the background image is downloaded.
     */
    private static final String BACKGROUND_DIR = "vipdialogbackground";
    // 45秒
    private static final int TIMEOUT_MS = 45000;
    //下载失败重试次数
    private static final int MAX_RETRY = 3;

    //跳转页面类型
    private static final String TRANS_TYPE_WEB = "1";
    private static final String TRANS_TYPE_ACCOUNT = "2";
    /**
     * doPageJump has no branch for this value, so a transType of "3" ends in its "transType is
     * invalid" log and the commit click only hides the popup and reports.
     */
    private static final String TRANS_TYPE_RESERVED = "3";
    private static final String TRANS_TYPE_TENCENT_WEB = "4";
    private static final String TRANS_TYPE_LOGIN = "5";
    private static final String TRANS_TYPE_COMMON = "6";

    /**
     * Storage keys are prefix + login account + "_" + activityId under per-user counting, or
     * prefix + activityId under per-activity counting; for activity "a1" counted per activity the
     * show-time key is "show_time_a1".
     */
    private static final String SHOW_TIME_PREFIX = "show_time_";
    private static final String PARTICIPATE_PREFIX = "activity_participate_";
    /**
     * Status strings compared in loginFeedbackListener.
     */
    private static final String LOGIN_SUCCESS = "200";
    private static final String LOGIN_REQUIRED = "201";
    /**
     * Values of the settings field contType; any other value stops showIfNeeded and makes
     * showVipDialog and isActivityParticipated skip storage.
     */
    private static final String CONT_TYPE_PER_USER = "1";
    private static final String CONT_TYPE_PER_ACTIVITY = "2";
    /**
     * loginAuth values checked by checkLoginAuth.
     */
    private static final String LOGIN_AUTH_NONE = "0";
    private static final String LOGIN_AUTH_USER = "1";
    private static final String LOGIN_AUTH_USER_STRICT = "2";
    /**
     * memAuth values checked by checkMemAuth.
     */
    private static final String MEM_AUTH_NONE = "0";
    private static final String MEM_AUTH_MEMBER = "1";
    private static final String MEM_AUTH_NON_MEMBER = "2";
    /**
     * ignorePart must equal this value for showIfNeeded to show the dialog.
     */
    private static final String IGNORE_FLAG_ON = "1";

    private static VipActivityHelper instance = null;
    /**
     * Both start empty and are set only by showIfNeeded when the settings carry a non-empty
     * activityId; showVipDialog, isActivityParticipated and loginFeedbackListener build their keys
     * from them.
     */
    private String activityId = "";
    private String contType = "";
    /**
     * Replaced on each createDialog; positiveClickListener hides whichever dialog was created
     * last.
     */
    private MemberTryDialog memberTryDialog;
    /**
     * Created on the first downloadBackground call with an image and reused by later downloads.
     */
    private BaseTimer backgroundDownloader;
    // 防止重复调用的标志位
    private boolean requestInProgress = false;
    // 下载失败的重试次数
    private int retryCount = 0;
    // 当前会员活动弹窗是否需要进行显示的标志位
    private boolean vipDialogNeedShow = false;

    private VipActivityHelper() {
    }

    /**
     * Not synchronized; callers are expected to use it from a single thread.
     */
    public static VipActivityHelper getInstance() {
        if (instance == null) {
            instance = new VipActivityHelper();
        }
        return instance;
    }

    /**
     * Runs the show checks in order: participation, activity window, stored last-shown time,
     * interval, then login, membership and ignorePart; showVipDialog is reached only if every step
     * passes.
     */
    public void showIfNeeded() {
        // Once set, this flag is never cleared in this class, so only the first call in a process
        // gets past this check.
        if (!requestInProgress) {
            requestInProgress = true;
            // Settings are read fresh on each call, not cached from downloadBackground.
            SettingsInfo memberTryShade = AppShareManager.getInstance().getSettings();
            if (memberTryShade != null && !TextUtils.isEmpty(memberTryShade.activityId)) {
                activityId = memberTryShade.activityId;
                // These values are kept for showVipDialog and the feedback listener, which key
                // storage by them.
                contType = memberTryShade.contType;
                // Compared directly with startTime and endTime, so those are read as epoch
                // milliseconds.
                long currentTime = System.currentTimeMillis();
                Object value;
                Logger.getInstance().info(TAG, "currentTime = " + currentTime);
                Logger.getInstance().info(TAG, "memberTryShade.activityId = " + memberTryShade.activityId
                        + " startTime = " + memberTryShade.startTime
                        + " endTime = " + memberTryShade.endTime
                        + " interval = " + memberTryShade.interval
                        + " loginAuth = " + memberTryShade.loginAuth
                        + " memAuth = " + memberTryShade.memAuth
                        + " ignorePart = " + memberTryShade.ignorePart
                        + " contType = " + memberTryShade.contType);
                // 参与了本次活动且不可多次参与
                if (isActivityParticipated() && !IGNORE_FLAG_ON.equals(memberTryShade.ignorePart)) {
                    // Participation blocks the dialog unless ignorePart is "1".
                    Logger.getInstance().info(TAG, "this activity is participated");
                    // 活动进行中
                } else if (0 < memberTryShade.startTime && memberTryShade.startTime <= currentTime && currentTime <= memberTryShade.endTime) {
                    // Reached only when startTime is positive and currentTime lies between
                    // startTime and endTime, both ends included; lastTime stays 0 if nothing is
                    // stored or the stored value is not a Long.
                    long lastTime = 0;
                    if (CONT_TYPE_PER_USER.equals(memberTryShade.contType)) {
                        // Per-user counting needs a logged-in account to build the show-time key.
                        if (TextUtils.isEmpty(DeviceInfo.getLoginAccount())) {
                            Logger.getInstance().info(TAG, "not login");
                            return;
                        }
                        // The per-user key includes the login account, so each account has its own
                        // last-shown time.
                        value = StorageUtil.getPersistent(SHOW_TIME_PREFIX + DeviceInfo.getLoginAccount() + "_" + memberTryShade.activityId, (long) 0);
                        if (value instanceof Long) {
                            lastTime = (long) value;
                        }
                    } else if (CONT_TYPE_PER_ACTIVITY.equals(memberTryShade.contType)) {
                        value = StorageUtil.getPersistent(SHOW_TIME_PREFIX + memberTryShade.activityId, (long) 0);
                        if (value instanceof Long) {
                            lastTime = (long) value;
                        }
                    } else {
                        // Any contType other than "1" or "2" stops here without showing.
                        Logger.getInstance().info(TAG, "condType is illegal");
                        return;
                    }
                    // Interval rule with worked numbers: interval 3 and a last show four days ago
                    // gives 4.0 > 3 and passes, while exactly three days gives 3.0 and fails.
                    // Interval 0 with a stored time fails the first test, so the dialog shows at
                    // most once; interval 0 with lastTime 0 passes because the day count is huge.
                    Logger.getInstance().info(TAG, "lastTime = " + lastTime);
                    // lastTime为0 表示是该活动创建以来第一次显示
                    // 两次显示的间隔有限制
                    if ((0 != memberTryShade.interval || lastTime <= 0)
                            && calculateDays(lastTime, currentTime) > memberTryShade.interval) {
                        // Each check logs its input; an ignorePart other than "1" keeps the dialog
                        // hidden even inside the window.
                        if (checkLoginAuth(memberTryShade.loginAuth)
                                && checkMemAuth(memberTryShade.memAuth)
                                && IGNORE_FLAG_ON.equals(memberTryShade.ignorePart)) {
                            showVipDialog();
                        }
                    }
                }
            }
        }
    }

    /**
     * 下载会员试用页面所需要的图片资源
     */
    public void downloadBackground() {
        // With null settings nothing happens, and showIfNeeded is not called.
        SettingsInfo memberTryShade = AppShareManager.getInstance().getSettings();
        if (memberTryShade != null
                && !TextUtils.isEmpty(memberTryShade.imageUrl)
                && !TextUtils.isEmpty(memberTryShade.imageMd5)) {
            Logger.getInstance().info("MemberHelper", "start member try background download");
            // The same timer object is reused across downloads.
            if (backgroundDownloader == null) {
                backgroundDownloader = new BaseTimer();
            }
            // Each new download gets a fresh three-retry budget.
            retryCount = 0;
            // The timer starts before the download so a stalled download still reaches
            // showIfNeeded after 45 seconds; if both the timer and the download call it, only the
            // first call gets past its flag.
            backgroundDownloader.start(TIMEOUT_MS, timeoutCallback);
            Logger.getInstance().debug(TAG, "downLoadMemberTryImg url = " + memberTryShade.imageUrl);
            // The target is the single file from getBackgroundPath, the same path MemberTryDialog
            // decodes.
            FileDownloader.downloadWithMd5(memberTryShade.imageUrl, getBackgroundPath()
                    , memberTryShade.imageMd5, downloadListener);
        } else if (memberTryShade != null) {
            // Without an image URL or MD5 the old image is removed, so the dialog falls back to
            // the text description, and the show check runs without waiting.
            deleteBackground();
            showIfNeeded();
        }
    }

    public String getBackgroundPath() {
        // Files dir plus "vipdialogbackground"; a plain file path, not a folder.
        return DeviceInfo.getAppContext().getFilesDir() + File.separator + BACKGROUND_DIR;
    }

    public boolean isVipDialogNeedShow() {
        // Starts false, turns true when showVipDialog is blocked by the memory flags, and false
        // again after a real show.
        return vipDialogNeedShow;
    }

    public void showVipDialog() {
        // Both flags are memory-only; a missing or non-Boolean value counts as false.
        Object valueObj = StorageUtil.getMemory("member_dialog_can_show");
        boolean isMemberDialogCanShow = valueObj instanceof Boolean ? (boolean) valueObj : false;
        valueObj = StorageUtil.getMemory("update_dialog_is_showing");
        boolean isUpdateDialogShowing = valueObj instanceof Boolean ? (boolean) valueObj : false;
        if (isMemberDialogCanShow && !isUpdateDialogShowing) {
            // The last-shown time is saved only when the dialog is actually shown. Otherwise
            // vipDialogNeedShow asks a caller to retry later.
            vipDialogNeedShow = false;
            Logger.getInstance().info(TAG, "show vip dialog");
            // The dialog is built before the show time is stored; with an unknown contType the
            // dialog still shows but no time is saved.
            createDialog();
            if (CONT_TYPE_PER_USER.equals(contType)) {
                // Same key that showIfNeeded reads for per-user counting, so the interval is
                // measured from this moment.
                StorageUtil.putPersistent(SHOW_TIME_PREFIX + DeviceInfo.getLoginAccount() + "_" + activityId
                        , System.currentTimeMillis());
            } else if (CONT_TYPE_PER_ACTIVITY.equals(contType)) {
                StorageUtil.putPersistent(SHOW_TIME_PREFIX + activityId
                        , System.currentTimeMillis());
            }
        } else {
            vipDialogNeedShow = true;
        }
        Logger.getInstance().info(TAG, "canShowVipDialog : mIsVipDialogNeedShow = " + vipDialogNeedShow);
    }

    /**
     * Receives which from MemberTryDialog.onClick: 0 for cancel, 1 for commit.
     */
    DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The popup is hidden before the jump or report, using the current top activity and
            // the latest dialog.
            TopWindowHelper.hideView(PageManager.getInstance().getTopActivity(), memberTryDialog);
            // 0 is the cancel button; any other value is treated as commit.
            if (which == 0) {
                HomeReporter.reportButton("click", "cancel");
            } else {
                // The jump runs before the commit click is reported.
                doPageJump();
                HomeReporter.reportButton("click", "involve");
            }
        }
    };

    /**
     * Back-key dismissal only reports; it neither jumps nor stores anything.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            HomeReporter.reportButton("click", "back");
        }
    };

    /**
     * 下载超时后尝试显示弹窗
     */
    private BaseTimer.TimerCallback timeoutCallback = new BaseTimer.TimerCallback() {
        @Override
        public void callback() {
            // Runs regardless of download state, so the dialog can appear before the image is
            // saved; MemberTryDialog then shows the text description when the file does not
            // decode.
            showIfNeeded();
        }
    };

    private FileLoadListener downloadListener = new FileLoadListener() {
        @Override
        public void onFileLoad(boolean isSucc, DownloadRequest request) {
            // On success the show check runs first, then the timeout timer is cancelled.
            if (isSucc) {
                showIfNeeded();
                if (backgroundDownloader != null) {
                    backgroundDownloader.cancel();
                }
            } else if (!requestInProgress && retryCount < MAX_RETRY) {
                // Retries run only while requestInProgress is false; retryCount goes 1, 2, 3, and
                // the fourth failure falls to the final branch.
                retryCount++;
                Logger.getInstance().debug(TAG, "downLoadMemberTryImg count = " + retryCount);
                SettingsInfo memberTryShade = AppShareManager.getInstance().getSettings();
                if (memberTryShade != null) {
                    Logger.getInstance().debug(TAG, "downLoadMemberTryImg url = " + memberTryShade.imageUrl);
                    // The retry passes this listener again, so retries chain until the count
                    // reaches MAX_RETRY.
                    FileDownloader.downloadWithMd5(memberTryShade.imageUrl, getBackgroundPath()
                            , memberTryShade.imageMd5, this);
                }
            } else {
                // Retries exhausted, or a show check already started: the show check runs without
                // the image.
                Logger.getInstance().debug(TAG, "download background last time fail");
                showIfNeeded();
            }
        }

        // Only onFileLoad drives retries and the show check; the end callback does nothing.
        @Override
        public void onFileLoadEnd(boolean isSucc, DownloadRequest request) {
        }
    };

    private void createDialog() {
        // The "view" report is sent before the dialog is built.
        HomeReporter.reportButton("view", "");
        // A fresh dialog per show; it reads settings and the background path in its constructor.
        memberTryDialog = new MemberTryDialog(PageManager.getInstance().getTopActivity());
        // The cancel listener is attached by tag so the popup host can report a back-key
        // dismissal.
        memberTryDialog.setMemberTryClickListener(positiveClickListener);// 0 is cancel, 1 is commit
        memberTryDialog.setTag(R.id.pop_cancle_listener, cancelListener);
        TopWindowHelper.showTop(PageManager.getInstance().getTopActivity(), memberTryDialog, 0);
    }

    /**
     * The initial true is always overwritten: an empty loginAuth fails, "0" passes, "1" and "2"
     * need a login account, other values fail.
     */
    private boolean checkLoginAuth(String loginAuth) {
        boolean loginAuthPass = true;
        Logger.getInstance().info(TAG, "loginAuth = " + loginAuth);
        if (!TextUtils.isEmpty(loginAuth)) {
            // An empty or unknown value fails. "1" and "2" apply the same login check here.
            if (LOGIN_AUTH_NONE.equals(loginAuth)
                    || LOGIN_AUTH_USER.equals(loginAuth) && !TextUtils.isEmpty(DeviceInfo.getLoginAccount())
                    || LOGIN_AUTH_USER_STRICT.equals(loginAuth) && !TextUtils.isEmpty(DeviceInfo.getLoginAccount())) {
                loginAuthPass = true;
            } else {
                loginAuthPass = false;
            }
        } else {
            loginAuthPass = false;
        }
        return loginAuthPass;
    }

    private boolean checkMemAuth(String memAuth) {
        // Same pattern as checkLoginAuth: the empty check comes first, then the three known
        // values, and anything else fails.
        boolean memAuthPass = true;
        Logger.getInstance().info(TAG, "memAuth = " + memAuth);
        if (!TextUtils.isEmpty(memAuth)) {
            // "1" requires a member code and "2" requires none; an empty or unknown value fails.
            if (MEM_AUTH_NONE.equals(memAuth)
                    || MEM_AUTH_MEMBER.equals(memAuth) && !TextUtils.isEmpty(AccountManager.getInstance().getMemberCode())
                    || MEM_AUTH_NON_MEMBER.equals(memAuth) && TextUtils.isEmpty(AccountManager.getInstance().getMemberCode())) {
                memAuthPass = true;
            } else {
                memAuthPass = false;
            }
        } else {
            memAuthPass = false;
        }
        return memAuthPass;
    }

    /**
     * Returns fractional days: 36 hours gives 1.5. A from value of 0 gives a very large number, so
     * a first show always passes the interval check.
     */
    private float calculateDays(long from, long to) {
        // 24 × 3600 × 1000 = 86,400,000 milliseconds per day, held as a float so the division
        // keeps fractions.
        final float millPerDay = 24 * 3600 * 1000;
        // Example: to − from = 129,600,000 ms gives 1.5 days.
        float day = (to - from) / millPerDay;
        Logger.getInstance().info(TAG, "day = " + day);
        return day;
    }

    private boolean isActivityParticipated() {
        // An empty or unknown contType leaves this false.
        boolean participated = false;
        // With per-user counting and no login, this is always false.
        if (CONT_TYPE_PER_USER.equals(contType)) {
            if (!TextUtils.isEmpty(DeviceInfo.getLoginAccount())) {
                // Same key that loginFeedbackListener writes on "200" for per-user counting.
                Object value = StorageUtil.getPersistent(PARTICIPATE_PREFIX + DeviceInfo.getLoginAccount() + "_" + activityId, false);
                participated = value instanceof Boolean ? (boolean) value : false;
            }
        } else if (CONT_TYPE_PER_ACTIVITY.equals(contType)) {
            Object value = StorageUtil.getPersistent(PARTICIPATE_PREFIX + activityId, false);
            participated = value instanceof Boolean ? (boolean) value : false;
        }
        return participated;
    }

    private void doPageJump() {
        // Settings are read again at click time, so the jump uses the current transType and URLs
        // rather than those checked at show time.
        SettingsInfo memberTryShade = AppShareManager.getInstance().getSettings();
        if (memberTryShade != null && !TextUtils.isEmpty(memberTryShade.transType)) {
            BaseActivity activity = PageManager.getInstance().getTopActivity();
            // Only the web jump checks for a null activity; the other jumps pass it on as is.
            if (memberTryShade.transType.equals(TRANS_TYPE_WEB) && activity != null) {
                Logger.getInstance().info(TAG, "doPageJump - PAGE_WEB_ACTIVITY");
                if (!TextUtils.isEmpty(memberTryShade.h5Url)) {
                    // The web jump passes the URL with setSid, while the type "4" jump passes it
                    // with setLinkValue and a from tag.
                    AppRouterUtil.routerTo(activity, new BasicRouterInfo.RouterInfoBuilder()
                            .setLinkType(12)
                            .setSid(memberTryShade.h5Url)
                            .build());
                } else {
                    Logger.getInstance().info(TAG, "doPageJump - h5Url is invalid");
                }
            } else if (memberTryShade.transType.equals(TRANS_TYPE_ACCOUNT)) {
                Logger.getInstance().info(TAG, "doPageJump - PAGE_ACCOUNT_CENTER");
                // 12, 60 and 61 are router link types as defined by AppRouterUtil.
                AppRouterUtil.routerTo(activity, new BasicRouterInfo.RouterInfoBuilder()
                        .setLinkType(60)
                        .build());
            } else if (memberTryShade.transType.equals(TRANS_TYPE_TENCENT_WEB)) {
                Logger.getInstance().info(TAG, "doPageJump - PAGE_TENCENT_WEB");
                if (!TextUtils.isEmpty(memberTryShade.h5Url)) {
                    AppRouterUtil.routerTo(activity, new BasicRouterInfo.RouterInfoBuilder()
                            .setLinkType(12)
                            .setLinkValue(memberTryShade.h5Url)
                            .setFrom("from_vip_activity")
                            .build());
                } else {
                    Logger.getInstance().info(TAG, "doPageJump - h5Url is invalid");
                }
            } else if (memberTryShade.transType.equals(TRANS_TYPE_LOGIN)) {
                Logger.getInstance().info(TAG, "doPageJump - PAGE_TENCENT_LOGIN");
                AppRouterUtil.routerTo(activity, new BasicRouterInfo.RouterInfoBuilder()
                        .setLinkType(61)
                        .setFrom("from_vip_activity")
                        .build());
            } else if (memberTryShade.transType.equals(TRANS_TYPE_COMMON)) {
                Logger.getInstance().info(TAG, "doPageJump - PAGE_COMMON linkValue = " + memberTryShade.linkValue);
                if (!TextUtils.isEmpty(memberTryShade.linkValue)) {
                    // The raw linkValue goes to the external router, with the top activity fetched
                    // again.
                    AppRouterUtil.externalRouterTo(PageManager.getInstance().getTopActivity(), memberTryShade.linkValue);
                } else {
                    Logger.getInstance().info(TAG, "doPageJump - linkValue is empty");
                }
            } else {
                // Covers "3" and any other unknown transType; nothing is routed.
                Logger.getInstance().info(TAG, "doPageJump - transType is invalid");
            }
        }
    }

    /**
     * Called only from downloadBackground when the settings carry no image URL or MD5.
     */
    private void deleteBackground() {
        Logger.getInstance().info(TAG, "deleteBackground");
        String backgroundPath = getBackgroundPath();
        // Deletes a single file at the background path.
        if (!TextUtils.isEmpty(backgroundPath)) {
            File backgroundFile = new File(backgroundPath);
            if (backgroundFile.exists()) {
                backgroundFile.delete();
            }
        }
    }

    /**
     * Handles the login result: on failure, or with a status other than "200" or "201", nothing
     * happens.
     */
    private EventParams.Feedback loginFeedbackListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int eventAction, String actionId, boolean isSuccess, T returnObj) {
            Logger.getInstance().info(TAG, "obj = " + returnObj);
            if (isSuccess) {
                // The success result is cast to String before the status comparisons.
                String status = (String) returnObj;
                Logger.getInstance().info(TAG, "loginStatus = " + status);
                // "201" shows the dialog again, while "200" records participation so showIfNeeded
                // skips this activity later.
                if (LOGIN_REQUIRED.equals(status)) {
                    // Runs the memory-flag check again, so this can either show a new dialog or
                    // set vipDialogNeedShow.
                    showVipDialog();
                    // 保存用户参与会员活动的状态
                } else if (LOGIN_SUCCESS.equals(status)) {
                    if (CONT_TYPE_PER_USER.equals(contType)) {
                        // The participation key matches the one isActivityParticipated reads for
                        // the same count type.
                        StorageUtil.putPersistent(PARTICIPATE_PREFIX + DeviceInfo.getLoginAccount() + "_" + activityId, true);
                    } else if (CONT_TYPE_PER_ACTIVITY.equals(contType)) {
                        StorageUtil.putPersistent(PARTICIPATE_PREFIX + activityId, true);
                    }
                }
            }
        }
    };
}
