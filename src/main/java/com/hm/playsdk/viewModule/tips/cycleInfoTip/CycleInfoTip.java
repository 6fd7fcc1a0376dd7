/*
 * Tip module that shows the CycleInfoTipView panel, fills it from a CycleInfoTipProvider each time
 * it is shown, and hides it after four seconds. Hiding goes through
 * ViewMessageSender.showCycleInfoTip(false), sent either by the delayed MSG_HIDE message or by a
 * switch out of fullscreen. show ignores calls while the view is already visible, so repeated
 * requests neither refresh the data nor restart the delay.
 */
package com.hm.playsdk.viewModule.tips.cycleInfoTip;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.tips.AbstractTipModule;

public class CycleInfoTip extends AbstractTipModule<CycleInfoTipView> {
    private static final int MSG_HIDE = 10;

    private CycleInfoTipProvider provider;

    public CycleInfoTip() {
        super("cycleinfotip");
    }

    @Override
    public void attach(Context context, RelativeLayout container, int defZorder) {
        // The provider and view are created before super.attach runs, so the inherited target
        // field is already set during that call. The data is filled in afterwards.
        provider = new CycleInfoTipProvider();
        target = new CycleInfoTipView(context);
        super.attach(context, container, defZorder);
        target.setData(provider.fetchTipInfo());
    }

    @Override
    public void show(Object data) {
        if (target != null && target.getVisibility() == View.VISIBLE) {
            //正在显示中。此时可以点击但不做任何事
            return;
        }
        if (provider == null) {
            provider = new CycleInfoTipProvider();
        }
        if (target == null) {
            // When show runs before attach, the view is built from the play parameters' context.
            // Without a context the tip is skipped.
            Context mContext = PlayInfoCenter.getPlayParams() == null ? null:(PlayInfoCenter.getPlayParams() == null || PlayInfoCenter.getPlayParams().getContext() == null) ? null: PlayInfoCenter.getPlayParams().getContext();
            if (mContext == null) {
                return;
            }
            target = new CycleInfoTipView(mContext);
        }
        target.setData(provider.fetchTipInfo());
        super.show(data);
        // 4000 ms after each show that gets this far, MSG_HIDE reaches handleMessage below.
        scheduleHide(4000);
    }

    /**
     * 延迟隐藏界面
     */
    private void scheduleHide(int delay) {
        sendDelayedMessage(MSG_HIDE, delay);
    }


    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_HIDE) {
            ViewMessageSender.showCycleInfoTip(false);
            return true;
        } else {
            return super.handleMessage(msg);
        }
    }


    @Override
    public int getLayer() {
        return 70;
    }

    @Override
    public void onRectChanged(boolean fullscreen, Rect currentRect) {
        // Leaving fullscreen hides the tip at once, while entering fullscreen changes nothing.
        if (!fullscreen) {
            ViewMessageSender.showCycleInfoTip(false);
        }
    }


}
