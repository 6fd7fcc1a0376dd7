/*
 * Filters any AdTip when the source check on the play params returns true; every other view
 * passes.
 */
package com.hm.playsdk.viewModule.filter.impl;

import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.viewModule.base.PlayView;
import com.hm.playsdk.viewModule.filter.ViewFilter;
import com.hm.playsdk.viewModule.tips.adtips.AdTip;

import java.util.List;

/**
 * 满足播放条件时过滤广告tip
 */
public class TipFilter implements ViewFilter {

    @Override
    public boolean shouldFilter(PlayView playView, List<PlayView> playViewModule) {

        // A null view or a null list returns false, so nothing is filtered; beyond this check the
        // list is not read.
        if (playView == null || playViewModule == null) {
            return false;
        }

        if (playView instanceof AdTip && PlayInfoCenter.getPlayParams().isCurrentTencent()) {
            return true;
        }

        return false;
    }

    @Override
    public void release() {

    }
}
