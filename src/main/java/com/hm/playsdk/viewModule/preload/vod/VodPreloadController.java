/*
 * Polls on a one-second handler loop while on-demand preload is marked playing, and reports a
 * value to a SpeedListener on each tick. resume sets the playing flag, sends a refreshTime command
 * and starts the loop at once. pause and release stop it. Each tick stops on its own once the
 * player is released or playing is false.
 */
package com.hm.playsdk.viewModule.preload.vod;

import android.os.Handler;
import android.os.Message;

import com.hm.playsdk.base.IPlayBase;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.message.WorkMsgCenter;

/**
 * 点播预启动控制器
 */
public class VodPreloadController implements IPlayBase {

	private final static int MSG_TICK = 0;
	
	private boolean playing;
	private SpeedListener listener;
	private VodPreloadController.PreloadData info;
	/**
	 * new Handler() binds to the looper of the thread that builds the controller, so ticks and
	 * listener calls run on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case MSG_TICK:
				scheduleTick();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reads the last position from the shared play params and falls back to 0 when they are null.
	 */
	private long getCurrentPosition() {
		PlayStateHolder holder = PlayInfoCenter.getPlayParams();
		return holder != null ? holder.getLastPosition() : 0;
	}


	public void pause() {
		playing = false;
		handler.removeMessages(MSG_TICK);
	}

	public void resume() {
		playing = true;
		WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.TIME_ID, "refreshTime"));
		scheduleTick();
	}
	
	/**
	 * Removing any pending tick first keeps at most one MSG_TICK queued, even when resume is
	 * called again while the loop is running.
	 */
	private void scheduleTick() {
		handler.removeMessages(MSG_TICK);
		if(PlayInfoCenter.isRelease() || !playing){
			return;
		}
		if(null != listener){
			// The listener is called at once, before the next tick is posted, so the first value
			// arrives without a one-second delay.
			listener.onSpeed(getCurrentPosition());
		}
			
		handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
	}

	
	public void setListener(VodPreloadController.SpeedListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void release(){
		info = null;
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}
	
	public static class PreloadData{

		public boolean enabled;
		public String text;
		public String url;
		public String definition;
		public long size;
		
	}
	
	public interface SpeedListener{
		
		public void onSpeed(long speed);
		
	}

}
