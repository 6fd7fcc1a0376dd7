/*
 * Maps broadcasts with action com.iflytek.innerxiri to calls on the MainView instance, chosen by
 * the type extra and passed fixed sample values such as volume 20 and the text HelloKitty.
 */
package com.iflytek.innerxiriview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("com.iflytek.innerxiri")){
			String type =intent.getStringExtra("type");
			
			// Each branch fetches the MainView instance for each call; appview, or any type not
			// matched, changes nothing.
			if(type.equals("qidong")){
				MainView.getInstance(context).onShow(0);
				MainView.getInstance(context).onShowStart();
			}
			else if(type.equals("luyin")){
				MainView.getInstance(context).onShowRecording();
				MainView.getInstance(context).onShowVolume(20);
			}else if(type.equals("shibie")){
				MainView.getInstance(context).onShowRecognizing();
			}else if(type.equals("usertext")){
				MainView.getInstance(context).onShowEnd();
				MainView.getInstance(context).onShowUserText("HelloKitty",false);
			}else if(type.equals("apptext")){
				MainView.getInstance(context).onShowAppText("HelloKitty", false);
			}else if(type.equals("appview")){
			}
		}
	}

}
