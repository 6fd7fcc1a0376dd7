/*
 * Drives a page that shows the baby list through one view manager. addViewManager must run before
 * the other callbacks, since it takes the first argument as the BabyViewManager, gives it a fixed
 * id and registers a listener with it. initViews hides the loading indicator, clears a stored
 * edit-baby id, passes the route's "from" query value on when present, and asks for the list. Key
 * events go to the view manager only while it has focus, and a pause sets a flag so the next
 * resume asks for the list again.
 */
package com.app.ucenter.baby.manager;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lib.baseView.LoadingUtil;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;

public class BabyPageManager extends BasePageManager<BasePage> {

    public static final int EVENT_BABY_LIST=0x2010;
    public static final int EVENT_ADD_BABY = 0x2030;

    private BabyViewManager babyViewManager;
    private boolean paused;
    private static final int VIEW_MANAGER_ID = 131073;

    private ViewManagerListener viewManagerListener = new ViewManagerListener() {
        @Override
        public <T> void handleViewManager(int viewManagerId, int event, T data) {
            switch (viewManagerId) {
                case VIEW_MANAGER_ID:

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
    public void addViewManager(BasePage... baseViewManagers) {
        // Only the first argument is used: an empty array throws, and an argument that is not a
        // BabyViewManager makes the cast throw.
        babyViewManager =(BabyViewManager) baseViewManagers[0];
        babyViewManager.setViewManagerId(VIEW_MANAGER_ID);
        babyViewManager.registerEventListener(viewManagerListener);
    }

    @Override
    public void initViews() {
        LoadingUtil.hideLoading(PageManager.getInstance().getTopActivity());
        // Removes any baby id left in memory storage under this key before the list is shown.
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_UC_EDIT_BABY_ID");
        Uri uri = AppRouterUtil.getCurrPageRouteUri();
        // getQueryParameter gives null when the route has no "from" parameter, so the from page is
        // set only for a non-empty value.
        String from = uri.getQueryParameter("from");
        if (!TextUtils.isEmpty(from)) {
            babyViewManager.setFromPage(from);
        }
        babyViewManager.handleMessage(BabyViewManager.MSG_SHOW_BABY_LIST,(Object)null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys reach the view manager only while it has focus, and the base manager handles them
        // otherwise.
        if (babyViewManager != null && babyViewManager.hasFocused()) {
            return babyViewManager.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        babyViewManager.onPause();
        // Records that a pause happened so onResume can tell a return to the page from a resume
        // with no earlier pause.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is requested again only after a prior pause, and the flag is cleared first so a
        // further resume without a pause does not request it again.
        if (paused && babyViewManager != null) {
            paused = false;
            babyViewManager.handleMessage(BabyViewManager.MSG_SHOW_BABY_LIST,(Object)null);
        }
    }

    @Override
    public <E> void onSaveBundle(E outBundle) {
        super.onSaveBundle(outBundle);
        babyViewManager.onSaveBundle(outBundle);
    }

    @Override
    public <E> void onRevertBundle(E savedInstanceState) {
        super.onRevertBundle(savedInstanceState);
        babyViewManager.onRevertBundle(savedInstanceState);
    }

}
