/*
 * Wraps the MainView overlay with the screen states of the voice flow: start, recording with
 * volume, recognizing, result, toast and timed hide. Each call is forwarded to
 * MainView.getInstance with the stored context.
 */
package com.iflytek.xiri.inside.tv;

import android.content.Context;
import android.util.Log;

import com.iflytek.innerxiriview.MainView;
import com.iflytek.xiri.utility.MyLog;

public class XiriView {
	private static final String TAG = XiriView.class.getSimpleName();
	private Context mContext;
	private static XiriView xiriView = null;
	
	/**
	 * Creates one shared instance on first use. The context from that first call is kept, and
	 * contexts passed in later calls are ignored.
	 */
	public static XiriView getInstance(Context context){
		if(xiriView == null){
			xiriView = new XiriView(context);
		}
		return xiriView;
	}
	
	private XiriView(Context context){
		mContext = context;
	}
	
	/**
	 * Types 1, 3 and 4 show the text and then schedule a hide after 5000. Type 2 schedules the
	 * hide after 2200 before showing the text. Any other value does nothing.
	 */
	private void onFeedback(String msg, int fb) {
		switch (fb) {
		case 1:
			MainView.getInstance(mContext).onShowAppText(msg, false);
			MainView.getInstance(mContext).onHide(5 * 1000);
			break;
		case 2:
			MainView.getInstance(mContext).onHide(2200);
			MainView.getInstance(mContext).onShowAppText(msg, false);
			break;
		case 3:
			MyLog.logD(TAG, "Feedback.Dialog");
			MainView.getInstance(mContext).onShowAppText(msg, false);
			MainView.getInstance(mContext).onHide(5 * 1000);
			break;
		case 4:
			MainView.getInstance(mContext).onShowAppText(msg, false);
			MainView.getInstance(mContext).onHide(5 * 1000);
			break;
		default:
			break;
		}
	}

	public void feedback(String msg, int fb) {
		// Type 0 shows the message as an error instead of app text, then hides after 5000.
		if (fb == 0) {
			MainView.getInstance(mContext).onShowError(msg);
			MainView.getInstance(mContext).onHide(5 * 1000);
		} else {
			onFeedback(msg, fb);
		}
	}

	public void showXiriAppText(String text, boolean again) {
		Log.d(TAG, "showXiriAppText: " + text);
			MainView.getInstance(mContext).onShowAppText(text, again);
	}
	
	public void showXiriRecogning(){
		MainView.getInstance(mContext).onShowRecognizing();
	}
	
	public void showXiriRecording(int soundVol){
		MainView.getInstance(mContext).onShowRecording();
		MainView.getInstance(mContext).onShowVolume(soundVol);
	}
	
	/**
	 * Ends the recognition display, shows the recognized text and schedules the overlay to hide
	 * after 5000.
	 */
	public void showXiriResult(String result){
		MainView.getInstance(mContext).onShowEnd();
		MainView.getInstance(mContext).onShowUserText(result, false);
		wantExit(5000);
	}
	
	public void showXiriStart(){
		MainView.getInstance(mContext).onShow(0);
		MainView.getInstance(mContext).onShowStart();
	}

	public void showXiriToast(String string){
		MainView.getInstance(mContext).onShowToast(string);
	}
	
	/**
	 * The time value goes straight to onHide. AnalyseTool passes 0 on cancel, and showXiriResult
	 * passes 5000.
	 */
	public void wantExit(int time){
		MainView.getInstance(mContext).onHide(time);
	}
}
