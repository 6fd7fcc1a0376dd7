/*
 * Registers the exit panel as a delegate module named "exit", on layer 75 with a 1 ms focus delay.
 */
package com.hm.playsdk.viewModule.exit;

import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.base.DelegateViewModule;

public abstract class ExitViewModule<T extends AbstractExitView> extends DelegateViewModule<T> {

    public ExitViewModule(String tag) {
        super("exit", tag);
    }

    @Override
    public void show(Object obj) {
        // The call is ignored entirely while the "list" view is showing; otherwise showing is
        // paired with showLoadingPlain(4).
        if (!PlayUtil.viewIsShow("list")) {
            super.show(obj);
            ViewMessageSender.showLoadingPlain(4);
        }
    }

    @Override
    public void hide(Object obj) {
        super.hide(obj);
        // The counterpart value -4 is sent after every hide.
        ViewMessageSender.showLoadingPlain(-4);
    }

    @Override
    public void resetAnimation(Object obj) {
        super.resetAnimation(obj);
    }

    @Override
    protected long getFocusDelay() {
        return 1L;
    }

    @Override
    public int getLayer() {
        return 75;
    }

}
