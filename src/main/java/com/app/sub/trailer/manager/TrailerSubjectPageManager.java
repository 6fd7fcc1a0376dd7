/*
 * Builds the trailer subject page from one inflated layout shared by a left panel manager and a
 * right list manager. Both managers bind to the same layout and register eventListener, which
 * routes events by type and event code: left clicks go to the panel's click listener, and right
 * selections update the list's playing status. initViews passes subjectInfo to each manager in the
 * order they were added. Save and restore calls are forwarded to each manager after the base class
 * runs. Key events go to the right list while it holds focus.
 */
package com.app.sub.trailer.manager;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.app.sub.R;
import com.app.sub.base.BaseSubPageManager;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.plugin.res.ResManager;

import java.util.ArrayList;

public class TrailerSubjectPageManager extends BaseSubPageManager {

    public static final int VIEW_RIGHT_LIST = 1;
    public static final int VIEW_LEFT_PANEL = 2;
    /**
     * The event codes are bit values, 256 and 512, kept apart from the view type values 1 and 2.
     */
    public static final int EVENT_LEFT_CLICK = 1 << 8;
    public static final int EVENT_RIGHT_SELECT = 1 << 9;

    private TrailerLeftViewManager leftManager;
    private TrailerRightListViewManager rightManager;
    private ArrayList<BasePage> viewManagers = new ArrayList<BasePage>();
    private View layoutView;

    @Override
    public void addViewManager(BasePage[] viewManagers) {
        // attachToRoot true adds the layout to focusManagerLayout; the returned view is then bound
        // by both managers.
        layoutView = ResManager.getInstance().inflate(R.layout.subject_shortvideo_view, focusManagerLayout, true);

        leftManager = new TrailerLeftViewManager();
        leftManager.bindView(layoutView);
        leftManager.registerEventListener(eventListener);
        // The order of this list sets the order of the setData, save and restore calls.
        this.viewManagers.add(leftManager);

        rightManager = new TrailerRightListViewManager();
        rightManager.bindView(layoutView);
        rightManager.registerEventListener(eventListener);
        this.viewManagers.add(rightManager);
    }

    @Override
    public void bindActivity(Activity activity) {
        super.bindActivity(activity);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Without subjectInfo the managers receive no data.
        if(subjectInfo != null) {
            for(BasePage viewManager : viewManagers) {
                viewManager.setData(subjectInfo);
            }
        }

    }

    @Override
    public void onSaveBundle(Object object) {
        super.onSaveBundle(object);
        for(BasePage manager : viewManagers) {
            manager.onSaveBundle(object);
        }
    }

    @Override
    public void onRevertBundle(Object object) {
        super.onRevertBundle(object);
        for(BasePage manager : viewManagers) {
            manager.onRevertBundle(object);
        }
    }

    private BasePageManager.ViewManagerListener eventListener = new BasePageManager.ViewManagerListener() {

        @Override
        public <T> void handleViewManager(int type, int event, T t) {
            if(VIEW_LEFT_PANEL == type) {
                if(event == EVENT_LEFT_CLICK) {
                    // The payload is cast to an Integer index.
                    leftManager.getListItemClickListener().onPageSelected((Integer) t);
                }
            } else if(VIEW_RIGHT_LIST == type) {
                if(event == EVENT_RIGHT_SELECT) {
                    rightManager.setPlayListStatus((Integer) t);
                }
            } else if(1929 == type && 1929 == event) {
                leftManager.setRestFocusView();
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the right list has focus it takes every key event, and the base handling is
        // skipped.
        if(rightManager.hasFocus()) {
            return rightManager.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
