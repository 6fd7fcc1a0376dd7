/*
 * Decides when the clock tip is shown by keeping a bitmask of reasons to show it. show ORs an
 * integer flag in and passes the call to the base show while any bit is set. hide clears that flag
 * and passes the call on only once no bits remain, while hide(null) drops every flag and hides at
 * once. A View.GONE flag also makes the view schedule its own hide. While active, the view follows
 * fullscreen: visible in fullscreen, gone otherwise.
 */
package com.hm.playsdk.viewModule.tips.time;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.tips.AbstractTipModule;

/**
 * 系统时间控制器
 */
public class TimeTipsPresenter extends AbstractTipModule<TimeTipsView> {

    private int flags;

    public TimeTipsPresenter() {
        super("time");
        scalable = true;
    }

    @Override
    public void attach(Context context, RelativeLayout layout, int layer) {
        target = new TimeTipsView(context);
        super.attach(context, layout, layer);
    }

    @Override
    public void show(Object params) {
        if (params != null) {
            if (params instanceof Integer) {
                // View.GONE used as a show reason is temporary: the view's timer asks for it to be
                // removed again after a minute.
                int flag = (int) params;
                if (flag == View.GONE && target != null) {
                    target.scheduleHide();
                }
            }
            if (addShowFlag((int) params)) {
                super.show(params);
            }
        }
    }

    @Override
    public void hide(Object params) {
        if (params == null) {
            shouldFocus();
            // Clearing all flags first keeps later add or remove calls consistent with the forced
            // hide.
            super.hide(null);
        } else {
            if (removeShowFlag((int) params)) {
                super.hide(params);
            }
        }
    }

    @Override
    public void onRectChanged(boolean fullscreen, Rect rect) {
        if (!isActive() || target == null) {
            return;
        }
        // Only changes visibility; the flags are left as they are.
        if (fullscreen) {
            target.setVisibility(View.VISIBLE);
        } else {
            target.setVisibility(View.GONE);
        }
    }

    /**
     * 添加使控件显示的标志
     *
     * @return true 可以使控件显示
     */
    public boolean addShowFlag(int flag) {
        // Example: flags 0, add 4 gives 4 and true; add 8 gives 12. Removing 4 leaves 8, so
        // removeShowFlag returns false and nothing hides. Removing 8 leaves 0 and returns true.
        flags |= flag;
        return checkShowStatus(flags);
    }

    /**
     * 移除使控件显示的标志，和addShowFlag相反
     *
     * @return true 可以使控件隐藏
     */
    public boolean removeShowFlag(int flag) {
        flags &= ~flag;
        return !checkShowStatus(flags);
    }

    /**
     * 清除所有标志
     */
    public void shouldFocus() {
        // Only resets the mask to zero; hide(null) uses it to force the hide.
        flags = 0;
    }

    /**
     * 用 位运算
     *
     * @return true 可以显示
     */
    private boolean checkShowStatus(int status) {
        PlayUtil.debugLog("TimeTipsPresenter", "checkShowStatus status:" + Integer.toBinaryString(status));
        return status != 0;
    }

}
