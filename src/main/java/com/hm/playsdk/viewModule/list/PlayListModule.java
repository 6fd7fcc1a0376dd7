/*
 * Base module for playback list views: it registers under the "list" type with the given name,
 * draws at layer 60, takes focus with no delay, and hides the list whenever its animation is
 * reset.
 */
package com.hm.playsdk.viewModule.list;

import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.base.DelegateViewModule;

public abstract class PlayListModule<T extends AbstractPlayListView> extends DelegateViewModule<T> {

    public PlayListModule(String name) {
        super("list", name);
    }

    @Override
    public int getLayer() {
        return 60;
    }

    @Override
    public void resetAnimation(Object object) {
        super.resetAnimation(object);
        ViewMessageSender.showList(false);
    }

    @Override
    protected long getFocusDelay() {
        return 0;
    }
}
