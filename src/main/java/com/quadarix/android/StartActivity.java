/*
 * Entry activity that sorts each onCreate into three cases, using the intent's CLEAR_TASK flag and
 * whether PageManager already has a top page. The cases are: exit a running app, cold-start
 * initialization with an optional splash, or finish the existing top page. Every case stores the
 * launch mode from InitHelper.resolveLaunchMode. Each onResume runs the startup task in the
 * background and refreshes the background; it routes onward unless a splash is showing, in which
 * case splashCallback routes when the splash ends. Routing goes external when the stored launch
 * payload contains page, otherwise to SingleActivity.
 */
package com.quadarix.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.app.launcher.data.LauncherInitHelper;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.evlelor.database.NormalDatabase;
import com.lib.account.MemberManager;
import com.lib.bilog.BiLogHelper;
import com.lib.control.PageManager;
import com.lib.control.activity.BaseActivity;
import com.lib.control.activity.SingleActivity;
import com.lib.entry.R;
import com.lib.logservice.LogcatHelper;
import com.lib.request.RequestUtils;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.service.Logger;
import com.lib.share.AppShareManager;
import com.lib.share.ForbiddenTimeManager;
import com.lib.e.imagetag.ImageTagCache;
import com.lib.setting.GeneralHttpDao;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DeviceInfo;
import com.lib.util.OpenScreenUtil;
import com.lib.util.PushManager;
import com.lib.util.StorageUtil;
import com.quadarix.android.riki.AdRikiManager;
import com.quadarix.android.config.AppConfigManager;
import com.quadarix.android.config2.DeviceLoginHelper;
import com.quadarix.android.message.MessageManager;
import com.quadarix.android.service.order.OrderManagerImpl;
import com.belravex.player.MoreTvPlayerStore;
import com.plugin.res.ResManager;

import java.lang.reflect.Method;

/**
 * The activity is the entry point of app.
 */
public class StartActivity extends BaseActivity {
    private static final String TAG = "StartActivity";
    /**
     * Set in every onCreate branch; read by updateLaunchState and setHomeBackground.
     */
    private AppConstants.LaunchMode launchMode; //启动模式
    View startHomeView;
    private FocusImageView splashImage; //开屏图片
    /**
     * True when OpenScreenUtil shows a splash; routing then waits for splashCallback instead of
     * happening in onResume.
     */
    private boolean splashShown = false;

    /**
     * Run once per cold start through RequestUtils; it requests the settings without area and
     * loads the image-tag config.
     */
    private EventTask initTask = new EventTask() {
        @Override
        public boolean doTask() {
            GeneralHttpDao.getInstance();
            GeneralHttpDao.requestSettingWithoutArea(null, -1, App.instance);
            //获取角标配置
            ImageTagCache.loadImageTags(App.instance);
            return false;
        }

        @Override
        public <Params> void inputs(Params o) {

        }

        @Override
        public <TResult> TResult outputs() {
            return null;
        }
    };

    /**
     * Executed on every onResume, so each step here repeats per resume unless guarded.
     */
    private EventTask startupTask = new EventTask() {
        @Override
        public boolean doTask() {
            updateLaunchState();
            AppShareManager.getInstance().setExitCallback(InitHelper.exitListener);
            // Only installed when absent, so later resumes keep the first listener.
            if (DeviceInfo.getEventListener() == null) {
                DeviceInfo.setEventListener(new OrderManagerImpl());
            }
            InitHelper.startPolling();
            AdRikiManager.getInstance().registerMessageListener();
            return false;
        }

        @Override
        public <Params> void inputs(Params o) {

        }

        @Override
        public <TResult> TResult outputs() {
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both run before any super.onCreate call in the branches below.
        fixAccessibilityState();
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        // CLEAR_TASK while a page exists means the app is already running: the new intent's launch
        // data is still stored, then the whole app exits.
        if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
                && PageManager.getInstance().getTopActivity() != null) {
            super.onCreate(savedInstanceState);
            launchMode = InitHelper.resolveLaunchMode(getIntent());
            AppShareManager.getInstance().exitApp();
        } else if (PageManager.getInstance().getTopActivity() == null) {
            // Cold start: plugins, core config and launcher data are set up before super.onCreate,
            // and the rest after it.
            registerExitListener();
            InitHelper.initPlugins();
            LauncherInitHelper.getInstance().init(getApplicationContext());

            // Logcat upload turns on only when the stored allTimeLogcat value is a Boolean true; a
            // missing or other-typed value leaves it off.
            Object obj = StorageUtil.getPersistent("allTimeLogcat", false);
            if (obj instanceof Boolean && (Boolean) obj) {
                LogcatHelper.getInstance().enableUpload();
            }

            super.onCreate(savedInstanceState);

            MoreTvPlayerStore.initPlayerModule(this, "");

            BiLogHelper.getInstance().collectBaseInfoAsync();
            NormalDatabase.getInstance().registerListener();

            // Push and member services start only on a device with a stored user id.
            if (!TextUtils.isEmpty(DeviceInfo.getStoredUserId())) {
                PushManager.getInstance().init(PageManager.getInstance().getTopActivity());
                MemberManager.getInstance().init();
            }

            launchMode = InitHelper.resolveLaunchMode(getIntent());
            // The play SDK itself starts 300 ms later, from inside initPlaySdk.
            InitHelper.initPlaySdk();

            setContentView(R.layout.activity_start);
            splashImage = (FocusImageView) findViewById(R.id.open_screen_image);
            // Returns whether a splash is displayed; false makes onResume route immediately.
            splashShown = OpenScreenUtil.getInstance()
                    .showImage(splashImage, splashCallback);
            StorageUtil.putMemory("member_dialog_can_show", false);
            AppConfigManager.getInstance().runEvent((EventParams.Feedback) null);
            RequestUtils.execute(null, initTask);

            LogcatHelper.getInstance();
        } else {
            // A page already exists without CLEAR_TASK: the launch data is stored, and whatever
            // PageManager reports as top after super.onCreate is finished.
            super.onCreate(savedInstanceState);
            launchMode = InitHelper.resolveLaunchMode(getIntent());
            Logger.getLog().debug(TAG, "startActivity already existed,");
            BaseActivity activity = PageManager.getInstance().getTopActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume the message feedback listener is dropped and the routine is rescheduled.
        MessageManager.getInstance().removeFeedbackListener();
        MessageManager.getInstance().scheduleRoutine();
        RequestUtils.execute(null, startupTask);

        // Looked up on each resume; setHomeBackground and the ready callback skip it when the
        // layout has no such view.
        startHomeView = findViewById(R.id.start_home);
        setHomeBackground();

        ForbiddenTimeManager.getInstance().loadSleepTimes();

        if (!splashShown) {
            routeNext();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Covered by another page, only the splash image is released. Still the top page with
        // sharing disabled, the app exits. Otherwise the splash image is released.
        if (this != PageManager.getInstance().getTopActivity()) {
            if (splashImage != null) {
                splashImage.setImageResource(R.color.transparent);
                splashImage.setVisibility(View.GONE);
            }
        } else if (!AppShareManager.getInstance().isEnabled()) {
            AppShareManager.getInstance().exitApp();
        } else {
            if (splashImage != null) {
                splashImage.setImageResource(R.color.transparent);
                splashImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Backing out of this screen exits the whole app after the default handling.
        AppShareManager.getInstance().exitApp();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Never forwards to super, so no view here receives keys; DOWN reports unhandled and every
        // other action reports handled.
        return event.getAction() != KeyEvent.ACTION_DOWN;
    }


    private void updateLaunchState() {
        // Fallback that resolves the mode from the intent if onCreate has not set it.
        if (launchMode == null) {
            launchMode = InitHelper.resolveLaunchMode(getIntent());
        }
        boolean nativeEntry = true;
        // Both third-party modes fall through to mark a non-native entry, while a normal launch
        // stays native; the flag feeds the enter report and the login.
        switch (launchMode) {
            case MODE_THIRD_LAUNCH:
            case MODE_THIRD_VOICE_LAUNCH:
                nativeEntry = false;
        }
        AppExitTracker.reportAppSwitch(nativeEntry);
        DeviceLoginHelper.getInstance().login(nativeEntry, null);
    }


    /**
     * Every branch sets the same bg_theme drawable, so the background does not vary with the
     * launch mode.
     */
    private void setHomeBackground() {
        // Needs launchMode, which onCreate sets on both its paths.
        switch (launchMode) {
            case MODE_THIRD_VOICE_LAUNCH:
                if (startHomeView != null) {
                    startHomeView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.bg_theme));
                }
                break;
            case MODE_THIRD_LAUNCH:
                if (startHomeView != null) {
                    startHomeView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.bg_theme));
                }
                break;
            default:
                if (startHomeView != null) {
                    startHomeView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.bg_theme));
                }
                break;
        }
    }

    private void routeNext() {
        // Same page test as resolveLaunchMode: payloads with page go to the external router, and
        // anything else opens SingleActivity with link type 100004.
        if (!TextUtils.isEmpty(InitHelper.getExtraData())
                && InitHelper.getExtraData().contains("page")) {
            AppRouterUtil.externalRouterTo(this, InitHelper.getExtraData());
        } else {
            AppRouterUtil.startActivity(this, SingleActivity.class.getName(),
                    new BasicRouterInfo.RouterInfoBuilder().setLinkType(100004).build());
        }
    }

    public void registerExitListener() {
        // The ready callback clears itself on its first call, so it runs once: it sets a black
        // background, then tells the notification service the UI is ready.
        AppShareManager.getInstance().setReadyCallback(new AppShareManager.ReadyCallback() {
            @Override
            public void onReady() {
                AppShareManager.getInstance().clearReadyCallback();
                if (startHomeView != null) {
                    startHomeView.setBackgroundColor(Color.BLACK);
                }
                DeviceInfo.getNotificationService().onUiReady();
            }
        });
    }

    /**
     * Fired when the splash ends; it is the only route onward when onCreate reported a splash
     * shown.
     */
    private OpenScreenUtil.OpenScreenCallback splashCallback = new OpenScreenUtil.OpenScreenCallback() {
        @Override
        public void onFinish() {
            routeNext();
        }
    };

    /**
     * API 17 上通过反射重置当前 accessibility 的状态
     */
    private void fixAccessibilityState() {
        // Only on API 17 with accessibility enabled: calls the hidden setState(0) by reflection,
        // and any Exception or Error is swallowed so start-up continues.
        int currVersion = Build.VERSION.SDK_INT;
        if (currVersion == 17) {
            try {
                AccessibilityManager amr = (AccessibilityManager) getSystemService(
                        ACCESSIBILITY_SERVICE);
                if (!amr.isEnabled()) return;

                Method method = amr.getClass().getDeclaredMethod("setState", int.class);
                method.setAccessible(true);
                method.invoke(amr, 0);
            } catch (Exception ignore) {
            } catch (Error ignore) {
            }
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
