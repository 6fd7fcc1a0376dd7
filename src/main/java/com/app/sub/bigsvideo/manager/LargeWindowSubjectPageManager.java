/*
 * Builds the large-window subject page from a left and a right view manager that share one
 * inflated container. addViewManager inflates the layout into the page's focus layout, binds both
 * managers, gives them ids 1 and 2 and registers one shared callback. It must run before
 * initViews, which passes the subject info to each manager in list order (left, then right). It
 * must also run before the bundle and destroy calls, which go to the base class first and then to
 * each manager.
 */
package com.app.sub.bigsvideo.manager;

import android.app.Activity;
import android.view.View;

import com.app.sub.R;
import com.app.sub.base.BaseSubPageManager;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.plugin.res.ResManager;

import java.util.ArrayList;

public class LargeWindowSubjectPageManager extends BaseSubPageManager {
    private LargeWindowLeftViewManager leftViewManager;
    private LargeWindowRightListViewManager rightViewManager;
    private ArrayList<BasePage> viewManagers = new ArrayList<BasePage>();
    private View container;//根View
    /**
     * Relays messages by sender id: message 256 from the right list (id 2) becomes a page
     * selection on the left manager, and message 512 from the left (id 1) sets the right list's
     * play status. The data must be an Integer or the cast throws, and any other combination is
     * ignored.
     */
    private BasePageManager.ViewManagerListener viewManagerCallback = new BasePageManager.ViewManagerListener() {
        @Override
        public <T> void handleViewManager(int viewManagerId, int messageId,
                                          T data) {
            if (2 == viewManagerId) {
                if (messageId == 256) {
                    leftViewManager.getListItemClickListener()
                            .onPageSelected((Integer) data);
                }
            } else if (1 == viewManagerId) {
                if (messageId == 512) {
                    rightViewManager.setPlayListStatus((Integer) data);
                }
            }
        }
    };

    @Override
    public void addViewManager(BasePage[] pageViews) {
        container = ResManager.getInstance().inflate(
                R.layout.subject_largewindow_view, focusManagerLayout, true);

        leftViewManager = new LargeWindowLeftViewManager();
        leftViewManager.bindView(container);
        leftViewManager.setViewManagerId(1);
        leftViewManager.registerEventListener(viewManagerCallback);
        viewManagers.add(leftViewManager);

        rightViewManager = new LargeWindowRightListViewManager();
        rightViewManager.bindView(container);
        rightViewManager.setViewManagerId(2);
        rightViewManager.registerEventListener(viewManagerCallback);
        viewManagers.add(rightViewManager);
    }

    @Override
    public void bindActivity(Activity activity) {
        super.bindActivity(activity);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Without subject info, neither manager receives data.
        if (subjectInfo != null) {
            for (BasePage page : viewManagers) {
                page.setData(subjectInfo);
            }
        }
    }

    @Override
    public void onSaveBundle(Object bundle) {
        super.onSaveBundle(bundle);
        for (BasePage page : viewManagers) {
            page.onSaveBundle(bundle);
        }
    }

    @Override
    public void onRevertBundle(Object bundle) {
        super.onRevertBundle(bundle);
        for (BasePage page : viewManagers) {
            page.onRevertBundle(bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (BasePage page : viewManagers) {
            page.onDestroy();
        }
    }
}
