/*
 * Resolves a page class for a routing URI and asks the page manager to start it, go back to it, or
 * finish the current page and start it. openScreen picks the action from the URI's operateMode
 * query parameter, and isForResult picks the class source: the named plugin through PluginApi when
 * true, the app's own classes through Class.forName when false. If the plugin is not loaded yet, a
 * load event is sent and the page is opened later from its callback. Each helper saves the URI
 * when saveUri is set, then returns 0 or an error code.
 */
package com.renleria.loader.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.renleria.loader.PluginApi;
import com.renleria.loader.manager.LoadListener;
import com.renleria.loader.manager.PluginLoadException;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.core.module.BaseModule;
import com.lib.trans.event.EventParams;

/**
 * 插件路由类，对外提供插件的加载，并启动插件界面路由功能
 */

public class PluginRouter extends BaseModule {

    // 插件类加载失败
    public static final int RESULT_PLUGIN_ERROR = 5;
    // 未知的操作模式
    public static final int RESULT_UNKNOWN_MODE = 6;
    // 插件路由操作模式 -- 回退
    public static final String KEY_BACK_TO = "keyBackto";
    // 插件路由操作模式 -- 结束自己立即开启另一个界面
    public static final String KEY_FINISH_AND_START = "keyFinishAndStart";
    // 上一次路由的URI
    public static final String KEY_ROUTER_URI = "com.renleria.loader.adapter.KEY_ROUTER_URI";
    static final String TAG = "PluginProvider";
    /**
     * Optional; only the deferred load paths call it, passing the plugin name and the load
     * result's code and message before the page is opened. Null skips the report.
     */
    private LoadListener pluginCallback;
    /**
     * When true, each route whose class was found is kept in memory storage under KEY_ROUTER_URI;
     * the no-argument constructor leaves it false.
     */
    private boolean saveUri = false;

    public PluginRouter() {
    }

    public PluginRouter(boolean saveUri) {
        this.saveUri = saveUri;
    }

    public PluginRouter(boolean saveUri, LoadListener pluginCallback) {
        this.saveUri = saveUri;
        this.pluginCallback = pluginCallback;
    }

    /**
     * Returns 0 when the request was handled or deferred, 2 when an app class is missing or a
     * plugin finish-and-start fails, RESULT_PLUGIN_ERROR when another plugin lookup fails, and
     * RESULT_UNKNOWN_MODE for a missing or unrecognised mode. The type argument is not read.
     */
    @Override
    public int openScreen(final Context context, final Uri uri, int type, final String pluginName,
            final String pageName, boolean isForResult) {
        int res;
        String operateMode = uri.getQueryParameter("operateMode");
        // A third-party route counts as handled with 0, and the mode is not looked at.
        if (isRouterToThirdApp(context, uri)) {
            res = 0;
        } else if (!TextUtils.isEmpty(operateMode)) {
            // Modes match exactly and case-sensitively; for example operateMode=keyBackto with
            // isForResult false resolves pageName with Class.forName and backs to that page.
            switch (operateMode) {
                case "keyStart":
                    if (isForResult) {
                        // Plugin already loaded: the page starts right away and its own result
                        // code is returned.
                        if (PluginApi.isPluginLoaded(pluginName)) {
                            res = startPluginScreen(context, uri, pluginName, pageName);
                        } else {
                            // Plugin not loaded: a load event runs, and the page is started from
                            // this callback only if the event succeeded and the result reports
                            // loaded; the start result is dropped.
                            PluginEventSender.sendEvent(pluginName, new EventParams.Feedback() {
                                @Override
                                public <T> void processFeedback(int code, String message,
                                        boolean isSuccess, final T sourceData) {
                                    PluginLoadEvent.LoadResult loadResult =
                                            (PluginLoadEvent.LoadResult) sourceData;
                                    if (pluginCallback != null) {
                                        pluginCallback.onLoadResult(pluginName,
                                                loadResult.code, loadResult.message);
                                    }

                                    if (isSuccess && loadResult.loaded) {
                                        startPluginScreen(context, uri, pluginName, pageName);
                                    }
                                }
                            });
                            // 0 is returned whatever the load outcome is, so it does not mean the
                            // page opened.
                            res = 0;
                        }
                    } else {
                        res = startScreen(context, uri, pageName);
                    }
                    break;
                case "keyFinish":
                    // Finishing resolves no class, so pluginName and pageName are not used.
                    PageManager.getInstance().finishPage(context, uri);
                    res = 0;
                    break;
                case KEY_BACK_TO:
                    res = isForResult
                            ? backToPluginScreen(context, uri, pluginName, pageName)
                            : backToScreen(context, uri, pageName);
                    break;
                case KEY_FINISH_AND_START:
                    if (isForResult) {
                        if (PluginApi.isPluginLoaded(pluginName)) {
                            res = finishAndStartPluginScreen(context, uri, pluginName, pageName);
                        } else {
                            // Same deferred load as keyStart, ending in finish-and-start instead
                            // of start.
                            PluginEventSender.sendEvent(pluginName, new EventParams.Feedback() {
                                @Override
                                public <T> void processFeedback(int code, String message,
                                        boolean isSuccess, final T sourceData) {
                                    PluginLoadEvent.LoadResult loadResult =
                                            (PluginLoadEvent.LoadResult) sourceData;
                                    if (pluginCallback != null) {
                                        pluginCallback.onLoadResult(pluginName,
                                                loadResult.code, loadResult.message);
                                    }

                                    if (isSuccess && loadResult.loaded) {
                                        finishAndStartPluginScreen(context, uri, pluginName,
                                                pageName);
                                    }
                                }
                            });
                            res = 0;
                        }
                    } else {
                        res = finishAndStartScreen(context, uri, pageName);
                    }
                    break;
                default:
                    res = RESULT_UNKNOWN_MODE;
                    break;
            }
        } else {
            // A URI with no operateMode, or an empty one, is rejected like an unknown mode.
            res = RESULT_UNKNOWN_MODE;
        }
        return res;
    }

    /**
     * Callers invoke this only after the class was found, so a failed lookup leaves the previously
     * saved URI in place.
     */
    private void saveRouterUri(Uri routerUri) {
        if (saveUri) {
            CoreInitializer.getStorageManager()
                    .saveMemoryData(KEY_ROUTER_URI, routerUri);
        }
    }

    private int startPluginScreen(Context context, Uri routerUri, String pluginName,
            String pageName) {
        try {
            // On PluginLoadException the page manager is never called and RESULT_PLUGIN_ERROR is
            // returned.
            Class layoutClass = PluginApi.loadClass(pluginName, pageName);
            saveRouterUri(routerUri);
            PageManager.getInstance().startPage(context, routerUri, layoutClass);

            return 0;
        } catch (PluginLoadException exception) {
            Log.e(TAG, exception.getMessage());
            return RESULT_PLUGIN_ERROR;
        }
    }

    private int startScreen(Context context, Uri routerUri, String pageName) {
        // 获取界面Class对象
        try {
            // Class.forName uses the class loader of this router, so a page that exists only
            // inside a plugin is not found here and 2 is returned.
            Class layoutClass = Class.forName(pageName);
            saveRouterUri(routerUri);
            PageManager.getInstance().startPage(context, routerUri, layoutClass);

            return 0;
        } catch (ClassNotFoundException exception) {
            Log.e(TAG, exception.getMessage());
            return 2;
        }
    }

    private int backToPluginScreen(Context context, Uri routerUri, String pluginName,
            String pageName) {
        // 获取界面Class对象
        try {
            Class layoutClass = PluginApi.loadClass(pluginName, pageName);
            saveRouterUri(routerUri);
            // Back-navigation counterpart of startPluginScreen, with the same error mapping.
            PageManager.getInstance().backToPage(context, routerUri, layoutClass);

            return 0;
        } catch (PluginLoadException exception) {
            Log.e(TAG, exception.getMessage());
            return RESULT_PLUGIN_ERROR;
        }
    }

    private int backToScreen(Context context, Uri routerUri, String pageName) {
        // 获取界面Class对象
        try {
            Class layoutClass = Class.forName(pageName);
            saveRouterUri(routerUri);
            PageManager.getInstance().backToPage(context, routerUri, layoutClass);

            return 0;
        } catch (ClassNotFoundException exception) {
            Log.e(TAG, exception.getMessage());
            return 2;
        }
    }

    private int finishAndStartPluginScreen(Context context, Uri routerUri, String pluginName,
            String pageName) {
        // 获取界面Class对象
        try {
            Class layoutClass = PluginApi.loadClass(pluginName, pageName);
            saveRouterUri(routerUri);
            // Unlike the other two plugin helpers, a PluginLoadException here returns 2 rather
            // than RESULT_PLUGIN_ERROR.
            PageManager.getInstance().finishAndStartPage(context, routerUri, layoutClass);

            return 0;
        } catch (PluginLoadException exception) {
            Log.e(TAG, exception.getMessage());
            return 2;
        }
    }

    private int finishAndStartScreen(Context context, Uri routerUri, String pageName) {
        // 获取界面Class对象
        try {
            Class layoutClass = Class.forName(pageName);
            saveRouterUri(routerUri);
            PageManager.getInstance().finishAndStartPage(context, routerUri, layoutClass);

            return 0;
        } catch (ClassNotFoundException exception) {
            Log.e(TAG, exception.getMessage());
            return 2;
        }
    }

    /**
     * Module metadata is constant: the getters return null, 0 and false, and the setters discard
     * their argument.
     */
    @Override
    public String getModuleName() {
        return null;
    }

    @Override
    public void setModuleName(String name) {
    }

    @Override
    public int getModuleType() {
        return 0;
    }

    @Override
    public void setModuleType(int type) {
    }

    @Override
    public boolean isModuleEnabled() {
        return false;
    }

    @Override
    public void setModuleEnabled(boolean enabled) {
    }

}
