/*
 * Holds the launcher's root layout as a single shared instance and sets it up once: the layout is
 * built on the calling thread, then a background thread paints a cached background, subscribes to
 * theme changes and CMS-data arrival, and creates, starts and binds the launcher widget presenter.
 * A stored flag shows a full-screen guide overlay on first run only. Theme callbacks repaint the
 * root layout from an image URL, a colour list or a default drawable and remember the last theme.
 * A loading overlay can be added to the root layout; it is removed when CMS data arrives or after
 * a fixed timeout, with a cache fallback tried earlier. The initFinished flag and an optional
 * PreLoadCallback tell callers when the background setup has ended.
 */
package com.app.launcher.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.cache.KidsDbManager;
import com.app.launcher.model.LauncherConstants.PresenterType;
import com.app.launcher.theme.LauncherThemeManager;
import com.app.launcher.viewpresenter.LauncherPresenter;
import com.app.launcher.viewpresenter.base.BaseViewPresenter;
import com.app.launcher.viewpresenter.base.CmsDataListener;
import com.app.launcher.viewpresenter.base.LauncherRootLayout;
import com.app.launcher.viewpresenter.widget.HomeRowFactory;
import com.app.launcher.viewpresenter.widget.LauncherWidgetViewPresenter;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.baseView.rowview.templete.PosterTemplateFactory;
import com.lib.baseView.widget.ProgressBar;
import com.lib.card.model.PageInfo;
import com.lib.card.model.ThemeData;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.entry.R;
import com.lib.service.Logger;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.util.CollectionUtils;
import com.lib.util.DeviceInfo;
import com.quadarix.android.App;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.plugin.res.ResManager;

public class LauncherInitHelper {
    private static final String TAG = "LauncherInitHelp";

    /**
     * Set lazily by getInstance; every caller shares this one helper and its root layout.
     */
    public static LauncherInitHelper instance;

    /**
     * Read and written only through the accessors below; nothing in this class acts on it.
     * Defaults to true.
     */
    private boolean autoHideEnabled = true;
    /**
     * Read and written only through the accessors below; defaults to true.
     */
    private boolean bgLoadEnabled = true;
    /**
     * Bitmap decoded from the image loader's disc cache at startup. When it stays null,
     * initPreBackground asks the theme manager to load a theme instead.
     */
    private Bitmap preBackground;
    public boolean launcherReady;

    private String backgroundUrl;//图片背景
    private LauncherRootLayout rootLayout;
    /**
     * Last non-null theme passed to the theme listener. clearThemeData and resetBackground drop
     * it.
     */
    private ThemeData themeData = null;
    /**
     * Checked once, at the end of the background setup in init. A callback set after that point is
     * not invoked by init, so callers can check isInitFinished first.
     */
    private PreLoadCallback preLoadCallback;

    /**
     * Non-null while a loading overlay is tracked; hideLoadingView clears it on the main thread
     * after removing the view.
     */
    private FocusRelativeLayout loadingLayout;
    /**
     * Created only when the stored guide flag is true, and always on the main handler.
     */
    private FocusImageView guideImageView;

    /**
     * cms数据是否收到过
     */
    private boolean cmsDataReceived;
    /**
     * Registered with PosterTemplateFactory in the constructor, so registration happens once per
     * helper instance.
     */
    private HomeRowFactory rowTemplate = new HomeRowFactory();
    private boolean initFinished;


    /**
     * Private so that getInstance is the only way to build the helper.
     */
    private LauncherInitHelper() {
        PosterTemplateFactory.registerFactory(rowTemplate);
    }

    /**
     * Only logs when the shared config changes; init registers it with AppShareManager.
     */
    private AppShareManager.ConfigListener settingInfoListener = new AppShareManager.ConfigListener() {
        @Override
        public void onConfigChanged() {
            Logger.getInstance().info(TAG, "onReceiveSettingInfo");
        }
    };

    /**
     * The first null check skips the lock once the helper exists. The second check, inside the
     * lock, stops two threads that both saw null from each building a helper and registering the
     * row factory twice.
     */
    public static LauncherInitHelper getInstance() {
        if (instance == null) {
            synchronized (LauncherInitHelper.class) {
                if (instance == null) {
                    instance = new LauncherInitHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The rootLayout null check makes every call after the first a no-op. rootLayout is assigned
     * before the thread starts, so the background steps and their main-handler posts always see it
     * set.
     */
    public void init(final Context context) {
        if (rootLayout == null) {
            rootLayout = new LauncherRootLayout(context);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The cached background is painted first; loadTheme then registers the
                    // listener that repaints whenever a theme arrives.
                    initPreBackground(context);
                    loadTheme();

                    // The CMS listener is set before the presenter is created, started and bound
                    // below.
                    setCmsDataListener();
                    //add AppShareManager setting listen
                    AppShareManager.getInstance().addConfigListener(settingInfoListener);

                    // The feedback body is empty, so the query result is not used here.
                    KidsDbManager.getInstance().queryAllValue("historyRecord", new EventParams.Feedback() {
                        @Override
                        public <T> void processFeedback(int cmd, String message, boolean requestSync, T data) {
                        }
                    });

                    // Create, start and bind run in this order for the widget presenter, which is
                    // parented to rootLayout. The bound load config depends on isPlayerHighConfig.
                    LauncherPresenter.getInstance().createPresenter(context, PresenterType.LAUNCHERWIDGETPRESENTER, rootLayout);
                    LauncherPresenter.getInstance().startPresenter(PresenterType.LAUNCHERWIDGETPRESENTER);
                    LauncherPresenter.getInstance().bindData(PresenterType.LAUNCHERWIDGETPRESENTER,
                            AppShareManager.getInstance().getLoadConfig(AppShareManager.getInstance().isPlayerHighConfig(), true));

                    // The default is true, so on first run, with nothing stored, the guide is
                    // shown. The flag is then saved as false, so it appears only once. The cast
                    // assumes the stored value is a Boolean.
                    Object isGuideView = CoreInitializer.getStorageManager().getSharedPreferenceData("KEY_GUIDE_IMAGE_STATUS", true, 2);
                    if ((Boolean) isGuideView) {
                        CoreInitializer.getStorageManager().saveSharedPreferenceData("KEY_GUIDE_IMAGE_STATUS", false, 2);
                        // The guide view is created and added to rootLayout on the main handler,
                        // not on this background thread.
                        DeviceInfo.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                guideImageView = new FocusImageView(context);
                                guideImageView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.user_guide_mask));
                                guideImageView.setLayoutParams(layoutParams);
                                rootLayout.addView(guideImageView);
                            }
                        });
                    } else {
                        // On later runs guideImageView is normally null, so this call does
                        // nothing.
                        hideGuideView();
                    }

                    // Set after the presenter is bound and the guide post is queued. The guide
                    // view may therefore still be waiting on the main handler.
                    initFinished = true;
                    if (preLoadCallback != null) {
                        // The callback runs on the main thread, not on this background thread.
                        DeviceInfo.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                preLoadCallback.preLoadCallback();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Does nothing when no guide view exists. The field is not cleared, but the view is GONE and
     * detached afterwards.
     */
    public void hideGuideView() {
        if (rootLayout != null && guideImageView != null) {
            guideImageView.setVisibility(View.GONE);
            rootLayout.removeView(guideImageView);
        }
    }

    /**
     * 判断是否显示引导页
     */
    public boolean isGuideShown() {
        // isShown is true only while the view and all its ancestors are visible and attached to a
        // window, so it turns false after hideGuideView.
        if (guideImageView != null && guideImageView.isShown()) {
            return true;
        }
        return false;
    }

    public LauncherRootLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * The listener picks a background in this order: a non-empty backgroundUrl goes to applyTheme;
     * otherwise a colorInfo with items becomes a drawable; otherwise the theme manager's default
     * drawable is used. A null theme is ignored and the previous one is kept.
     */
    private void loadTheme() {
        LauncherThemeManager.getInstance(App.instance).addListener(new LauncherThemeManager.ThemeListener() {
            @Override
            public void onThemeChanged(ThemeData themeData, boolean fromHomeServer) {
                if (themeData != null && rootLayout != null) {
                    try {
                        Logger.getInstance().debug(TAG, "themeData:" + themeData.toString());
                        if (!TextUtils.isEmpty(themeData.backgroundUrl)) {
                            applyTheme(themeData);
                            Logger.getInstance().debug(TAG, "themeData setPageBackGroundUrl");
                        } else if (themeData.colorInfo != null && !CollectionUtils.isEmpty(themeData.colorInfo.items)) {
                            rootLayout.setBackgroundDrawable(LauncherThemeManager.getInstance(App.instance).createDrawable(themeData.colorInfo));
                            Logger.getInstance().debug(TAG, "themeData setBackgroundDrawable");
                        } else {
                            rootLayout.setBackgroundDrawable(LauncherThemeManager.getInstance(App.instance).getBackgroundDrawable());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Stored even when painting threw, because the catch above ends before this
                    // line.
                    LauncherInitHelper.this.themeData = themeData;
                }
            }
        });
    }

    /**
     * Uses the background image only if it is already in the disc cache, so this step does no
     * network fetch. loadImageSync blocks, which is why it runs on init's background thread, while
     * the view change is posted to the main handler.
     */
    private void initPreBackground(Context context) {
        try {
            if (!TextUtils.isEmpty(LauncherDataHelper.getInstance().getBackgroundImage()) && ImageLoader.getInstance().getDiscCache().get(LauncherDataHelper.getInstance().getBackgroundImage()) != null) {//判断是否有缓存
                preBackground = ImageLoader.getInstance().loadImageSync(LauncherDataHelper.getInstance().getBackgroundImage());//有缓存就使用缓存
                if (preBackground != null && rootLayout != null) {
                    DeviceInfo.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            rootLayout.setBackgroundDrawable(new BitmapDrawable(preBackground));
                            Logger.getInstance().debug(TAG, "initPreBackground setBackgroundDrawable");
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * null 去获取
         */
        if (preBackground == null) {
            Logger.getInstance().debug(TAG, "initPreBackground loadTheme");
            // Reached when there is no cached image or the decode returned null or threw. It
            // passes a null PageInfo to loadTheme.
            LauncherThemeManager.getInstance(context).loadTheme((PageInfo) null);
        }
    }

    /**
     * 设置背景
     *
     * @param themeData
     */
    private void applyTheme(ThemeData themeData) {
        if (rootLayout != null && themeData != null) {
            try {
                if (ImageLoader.getInstance().getDiscCache().get(themeData.backgroundUrl) != null) {
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(themeData.backgroundUrl);
                    if (bitmap != null) {
                        Logger.getInstance().debug(TAG, "setBackgroundDrawable discCache not null && bitmap not null");
                        rootLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    } else {
                        Logger.getInstance().debug(TAG, "setBackgroundDrawable discCache not null && bitmap is null");
                        rootLayout.setBackground(themeData.backgroundUrl, LauncherThemeManager.getInstance(App.instance).getBackgroundDrawable());
                    }
                } else {
                    Logger.getInstance().debug(TAG, "setBackgroundDrawable discCache null");
                    rootLayout.setBackground(themeData.backgroundUrl, LauncherThemeManager.getInstance(App.instance).getBackgroundDrawable());
                }
            } catch (Exception e) {
                rootLayout.setBackgroundDrawable(LauncherThemeManager.getInstance(App.instance).getBackgroundDrawable());
                Logger.getInstance().debug(TAG, "setBackgroundDrawable exception");
            }
        }

    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    /**
     * Only forgets the stored theme; the painted background stays. resetBackground also clears the
     * view.
     */
    public void clearThemeData() {
        themeData = null;
    }

    /**
     * 重置背景图片
     */
    public void resetBackground() {
        try {
            if (themeData != null) {
                themeData = null;
            }
            rootLayout.setBackgroundColor(ResManager.getInstance().getColor(R.color.transparent));
            LauncherThemeManager.getInstance(App.instance).clearBackgroundDrawable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAutoHideEnabled() {
        return autoHideEnabled;
    }

    public void setAutoHideEnabled(boolean enabled) {
        autoHideEnabled = enabled;
    }

    public boolean isBgLoadEnabled() {
        return bgLoadEnabled;
    }

    public void setBgLoadEnabled(boolean bgLoadEnabled) {
        this.bgLoadEnabled = bgLoadEnabled;
    }

    /**
     * Builds a transparent full-screen layer with a centred progress bar and text below it, sized
     * through ScaleUtil, and adds it to rootLayout directly without posting. Each call replaces
     * loadingLayout, so hideLoadingView removes only the most recent overlay.
     */
    public void showLoadingView() {
        Logger.getInstance().debug("loading", "showLoadingView");
        loadingLayout = new FocusRelativeLayout(PageManager.getInstance().getTopActivity());
        loadingLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        loadingLayout.setBackgroundColor(ResManager.getInstance().getColor(R.color.transparent));
        ProgressBar progressBar = new ProgressBar(PageManager.getInstance().getTopActivity());
        RelativeLayout.LayoutParams progressLP = new RelativeLayout.LayoutParams(ScaleUtil.scale(90),
                ScaleUtil.scale(90));
        progressLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressLP.topMargin = ScaleUtil.scale(495);
        progressBar.setLayoutParams(progressLP);
        loadingLayout.addView(progressBar);

        TextView loadingTextView = new TextView(PageManager.getInstance().getTopActivity());
        RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLP.topMargin = ScaleUtil.scale(615);
        textLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loadingTextView.setLayoutParams(textLP);
        loadingTextView.setText(ResManager.getInstance().getString(R.string.launcher_loading_text));
        loadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28));
        loadingTextView.setTextColor(ResManager.getInstance().getColor(R.color.white_40));
        loadingLayout.addView(loadingTextView);
        rootLayout.addView(loadingLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Starts two main-handler timers. Example: if CMS data arrives at 1 s, onReceive removes the
     * overlay. The 2 s check then sees cmsDataReceived true and skips the cache load, and the 15 s
     * timeout finds loadingLayout null and does nothing.
     */
    public void startLoadingWait() {
        Logger.getInstance().debug("loading", "loadingWaiting");
        DeviceInfo.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isCmsDataReceived()) {
                    Logger.getInstance().debug("loading", "loadingWaiting cmsData not callback and hideLoadingView");
                    BaseViewPresenter baseViewPresenter = LauncherPresenter.getInstance().getPresenter(PresenterType.LAUNCHERWIDGETPRESENTER);
                    // The cache fallback only applies to LauncherWidgetViewPresenter. Other
                    // presenters are left waiting for the 15 s timeout.
                    if (baseViewPresenter != null && baseViewPresenter instanceof LauncherWidgetViewPresenter) {
                        Logger.getInstance().debug("loading", "loadingWaiting cmsData not callback loadCacheForSpecialScenario");
                        ((LauncherWidgetViewPresenter) baseViewPresenter).loadCacheForSpecialScenario();
                    }
                }
            }
        }, 2000);

        scheduleLoadingTimeout();
    }

    /**
     * The null check runs on the caller's thread; the removal and the reset to null run later on
     * the main handler.
     */
    public void hideLoadingView() {
        if (loadingLayout != null) {
            DeviceInfo.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Logger.getInstance().debug("loading", "hideLoadingView and remove loadingView");
                        rootLayout.removeView(loadingLayout);
                        loadingLayout = null;
                    } catch (Exception e) {
                        Logger.getInstance().debug("loading", "hideLoadingView Exception");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Replaces the presenter's parent callback. Each onReceive marks the data as received and
     * hides the overlay.
     */
    public void setCmsDataListener() {
        LauncherPresenter.getInstance().setParentCallback(new CmsDataListener() {
            @Override
            public void onReceive() {
                Logger.getInstance().debug("loading", "setCMSDataListener onReceive hideLoadingView");
                cmsDataReceived = true;
                hideLoadingView();
            }
        });

    }

    public synchronized boolean isCmsDataReceived() {
        return cmsDataReceived;
    }

    /**
     * Fires even when data has already arrived; hideLoadingView then does nothing, because
     * loadingLayout is null.
     */
    private void scheduleLoadingTimeout() {
        DeviceInfo.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.getInstance().debug("loading", "countdownHideLoading 15 seconds");
                hideLoadingView();
            }
        }, 15000);
    }

    /**
     * Turns true once init's background thread reaches its last step.
     */
    public boolean isInitFinished() {
        return initFinished;
    }

    public void setPreLoadCallback(PreLoadCallback preLoadCallback) {
        this.preLoadCallback = preLoadCallback;
    }

    /**
     * Implemented by callers that must know when init's background setup is done; it is invoked on
     * the main thread.
     */
    public interface PreLoadCallback {
        void preLoadCallback();
    }
}
