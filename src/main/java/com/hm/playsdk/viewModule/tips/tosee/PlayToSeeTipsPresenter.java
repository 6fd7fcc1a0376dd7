/*
 * Builds its view on attach and switches the view's focusability with the lifecycle: focusable
 * when shown or resumed, not focusable when paused. It reports itself disabled while the "menu"
 * view is showing and uses layer 0. On resume it also moves focus to its view through the manager
 * layout.
 */
package com.hm.playsdk.viewModule.tips.tosee;

import android.content.Context;
import android.widget.RelativeLayout;

import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.tips.AbstractTipModule;

public class PlayToSeeTipsPresenter extends AbstractTipModule<PlayToSeeTipsView> {

    public PlayToSeeTipsPresenter() {
        super("playtosee");
    }

    @Override
    public void attach(Context context, RelativeLayout relativeLayout, int flag) {
        target = new PlayToSeeTipsView(context);
        super.attach(context, relativeLayout, flag);
    }

    @Override
    public boolean isEnabled() {
        // Disabled exactly while PlayUtil reports the "menu" view as shown.
        return !PlayUtil.viewIsShow("menu");
    }

    @Override
    public int getLayer() {
        return 0;
    }

    @Override
    public void show(Object params) {
        super.show(params);
        if (target != null) {
            target.setFocusable(true);
        }
    }

    @Override
    public void pause(Object params) {
        super.pause(params);
        if(target != null) {
            // Making it unfocusable while paused keeps focus from landing on a tip that is not in
            // front.
            target.setFocusable(false);
        }
    }

    @Override
    public void resume(Object params) {
        super.resume(params);
        if (target != null) {
            target.setFocusable(true);
        }
        // Both the manager layout and the view must exist; focus is then given to the view with
        // argument 0.
        if (PlayInfoCenter.getManagerLayout() != null && target != null){
            PlayInfoCenter.getManagerLayout().setFocusedView(target, 0);
        }
    }

}
