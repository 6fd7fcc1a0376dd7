/*
 * Runs the user-center feedback page on a focus-managed layout: a main menu with a log-upload
 * entry and a usage-help entry, an entrance popup that starts log recording, and an upload panel
 * used while a recording is in progress. bindView wires the views and listeners, chooses the first
 * focused entry, and starts a help-manual download when memory storage announces a newer version.
 * setData and showLogUploadEntrance call checkRecordingState, which pauses an active recording and
 * fills the upload panel. Key handling moves focus between the two entries, opens the upload panel
 * on a long MENU press, and steps back on BACK. The main layout's visibility is also written to
 * memory storage under "key_feedback_mainview".
 */
package com.app.ucenter.feedback.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.app.tools.AppNetUtil;
import com.app.ucenter.R;
import com.app.ucenter.common.Callbacks;
import com.app.ucenter.common.FeedbackHelper;
import com.app.ucenter.common.PriceFormatter;
import com.app.ucenter.common.UcenterConstants;
import com.app.ucenter.feedback.view.FeedbackLogUploadView;
import com.app.ucenter.feedback.view.LogUploadEntranceView;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.app.model.AppConstants;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.ExtraBackRouter;
import com.lib.service.Logger;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.VersionUtil;
import com.lib.util.download.DownloadRequest;
import com.lib.util.download.FileDownloader;
import com.lib.util.download.FileLoadListener;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FeedBackViewManager extends BasePage {

    private static final String TAG = "FeedBackViewManager";

    /**
     * Bundle key for the focused main-menu entry: 1 means the log-upload entry, 2 the usage-help
     * entry.
     */
    private final static String CURRENT_FOCUSVIEW_KEY = "current_focusview_key";
    private final String SHOW_LOG_UPLOAD_KEY = "key_show_log_upload";
    private final String CUR_DISPLAY_LAYOUT_KEY = "key_cur_display_layout";

    private Context context;
    private FocusManagerLayout focusManagerLayout;
    private View currentFocusView;
    /**
     * Time of the first MENU key-down (repeat count 0); a long press is measured from it against a
     * 1500 ms threshold.
     */
    private long lastMenuPressTime;
    /**
     * Focus id read back from the bundle; 1 and 2 select an entry, and any other value leaves
     * currentFocusView as it was.
     */
    private int savedFocusId = -1;

    private FocusRelativeLayout mainLayout;

    // 反馈菜单
    private FocusImageView qqQrcodeImg;
    private FocusTextView feedbackTitleTxt;
    private FocusRelativeLayout logUploadLayout;
    private FocusImageView logUploadBtn;
    private FocusTextView logUploadTxt;
    private FocusImageView usingHelpBtn;
    private FocusTextView usingHelpTxt;
    private FocusRelativeLayout usingHelpLayout;

    // 日志上传派入模块
    private LogUploadEntranceView logUploadEntranceView;

    // 日志上传模块
    private FeedbackLogUploadView feedbackLogUploadView;

    /**
     * Set to true just before the download starts and back to false in onFileLoadEnd; while it is
     * true getHelpUrl ignores the cache, since the old manual directory has just been deleted.
     */
    private boolean manualDownloading = false; // 使用说明文件（zip压缩包？）是否下载中
    /**
     * Set by onRevertBundle; bindView, setViewVisibility and checkRecordingState then use the
     * saved focus and panel layout instead of the defaults.
     */
    private boolean restoredFromBundle = false;
    private boolean showLogUploadRestored = false;
    /**
     * True when handleMessage gets a non-empty string in default mode; it is passed on to the
     * upload panel.
     */
    private boolean enterFromOtherPage = false;

    /**
     * Created only for a "feedback_timeout" message and holds it under "type"; when it is absent,
     * a null map is passed to the upload panel's setData.
     */
    private Map<String, Object> timeoutParams = null;
    /**
     * Holds "key_layout_id", the panel layout to show again after a restore; checkRecordingState
     * defaults it to the before-upload layout.
     */
    private Map<String, Object> layoutParams = null;

    /**
     * Looks up and styles every view, attaches the click, focus and panel callbacks, and focuses
     * one main-menu entry. The fields it fills are used by every other method, so it must run
     * before key events, bundle saves or callbacks reach this page.
     */
    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        context = rootView.getContext();
        focusManagerLayout = (FocusManagerLayout) rootView;
        mainLayout = (FocusRelativeLayout) rootView.findViewById(R.id.feddback_main_layout);        // 反馈界面主要部分

        // 反馈页面标题部分
        qqQrcodeImg = (FocusImageView) rootView.findViewById(R.id.qq_qrcode_img);
        qqQrcodeImg.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.settings_contactus_qq_qr));

        feedbackTitleTxt = (FocusTextView) rootView.findViewById(R.id.feedback_title_txt);
        feedbackTitleTxt.setText(ResManager.getInstance().getString(R.string.user_center_feedback_title));

        // 日志上传弹窗LogUploadEntranceView
        logUploadEntranceView = (LogUploadEntranceView) rootView.findViewById(R.id.log_upload_entranceview);
        logUploadEntranceView.setViewClickListener(uploadViewClickListener);
        // One top-to-bottom gradient drawable serves as the background of both the entrance popup
        // and the upload panel.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { Color.parseColor("#1f1f21"), Color.parseColor("#111112") });

        logUploadEntranceView.setBackgroundDrawable(gradientDrawable);

        // 日志上传按钮
        logUploadLayout = (FocusRelativeLayout) rootView.findViewById(R.id.log_upload_layout);
        logUploadLayout.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.set_btn_bg_normal));
        logUploadLayout.setClipChildren(false);
        logUploadLayout.setFocusable(true);
        // While a recording is running, the entrance popup is skipped and the upload panel opens
        // in its before-upload layout. Otherwise the popup opens so that a recording can be
        // started.
        logUploadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isRecording = FeedbackHelper.getInstance().isRecording();

                // 隐藏主界面
                setMainLayoutVisible(false);

                if (isRecording) {
                    // 日志上传需要的方法不一样
                    FeedbackHelper.getInstance().setWarningVisible(false);
                    feedbackLogUploadView.setBeforeUploadLayout();
                    feedbackLogUploadView.setVisibility(View.VISIBLE);
                    focusManagerLayout.setFocusedView(feedbackLogUploadView.getConfirmUploadBtn(), View.FOCUS_DOWN);
                } else {
                    // 反馈页面中“日志上传”按钮对应的LogUploadView
                    logUploadEntranceView.setVisibility(View.VISIBLE);
                    focusManagerLayout.setFocusedView(logUploadEntranceView.getLogUploadBtn(), View.FOCUS_DOWN);
                }
            }
        });

        logUploadBtn = (FocusImageView) rootView.findViewById(R.id.log_upload_btn);
        logUploadBtn.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.ic_setting_upload_normal));
        logUploadTxt = (FocusTextView) rootView.findViewById(R.id.log_upload_txt);

        // 使用帮助按钮
        usingHelpBtn = (FocusImageView) rootView.findViewById(R.id.using_help_btn);
        usingHelpBtn.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.ic_setting_help_normal));
        usingHelpTxt = (FocusTextView) rootView.findViewById(R.id.using_help_txt);
        usingHelpLayout = (FocusRelativeLayout) rootView.findViewById(R.id.using_help_layout);
        usingHelpLayout.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.set_btn_bg_normal));
        usingHelpLayout.setFocusable(true);
        usingHelpLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The help page URL comes from getHelpUrl, so the unpacked cached manual is used
                // when it exists and is not being replaced; otherwise the bundled asset page is
                // used.
                AppRouterUtil.routerTo(context,
                        new BasicRouterInfo.RouterInfoBuilder().setLinkType(12).setLinkValue("helpBooK").setSid(getHelpUrl()).build());

            }
        });

        // 日志上传和使用帮助按钮焦点效果
        FocusParams focusParams = new FocusParams(1.1f, 1.1f, 0, 1.0f);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.set_btn_bg_focused));
        focusParams.setFocusDrawable(focusDrawable);

        logUploadLayout.setFocusPadding(new Rect(26, 16, 26, 48));
        logUploadLayout.setFocusParams(focusParams);
        logUploadLayout.setDrawFocusAboveContent(false);
        // Swaps the text colour, weight and shadow and the icon between focused and normal
        // variants; the usage-help entry mirrors this logic with its own icons.
        logUploadLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // 文字
                    logUploadTxt.setTextColor(ResManager.getInstance().getColor(R.color.white));
                    logUploadTxt.setTypeface(Typeface.DEFAULT_BOLD);
                    logUploadTxt.setShadowLayer(1f, 0f, 4f, ResManager.getInstance().getColor(R.color.black_10));

                    // icon
                    logUploadBtn.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.ic_setting_upload_focused));

                } else {
                    // 文字
                    logUploadTxt.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
                    logUploadTxt.setTypeface(Typeface.DEFAULT);
                    logUploadTxt.setShadowLayer(0f, 0f, 4f, ResManager.getInstance().getColor(R.color.black_10));

                    // icon
                    logUploadBtn.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.ic_setting_upload_normal));
                }
            }
        });

        FocusParams usingHelpParams = new FocusParams(1.1f, 1.1f, 0, 1.0f);
        FocusDrawable usingHelpFocusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.set_btn_bg_focused));
        usingHelpParams.setFocusDrawable(focusDrawable);
        usingHelpLayout.setFocusPadding(new Rect(26, 16, 26, 48));
        usingHelpLayout.setFocusParams(focusParams);
        usingHelpLayout.setDrawFocusAboveContent(false);
        usingHelpLayout.setClipChildren(false);
        usingHelpLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // 文字
                    usingHelpTxt.setTextColor(ResManager.getInstance().getColor(R.color.white));
                    usingHelpTxt.setTypeface(Typeface.DEFAULT_BOLD);
                    usingHelpTxt.setShadowLayer(1f, 0f, 4f, ResManager.getInstance().getColor(R.color.black_10));

                    // icon
                    usingHelpBtn.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.ic_setting_help_focused));

                } else {
                    // 文字
                    usingHelpTxt.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
                    usingHelpTxt.setTypeface(Typeface.DEFAULT);
                    usingHelpTxt.setShadowLayer(0f, 0f, 4f, ResManager.getInstance().getColor(R.color.black_10));

                    // icon
                    usingHelpBtn.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.ic_setting_help_normal));
                }
            }
        });

        // The upload panel takes the focus layout so it can move focus itself, and it reports
        // clicks and its own hiding through the two callback fields below.
        feedbackLogUploadView = (FeedbackLogUploadView) (rootView.findViewById(R.id.view_feedback_uploadview));
        feedbackLogUploadView.setBackgroundDrawable(gradientDrawable);
        feedbackLogUploadView.setFocusManageLayout(focusManagerLayout);
        feedbackLogUploadView.setViewClickListener(uploadViewClickListener);
        feedbackLogUploadView.setShowViewListener(uploadShowListener);

        // The first focused entry is the saved one after a restore and the log-upload entry
        // otherwise; the same choice is repeated in setViewVisibility.
        if (restoredFromBundle) {
            if (savedFocusId == 1) {
                currentFocusView = logUploadLayout;
            } else if (savedFocusId == 2) {
                currentFocusView = usingHelpLayout;
            }
        } else {
            currentFocusView = logUploadLayout;
        }

        focusManagerLayout.setFocusedView(currentFocusView, View.FOCUS_DOWN);

        // 下载使用说明文件（zip压缩包？）
        downloadHelpManual();
    }

    /**
     * Any data delivery re-checks the recording state, which can switch the page to the upload
     * panel.
     */
    @Override
    public <T> void setData(T t) {
        checkRecordingState();
    }

    /**
     * Handles long MENU presses, left/right moves between the two entries while the main menu
     * shows, and BACK on key-up, and passes every other key to BasePage.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (KeyUtil.getKeyCode(event)) {
                // The first key-down records the time and returns false so the press is not
                // consumed. A held key then sends repeats, and once 1500 ms have passed a repeat
                // opens the entrance; earlier repeats are just consumed. Example: press at 0, a
                // repeat at 1550 opens it, and the key-up at 2000 does nothing more, because the
                // main menu is then hidden and showLogUploadEntrance returns at once.
                case KeyEvent.KEYCODE_MENU:
                    if (event.getRepeatCount() == 0) {
                        lastMenuPressTime = System.currentTimeMillis();
                        return false;
                    } else if (System.currentTimeMillis() - lastMenuPressTime >= 1500) {
                        showLogUploadEntrance();
                    }
                    return true;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (mainLayout.getVisibility() == View.VISIBLE) {
                        if (currentFocusView == usingHelpLayout) {
                            currentFocusView = logUploadLayout;
                            focusManagerLayout.setFocusedView(currentFocusView, 0);
                            return true;
                        }
                    }

                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (mainLayout.getVisibility() == View.VISIBLE) {
                        if (currentFocusView == logUploadLayout) {
                            currentFocusView = usingHelpLayout;
                            focusManagerLayout.setFocusedView(currentFocusView, 0);
                            return true;
                        }

                    }
                    break;

                // BACK key-down is consumed so that only its key-up acts.
                case KeyEvent.KEYCODE_BACK:
                    return handled;

            }

        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_MENU) {
                // A tap (down at 0, up at 200 ms) fails this check and falls through to BasePage.
                boolean needShow = (System.currentTimeMillis() - lastMenuPressTime) >= 1500;
                if (needShow) {
                    showLogUploadEntrance();
                    return handled;
                }
            }
            // BACK closes the topmost layer first: the entrance popup goes back to the main menu;
            // from the main menu the page exits after clearing the stored visibility flag; the
            // upload panel handles BACK itself.
            if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_BACK) {
                if (logUploadEntranceView.getVisibility() == View.VISIBLE) {
                    logUploadEntranceView.setVisibility(View.INVISIBLE);
                    setMainLayoutVisible(true);
                    focusManagerLayout.setFocusedView(currentFocusView, 0);
                    return handled;
                } else if (mainLayout.getVisibility() == View.VISIBLE) {
                    CoreInitializer.getStorageManager().saveMemoryData("key_feedback_mainview", false);
                    ExtraBackRouter.handleBackPressed();
                    return handled;
                } else if (feedbackLogUploadView.getVisibility() == View.VISIBLE) {
                    return feedbackLogUploadView.dispatchKeyEvent(event);
                }
            }

        }

        handled = super.dispatchKeyEvent(event);
        return handled;
    }

    /**
     * Saves which entry had focus, only while the main menu shows, and, while the upload panel
     * shows, a flag plus the panel's current layout id so that onRevertBundle can rebuild both.
     */
    @Override
    public <T> void onSaveBundle(T t) {
        super.onSaveBundle(t);

        if (t instanceof Bundle) {

            Bundle savedState = (Bundle) t;

            if (mainLayout.getVisibility() == View.VISIBLE) {
                // Any focus other than the two entries is saved as 1, the log-upload entry.
                savedState.putInt(CURRENT_FOCUSVIEW_KEY, (currentFocusView == logUploadLayout ? 1 :
                        currentFocusView == usingHelpLayout ? 2 :
                                1));
            }

            if (feedbackLogUploadView.getVisibility() == View.VISIBLE) {
                savedState.putBoolean(SHOW_LOG_UPLOAD_KEY, true);
                savedState.putInt(CUR_DISPLAY_LAYOUT_KEY, feedbackLogUploadView.getCurrentViewId());
            }
        }
    }

    /**
     * Marks the page as restored even when the argument is not a Bundle. Missing keys read as 0 or
     * false, so without a saved panel layoutParams stays null.
     */
    @Override
    public <T> void onRevertBundle(T t) {
        super.onRevertBundle(t);
        restoredFromBundle = true;

        if (t instanceof Bundle) {

            Bundle savedState = (Bundle) t;
            savedFocusId = savedState.getInt(CURRENT_FOCUSVIEW_KEY);

            showLogUploadRestored = savedState.getBoolean(SHOW_LOG_UPLOAD_KEY);

            if (showLogUploadRestored) {
                layoutParams = new HashMap<String, Object>();
                int curDisplayLayoutId = savedState.getInt(CUR_DISPLAY_LAYOUT_KEY);
                layoutParams.put("key_layout_id", curDisplayLayoutId);
            }
        }
    }

    /**
     * Picks the focus entry the same way bindView does, then shows the page either on the upload
     * panel (message "key_enter_logupload", focused on its confirm button) or on the main menu
     * with the panel hidden; visible false only hides the root layout.
     */
    public void setViewVisibility(String message, boolean visible) {
        if (restoredFromBundle) {
            if (savedFocusId == 1) {
                currentFocusView = logUploadLayout;
            } else if (savedFocusId == 2) {
                currentFocusView = usingHelpLayout;
            }
        } else {
            currentFocusView = logUploadLayout;
        }

        if (visible) {
            focusManagerLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(message) && message.equals("key_enter_logupload")) {
                feedbackLogUploadView.setVisibility(View.VISIBLE);
                setMainLayoutVisible(false);
                focusManagerLayout.setFocusedView(feedbackLogUploadView.getConfirmUploadBtn(), View.FOCUS_DOWN);
            } else {
                setMainLayoutVisible(true);
                feedbackLogUploadView.setVisibility(View.INVISIBLE);
                focusManagerLayout.setFocusedView(currentFocusView, View.FOCUS_DOWN);
            }

            focusManagerLayout.setVisibility(View.VISIBLE);
        } else {
            focusManagerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reports the root layout's visibility, which setViewVisibility controls.
     */
    public boolean isVisible() {
        if (focusManagerLayout.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Last string received in default mode; checkRecordingState compares it with
     * "feedback_timeout".
     */
    private String message;

    /**
     * Only default-mode messages set the entry flag and timeout params; any other type clears the
     * flag. A default-mode message whose payload is not a String leaves the flag unchanged. The
     * flag is forwarded only after bindView has set up the upload panel.
     */
    @Override
    public <T> void handleMessage(int type, T t) {
        super.handleMessage(type, t);
        if (type == UcenterConstants.defaultMode) {
            if (t instanceof String) {
                message = (String) t;
                enterFromOtherPage = !TextUtils.isEmpty(message);

                if (message.equals("feedback_timeout")) {
                    if (timeoutParams == null) {
                        timeoutParams = new HashMap<String, Object>();
                    }
                    timeoutParams.put("type", message);
                }
            }
        } else {
            enterFromOtherPage = false;
        }

        if (feedbackLogUploadView != null) {
            feedbackLogUploadView.setIsEnterFromOtherPage(enterFromOtherPage);
        }
    }

    // 检测是否在录制中
    private void checkRecordingState() {
        boolean isRecording = FeedbackHelper.getInstance().isRecording();

        Logger.getInstance().debug(TAG, "isDuringRecord = " + isRecording);

        if (isRecording) {
            FeedbackHelper.getInstance().pause();

            if (restoredFromBundle) {
                if (layoutParams == null) {
                    layoutParams = new HashMap<String, Object>();
                    layoutParams.put("key_layout_id", R.id.layout_before_upload);
                }

                feedbackLogUploadView.setData(true, layoutParams);
            } else {
                feedbackLogUploadView.setData(false, timeoutParams);
            }

            feedbackLogUploadView.setVisibility(View.VISIBLE);
            focusManagerLayout.setFocusedView(feedbackLogUploadView.getConfirmUploadBtn(), View.FOCUS_DOWN);
        } else if (!restoredFromBundle && !TextUtils.isEmpty(message) && message.equals(
                "feedback_timeout")) {
            setMainLayoutVisible(false);
            feedbackLogUploadView.setVisibility(View.VISIBLE);
            feedbackLogUploadView.setData(false, timeoutParams);
        }
    }

    // 获取帮助参数的url
    private String getHelpUrl() {
        String path = "file:///android_asset/kids_help/help.html";
        String zipLocalPath = getCachedHelpUrl();

        if (!TextUtils.isEmpty(zipLocalPath) && !manualDownloading) {
            Logger.getInstance().debug(TAG, "use cache data: path=" + zipLocalPath);
            path = zipLocalPath;
        }

        return path;
    }

    // 获取本地已解压的帮助页面路径
    private String getCachedHelpUrl() {
        AppConstants.Triple tripleHelpHandbook = (AppConstants.Triple)
                CoreInitializer.getStorageManager().getMemoryData("key_help_handbook");
        String zipLocalPath = getCachedManualPath(tripleHelpHandbook);
        String zipUnpackPath = "";
        try {
            if (!TextUtils.isEmpty(zipLocalPath)) {
                // A file name that contains "zip" but not ".zip" makes indexOf return -1, so
                // substring throws; the catch below then yields an empty string.
                zipUnpackPath = zipLocalPath.substring(0, zipLocalPath.indexOf(".zip")) + "/help.html";
                File mapFile = new File(zipUnpackPath);
                if (mapFile.exists()) {
                    zipUnpackPath = "file:///" + zipUnpackPath;
                } else {
                    zipUnpackPath = "";
                }
            }
        } catch (Exception e) {
            zipUnpackPath = "";
            e.printStackTrace();
        }

        return zipUnpackPath;
    }

    // 根据下载地址得到本地缓存的压缩包路径
    private String getCachedManualPath(AppConstants.Triple handbook) {
        String path = "";
        if (handbook == null || TextUtils.isEmpty(handbook.third)) {
            return path;
        }

        try {
            int beginIndex = handbook.third.lastIndexOf("/");
            String fileName = handbook.third.substring(beginIndex + 1);
            if (fileName.contains("zip")) {
                path = context.getCacheDir() + "/manual/" + fileName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    // 使用帮助功能
    private void downloadHelpManual() {
        String defaultVersion = ResManager.getInstance().getString(R.string.help_manual_version);
        String localCachedVersion = (String) CoreInitializer
                .getStorageManager()
                .getSharedPreferenceData("key_local_help_manual_version", defaultVersion, 2);

        AppConstants.Triple tripleHelpHandbook = (AppConstants.Triple)
                CoreInitializer.getStorageManager().getMemoryData("key_help_handbook");

        if (tripleHelpHandbook != null && VersionUtil.isNewer(localCachedVersion, tripleHelpHandbook.second)) {
            String cachedManualPath = getCachedManualPath(tripleHelpHandbook);
            if (!TextUtils.isEmpty(cachedManualPath)) {
                // 下载压缩包到cachedManualPath，并解压
                final AppConstants.Triple manual = tripleHelpHandbook;
                manualDownloading = true;

                // 删除之前的说明文件
                File destFileRoot = new File(cachedManualPath).getParentFile();
                PriceFormatter.deleteFile(destFileRoot);

                Logger.getInstance().info(TAG, "begin to download manual file...");
                FileDownloader.downloadAndUnzipWithMd5(0, tripleHelpHandbook.third,
                        cachedManualPath, tripleHelpHandbook.first, new FileLoadListener() {

                            @Override
                            public void onFileLoad(boolean success, DownloadRequest downloadRequest) {

                            }

                            @Override
                            public void onFileLoadEnd(boolean success, DownloadRequest downloadRequest) {
                                // The stored version is updated only on success, so a failed
                                // download is tried again the next time bindView runs.
                                manualDownloading = false;
                                if (success) {
                                    CoreInitializer.getStorageManager()
                                            .saveSharedPreferenceData(
                                                    "key_local_help_manual_version",
                                                    manual.second,
                                                    2);
                                }

                                Logger.getInstance().info(TAG, "onFileLoadEnd(), success=" + success);
                            }
                        });
            }
        }

    }

    /**
     * Uses INVISIBLE rather than GONE and mirrors the state into memory storage under
     * "key_feedback_mainview", where BACK handling also writes false.
     */
    private void setMainLayoutVisible(boolean visible) {
        int visibility = (visible) ? View.VISIBLE : View.INVISIBLE;
        mainLayout.setVisibility(visibility);

        CoreInitializer.getStorageManager().saveMemoryData("key_feedback_mainview",
                visibility == View.VISIBLE);
    }

    // 显示日志上传入口
    private void showLogUploadEntrance() {
        if (mainLayout.getVisibility() == View.VISIBLE) {
            setViewVisibility("key_enter_logupload", true);
            checkRecordingState();
        }
    }

    /**
     * Shared by the entrance popup and the upload panel; the result value is the id of the button
     * that was clicked.
     */
    private Callbacks.IntCallback uploadViewClickListener = new Callbacks.IntCallback() {
        @Override
        public void onValue(int resultValue) {
            // Starting a recording needs a network connection. Without one, a toast appears and
            // the popup stays open; with one, the popup closes, the main menu returns with its
            // last focus, and recording starts.
            if (resultValue == R.id.setting_feedback_start_record_btn) {
                if (AppNetUtil.isNetworkConnected(context)) {
                    logUploadEntranceView.setVisibility(View.INVISIBLE);
                    setMainLayoutVisible(true);
                    focusManagerLayout.setFocusedView(currentFocusView, 0);

                    FeedbackHelper.getInstance().start(true, "", 0);

                } else {
                    ToastWidget.makeText(PageManager.getInstance().getTopActivity(),
                            ResManager.getInstance().getString(R.string.tip_unconnect_network), 0)
                            .show();
                }

                return;
            }

            // Both of these panel buttons close the panel and return focus to the log-upload
            // entry.
            if (resultValue == R.id.btn_next_feedback || resultValue == R.id.btn_urge_resolve) {
                // 继续提报日志按钮
                feedbackLogUploadView.setVisibility(View.INVISIBLE);
                setMainLayoutVisible(true);
                focusManagerLayout.setFocusedView(logUploadLayout, View.FOCUS_DOWN);
            }
        }
    };

    /**
     * Called when the upload panel changes its shown state. On hiding, the panel is made
     * invisible; the main menu comes back only when the reported id is the main layout's id,
     * otherwise it stays hidden.
     */
    private Callbacks.BooleanIntCallback uploadShowListener = new Callbacks.BooleanIntCallback() {
        @Override
        public void onResult(boolean isShowing, int resultValue) {
            if (!isShowing) {
                feedbackLogUploadView.setVisibility(View.INVISIBLE);

                if (resultValue == R.id.feddback_main_layout) {
                    setMainLayoutVisible(true);
                    focusManagerLayout.setFocusedView(logUploadLayout, View.FOCUS_DOWN);
                }

            }
        }
    };
}
