/*
 * Filters the loading tip once play params report isStarted, logging each suppressed show; other
 * views pass and a null view is filtered.
 */
package com.hm.playsdk.viewModule.filter.impl;

import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.base.PlayView;
import com.hm.playsdk.viewModule.filter.ViewFilter;
import com.hm.playsdk.viewModule.tips.loading.LoadingTip;

import java.util.List;

/**
 * 广告过程的时候加载过滤
 *
 */
public class LoadingAdFilter implements ViewFilter {
    @Override
    public boolean shouldFilter(PlayView playView, List<PlayView> playViewModule) {

        if (playView == null) {
            return true;
        }

        // getPlayParams is dereferenced directly, so it must be non-null whenever this filter
        // runs.
        if (PlayInfoCenter.getPlayParams().isStarted()) {
            if (playView instanceof LoadingTip) {
                PlayUtil.criticalLog("ad filter , is playing ad,ignore loading show event");
                return true;
            }
        }
        return false;
    }

    @Override
    public void release() {

    }
}
