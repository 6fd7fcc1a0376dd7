/*
 * Filters SingCyclePresenter while any VodInfoViewModule in the list is in STATE_SHOWN; a null
 * view or list passes.
 */
package com.hm.playsdk.viewModule.filter.impl;

import com.hm.playsdk.viewModule.base.PlayView;
import com.hm.playsdk.viewModule.filter.ViewFilter;
import com.hm.playsdk.viewModule.info.vod.VodInfoViewModule;
import com.hm.playsdk.viewModule.tips.singcycle.SingCyclePresenter;

import java.util.List;

/**
 * 视频信息显示时，过滤唱歌循环提示
 */
public class SingCycleFilter implements ViewFilter {

    @Override
    public boolean shouldFilter(PlayView playView, List<PlayView> playViewModule) {

        if (playView == null || playViewModule == null) {
            return false;
        }

        if (playView instanceof SingCyclePresenter) {
            for (PlayView temp : playViewModule) {
                // A paused or hidden info module does not block it; only STATE_SHOWN counts, and
                // the first match ends the scan.
                if (temp instanceof VodInfoViewModule && temp.getState() == PlayView.STATE_SHOWN) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void release() {

    }
}
