/*
 * Hosts the web page. initPageManager creates a WebPageManager, binds it to the activity and
 * stores the router URI in memory storage under WebRouterModule.ROUTER_VALUE_KEY. onCreate
 * inflates the layout, registers a WebViewManager with the page manager, binds it to the focus
 * layout, and then either restores saved state or initializes views fresh.
 */
package com.app.web.home;

import android.os.Bundle;
import android.view.View;

import com.app.web.R;
import com.app.web.WebRouterModule;
import com.app.web.home.manager.WebPageManager;
import com.app.web.home.manager.WebViewManager;
import com.lib.baseView.MedusaActivity;
import com.lib.core.CoreInitializer;
import com.plugin.res.ResManager;

public class WebActivity extends MedusaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = ResManager.getInstance().inflate(R.layout.activity_web, null, false);
        setContentView(view);

        WebViewManager vm = new WebViewManager();
        pageManager.addViewManager(vm);
        // Must follow setContentView, because findViewById searches only the content already set.
        vm.bindView(findViewById(R.id.web_focusmanagerlayout));

        // Restoring from a bundle replaces the fresh initViews call; exactly one of the two runs.
        if (savedInstanceState != null) {
            pageManager.onRevertBundle(savedInstanceState);
        } else {
            pageManager.initViews();
        }

    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        pageManager.onSaveBundle(outState);
    }

    @Override
    public void initPageManager() {
        pageManager = new WebPageManager();
        pageManager.bindActivity(getSingleActivity());
        CoreInitializer.getStorageManager().saveMemoryData(
                WebRouterModule.ROUTER_VALUE_KEY, getRouterUri());
    }

}
