/*
 * Ad tip module registered as "preadtip" under "tips". It sits on layer 100 and is never enabled
 * for focus. Showing does nothing here, while hiding makes its target invisible. A reset hides the
 * tip before the base reset runs, and destroy drops this module as a layout listener of the target
 * before the base teardown.
 */
package com.hm.playsdk.viewModule.tips.adtips;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.hm.playsdk.viewModule.base.PlayViewModule;

public class PreadTip extends PlayViewModule<View> implements AdTip {

	public PreadTip(){
		super("tips", "preadtip");
		scalable = true;
	}

	public void attach(Context context, RelativeLayout container, int layer){
		super.attach(context, container, layer);
	}

	protected void onShow(){

	}

	protected void onHide(){
		if(target != null){
			target.setVisibility(View.INVISIBLE);
		}
	}

	public void resetAnimation(Object params){
		hide(params);
		super.resetAnimation(params);
	}

	/**
	 * Detaching the listener first keeps layout changes on the target from calling back into a
	 * module that is being torn down.
	 */
	public void destroy(){
		if(target != null){
			target.removeOnLayoutChangeListener(this);
		}
		super.destroy();
	}

	@Override
	protected View getFocusView() {
		return target;
	}

	@Override
	public int getLayer() {
		return 100;
	}
	
	@Override
	public boolean isEnabled() {
		return false;
	}
}
