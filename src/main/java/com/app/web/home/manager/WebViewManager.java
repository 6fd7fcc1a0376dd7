/*
 * Drives a WebView page: it turns on JavaScript, DOM storage and caching, attaches three
 * JavaScript bridges, and loads the URL given to setData. The view stays hidden until the page
 * finishes loading. Remote-control keys become calls to a page-side dispatchKeyEvent function,
 * unless the dispatcher answers query 100003 with "1". A ModuleDispatcher built at bind time holds
 * the feature modules and sends load and jump events to the page. The URL and jump name are kept
 * in the saved bundle. bindView must run before setData, because loading needs the WebView.
 */
package com.app.web.home.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.web.R;
import com.app.web.home.action.ModuleDispatcher;
import com.app.web.home.action.account.AccountModule;
import com.app.web.home.action.system.SystemModule;
import com.app.web.home.action.webevent.WebEventModule;
import com.app.web.home.action.audio.AudioModule;
import com.app.web.home.action.scale.ScalePlayModule;
import com.app.web.home.action.external.ExternalRouteHandler;
import com.app.web.home.bridge.WebAppJsInterface;
import com.app.web.home.bridge.WebPlayJsInterface;
import com.app.web.home.bridge.WebSourceJsInterface;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.router.ExtraBackRouter;
import com.lib.service.Logger;
import com.lib.trans.page.bus.BasePage;

import org.json.JSONObject;

public class WebViewManager extends BasePage {

    private static final String TAG = "WebViewManager";

    private static final String URL_BUNDLE_KEY = "web_bundle_url_key";
    private static final String PAGE_NAME_BUNDLE_KEY = "web_bundle_page_name";

    private FocusManagerLayout rootLayout;
    private WebView webView;
    private FocusRelativeLayout loadingLayout;
    private String url;
    private Context context;
    private String jumpName;
    private boolean webLoaded = false;
    private boolean hasError = false;

    private ModuleDispatcher dispatcher;
    private Activity activity;

    public WebViewManager() {
        setViewManagerId(1);
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        rootLayout = (FocusManagerLayout) view;
        context = rootLayout.getContext();
        webView = (WebView) rootLayout.findViewById(R.id.web_view);
        loadingLayout = (FocusRelativeLayout) rootLayout.findViewById(R.id.web_list_loading);
        // Kept hidden until onPageFinished makes it visible.
        webView.setVisibility(View.GONE);
        initWebView();
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);// 开启 DOM storage API功能
        settings.setAppCacheEnabled(true);
        // The app cache is capped at 5 * 1024 * 1024 = 5,242,880 bytes.
        settings.setAppCacheMaxSize(5 * 1024 * 1024);
        settings.setAllowFileAccess(true);
        String cachePath = context.getCacheDir().getAbsolutePath();
        settings.setAppCachePath(cachePath);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabasePath(cachePath);
        int scale = getScale();
        webView.setInitialScale(scale);
        webView.setBackgroundColor(0);
        webView.setWebViewClient(this.webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // The dispatcher is built before the bridges are attached, so getDispatcher already
        // returns it when page scripts can first run.
        registerHandlers();
        webView.addJavascriptInterface(new WebSourceJsInterface(this), "localObj"); // h5页面获取localObj.showSource为网页源码
        webView.addJavascriptInterface(new WebAppJsInterface(this), "Android");
        webView.addJavascriptInterface(new WebPlayJsInterface(this), "PlayController");
    }

    /**
     * Every module receives this manager. ExternalRouteHandler is registered as the play-URL
     * module.
     */
    private void registerHandlers() {
        dispatcher = new ModuleDispatcher();
        dispatcher.setAccountModule(new AccountModule(this));
        dispatcher.setSystemModule(new SystemModule(this));
        dispatcher.setWebEventModule(new WebEventModule(this));
        dispatcher.setAudioModule(new AudioModule(this));
        dispatcher.setScaleModule(new ScalePlayModule(this));
        dispatcher.setPlayUrlModule(new ExternalRouteHandler(this));
    }

    public ModuleDispatcher getDispatcher() {
        return dispatcher;
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Sends the page's html inner markup, wrapped in head tags, to the localObj bridge
            // added in initWebView.
            view.loadUrl("javascript:window.localObj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            // Order after a load: mark the page loaded, show it, hide the loading view, send event
            // 1006, then push any pending jump event.
            webLoaded = true;
            webView.setVisibility(View.VISIBLE);
            showLoading(false);
            notifyPageLoaded();
            pushInfoToH5();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Nothing in this class clears hasError again. Once it is set, releasing BACK goes to
            // ExtraBackRouter instead of the page.
            hasError = true;
            Logger.getInstance().error("WebpageActivity.onReceivedError", "description=" + description);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger.getInstance().info("WebpageActivity.onConsoleMessage", consoleMessage.message());
            // Either of these exact console messages also marks the page as failed, which has the
            // same effect on BACK.
            if ("Web Console: exit web page exception".equals(consoleMessage.message())
                    || "Exception: Android.log is undefined".equals(consoleMessage.message()))
                hasError = true;
            return super.onConsoleMessage(consoleMessage);
        }
    };

    @Override
    public <T> void setData(T data) {
        // A null keeps the previous url. "" replaces url but loads nothing. A non-String value
        // throws ClassCastException.
        if (data != null) {
            url = (String) data;
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Lets callers decide whether releasing BACK is passed to the page or to the native back
     * router.
     */
    public void setWebLoadFlag(boolean load){
        webLoaded = load;
    }

    @Override
    public <T> void onSaveBundle(T bundle) {
        super.onSaveBundle(bundle);
        if (bundle != null && bundle instanceof Bundle) {
            Bundle b = (Bundle) bundle;
            b.putString(URL_BUNDLE_KEY, url);
            b.putString(PAGE_NAME_BUNDLE_KEY, jumpName);
        }
    }

    @Override
    public <T> void onRevertBundle(T bundle) {
        super.onRevertBundle(bundle);
        if (bundle != null && bundle instanceof Bundle) {
            Bundle b = (Bundle) bundle;
            url = b.getString(URL_BUNDLE_KEY);
            jumpName = b.getString(PAGE_NAME_BUNDLE_KEY);
            // Restoring reloads the saved URL through setData, which skips null or empty values.
            setData(url);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isHandle = false;
        // When the dispatcher answers "1", every key is left unhandled and false is returned, so
        // it travels on. With no dispatcher, keys are always handled here.
        if (dispatcher == null || !"1".equals(dispatcher.query(100003))) {
            int keyCode = KeyUtil.getKeyCode(event);
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // On key down, the arrows send 1 (left), 2 (up), 3 (right), 4 (down), and ENTER
                // sends 5. BACK down is consumed without action so that only its release acts.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        dispatchKeyEventToWebView(1);
                        isHandle = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        dispatchKeyEventToWebView(3);
                        isHandle = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        dispatchKeyEventToWebView(2);
                        isHandle = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        dispatchKeyEventToWebView(4);
                        isHandle = true;
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        isHandle = true;
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                        dispatchKeyEventToWebView(5);
                        isHandle = true;
                        break;
                }
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (webLoaded && !hasError) {
                    dispatchKeyEventToWebView(6);
                } else {
                    ExtraBackRouter.handleBackPressed();
                }
                isHandle = true;
            }
        }

        return isHandle;
    }

    private void dispatchKeyEventToWebView(int code) {
        Logger.getInstance().info(TAG, "dispatchKeyEventToWebView code: " + code);
        // The page must define a global dispatchKeyEvent; for example, code 3 loads
        // "javascript:dispatchKeyEvent(3)".
        webView.loadUrl("javascript:dispatchKeyEvent(" + code + ")");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Tells the page the host came back from being stopped.
        if (webView != null)
            webView.loadUrl("javascript:resumeActivity()");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The modules are torn down before the bridges are removed.
        if (dispatcher != null) {
            dispatcher.onDestroy();
        }
        if (webView != null) {
            // A failure while removing the bridges is only logged, so destruction continues.
            try {
                webView.removeJavascriptInterface("localObj");
                webView.removeJavascriptInterface("Android");
                webView.removeJavascriptInterface("PlayController");
            } catch (Exception e) {
                Logger.getInstance().info(TAG, "remove js interface error");
            }
        }
    }

    public int getScale() {
        Point screenSize = getScreenSize();
        Point designSize = getDesignSize();
        // Integer percent of the 1280-pixel design width, truncated; height is ignored. A
        // 1920-wide screen gives 1920*100/1280 = 150, and a 1366-wide screen gives 106.
        return screenSize.x * 100 / designSize.x;
    }

    private Point getScreenSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return new Point(screenWidth, screenHeight);
    }

    private Point getDesignSize() {
        return new Point(1280, 720);
    }

    public void showLoading(boolean show) {
        if (show) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the loading view keeps its place in the layout.
            loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends {"status":"200","exitType":exitType} under the caller's event id. Any exception,
     * including a missing dispatcher, is only printed.
     */
    public void pushExitInfo(int eventId, String exitType) {
        JSONObject exitInfo = new JSONObject();
        try {
            exitInfo.put("status", "200");
            exitInfo.put("exitType", exitType);
            dispatcher.sendEvent(eventId, exitInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyPageLoaded() {
        // Both values are sent as strings, so the page receives "true" and not a boolean.
        JSONObject exitInfo = new JSONObject();
        try {
            exitInfo.put("status", "200");
            exitInfo.put("hasLoad", "true");
            dispatcher.sendEvent(1006, exitInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pushInfoToH5() {
        // Matches jumpName against string resources and sends 1004 for account home, 1001 for
        // login and 1005 for VIP, each with an empty payload. An unknown or empty name sends
        // nothing. A non-empty name needs setActivity to have been called first.
        if (!TextUtils.isEmpty(jumpName)) {
            if (getActivity().getString(R.string.jump_account_home_page).equals(jumpName)) {
                getDispatcher().sendEvent(1004, "");
            } else if (getActivity().getString(R.string.jump_tencent_login_page).equals(jumpName)) {
                getDispatcher().sendEvent(1001, "");
            } else if (getActivity().getString(R.string.jump_tencent_vip_page).equals(jumpName)) {
                getDispatcher().sendEvent(1005, "");
            }
        }
    }

    /**
     * Set by ExternalRouteHandler before it routes away, and read by pushInfoToH5 on the next page
     * finish.
     */
    public void setJumpName(String pageName){
        jumpName = pageName;
    }

    /**
     * Returns the last URL given to setData, or "" if none was given.
     */
    public String getKeyWord(){
        return url == null ? "" : url;
    }

    public WebView getWebView(){
        return webView;
    }

    public FocusManagerLayout getRootLayout(){
        return rootLayout;
    }

    /**
     * Called by WebPageManager.addViewManager with the activity bound there.
     */
    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public Activity getActivity(){
        return activity;
    }
}
