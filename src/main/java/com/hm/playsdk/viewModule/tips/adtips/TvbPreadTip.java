/*
 * Tip module registered as "tvbpreadtip" and not marked as an AdTip. It sits on layer 100 and is
 * never focus-enabled. Showing does nothing, while hiding makes its target invisible. A reset
 * hides before the base reset, and destroy removes this module as a layout listener before the
 * base teardown.
 */
package com.hm.playsdk.viewModule.tips.adtips;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.hm.playsdk.viewModule.base.PlayViewModule;

public class TvbPreadTip extends PlayViewModule<View> {

	public TvbPreadTip(){
		super("tips", "tvbpreadtip");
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
