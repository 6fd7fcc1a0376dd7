/*
 * Drives the on-demand info overlay by owning a VodPlayInfoView and filling it from
 * PlayInfoCenter. attach creates the view and sets its title before the base attach runs.
 * isEnabled blocks the overlay while the menu or exit view is up, or when the requester is missing
 * or live. When blocked, show asks the menu module by message whether to go on, and otherwise
 * closes itself. show and hide also switch the loading plain and time tip through
 * ViewMessageSender.
 */
package com.hm.playsdk.viewModule.info.vod;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgControllerData;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.util.DefinitionUtil;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.info.InfoViewModule;

public class VodInfoViewModule extends InfoViewModule<VodPlayInfoView> {
    public VodInfoViewModule() {
        super("vodinfo");
    }

    @Override
    public void attach(Context context, RelativeLayout layout, int depth) {
        target = new VodPlayInfoView(context);
        target.setTitle(PlayInfoCenter.getPlayInfo().getTitle());
        super.attach(context, layout, depth);
    }

    @Override
    public void show(Object param) {
        // 不可用时询问菜单是否允许显示，否则隐藏
        if (!isEnabled()) {
            // Only a Boolean true reply lets show carry on while disabled; any other reply, null
            // included, asks for the info view to close and returns before anything is drawn.
            Object resutl = WorkMsgCenter.getInstance().dispatchMsg(new MsgControllerData(6, "menu", null));
            if (resutl instanceof Boolean && ((Boolean) resutl).booleanValue()) {

            } else {
                PlayUtil.errorLog("current is not need focus , hide vod play info view");
                ViewMessageSender.showInfo(false);
                return;
            }
        }
        // resetPending is inherited; when set, the title is read again from PlayInfoCenter instead
        // of keeping the one set in attach.
        if (resetPending && target != null) {
            target.setTitle(PlayInfoCenter.getPlayInfo().getTitle());
        }

        long start = PlayInfoCenter.getPlayParams().getFloorPosition();
        long end = PlayInfoCenter.getPlayParams().getTotalDuration();

        if (target != null) {
            // Clarity, progress and the optional view type are pushed before super.show, so the
            // view is up to date when it appears.
            target.setClarity(DefinitionUtil.toDisplayName(PlayInfoCenter.getPlayParams().getCurrentId()));
            target.setProgress(start, end);
            // Only an Integer param picks a view type, and 5 selects resume mode inside the view;
            // any other param leaves the current mode.
            if (param instanceof Integer) {
                target.setViewType((Integer) param);
            }
        }

        super.show(param);

        ViewMessageSender.showLoadingPlain(2);
        ViewMessageSender.showTimeTip(true, 2);
    }

    @Override
    public void resetAnimation(Object param) {
        super.resetAnimation(param);
    }

    @Override
    public void hide(Object param) {
        super.hide(param);

        ViewMessageSender.showLoadingPlain(-2);
        ViewMessageSender.showTimeTip(false, 2);
    }

    @Override
    public boolean isEnabled() {
        // Short-circuit order matters: getRequester is called twice, and isLive is reached only
        // after the null check passes.
        return !PlayUtil.viewIsShow("menu") && !PlayUtil.viewIsShow("exit") && PlayInfoCenter.getRequester() != null && !PlayInfoCenter.getRequester().isLive();
    }


    @Override
    public void onRectChanged(boolean visiable, Rect rect) {
        PlayStateHolder state = PlayInfoCenter.getPlayParams();

        // In auto-play the base rect handling is skipped: the resume hint follows the visible
        // flag, and in module states 1 or 2 the view is forced visible.
        if (state != null && state.isAutoPlay() && target != null) {
            target.setResumeVisible(visiable);
            if (getState() == 1 || getState() == 2) {
                if (target.getVisibility() != View.VISIBLE) {
                    target.setVisibility(View.VISIBLE);
                }
            }
        } else {
            super.onRectChanged(visiable, rect);
        }
    }
}
