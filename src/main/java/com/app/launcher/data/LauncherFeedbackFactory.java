/*
 * Lazily created singleton that picks a LauncherFeedback subclass from an event type: 0 gives a
 * channel feedback, 1 a tables feedback and any other value null. Both subclasses pass a task's
 * result to the ItemCallback. They either show a ready config or focus change, or call
 * onDataLoaded with the info LauncherTaskFactory.toInfo rebuilds from the task params.
 */
package com.app.launcher.data;

import com.app.launcher.model.LauncherConfig;
import com.app.launcher.viewpresenter.base.ItemCallback;
import com.lib.trans.event.http.EventResult;

public class LauncherFeedbackFactory {
    private static final String TAG = "LauncherAbsFeedbackFactory";
    /**
     * Created on the first getInstance call using a double null check around a synchronized block.
     */
    private static LauncherFeedbackFactory instance;
    private LauncherFeedbackFactory() {

    }

    public static LauncherFeedbackFactory getInstance() {
        if(instance == null){
            synchronized (LauncherInitHelper.class){
                if(instance == null){
                    instance = new LauncherFeedbackFactory();
                }
            }
        }
        return instance;
    }

    /**
     * index becomes channelIndex or tabIndex, and isQuickJumpToTop is used only by the tables
     * feedback. Callers must handle null for an unknown type.
     */
    public LauncherFeedback createFeedback(ItemCallback presenter, int eventType
            , int index, boolean isQuickJumpToTop) {
        LauncherFeedback launcherFeedback = null;
        switch (eventType) {
            case 0:
                launcherFeedback = new ChannelFeedback(presenter, index);
                break;
            case 1:
                launcherFeedback = new TablesFeedback(presenter, index, isQuickJumpToTop);
                break;
        }

        return launcherFeedback;
    }

    /**
     * Same selection without an index, so channelIndex or tabIndex stays 0.
     */
    public LauncherFeedback createFeedback(ItemCallback presenter, int eventType,
                                           boolean isQuickJumpToTop) {
        LauncherFeedback launcherFeedback = null;
        switch (eventType) {
            case 0:
                launcherFeedback = new ChannelFeedback(presenter);
                break;
            case 1:
                launcherFeedback = new TablesFeedback(presenter, isQuickJumpToTop);
                break;
        }

        return launcherFeedback;
    }

    /**
     * Inner, non-static class, so each instance holds a reference to the factory singleton.
     */
    private class ChannelFeedback extends LauncherFeedback {
        int channelIndex;

        public ChannelFeedback(ItemCallback presenter) {
            super(presenter);
        }

        public ChannelFeedback(ItemCallback presenter, int channelIndex) {
            super(presenter);
            this.channelIndex = channelIndex;
        }

        @Override
        public <T> void processFeedback(int type, String msg, boolean isSuccess, T obj) {
            super.processFeedback(type, msg, isSuccess, obj);

            // An EventResult here must carry a LauncherConfig. onItemFocus runs only when its page
            // has a non-empty elementCodes list, and otherwise nothing happens.
            if (obj != null && obj instanceof EventResult) {
                EventResult eventResult = (EventResult) obj;
                LauncherConfig launcherConfig = (LauncherConfig) eventResult.data;
                if(launcherConfig.getLauncherPage().elementCodes != null
                        && launcherConfig.getLauncherPage().elementCodes.size() > 0)
                    presenter.onItemFocus(launcherConfig, channelIndex);//需要展示内容
            } else {
                // Any obj that is not an EventResult is cast to LauncherTaskParams, so only that
                // type or null may arrive here.
                presenter.onDataLoaded(LauncherTaskFactory.getInstance().toInfo((LauncherTaskParams) obj));// 需要加载数据
            }
        }
    }

    private class TablesFeedback extends LauncherFeedback {
        int tabIndex;
        /**
         * Taken from isQuickJumpToTop and passed on to onItemFocusChanged.
         */
        boolean keepLayout;

        public TablesFeedback(ItemCallback presenter, boolean keepLayout) {
            super(presenter);
            this.keepLayout = keepLayout;
        }

        public TablesFeedback(ItemCallback presenter, int tabIndex, boolean keepLayout) {
            super(presenter);
            this.tabIndex = tabIndex;
            this.keepLayout = keepLayout;
        }

        @Override
        public <T> void processFeedback(int type, String msg, boolean isSuccess, T obj) {
            super.processFeedback(type, msg, isSuccess, obj);

            // The tasks hand on a LauncherTaskParams: pageIndex 200 with the page's config on success.
            if (obj instanceof LauncherTaskParams && ((LauncherTaskParams) obj).pageIndex == 200) {
                presenter.onItemFocusChanged(((LauncherTaskParams) obj).config, tabIndex, keepLayout);
            } else {
                // Any other pageIndex, a null obj or another params type ends here, so obj must be
                // a LauncherTaskParams or null.
                presenter.onDataLoaded(LauncherTaskFactory.getInstance().toInfo((LauncherTaskParams) obj));//请求数据
            }
        }
    }
}
