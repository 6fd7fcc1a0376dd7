/*
 * A base activity for pages shown in a WebView, with hooks that subclasses override for data,
 * layout, address, script bridge and load events. onCreate runs these hooks in a fixed order and
 * then starts the load, and the default load hooks show a spinner while a page loads. The UI
 * helpers post their work to the UI thread, so they can also be called from other threads, such as
 * the ones that serve script calls. onDestroy releases the WebView.
 */
package com.tencent.ktsdk.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;

/**
 * An activity that shows one H5 page: initData, then makeUrl gives the address, and the object of
 * getJSInterfaceObj is handed to the page script as "OpenTV".
 */
public abstract class WebBaseActivity extends Activity {
    /**
     * Used as the log tag; subclasses may replace it.
     */
    protected String mClassName = "WebBaseActivity";
    protected String mUrl = "";
    protected String mGuid = "";
    protected WebView mWebView;
    private ProgressBar mProgressBar;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // mGuid is read before initData, so a subclass can use it there and in makeUrl.
        mGuid = TvTencentSdk.getmInstance().getGuid();
        initData();
        int layoutId = getLayoutResId();
        ViewGroup root;
        // Zero means no layout. With a layout, the subclass's layout is used and any WebView
        // inside it is reused; without one, a bare FrameLayout becomes the content.
        if (layoutId != 0) {
            setContentView(layoutId);
            // android.R.id.content is the frame that holds the inflated layout, so searching from
            // it finds a WebView at any depth.
            root = (ViewGroup) findViewById(android.R.id.content);
            mWebView = findWebView(root);
        } else {
            root = new FrameLayout(this);
            setContentView(root);
        }
        // Reached when the layout has no WebView or there is no layout at all; the new WebView
        // fills the root.
        if (mWebView == null) {
            mWebView = new WebView(this);
            root.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mProgressBar = new ProgressBar(this);
        // Added after the WebView so that it is drawn on top of it; the centring gravity takes
        // effect only when the root lays out its children as a FrameLayout does.
        root.addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The bridge is attached before loadUrl, so the first page can already call it; null means
        // no bridge.
        Object jsObj = getJSInterfaceObj();
        if (jsObj != null) {
            mWebView.addJavascriptInterface(jsObj, "OpenTV");
        }
        // Forwards page start and page finish to the hooks that subclasses override, so subclasses
        // need not set a client of their own.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                onPageLoadStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onPageLoadFinished(url);
            }
        });
        // makeUrl runs last, after initData and the view setup, so it can rely on anything those
        // prepared.
        String url = makeUrl();
        TVCommonLog.i(mClassName, "load " + url);
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Destroying the WebView frees its resources; setting the field to null lets later
            // code see that it is gone.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * A depth-first search in child order: the first WebView found is used, which is the earliest
     * in the tree when there are several, and the result is null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected void initData() {
    }

    protected abstract String makeUrl();

    protected int getLayoutResId() {
        return 0;
    }

    protected Object getJSInterfaceObj() {
        return null;
    }

    /**
     * Builds the QUA string for this activity through the report utilities.
     */
    protected String getQuaInfo() {
        return MtaSdkUtils.genSelfMtaQUA(this, true, "");
    }

    protected String getPT() {
        return TvTencentSdk.getmInstance().getPT();
    }

    /**
     * Zero by default; subclasses return their own channel.
     */
    protected int getChannelID() {
        return 0;
    }

    protected void onPageLoadStarted(String url) {
        showProgressbarAndBackground();
    }

    protected void onPageLoadFinished(String url) {
        hideProgressbarAndBackground();
    }

    protected void showProgressbarAndBackground() {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise; the null check covers calls made before onCreate has created the bar.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    protected void hideProgressbarAndBackground() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    protected String getAndroidID() {
        // Settings.Secure.getString returns null when the setting is absent.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    protected void showToastTipsTop(final String tips) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(WebBaseActivity.this, tips, Toast.LENGTH_SHORT);
                // Places the toast at the top centre instead of the default bottom position.
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        });
    }
}
