/*
 * Startup screen activity: onCreate loads configuration, picks a background (a configured image,
 * or the default wall drawable), records the app version and then starts loading through a
 * ChosenHolder. When the launch intent carries a "Data" string containing "page", the logo and
 * background layer are hidden, a spinner is shown, and an extra loader is prepared. Successful
 * load steps are counted in requestCount against requestTarget, and navigateToNextPage uses that
 * count before opening the next page. The listener and callback fields are each built with a
 * reference to this activity. They share state with it through package-visible fields such as
 * requestCount and changePageWhenReady.
 */
package com.quadarix.kids;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.data.AppStartup;
import com.quadarix.data.BgImageLoader;
import com.quadarix.data.ChosenHolder;
import com.quadarix.data.ChosenListener;
import com.quadarix.data.PlayParams;
import com.quadarix.baseCtrl.BaseEventListener;
import com.quadarix.baseView.BaseActivity;
import com.quadarix.helper.ActivityTracker;
import com.quadarix.helper.AppConfig;
import com.quadarix.helper.ContentManager;
import com.quadarix.helper.CoreCallbacks;
import com.quadarix.helper.DataCallback;
import com.quadarix.helper.LoginRouter;
import com.quadarix.helper.Logger;
import com.quadarix.helper.PageManager;
import com.quadarix.helper.RequestListener;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.helper.SystemUtil;
import com.quadarix.helper.VersionChecker;
import com.quadarix.middleware.Core;
import com.quadarix.middleware.config.CoreConfig;

/**
 * The Class StartActivity.
 */
public class StartActivity extends BaseActivity {

    /** The tag. */
    String tag = "StartActivity";

    /** 请求目标. */
    int requestTarget = 1;

    /** The page main view. */
    private ImageView pageMainView = null;

    /** The Loading bg layout. */
    private RelativeLayout loadingBgLayout = null;

    /** The logo view. */
    private ImageView logoView = null;

    /** The need display. */
    private boolean needDisplay = false;

    /** The change page when ready. */
    boolean changePageWhenReady = false;

    /** The request count. */
    int requestCount = 0;

    /** The spare loader. */
    ChosenHolder spareLoader = null;

    /** 附加加载器. */
    private ChosenHolder extraLoader = null;

    /** 主加载器. */
    ChosenHolder mainLoader = null;

    /** The test number. */
    int unusedCounter = 0;

    /** The account id. */
    String accountId = "";

    /** The page data. */
    private String pageData = "";

    /**
     * Starts true and is cleared in onCreate when a non-empty configured background path is
     * loaded; onCreate then hides the logo.
     */
    boolean defaultBackground = true;

    /**
     * 设置加载进度条是否可见.
     *
     * @param enable the new loading visible
     */
    private void setLoadingVisible(boolean enable) {
        // The bar is looked up on every call, so the inflated layout must contain list_loading.
        ProgressBar pb = (ProgressBar) findViewById(R.id.list_loading);
        if (enable) {
            pb.setVisibility(View.VISIBLE);
        }
        else {
            // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * 引导页启动程序.
     */
    private void getDispatchMode() {
        // Each call replaces mainLoader with a fresh holder, so a second call starts a new load
        // instead of reusing the old one.
        mainLoader = new ChosenHolder();
        mainLoader.a(100, loadListener);

    }

    /** The load listener. */
    private ChosenListener loadListener = new StartLoadListener(this);

    /**
     * 初始化核心模块并注册各类回调.
     */
    private void initCore() {
        Logger.b(tag, "init core---------");
        // The device id and account id are put into a CoreConfig, which is built in full before
        // Core.init receives it.
        String deviceId = SystemUtil.d(this);
        CoreConfig config = new CoreConfig();
        config.c(accountId);
        config.b(deviceId);
        config.a(AppConfig.a().d());

        // The page manager gets the application context before Core.init, and the later
        // PageManager.a().c() check depends on that setup.
        PageManager.a().a(getApplicationContext());
        // The application context outlives this activity, so the core's callbacks do not keep the
        // start screen alive.
        Core.init(getApplicationContext(), CoreCallbacks.a().a, config, false);
        LoginRouter router = LoginRouter.a(getApplicationContext());
        //设置网络环境
        if (PageManager.a().c()) {

            // The router mode is 2 when PageManager.a().c() is true and 0 otherwise.
            router.a(this, 2);

        }
        else {
            router.a(this, 0);

        }
        // The router reports to eventListener until navigateToNextPage detaches it by passing
        // null.
        router.a(eventListener);
        // 设置遥控器控制回调
        Core.setRemoteControlCallback(CoreCallbacks.a().c);
        // 设置网络环境变化回调
        Core.startNetStateListener(CoreCallbacks.a().d, getApplicationContext());
        Core.setMobileEventCallback(CoreCallbacks.a().e);
    }

    /** The page listener. */
    ChosenListener pageListener = new StartPageListener(this);

    /** The event listener. */
    private RequestListener eventListener = new StartEventListener(this);

    /** The control listener. */
    BaseEventListener ctrlListener = new StartCtrlListener(this);

    /**
     * Logo 移出的动画.
     */
    final void animateLogoOut() {
        ScreenAdapter sa = ScreenAdapter.a(getApplicationContext());
        // The raw offset -103 goes through the screen adapter so the distance matches the current
        // screen size.
        float outPosX = sa.b(-103);

        // Only the Y delta is non-zero, so the logo slides vertically by outPosX over one second.
        final TranslateAnimation toLeftAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, outPosX);
        // Fill-after keeps the logo at its end position once the animation finishes, instead of
        // snapping back.
        toLeftAnim.setFillAfter(true);
        toLeftAnim.setDuration(1000);
        Animation.AnimationListener startListener = new LogoAnimationListener(this);
        toLeftAnim.setAnimationListener(startListener);

        logoView.startAnimation(toLeftAnim);
    }

    /**
     * Fade in loading bg.
     */
    final void fadeInLoadingBg() {
        final AlphaAnimation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        // The alpha goes from 0 to 1 over 500 ms, and the accelerating interpolator makes most of
        // the change happen near the end.
        fadeInAnim.setDuration(500);
        fadeInAnim.setInterpolator(new AccelerateInterpolator());
        fadeInAnim.setFillAfter(true);

        Animation.AnimationListener startListener = new FadeInListener(this);
        fadeInAnim.setAnimationListener(startListener);

        loadingBgLayout.startAnimation(fadeInAnim);
        // The layer is made visible after the animation starts, so it first appears at alpha 0
        // rather than flashing fully opaque.
        loadingBgLayout.setVisibility(View.VISIBLE);
    }

    /** The request callback. */
    private DataCallback requestCallback = new StartRequestCallback(this);

    /**
     * 已有记录时直接回调结果并清除内容管理器的回调,
     * 否则把回调交给内容管理器.
     */
    final void startAuthCheck() {
        // With a non-empty AppConfig.a().d(), the callback is given result 2 at once and the
        // content manager's callback is cleared; otherwise the content manager receives the
        // callback and answers later.
        if (AppConfig.a().d().length() > 0) {
            requestCallback.a(2);
            ContentManager.a(this).a((DataCallback) null);
        }
        else {
            ContentManager.a(this).a(requestCallback);
        }

    }

    /**
     * 初始化相关内容，控制Log的收集上传.
     */
    final void initAndUploadLogs() {
        // The core is initialised before the logcat upload starts, and the upload runs only when
        // AppConfig.a().f() is true.
        initCore();
        if (AppConfig.a().f()) {
            Core.openLogcatUpload(getApplicationContext());
        }
    }

    /**
     * 跳转到下一个页面.
     */
    final void navigateToNextPage() {
        Logger.b(tag, "changeToAnotherPage---------");

        // A zero count makes this a no-op; resetting to 0 below means a second call does nothing
        // until new steps are counted.
        if (requestCount != 0) {

            requestCount = 0;
            LoginRouter.a(getApplicationContext()).a((RequestListener) null);	//回调空

            // The router listener is removed before leaving, so late router events no longer reach
            // this screen.
            SystemUtil.n();

            // Only when PageManager.a().c() is true and pageData is non-empty is the target page
            // taken from pageData; in every other case page 2 opens with PlayParams.a set to
            // "kids".
            if (PageManager.a().c()) {
                setLoadingVisible(false);
                if (pageData != null && pageData.length() > 0) {
                    int curpage = PageManager.a().a(pageData);
                    PageManager.a().a(this, curpage, PageManager.a().d());
                }
                else {
                    PlayParams playData = new PlayParams();
                    playData.a = "kids";
                    PageManager.a().a(this, 2, playData);
                }

            }
            else {
                PlayParams playData = new PlayParams();
                playData.a = "kids";
                PageManager.a().a(this, 2, playData);
            }
        }

    }

    /**
     * INVISIBLE keeps the logo and background layer in the layout while hiding them during a data
     * launch.
     */
    private void hideStartViews() {
        logoView.setVisibility(View.INVISIBLE);
        loadingBgLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * load成功一项，调用一次其计数会自增，当达到目标值时启动附加加载.
     */
    final void onLoadStep() {
        // This uses extraLoader, which onCreate assigns only when the activity is launched with
        // page data.
        requestCount++;
        // The test is equality, so the extra load starts exactly once; with requestTarget 1, the
        // step from 0 to 1 fires and the step from 1 to 2 does not.
        if (requestCount == requestTarget) {
            extraLoader.a(10, loadFinishListener);
        }
    }

    /**
     * 更新事件.
     *
     * @param _type 事件类型
     */
    @Override
    public void onFocusIndexChanged(int _type) {
        Logger.b(tag, "updateEvent type:" + _type);
        // Event types 0 through 8 inclusive count as a successful result for task 7; any other
        // type is only logged.
        if ((_type >= 0) && (_type <= 8)) {
            onLoadResult(7, 2);
        }
    }

    /**
     *
     * @param taskId 解析返回信息taskID
     */
    public void onLoadResult(int taskId, int result) {
        // Results are handled only while PageManager.a().c() is false; result 2 counts as success,
        // and any other value shows the error text for taskId.
        if (PageManager.a().c() == false) {
            if (result == 2) {
                requestCount++;
                Logger.b(tag, "requestCount:" + requestCount);
                // Example: with requestTarget 1 and changePageWhenReady true, the first success
                // raises the count from 0 to 1 and navigates, and navigation resets the count to
                // 0.
                if (requestCount == requestTarget && changePageWhenReady) {
                    navigateToNextPage();
                }
            }
            else {
                showLoadError(taskId);
            }
        }
    }

    /** The loadfinished in. */
    private ChosenListener loadFinishListener = new StartFinishListener(this);

    /**
     * 入口
     *
     * <br/>返回键退出程序,其它按键交给父类处理<br/>
     *
     * @param event the event
     * @return true, if successful
     */
    @Override
    public boolean onAnyKey(KeyEvent event) {
        boolean ret = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Logger.b(tag, "keyBack");
            // Back goes to the page manager, and ret stays false, so the key is reported as not
            // consumed.
            PageManager.a().a((Activity) this);
        }
        else {
            // Only the first non-back key plays the intro image's exit animation and starts
            // loading, because needDisplay is cleared here.
            if (needDisplay == true) {
                needDisplay = false;
                pageMainView.startAnimation(outAnimation);
                getDispatchMode();
            }
            ret = super.onAnyKey(event);
        }
        return ret;

    }

    /**
     * Show load error.
     *
     * @param taskId the _id
     */
    public void showLoadError(int taskId) {
        TextView info = (TextView) findViewById(R.id.infomsg);
        int strId;
        // Task ids 0 through 6 map to their own error strings.
        switch (taskId) {
        case 0:
            strId = R.string.start_loadError_0;
            break;
        case 1:
            strId = R.string.start_loadError_1;
            break;
        case 2:
            strId = R.string.start_loadError_2;
            break;
        case 3:
            strId = R.string.start_loadError_3;
            break;
        case 4:
            strId = R.string.start_loadError_4;
            break;
        case 5:
            strId = R.string.start_loadError_5;
            break;
        case 6:
            strId = R.string.start_loadError_6;
            break;
        default:
            // Any other task id yields 0, and the check below then leaves the current message
            // unchanged.
            strId = 0;
        }
        if (strId != 0) {
            info.setText(strId);
        }
    }

    /**
     *  代码入口
     *  1.加载布局并设置背景
     *  2.初始化各类配置
     *  3.根据启动参数决定启动流程.
     *
     * @param icicle the icicle
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // AppConfig receives the application context before any of the AppConfig reads below.
        AppConfig.a().a(getApplicationContext());

        AppConfig.a().a(2);

        LayoutInflater lif = LayoutInflater.from(getApplicationContext());
        // Inflating with a null parent means the root's XML layout params are not applied.
        View page = lif.inflate(R.layout.activity_start, null);

        String bgPath = AppConfig.a().N();
        if (bgPath.length() != 0) {
            BgImageLoader imgLoader = new BgImageLoader(getApplicationContext(), "loadingBg");
            SystemUtil.a();
            SystemUtil.a(getApplicationContext(), page, true);
            imgLoader.a(page, bgPath, 0, null);
            defaultBackground = false;
        }
        else {
            page.setBackgroundResource(R.drawable.wall);
        }
        // The inflated page is adapted to the screen before it becomes the content view.
        ScreenAdapter.a(getApplicationContext()).a(page);
        setContentView(page);

        ActivityTracker.a(this).b(getApplicationContext());
        CoreCallbacks.a().a(this);

        AppStartup.a(getApplicationContext());

        PageManager.a().b();
        //设置版本号到config中
        String curVer = SystemUtil.c(getApplicationContext());
        String record = AppConfig.a().M();
        // The stored version is rewritten when none is recorded, or when the current version is
        // non-empty and differs. For example, record "1.0" with current "1.1" stores "1.1", and an
        // empty current version never replaces a non-empty record.
        if (record.length() == 0 || (curVer.length() > 0 && !curVer.equals(record))) {
            AppConfig.a().k(curVer);
        }

        logoView = (ImageView) findViewById(R.id.logo_face);
        loadingBgLayout = (RelativeLayout) findViewById(R.id.start_loadingBg);
        // With a configured background, the logo is removed from layout entirely (GONE).
        if (defaultBackground == false) {
            logoView.setVisibility(View.GONE);
        }
        Bundle datas = getIntent().getExtras();
        // Any Data string containing the substring "page" selects the direct-launch path.
        if (datas != null && datas.containsKey("Data") && datas.getString("Data").contains("page")) {
            Logger.b(tag, "extraBundle:" + datas.getString("Data"));
            pageData = datas.getString("Data");
            // Bundle.getInt returns 0 when "ReturnMode" is absent.
            PageManager.a().a(datas.getInt("ReturnMode"));
            extraLoader = new ChosenHolder();
            hideStartViews();

            getDispatchMode();

            setLoadingVisible(true);
        }
        else {
            needDisplay = AppConfig.a().h();
            if (!VersionChecker.a(SystemUtil.c(getApplicationContext()))) {
                needDisplay = false;
            }
            needDisplay = false;
            if ((needDisplay)) {
                AppConfig.a().g();

                // The intro image takes focus, so the next key press reaches onAnyKey, which plays
                // outAnimation and starts loading.
                pageMainView = (ImageView) findViewById(R.id.start_imgView_pageMain);

                outAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_activity_out);
                outAnimation.setFillAfter(true);
                pageMainView.setVisibility(View.VISIBLE);
                pageMainView.setBackgroundResource(R.drawable.start_1);
                pageMainView.requestFocus();

            }
            else {
                // Without the intro image, loading starts straight away.
                getDispatchMode();
            }
        }

    }

    /** The out animation. */
    private Animation outAnimation;

}
