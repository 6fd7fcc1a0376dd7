/*
 * Hosts the right-hand content area of the course screen and hands it to one of two child pages,
 * chosen by the filter choice code: the filter page for "site_filter" and the poster page for any
 * other code. Child pages are created on first use, cached in a map keyed by style name, and
 * reused after that. On each switch the previous child gets MSG_STOP and the new one gets
 * MSG_SWITCH_STYLE. Bind, release and stop messages, key events, saved state and lifecycle calls
 * go to the current child, and two kinds of child events are passed up to this page's own
 * listener. bindView must run before MSG_BIND_VIEW or MSG_HIDE_VIEW, since both use contentLayout.
 */
package com.app.basic.myCourse.manager;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.app.basic.myCourse.model.CourseConstants;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：我的课程右侧ViewManager
 */
public class KidsCourseRightViewManager extends BasePage {

    /**
     * rootLayout is the view given to bindView; contentLayout is the container inside it that the
     * current child page binds to.
     */
    protected FocusFrameLayout rootLayout;
    protected FocusFrameLayout contentLayout;

    /**
     * The child page that receives forwarded messages, keys and lifecycle calls; it stays null
     * until the first chooseStyle.
     */
    BasePage currentViewManager;
    /**
     * Holds the child that was active before a switch, so switchStyle can stop it; after every
     * switch it equals currentViewManager.
     */
    BasePage firstViewManager;
    /**
     * Cache of created child pages, keyed "FILTER_STYLE" or "DEFAULT_STYLE", so it holds at most
     * two entries.
     */
    Map<String, BasePage> viewManagerMap = new HashMap<String, BasePage>();

    public static final int MSG_BIND_VIEW = 256;
    public static final int MSG_HIDE_VIEW = 512;
    public static final int MSG_FILTER_CHANGED = 768;
    public static final int MSG_RELEASE = 1024;

    public static final int VIEW_ID_DEFAULT_POSTER = 258;
    public static final int VIEW_ID_ITEM_2 = 259;
    public static final int VIEW_ID_FILTER = 265;

    public static final int MSG_ATTACH = 272;
    public static final int MSG_DETACH = 273;
    public static final int MSG_REFRESH = 274;

    public static final int MSG_STOP = 263;
    public static final int MSG_SWITCH_STYLE = 264;

    /**
     * Bundle key under which the current filter code is saved, so a restore can pick the same
     * child page.
     */
    static final String KEY_CURRENT_MANAGER = "KEY_CURRENT_MANAGER";

    private boolean isRestoring = false;
    /**
     * Filter code from the last bind or restore; an empty string selects the default poster style.
     */
    private String currentStyle = "";


    @Override
    public <T> void handleMessage(int what, T params) {
        super.handleMessage(what, params);
        switch (what) {
            case MSG_HIDE_VIEW:
                contentLayout.setVisibility(View.INVISIBLE);
                break;
            case MSG_BIND_VIEW:
                // params is used only when it is a FilterChoice; its code chooses the child page.
                CourseConstants.FilterChoice bindViewData = null;
                if (params instanceof CourseConstants.FilterChoice) {
                    bindViewData = (CourseConstants.FilterChoice) params;
                }
                currentStyle = bindViewData.code;
                // The order matters: choose the child, bind it to the container, register the
                // relay listener, show the container, and only then hand the child its data.
                chooseStyle(currentStyle);
                currentViewManager.bindView(contentLayout);
                currentViewManager.registerEventListener(viewManagerListener);
                contentLayout.setVisibility(View.VISIBLE);
                currentViewManager.handleMessage(MSG_BIND_VIEW, bindViewData);
                break;
            case MSG_RELEASE:
                // Only the current child gets the release; a cached child that is not current does
                // not receive it here.
                if (currentViewManager != null) {
                    currentViewManager.handleMessage(what, null);
                }
                break;
            case MSG_FILTER_CHANGED:
                if (currentViewManager instanceof KidsCourseFilterViewManager) {

                }
                break;
            case MSG_STOP:
                if (currentViewManager != null) {
                    currentViewManager.handleMessage(MSG_STOP, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps a filter code to a style: "site_filter" gives "FILTER_STYLE", and any other code,
     * including "" or null, gives "DEFAULT_STYLE".
     */
    private void chooseStyle(String chooseFilter) {
        switchStyle("site_filter".equals(chooseFilter) ? "FILTER_STYLE" : "DEFAULT_STYLE");
    }

    /**
     * Reuses the cached child for the style or creates and caches a new one. Trace: the first call
     * with "FILTER_STYLE" creates the filter page with id 265 and sets firstViewManager to it, so
     * that same page gets MSG_STOP and then MSG_SWITCH_STYLE. A later "DEFAULT_STYLE" call creates
     * the poster page with id 258; the filter page is stopped and the poster page gets
     * MSG_SWITCH_STYLE. Choosing the style that is already current sends both messages to the same
     * page.
     */
    private void switchStyle(String style) {
        if (null != viewManagerMap.get(style)) {
            currentViewManager = viewManagerMap.get(style);
        } else {
            if (style.equals("FILTER_STYLE")) {
                currentViewManager = new KidsCourseFilterViewManager();
                currentViewManager.setViewManagerId(VIEW_ID_FILTER);
                viewManagerMap.put("FILTER_STYLE", currentViewManager);
            } else if (style.equals("DEFAULT_STYLE")) {
                currentViewManager = new KidsCoursePosterViewManager();
                currentViewManager.setViewManagerId(VIEW_ID_DEFAULT_POSTER);
                viewManagerMap.put("DEFAULT_STYLE", currentViewManager);
            }
            if (firstViewManager == null) {
                firstViewManager = currentViewManager;
            }
        }
        if (firstViewManager != null) {
            firstViewManager.handleMessage(MSG_STOP, null);
            currentViewManager.handleMessage(MSG_SWITCH_STYLE, null);
            firstViewManager = currentViewManager;
        }
    }

    /**
     * Relays only ACTION_MODE and VIEW_ID_DEFAULT_POSTER events from the children to the listener
     * registered on this page; every other event, or every event when no listener is set, is
     * dropped.
     */
    private BasePageManager.ViewManagerListener viewManagerListener = new BasePageManager.ViewManagerListener() {

        @Override
        public <T> void handleViewManager(int what, int arg1, T object) {
            if (listener == null) {
                return;
            }
            switch (what) {
                case KidsCourseLeftViewManager.ACTION_MODE:
                    listener.handleViewManager(what, arg1, object);
                    break;
                case VIEW_ID_DEFAULT_POSTER:
                    listener.handleViewManager(what, arg1, object);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Once a child exists it gets every key event and its result is returned; the base handling
     * runs only before the first style is chosen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (currentViewManager != null) {
            return currentViewManager.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Left empty; content data reaches this page through MSG_BIND_VIEW instead.
     */
    @Override
    public <T> void setData(T data) {

    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // The view must be a FocusFrameLayout that contains kids_course_right_content_layout, or
        // the casts fail.
        rootLayout = (FocusFrameLayout) view;
        contentLayout = (FocusFrameLayout) view.findViewById(R.id.kids_course_right_content_layout);
        // Lets child views draw outside the container's bounds.
        contentLayout.setClipChildren(false);
    }


    @Override
    public <T> void onSaveBundle(T bundle) {
        // The bundle must be an android Bundle; the style code is saved first, then the current
        // child adds its own state.
        super.onSaveBundle(bundle);
        isRestoring = false;
        ((Bundle)bundle).putString(KEY_CURRENT_MANAGER, currentStyle);
        if (currentViewManager != null) {
            currentViewManager.onSaveBundle(bundle);
        }

        BasePage viewManager = viewManagerMap.get("DEFAULT_STYLE");
        if (null != viewManager) {
            currentViewManager.onDestroy();
        }
    }

    @Override
    public <T> void onRevertBundle(T bundle) {
        super.onRevertBundle(bundle);
        isRestoring = true;
        // A missing key reads as "", which restores the default poster page.
        currentStyle = ((Bundle)bundle).getString(KEY_CURRENT_MANAGER,"");
        // The child is picked again before its state is reverted, so the state goes to the page of
        // the saved style.
        chooseStyle(currentStyle);
        if (currentViewManager != null) {
            currentViewManager.onRevertBundle(bundle);
        }
    }

    @Override
    public void onStop() {
        // Only the current child is stopped.
        super.onStop();
        if (currentViewManager != null) {
            currentViewManager.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentViewManager != null) {
            currentViewManager.onDestroy();
        }

        // the default-style manager is destroyed separately when it is not the current one
        BasePage viewManager = viewManagerMap.get("DEFAULT_STYLE");
        if (null != viewManager && viewManager != currentViewManager) {
            viewManager.onDestroy();
        }
    }
}
