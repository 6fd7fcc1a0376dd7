package com.hm.playsdk.viewModule.tips;

import com.hm.playsdk.viewModule.base.DelegateViewModule;
import com.hm.playsdk.viewModule.base.FocusCallback;

/**
 * Base for modules grouped under "tips"; subclasses supply only the module id, and default to
 * drawing at layer 70 and reporting disabled.
 */
public abstract class AbstractTipModule<T extends FocusCallback> extends DelegateViewModule<T> {

	public  AbstractTipModule(String moduleId){
		super("tips", moduleId);
	}

	@Override
	public int getLayer() {
		return 70;
	}

	/** A modal tip takes focus (and so the keys) while it shows; other tips leave it to the player. */
	protected boolean modal = false;

	@Override
	public boolean isEnabled() {
		return modal;
	}

}
