/*
 * Base for preload-layer view modules: it registers each subclass under the fixed group "preload"
 * and puts them all on layer 80.
 */
package com.hm.playsdk.viewModule.preload;

import com.hm.playsdk.viewModule.base.DelegateViewModule;
import com.hm.playsdk.viewModule.base.FocusCallback;

public abstract class PreloadViewModule<T extends FocusCallback> extends DelegateViewModule<T> {

    public PreloadViewModule(String name){
        super("preload", name);
    }

    /**
     * Fixed for every preload module; subclasses that need another layer must override this.
     */
    @Override
    public int getLayer(){return 80;}

    @Override
    public void show(Object message){
        super.show(message);
    }

    @Override
    public void hide(Object message){
        super.hide(message);
    }
}
