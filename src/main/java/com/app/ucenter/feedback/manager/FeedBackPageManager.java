/*
 * Page manager that holds a single FeedBackViewManager. It forwards view setup, key events and
 * saved-state handling to that manager.
 */
package com.app.ucenter.feedback.manager;

import android.app.Activity;
import android.view.KeyEvent;

import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;

/**
 * 意见反馈pageManager
 */
public class FeedBackPageManager extends BasePageManager {
    private FeedBackViewManager feedBackViewManager;

    /**
     * 给pageManager增加所需的ViewManager并初始化
     *
     * @param viewManagers 当前activity所持有的所有ViewManager
     */
    @Override
    public void addViewManager(BasePage[] viewManagers) {
        // Only the first entry is kept, and it must be a FeedBackViewManager. An empty array
        // throws before anything is stored.
        feedBackViewManager = (FeedBackViewManager) viewManagers[0];
    }

    /**
     * 绑定activity
     */
    @Override
    public void bindActivity(Activity activity) {
    }

    /**
     * 初始化View
     */
    @Override
    public void initViews() {
        // Shows the feedback view. addViewManager must already have run, since the field is used
        // here without a null check.
        feedBackViewManager.setViewVisibility(null, true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // If no view manager has been added yet, keys fall back to the base page manager.
        return feedBackViewManager != null ? feedBackViewManager.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
    }

    @Override
    public void onSaveBundle(Object object) {
        // The base class saves its state first, then the view manager. onRevertBundle restores in
        // the same order.
        super.onSaveBundle(object);
        if (feedBackViewManager != null) {
            feedBackViewManager.onSaveBundle(object);
        }
    }

    @Override
    public void onRevertBundle(Object bundle) {
        super.onRevertBundle(bundle);
        if (feedBackViewManager != null) {
            feedBackViewManager.onRevertBundle(bundle);
        }
    }


}
