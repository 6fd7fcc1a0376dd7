/*
 * While controls are hidden, filters every view except scalable modules, the video info view
 * during auto play and a fixed list of tags; with controls shown nothing is filtered, and a null
 * view always is.
 */
package com.hm.playsdk.viewModule.filter.impl;

import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.base.PlayView;
import com.hm.playsdk.viewModule.base.PlayViewModule;
import com.hm.playsdk.viewModule.base.ViewConstants;
import com.hm.playsdk.viewModule.filter.ViewFilter;

import java.util.List;

/**
 * 帧动画开始，过滤tip弹窗等视图
 */
public class ScaleFilter implements ViewFilter {

    @Override
    public boolean shouldFilter(PlayView playView, List<PlayView> playViewModule) {
        if (playView == null) {
            return true;
        }

        //不显示控制层时才过滤
        if (!PlayInfoCenter.getPlayParams().isShowControls()) {
            // Dispatched on every call in this branch, before any check below; the result only
            // matters for VOD_PRELOAD.
            Object object = WorkMsgCenter.getInstance().dispatchMsg(new MsgPlayEvent(25));
            //需要重新适配坐标的视图不过滤
            if (playView instanceof PlayViewModule && ((PlayViewModule) playView).isScalable()) {
                PlayUtil.criticalLog("scalefilter ,need replay rect, not filt, return.");
                return false;
            }

            //自动连播时不过滤视频信息
            PlayStateHolder holder = PlayInfoCenter.getPlayParams();
            if (holder != null && holder.isAutoPlay()) {
                if (ViewConstants.ViewTag.VOD_INFO.equals(playView.getTag())) {
                    return false;
                }
            }


            // Each test calls equals on the constant, so a null tag just fails it; VOD_PRELOAD
            // passes only when the dispatch returned Boolean true.
            if (ViewConstants.ViewTag.LOADING.equals(playView.getTag()) ||
                    ViewConstants.ViewTag.WATERMASK.equals(playView.getTag()) ||
                    ViewConstants.ViewTag.EXCEPTION_TIP.equals(playView.getTag()) ||
                    (ViewConstants.ViewTag.VOD_PRELOAD.equals(playView.getTag()) && object instanceof Boolean && (Boolean) object) ||
                    ViewConstants.ViewTag.PREAD_TIP.equals(playView.getTag()) ||
                    ViewConstants.ViewTag.TVB_PREAD_TIP.equals(playView.getTag()) ||
                    ViewConstants.ViewTag.TIME.equals(playView.getTag())) {
                PlayUtil.criticalLog("scalePage , not filt, return.");
                return false;
            }

            // Any other tag, including VOD_INFO outside auto play, is filtered.
            return true;
        }

        return false;
    }

    @Override
    public void release() {

    }
}
