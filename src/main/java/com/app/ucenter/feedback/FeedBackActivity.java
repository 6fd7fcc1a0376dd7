/*
 * Activity for the member centre's feedback page. onCreate inflates the page layout and wraps it
 * in a FeedBackViewManager. It then registers that manager with the FeedBackPageManager created in
 * initPageManager, and restores saved state before the views are initialised.
 */
package com.app.ucenter.feedback;

import android.os.Bundle;
import android.view.View;

import com.app.ucenter.R;
import com.app.ucenter.feedback.manager.FeedBackPageManager;
import com.app.ucenter.feedback.manager.FeedBackViewManager;
import com.lib.baseView.MedusaActivity;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

/**
 * 会员中心-意见反馈
 */
public class FeedBackActivity extends MedusaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 获取View */
        View mainView = ResManager.getInstance().inflate(R.layout.view_uc_feedback_layout, null, false);
        setContentView( mainView);
        /** 构造ViewManager */
        BasePage feedBackViewBasePage = new FeedBackViewManager();
        feedBackViewBasePage.bindView(mainView);
        // Order matters: the view manager must be added before initViews, because
        // FeedBackPageManager.initViews uses it without a null check.
        pageManager.bindActivity(this.getSingleActivity());
        pageManager.addViewManager(feedBackViewBasePage);
        // The bundle is null on first launch. It is only replayed when the activity is being
        // recreated.
        if (savedInstanceState != null) {
            pageManager.onRevertBundle(savedInstanceState);
        }
        pageManager.initViews();
    }

    /**
     * create pageManager
     */
    @Override
    public void initPageManager() {
        // Provides the FeedBackPageManager that onCreate then drives through pageManager.
        pageManager = new FeedBackPageManager();
    }

}
