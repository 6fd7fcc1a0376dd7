package com.hm.playsdk.viewModule.filter.impl;

import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.viewModule.base.PlayView;
import com.hm.playsdk.viewModule.exit.ExitViewModule;
import com.hm.playsdk.viewModule.filter.ViewFilter;
import com.hm.playsdk.viewModule.list.PlayListModule;
import com.hm.playsdk.viewModule.menu.universal.UniversalPlayMenuController;
import com.hm.playsdk.viewModule.preload.PreloadViewModule;
import com.hm.playsdk.viewModule.tips.courseexit.CourseExitTip;
import com.hm.playsdk.viewModule.tips.cycleGuide.CycleGuidePresenter;
import com.hm.playsdk.viewModule.tips.cycleInfoTip.CycleInfoTip;
import com.hm.playsdk.viewModule.tips.exception.ExceptionTip;
import com.hm.playsdk.viewModule.tips.loading.LoadingTip;
import com.hm.playsdk.viewModule.tips.watermask.WatermaskPresenter;

import java.util.List;

/**
 * Once play params are initialized, reports every view as filtered except the exit view and a
 * fixed set of exempt types; a null view is always filtered.
 */
public class ExitMenuFilter implements ViewFilter {

    @Override
    public boolean shouldFilter(PlayView playView, List<PlayView> playViewModule) {
        if (playView != null) {
            PlayStateHolder holder = PlayInfoCenter.getPlayParams();
            // With params missing or not yet initialized, every non-null view passes.
            if (holder != null && holder.isInitialized()) {
                // Preload, loading, exception, watermark, list, cycle-guide, course-exit and
                // cycle-info views are never filtered; the checks use instanceof, so subclasses
                // are exempt too.
                if (!(playView instanceof PreloadViewModule) &&
                        !(playView instanceof LoadingTip) &&
                        !(playView instanceof ExceptionTip) &&
                        !(playView instanceof WatermaskPresenter) &&
                        !(playView instanceof PlayListModule) &&
                        !(playView instanceof CycleGuidePresenter) &&
                        !(playView instanceof CourseExitTip) &&
                        !(playView instanceof CycleInfoTip)) {

                    //如果是通用菜单中非视频的就需要过滤
                    if (playView instanceof UniversalPlayMenuController &&
                       PlayInfoCenter.getPlayInfo() instanceof VodPlayInfo) {
                        // The universal menu passes only while the current play info is a
                        // VodPlayInfo; otherwise it falls through to the check below and is
                        // filtered.
                        return false;
                    }

                    // Anything else is filtered unless it is an ExitViewModule.
                    return !(playView instanceof ExitViewModule);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void release() {

    }
}
