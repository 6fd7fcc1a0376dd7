/*
 * Runs the baby edit page by driving one BabyEditViewManager. addViewManager takes the first page
 * passed in, tags it with an id and registers a listener that turns its ACTION_BACK message into a
 * back navigation. initViews either replays restored state through setData(null) after
 * onRevertBundle, or clears the stored edit id and sends the route's linkValue to the view manager
 * to load a baby. Key events, bundle saving and restoring all go to the view manager, so
 * addViewManager must run before initViews and the bundle callbacks. onDestroy clears the three
 * memory keys the edit flow uses.
 */
package com.app.ucenter.baby.manager.babyEditManager;

import android.app.Activity;
import android.view.KeyEvent;

import com.app.ucenter.common.StudyEventReporter;
import com.lib.baseView.LoadingUtil;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.ExtraBackRouter;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;

public class BabyEditPageManager extends BasePageManager<BasePage> {
    /**
     * Tag given to the view manager in addViewManager; the listener ignores messages carrying any
     * other id.
     */
    private static final int VIEW_MANAGER_ID = 131074;
    /**
     * Public so BabyEditViewManager can send it when back leaves the page.
     */
    public static final int ACTION_BACK = 8225;

    private BabyEditViewManager viewManager;
    /**
     * Set by onRevertBundle and cleared by onSaveBundle or the next initViews, so initViews
     * restores once instead of reloading from the route.
     */
    private boolean restoredFromBundle = false;

    private ViewManagerListener viewManagerListener = new ViewManagerListener() {
        @Override //接收BabyEditViewManager发来的消息
        public <T> void handleViewManager(int id, int action, T t) {
            switch (id) {
                case VIEW_MANAGER_ID:
                    if (action == ACTION_BACK) {
                        ExtraBackRouter.handleBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void bindActivity(Activity activity) {
    }

    @Override
    public void addViewManager(BasePage... viewManagers) {
        // Only the first argument is used; an empty array or a page of another type throws here.
        viewManager = (BabyEditViewManager) viewManagers[0];
        viewManager.setViewManagerId(VIEW_MANAGER_ID);
        viewManager.registerEventListener(viewManagerListener);
    }

    @Override
    public void initViews() {
        LoadingUtil.hideLoading(PageManager.getInstance().getTopActivity());
        // After a restore the view manager already holds its state from the bundle, so setData
        // re-applies it and the route is not read.
        if (restoredFromBundle) {
            restoredFromBundle = false;
            viewManager.setData(null);
        } else {
            // Cleared before a fresh load; applyBabyInfo writes it again once the baby is found.
            CoreInitializer.getStorageManager().deleteMemoryData("KEY_UC_EDIT_BABY_ID");
            // A missing linkValue gives null, which handleMessage ignores, leaving the rows
            // unfilled.
            String babyId = AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkValue");
            //给BabyEditViewManager发消息，初始化
            viewManager.handleMessage(BabyEditViewManager.MSG_BABY_LINK, babyId);
        }
        StudyEventReporter.reportBabyEdit("view");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Falls back to the base handling only while no view manager has been added.
        return viewManager != null ? viewManager.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
    }

    @Override
    public <E> void onSaveBundle(E bundle) {
        super.onSaveBundle(bundle);
        restoredFromBundle = false;
        viewManager.onSaveBundle(bundle);
    }

    @Override
    public <E> void onRevertBundle(E bundle) {
        super.onRevertBundle(bundle);
        // Set before the view manager reverts so the next initViews takes the restore branch.
        restoredFromBundle = true;
        viewManager.onRevertBundle(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the memory keys so a later edit page does not read this baby's values.
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_UC_BABY_AGE");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_UC_BABY_BIRTHDAY");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_UC_EDIT_BABY_ID");
    }

}
