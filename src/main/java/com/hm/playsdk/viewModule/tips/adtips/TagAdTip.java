/*
 * Ad tip module that builds its own full-screen RelativeLayout as the target and switches that
 * container's visibility on show and hide. It sits on layer 0 and never takes focus. Construction
 * registers it as a play-time listener through the work message center. Destroy unregisters it and
 * removes every child of the container, so each instance stays registered from creation until
 * destroy is called.
 */
package com.hm.playsdk.viewModule.tips.adtips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hm.playsdk.base.IPlayerTimeListener;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.viewModule.base.PlayViewModule;

/**
 * Tips触发广告
 *
 */

public class TagAdTip extends PlayViewModule<View> implements IPlayerTimeListener, AdTip {

	public TagAdTip(){
		super("tips", "tagadtip");
		scalable = true;
		// Registration happens at construction rather than at attach, so time callbacks can arrive
		// before a target exists.
		WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.TIME_ID, "registTimeListener", this));
	}

	public void attach(Context context, RelativeLayout container, int layer){
		// The target has to exist before super.attach runs, because this module supplies the view
		// itself instead of receiving one.
		this.target = new RelativeLayout(context);
		this.target.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		super.attach(context, container, layer);
	}
	 
	@Override
	public void onPlayTimeChanged(long current, long total,long buffered) {
	}

	@Override
	protected void onShow(){
		if(target != null){
			target.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onHide(){
		if(target != null){
			target.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected View getFocusView() {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	public void resetAnimation(Object params){
		super.resetAnimation(params);
	}

	public void destroy(){
		super.destroy();
		// Unregistering with the same instance that was registered ends the time callbacks for
		// this tip.
		WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.TIME_ID, "unRegistTimeListener", this));
		if(target != null) {
			// The cast holds because attach only ever assigns a RelativeLayout to target.
			ViewGroup vp = (ViewGroup)target;
			vp.removeAllViews();
		}
	}

	@Override
	public int getLayer() {
		return 0;
	}
}
