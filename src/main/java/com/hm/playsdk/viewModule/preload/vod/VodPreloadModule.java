package com.hm.playsdk.viewModule.preload.vod;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.preload.PreloadViewModule;

import java.util.HashMap;

/**
 * 点播预启动模块
 */
public class VodPreloadModule extends PreloadViewModule<VodPreloadView> implements VodPreloadController.SpeedListener {

	private VodPreloadController controller;
 	/**
 	 * Builds the controller and registers this module as its listener, so controller ticks end up
 	 * in onSpeed.
 	 */
 	public VodPreloadModule(){
		super("vodpreload");
		controller = new VodPreloadController();
		controller.setListener(this);
	}
	
	@Override
	public void attach(Context context, RelativeLayout layout, int layer) {
		// The view must exist before super.attach, which is given target to attach.
		target = new VodPreloadView(context);
		super.attach(context, layout, layer);
	}

	@Override
	public void show(Object message) {
		super.show(message);
		// hide sends the negated value, -16, so each show is balanced by a hide.
		ViewMessageSender.showLoadingPlain(Integer.valueOf(16));
	}

	@Override
	public void resetAnimation(Object message) {
		super.resetAnimation(message);
		// Stops the tick loop before clearing the view, so a late tick does not write a speed onto
		// a cleared page.
		controller.pause();
		if(target != null){
			target.clearContent();
		}
	}

	@Override
	public void hide(Object message) {
		super.hide(message);
		controller.pause();
		// pause clears the playing flag and release clears queued ticks, so a later resume can
		// restart the loop cleanly.
		controller.release();
		ViewMessageSender.showLoadingPlain(Integer.valueOf(-16));
	}

	@Override
	public void resume(Object message){
		// Only a HashMap from Integer to PreloadData is handled, and only while the view is
		// visible. Keys are checked in the order 2, 1, 0 and only the first one found is used, so
		// a map holding keys 2 and 0 never updates the definition. Key 2 also starts the
		// controller's tick loop.
		if(message instanceof HashMap && this.target!=null &&this.target.getVisibility()==View.VISIBLE){
			if(((HashMap<Integer, VodPreloadController.PreloadData>) message).containsKey(2)){
				controller.resume();
				target.setData(((HashMap<Integer, VodPreloadController.PreloadData>) message).get(2));
			}else if(((HashMap<Integer, VodPreloadController.PreloadData>) message).containsKey(1)){
				target.setData(((HashMap<Integer, VodPreloadController.PreloadData>) message).get(1));
			}else if(((HashMap<Integer, VodPreloadController.PreloadData>) message).containsKey(0)){
				target.setDefinition(((HashMap<Integer, VodPreloadController.PreloadData>) message).get(0));
			}
		}
	}

	@Override
	public void onRectChanged(boolean isFullScreen, Rect bounds) {
		// The dispatch is synchronous. Only a Boolean true result switches the view itself between
		// its full and scaled layouts; any other result, including null, falls back to the default
		// rect handling.
		Object result = WorkMsgCenter.getInstance().dispatchMsg(new MsgPlayEvent(25));
		if(result instanceof Boolean && (Boolean)result){
			if(this.target != null){
				this.target.setScaleViewVisibility(!isFullScreen);
			}
		}else{
			super.onRectChanged(isFullScreen, bounds);
		}
	}

	@Override
	public void onSpeed(long speed) {
		// Ticks that arrive while the view is hidden or not attached are dropped.
		if(this.target!=null && this.target.getVisibility()==View.VISIBLE){
			target.setSpeed(speed);
		}
	}
}
