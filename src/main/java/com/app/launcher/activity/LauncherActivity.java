/*
 * Runs the home screen and shows a root layout that LauncherInitHelper has already built. There
 * are two start paths. When background loading is off, onCreate loads the theme and attaches the
 * layout at once. When it is on, initLauncher runs either in onCreate, if the helper has finished
 * preloading, or later from preLoadCallback. The created and componentsReady flags make that full
 * init run at most once. The activity registers itself as the helper's preload callback and the
 * presenter's refresh callback. Its page lifecycle hooks forward show, hide and destroy to
 * LauncherPresenter and start or stop the alarm reminder. They also keep the
 * "member_dialog_can_show" memory flag true while the launcher is visible, and the back key opens
 * an exit confirmation dialog.
 */
package com.app.launcher.activity;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.app.launcher.data.HomeReporter;
import com.app.launcher.data.LauncherInitHelper;
import com.app.launcher.membertry.VipActivityHelper;
import com.app.launcher.model.LauncherConstants;
import com.app.launcher.theme.LauncherThemeManager;
import com.app.launcher.viewpresenter.LauncherPresenter;
import com.app.launcher.viewpresenter.base.RefreshCallback;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.hm.playsdk.alarmClockRemindView.AlarmClockRemindController;
import com.lib.account.BabyLearnManager;
import com.lib.baseView.MedusaActivity;
import com.lib.bilog.BiLogHelper;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.entry.R;
import com.lib.ota.OtaUpdateManager;
import com.lib.service.Logger;
import com.lib.share.AppShareManager;
import com.lib.e.imagetag.ImageTagCache;
import com.lib.util.DeviceInfo;
import com.lib.util.PushDexUpdater;
import com.lib.util.StorageUtil;
import com.lib.view.widget.dialog.PopupDialog;
import com.lib.view.widget.dialog.view.DialogRootLayout;
import com.quadarix.android.App;
import com.quadarix.android.riki.AdRikiManager;
import com.plugin.res.ResManager;

public class LauncherActivity extends MedusaActivity implements LauncherInitHelper.PreLoadCallback, RefreshCallback {
    private static final String TAG = "MoretvLauncherActivity";

    /**
     * Set at the start of onCreate, so a preload callback that arrives before creation does not
     * start init.
     */
    private boolean created;
    /**
     * Set at the start of initLauncher, so onCreate and preLoadCallback cannot both run it.
     */
    private boolean componentsReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        Logger.getLogger().info(TAG, "onCreate start");
        BiLogHelper.getInstance().resetPageStack();
        initEvent();

        // With background loading off, the layout is ready now, so it is attached directly and no
        // delayed loading view is scheduled.
        if (!LauncherInitHelper.getInstance().isBgLoadEnabled()) {
            Logger.getLogger().info(TAG, "reset");
            LauncherThemeManager.getInstance(App.instance).loadPreTheme();
            attachLauncherView();
            // Allows the member dialog while the launcher is shown; onStopPage sets this back to
            // false.
            StorageUtil.putMemory("member_dialog_can_show", true);
            HomeReporter.reportEvent(null, 4);
        } else if (LauncherInitHelper.getInstance().isInitFinished() && !componentsReady) {
            Logger.getLogger().info(TAG, "onCreate init");
            initLauncher();
        }
    }

    private void attachLauncherView() {
        // Android refuses to add a view that still has a parent. The fallback detaches the shared
        // root layout from its old parent and retries, and a second failure is only printed.
        try {
            setContentView(LauncherInitHelper.getInstance().getRootLayout());
        } catch (Exception e) {
            try {
                ViewParent parent = LauncherInitHelper.getInstance().getRootLayout().getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(LauncherInitHelper.getInstance().getRootLayout());
                }
                setContentView(LauncherInitHelper.getInstance().getRootLayout());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void initLauncher() {
        Logger.getLogger().info(TAG, "init start");
        componentsReady = true;
        // Turning background loading off sends any later onCreate down the direct-attach branch
        // instead of through init again.
        LauncherInitHelper.getInstance().setBgLoadEnabled(false);
        initComponents();
        AdRikiManager.getInstance().startDexFile();
        // Shows a loading view only if CMS data has not arrived within 2.5 seconds.
        showLoadingDelayed();
        HomeReporter.reportEvent(null, 1);
        Logger.getLogger().info(TAG, "init finish");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isHandled = true;
        // While the guide is shown, every key event is consumed. Only key-up hides the guide, so
        // the key that dismisses it never reaches the page.
        if (LauncherInitHelper.getInstance().isGuideShown()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                LauncherInitHelper.getInstance().hideGuideView();
            }
            return isHandled;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void initPageManager() {

    }

    public void initEvent() {
        LauncherInitHelper.getInstance().setPreLoadCallback(this);
        LauncherPresenter.getInstance().setRefreshCallback(this);
    }

    private void clearPresenter() {
        // The cast picks the clearRefreshCallback overload that takes a RefreshCallback.
        LauncherPresenter.getInstance().clearRefreshCallback((RefreshCallback) null);
    }

    public void initComponents() {
        Logger.getLogger().info(TAG, "setContentView start");
        attachLauncherView();
        LauncherInitHelper.getInstance();
        // Forces a redraw of the layout that was just attached.
        LauncherInitHelper.getInstance().getRootLayout().invalidate();
        Logger.getLogger().info(TAG, "setContentView finish");
    }


    @Override
    protected void onResumePage() {
        Logger.getLogger().info(TAG, "onResume");
        super.onResumePage();
        // Runs on every resume, so the presenter refreshes each time the launcher comes back to
        // the front.
        LauncherPresenter.getInstance().onShow();
        AlarmClockRemindController.getInstance().start();
    }

    @Override
    protected void onPausePage() {
        super.onPausePage();

    }

    @Override
    protected void onStopPage() {
        super.onStopPage();
        Logger.getLogger().info(TAG, "onStop");

        LauncherPresenter.getInstance().onHide();
        clearPresenter();
        // Blocks the member dialog while the launcher is hidden.
        StorageUtil.putMemory("member_dialog_can_show", false);
    }

    @Override
    protected void onStartPage() {
        super.onStartPage();
    }

    @Override
    protected void onDestroyPage() {
        super.onDestroyPage();
        LauncherPresenter.getInstance().onDestroy();
        AlarmClockRemindController.getInstance().stop();
        Logger.getLogger().info(TAG, "onDestroy");
    }

    @Override
    public void refreshUICallback(LauncherConstants.PresenterType type) {
        // Only the widget presenter's refresh is handled. The auto-hide flag makes the tasks below
        // run once: the first refresh turns it off, then enables the member dialog, uploads device
        // info, checks for push updates and, when its switch is nonzero, starts baby info sync.
        if (type == LauncherConstants.PresenterType.LAUNCHERWIDGETPRESENTER) {
            Logger.getLogger().info(TAG, "refreshUICallback");
            ImageTagCache.requestImageTags(App.instance);
            if (LauncherInitHelper.getInstance().isAutoHideEnabled()) {
                LauncherInitHelper.getInstance().setAutoHideEnabled(false);
                StorageUtil.putMemory("member_dialog_can_show", true);
                BiLogHelper.getInstance().uploadDeviceInfo();
                PushDexUpdater.checkUpdate();

                if (AppShareManager.getInstance().getTableConfig().babyInfoSyncSwitch != 0) {
                    BabyLearnManager.getInstance().startSyncBabyInfo();
                }
            }
        }
    }

    private void checkOtaDialog() {
        // The OTA dialog takes precedence. If the memory flag is true, the update dialog is shown
        // and the flag is reset so it appears only once, and the VIP dialog is considered only
        // when no OTA dialog was shown.
        Object object = CoreInitializer.getStorageManager().getMemoryData("ota_need_show_dialog");
        boolean otaShown = false;
        if (object instanceof Boolean) {
            otaShown = (Boolean) object;
            if (otaShown) {
                OtaUpdateManager.getInstance().showUpdateDialog();
                CoreInitializer.getStorageManager().saveMemoryData("ota_need_show_dialog", false);
            }
        }

        if (!otaShown) {
            if (VipActivityHelper.getInstance().isVipDialogNeedShow()) {
                VipActivityHelper.getInstance().showVipDialog();
            }
        }

    }

    private void showLoadingDelayed() {
        DeviceInfo.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the delay ends, so a data arrival during the delay cancels the
                // loading view.
                if (!LauncherInitHelper.getInstance().isCmsDataReceived()) {
                    Logger.getLogger().info(TAG, "showLoading");
                    LauncherInitHelper.getInstance().showLoadingView();
                    LauncherInitHelper.getInstance().startLoadingWait();
                }
            }
        }, 2500);

    }

    @Override
    public void preLoadCallback() {
        // Runs init only once onCreate has happened and only if onCreate has not already run it.
        if (created && !componentsReady) {
            Logger.getLogger().info(TAG, "preLoadCallback init");
            initLauncher();
            // Shows the presenter right after init, because onResumePage may already have run
            // before the components existed.
            LauncherPresenter.getInstance().onShow();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key never finishes the activity directly; only the dialog's exit button ends
        // the app.
        showExitDialog();
    }

    private void showExitDialog() {
        String rightMessage = ResManager.getInstance().getString(R.string.dialog_exit_right_btn_message);
        String leftMessage = ResManager.getInstance().getString(R.string.dialog_exit_left_btn_message);
        // Builds the dialog on PageManager's top activity, which is not necessarily this one.
        PopupDialog dialog = new PopupDialog.Builder(PageManager.getInstance().getTopActivity())
                .setTitle("")
                .setMessage("")
                .setPositiveButton(leftMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .setNegativeButton(rightMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.getLogger().info(TAG, "press confirm exit app ...");
                        AppShareManager.getInstance().exitApp();
                    }
                }).create();
        // A fully transparent window background lets the custom drawable set below show through.
        dialog.setBackground(new ColorDrawable(0));
        DialogRootLayout rootLayout = dialog.getRootLayout();
        Drawable background = ResManager.getInstance().getDrawable(R.drawable.exit_dialog_bg);
        // Design coordinates are scaled to the screen by ScaleUtil before being used as the
        // drawable's bounds.
        background.setBounds(ScaleUtil.scale(340), ScaleUtil.scale(130), ScaleUtil.scale(1580), ScaleUtil.scale(950));
        rootLayout.backgroundDrawable = background;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootLayout.buttonContainer.getLayoutParams();
        // Pushes the buttons down by a scaled top margin so they sit inside the custom background.
        params.topMargin = ScaleUtil.scale(122);
        rootLayout.buttonContainer.setLayoutParams(params);
        dialog.show();

    }
}
