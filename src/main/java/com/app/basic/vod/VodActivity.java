/*
 * Hosts the on-demand page. It inflates a focus-managed root and installs a per-thread focus
 * navigator. It then binds three page managers to that root: the left site list, the right content
 * area, and a bridging edit manager over the whole root. Saved state goes to the page manager
 * before initViews, so restored values are in place when the views are built. onDestroyPage
 * removes the navigator again.
 */
package com.app.basic.vod;

import android.os.Bundle;

import com.app.basic.R;
import com.app.basic.rec.RecFocusFinder;
import com.app.basic.vod.menu.VodRightEditManager;
import com.telvino.lib.uisdk.focus.FocusNavigator;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.baseView.LoadingUtil;
import com.lib.baseView.MedusaActivity;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

public class VodActivity extends MedusaActivity {
    /**
     * Each thread that reads this holder lazily gets its own RecFocusFinder through initialValue.
     */
    private ThreadLocal<FocusNavigator> threadEventHolder = new ThreadLocal<FocusNavigator>() {
        @Override
        protected FocusNavigator initialValue() {
            return createFocusNavigator();
        }

        protected FocusNavigator createFocusNavigator() {
            return new RecFocusFinder();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FocusManagerLayout focusManagerLayout = (FocusManagerLayout) ResManager.getInstance().inflate(R.layout.activity_vod, null, false);
        // Automatic first-focus search is off and focus is blocked on the root, so the initial
        // focus is placed by the page managers and not by the layout.
        focusManagerLayout.setFindFirstFocusEnable(false);
        focusManagerLayout.setFocusBlocked(true);

        // The navigator is installed before setContentView and before any view binding, so focus
        // searches in the new hierarchy go through RecFocusFinder.
        FocusNavigator.setThreadNavigator(threadEventHolder);
        setContentView(focusManagerLayout);
        LoadingUtil.showLoading(getSingleActivity());

        BasePage leftDetailViewManager = new VodLeftViewManager();
        leftDetailViewManager.bindView(focusManagerLayout.findViewById(R.id.poster_left_view));
        BasePage rightDetailViewManager = new VodRightViewManager();
        rightDetailViewManager.bindView(focusManagerLayout.findViewById(R.id.poster_right_content_layout));

        BasePage brigeViewManager = new VodRightEditManager<>();
        brigeViewManager.bindView(focusManagerLayout);

        // The order in which the managers are added is the order passed to the page manager; the
        // left list comes first.
        pageManager.addViewManager(leftDetailViewManager, rightDetailViewManager, brigeViewManager);
        pageManager.bindActivity(getSingleActivity());

        if (savedInstanceState != null) {
            pageManager.onRevertBundle(savedInstanceState);
        }
        pageManager.initViews();
    }

    @Override
    public void initPageManager() {
        pageManager = new VodPageManager();
    }

    @Override
    protected void onDestroyPage() {
        super.onDestroyPage();
        if (threadEventHolder != null) {
            // remove() drops this thread's navigator, and nulling the field turns a second call
            // into a no-op.
            threadEventHolder.remove();
            threadEventHolder = null;
        }
    }
}
