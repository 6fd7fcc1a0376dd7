/*
 * Hosts one web page inside the page framework. It keeps the first page it is given, passes it the
 * bound activity when it is a WebViewManager, and feeds it a link read from memory storage. Save,
 * restore, key and lifecycle calls are then forwarded to that page, each after the base class
 * runs. bindActivity must come before addViewManager, or the web page receives a null activity.
 * addViewManager must come before initViews and the lifecycle calls, since they use viewManager
 * without a null check.
 */
package com.app.web.home.manager;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lib.core.CoreInitializer;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;

public class WebPageManager extends BasePageManager<BasePage> {

    private BasePage viewManager = null;
    private Activity activity;

    public static final int STATE_DEFAULT = 1;

    @Override
    public void addViewManager(BasePage... viewMgrs) {
        // Only the first element is kept and any others are ignored; an empty array throws
        // ArrayIndexOutOfBoundsException.
        viewManager = viewMgrs[0];
        if (viewManager instanceof WebViewManager) {
            ((WebViewManager)viewManager).setActivity(activity);
        }
        viewManager.registerEventListener(eventListener);
    }

    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void initViews() {
        // The router value must already be in memory storage as a Uri, otherwise the cast or the
        // query lookup fails.
        Uri uri = (Uri) CoreInitializer.getStorageManager().getMemoryData("com.app.webs.WEB_ROUTER_VALUE");
        String data = uri.getQueryParameter("sid");
        // sid wins and linkValue is the fallback: for "?linkValue=x" with no sid, data becomes
        // "x".
        if (TextUtils.isEmpty(data)){
            data = uri.getQueryParameter("linkValue");
        }
        // When neither parameter is present, "" is passed, and WebViewManager.setData loads
        // nothing for an empty string.
        this.viewManager.setData(TextUtils.isEmpty(data) ? "" : data);
    }

    @Override
    public <E> void onSaveBundle(E bundle) {
        super.onSaveBundle(bundle);
        if (viewManager != null) {
            viewManager.onSaveBundle(bundle);
        }
    }

    @Override
    public <E> void onRevertBundle(E bundle) {
        super.onRevertBundle(bundle);
        if (viewManager != null) {
            viewManager.onRevertBundle(bundle);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return viewManager.dispatchKeyEvent(event);
    }

    private ViewManagerListener eventListener = new ViewManagerListener() {
        @Override
        public <T> void handleViewManager(int what, int action, T data) {
            switch (what) {
                case STATE_DEFAULT:
                    switch (action) {
                        default:
                            break;
                    }
                default:
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        viewManager.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        viewManager.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        viewManager.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        viewManager.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewManager.onDestroy();
    }
}
