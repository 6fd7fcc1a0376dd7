/*
 * Registers a delegate view module named "kidsclock" with the given tag on layer 100; the exit
 * module uses 75.
 */
package com.hm.playsdk.viewModule.kidsclock;

import com.hm.playsdk.viewModule.base.DelegateViewModule;
import com.hm.playsdk.viewModule.base.FocusCallback;

public class KidsClockViewModule<T extends FocusCallback> extends DelegateViewModule<T> {

    public KidsClockViewModule(String tag) {
        super("kidsclock", tag);
    }

    @Override
    public int getLayer() {
        return 100;
    }

}
