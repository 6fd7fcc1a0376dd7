/*
 * Coordinates a two-panel timeline page: a timeline list on top and a comment list that the
 * timeline slides away to reveal. addViewManager inflates one layout, binds both sub-managers to
 * it and registers one listener that relays events between them. focusedManager tracks which panel
 * receives direction keys. initViews pushes the subject info to both panels, and save and restore
 * reach them in the order they were added.
 */
package com.app.sub.htime.manager;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.app.sub.R;
import com.app.sub.base.BaseSubPageManager;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.plugin.res.ResManager;

import java.util.ArrayList;

public class HTimeLinePageManager extends BaseSubPageManager {
    /**
     * Ids the sub-managers report with, so the listener can tell which panel sent an event.
     */
    public final static int TIMELINE_VIEW_ID = 1;
    public final static int COMMENT_VIEW_ID = 2;

    private View contentView;

    private HTimeLineViewManager timelineManager;
    private BlogCommentViewManager commentManager;
    private BasePage focusedManager;

    /**
     * The event codes work out to 256 for loaded, 512 for comments shown and 768 for timeline
     * shown, so each is distinct.
     */
    public final static int EVENT_COMMENTS_LOADED = 1 << 8;
    public final static int EVENT_COMMENTS_SHOWN = EVENT_COMMENTS_LOADED << 1;
    public final static int EVENT_TIMELINE_SHOWN = 3 << 8;

    private ArrayList<BasePage> viewManagers = new ArrayList<>();
    /**
     * Timeline events: after sliding up, the comments get their arrow and key routing; after
     * sliding back, the comment list shows and the arrow hides. Comment event: once comments load,
     * the timeline may slide up.
     */
    private BasePageManager.ViewManagerListener eventListener = new BasePageManager.ViewManagerListener() {
        @Override
        public <T> void handleViewManager(int viewId, int type, T object) {
            if (viewId == TIMELINE_VIEW_ID) {
                if (EVENT_COMMENTS_SHOWN == type) {
                    commentManager.noticeScrollEnd(true);
                    focusedManager = commentManager;
                } else if (EVENT_TIMELINE_SHOWN == type) {
                    commentManager.noticeScrollEnd(false);
                }
            } else if (viewId == COMMENT_VIEW_ID) {
                if (EVENT_COMMENTS_LOADED == type) {
                    timelineManager.setHasWeiboComments(true);
                }
            }
        }
    };

    @Override
    public void addViewManager(BasePage[] views) {
        // Both sub-managers bind to this same inflated view and find their own children in it.
        contentView = ResManager.getInstance().inflate(R.layout.htime_subject_view, focusManagerLayout, true);

        timelineManager = new HTimeLineViewManager();
        timelineManager.bindView(contentView);
        timelineManager.setViewManagerId(TIMELINE_VIEW_ID);
        timelineManager.registerEventListener(eventListener);
        viewManagers.add(timelineManager);

        commentManager = new BlogCommentViewManager();
        commentManager.bindView(contentView);
        commentManager.setViewManagerId(COMMENT_VIEW_ID);
        commentManager.registerEventListener(eventListener);
        viewManagers.add(commentManager);

        // Key routing starts at the timeline.
        focusedManager = timelineManager;
    }

    @Override
    public void bindActivity(Activity activity) {
        super.bindActivity(activity);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Without subject info neither panel gets data.
        if (null != subjectInfo) {
            for(BasePage subManager : viewManagers) {
                subManager.setData(subjectInfo);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            int code = KeyUtil.getKeyCode(event);
            switch (code) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return focusedManager.dispatchKeyEvent(event);
                case KeyEvent.KEYCODE_DPAD_UP:
                    // From the comments, an up key that the comment panel does not consume slides
                    // the timeline back down and routes keys to it again; the key is consumed in
                    // both cases.
                    if (focusedManager == commentManager) {
                        if (!focusedManager.dispatchKeyEvent(event)) {
                            timelineManager.scrollToDown();
                            focusedManager = timelineManager;
                        }
                        return true;
                    } else {
                        return focusedManager.dispatchKeyEvent(event);
                    }
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return focusedManager.dispatchKeyEvent(event);
                default:
                    break;
            }
        }

        // Key-up events and other keys are left unhandled.
        return false;
    }

    @Override
    public void onSaveBundle(Object outState) {
        for(BasePage subManager : viewManagers) {
            subManager.onSaveBundle(outState);
        }
    }

    @Override
    public void onRevertBundle(Object inState) {
        for(BasePage subManager : viewManagers) {
            subManager.onRevertBundle(inState);
        }
    }
}
