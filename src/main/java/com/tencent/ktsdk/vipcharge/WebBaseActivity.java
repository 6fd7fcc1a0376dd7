/*
 * Subclasses fill in hooks: parseIntentExtras, makeUrl, createJsApi, onExtraInfo and onPageReady.
 * onCreate builds a full-screen transparent WebView with a centred spinner over it and calls those
 * hooks in a fixed order. The main-thread handler loads the URL at most once. The spinner shows
 * when loading starts and hides when a page finishes. onDestroy drops pending messages before it
 * destroys the WebView.
 */
package com.tencent.ktsdk.vipcharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tencent.ktsdk.common.log.TVCommonLog;

/**
 * An activity that shows one H5 page of the license domain. The page loads once the activity is
 * created, or, with needTvsKey, once message 10001 says the TVS key request has ended. The object
 * of createJsInterface is handed to the page script as "OpenTV".
 */
public abstract class WebBaseActivity extends Activity {
    private static final String TAG = "WebBaseActivity";
    /**
     * With needTvsKey set, a subclass must send this to handler itself, or the page never loads.
     */
    protected static final int MSG_LOAD_PAGE = 10001;

    /**
     * Only takes effect if set before the check at the end of onCreate, for example in
     * parseIntentExtras, which runs first.
     */
    protected boolean needTvsKey = false;
    /**
     * Set by loadPage, so a second MSG_LOAD_PAGE is ignored.
     */
    protected boolean pageInitialized = false;
    protected int viewWidth;
    protected int viewHeight;
    protected WebView webView;
    private ProgressBar loadingView;

    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Skips the load once the activity is finishing, so a late message does not touch a
            // WebView that is going away.
            if (msg.what == MSG_LOAD_PAGE && !pageInitialized && !isFinishing()) {
                loadPage();
            }
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before anything else so a subclass can set needTvsKey and the fields that makeUrl
        // and createJsApi read.
        parseIntentExtras();
        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        // Colour 0 is fully transparent, so the activity behind shows until the page draws.
        webView.setBackgroundColor(0);
        webView.getSettings().setJavaScriptEnabled(true);
        // The default createJsApi returns null, in which case the page gets no "OpenTV" object.
        Object jsApi = createJsInterface();
        if (jsApi != null) {
            webView.addJavascriptInterface(jsApi, "OpenTV");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoadingView();
                onPageReady();
            }
        });
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT: the WebView fills the root and the spinner
        // sits at its natural size in the centre.
        root.addView(webView, new ViewGroup.LayoutParams(-1, -1));
        loadingView = new ProgressBar(this);
        root.addView(loadingView, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        setContentView(root);
        viewWidth = getResources().getDisplayMetrics().widthPixels;
        viewHeight = getResources().getDisplayMetrics().heightPixels;
        // onExtraInfo runs before the page is queued, so the subclass can use the extra when
        // building the URL.
        String extra = getIntent().getStringExtra("extraInfo");
        if (extra != null) {
            onExtraInfo(extra);
        }
        if (!needTvsKey) {
            handler.sendEmptyMessage(MSG_LOAD_PAGE);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes any pending MSG_LOAD_PAGE, so loadPage cannot run after webView is set to null.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private void loadPage() {
        String url = buildUrl();
        TVCommonLog.i(TAG, "### loadPage: " + url);
        // Set before loadUrl, so a message already in the queue finds it true and does not load
        // twice.
        pageInitialized = true;
        showLoadingView();
        webView.loadUrl(url);
    }

    protected void parseIntentExtras() {
    }

    /**
     * Defaults to makeUrl, which returns "" unless overridden.
     */
    protected String buildUrl() {
        return makeUrl();
    }

    protected String makeUrl() {
        return "";
    }

    protected Object createJsInterface() {
        return createJsApi();
    }

    protected Object createJsApi() {
        return null;
    }

    protected void onPageReady() {
    }

    protected void onExtraInfo(String extra) {
    }

    /**
     * Goes through runOnUiThread so it can be called from any thread, for example from the page's
     * JS calls.
     */
    protected void showLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    protected void hideLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }
}
