/*
 * Runs a two-stage ad-removal timer around a listener. start requests the SKIP policy when the
 * parser supports it, otherwise PARSE, and arms a 4000 ms timeout. When the SKIP timeout fires it
 * is reported, a PARSE timeout is armed and PARSE is requested; a PARSE timeout is only reported.
 * removeMsg, resume and release cancel pending timeouts, with release also dropping the handler.
 * Both listener calls are forwarded only while a listener is set.
 */
package com.belravex.prepare.freead;

import android.os.Handler;
import android.os.Message;

import com.belravex.videoParser.VideoParser;
import com.belravex.videoParser.ad.AdPolicy;

public class RemoveAd implements RemoveAdListener{

	public static final int SKIP_TIMEOUT = 1;
	public static final int PARSE_TIMEOUT = 2;

	private static final int time_out = 4000;
	private RemoveAdListener adListener = null;
	
	private Handler handlerTime = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SKIP_TIMEOUT:
				onRemoveAdTimeOutEvent(SKIP_TIMEOUT);
				// Armed before the PARSE request so the fallback stage gets its own full 4000 ms
				// window.
				handlerTime.sendEmptyMessageDelayed(PARSE_TIMEOUT, time_out);
				onRemoveAdListener(AdPolicy.PARSE);
				break;
			case PARSE_TIMEOUT:
				onRemoveAdTimeOutEvent(PARSE_TIMEOUT);
				break;
				default:
				break;
			}
			return false;
		}
	});
	
	public void start(){
		if(VideoParser.GetInstance().isSupportAdPolicy(AdPolicy.SKIP)){
			handlerTime.sendEmptyMessageDelayed(SKIP_TIMEOUT, time_out);
			onRemoveAdListener(AdPolicy.SKIP);
		}
		else{
			handlerTime.sendEmptyMessageDelayed(PARSE_TIMEOUT, time_out);
			onRemoveAdListener(AdPolicy.PARSE);
		}
		
	};
	
	public void removeMsg(int msg){
		if(handlerTime !=null){
			handlerTime.removeMessages(msg);
		}
	}
	
	public void release(){
		if(handlerTime !=null){
			handlerTime.removeMessages(SKIP_TIMEOUT);
			handlerTime.removeMessages(PARSE_TIMEOUT);
			// Once the handler is null, later removeMsg and resume calls do nothing.
			handlerTime = null;
		}
	}
	
	public void resume(){
		if(handlerTime !=null){
			handlerTime.removeMessages(SKIP_TIMEOUT);
			handlerTime.removeMessages(PARSE_TIMEOUT);
		}
	}
	
	@Override
	public void onRemoveAdListener(AdPolicy adPolicy) {
		if (adListener != null) {
			adListener.onRemoveAdListener(adPolicy);
		}
	}
	
	public void setRemoveAdListener(RemoveAdListener adListener){
		this.adListener = adListener;
	};

	@Override
	public void onRemoveAdTimeOutEvent(int type) {
		if(adListener !=null)
		{
			adListener.onRemoveAdTimeOutEvent(type);
		}
	}
}
