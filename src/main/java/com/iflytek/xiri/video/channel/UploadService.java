/*
 * Runs as a foreground service that receives channel and contact lists by intent, forwards channel
 * names to the speech recogniser's lexicon, and uploads both kinds of list to the speech cloud one
 * at a time. Requests are queued as UploadItem instances and processed by gHandler. The first
 * message logs in with SpeechUser; each later message polls one item and sends it through
 * DataUploader. mIsUploading is cleared in the login and upload callbacks, which keeps only one
 * login or upload in flight, and failed items are requeued with a doubled delay.
 */
package com.iflytek.xiri.video.channel;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.speech.DataUploader;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SpeechUser;
import com.iflytek.xiri.Constants;
import com.iflytek.xiri.app.manager.TVBackManager;
import com.iflytek.xiri.app.manager.TVManager;
import com.iflytek.xiri.inside.tv.TV;
import com.iflytek.xiri.utility.MyLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class UploadService extends Service {

	static String TAG = UploadService.class.getSimpleName();
	static private final int MSG_PROCESSUPLOAD = 1;
	DataUploader mUploader = null;
	/**
	 * Holds at most one item per type, since CreateUpladItem returns a shared instance and onStart
	 * checks contains before adding.
	 */
	Queue mUploadTaskQueue = new LinkedList<UploadItem>();
	/**
	 * Set before a login or upload starts; cleared only in their callbacks or when the uploader is
	 * not available.
	 */
	boolean mIsUploading = false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		MyLog.logD(TAG, "onCreate");
		// The foreground state makes the system less likely to kill the process during long retry
		// delays.
		startForeground(11111, new Notification());
		TVManager.init(this);
		TVBackManager.init(this);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			if ("com.iflytek.xiri.inside.tvchannel.UPLOAD".equals(intent
					.getAction())) {
				MyLog.logD(TAG, "yan updateChannelList "+intent.toURI());
				MyLog.logD(TAG, "intent.getAction():" + intent.getAction());
				TVManager.updateChannelList(this,intent);

			} else if ("com.iflytek.xiri.inside.tvchannel.UPDATE".equals(intent
					.getAction())) {
				
				MyLog.logD(TAG, "intent.getAction():" + intent.getAction());
				ArrayList<String> channels = intent
						.getStringArrayListExtra("channels");
				
				// The lexicon update is sent only for a non-empty list, but the cloud upload below
				// still runs.
				if (channels != null && channels.size() > 0) {
					// 这里需要在asr 中添加特定的词语
					Intent asrintent = new Intent("com.iflytek.xiri.asr.ADDLEXION");
					asrintent.putStringArrayListExtra("channels", channels);
					asrintent.putExtra("name", "channel");
					asrintent.setPackage(TV.getAppPackage());
					startService(asrintent);
				}
				
				ArrayList<String> mscchannels = intent.getStringArrayListExtra("mscchannels");
				// With no separate mscchannels list, the same names go to both the recogniser and
				// the cloud.
				if(mscchannels == null){
					mscchannels = channels;
				}
				
				UploadItem chapItem = UploadItem
						.CreateUpladItem(mscchannels, UploadItem.TYPE_CHANNEL, this);
				// The item is not added twice; an instance already queued already holds the new
				// list.
				if (!mUploadTaskQueue.contains(chapItem)) {
					mUploadTaskQueue.add(chapItem);
				}
				// Posts an immediate message; when it is handled, any pending delayed retry is
				// removed, so new data ends a backoff wait early.
				gHandler.sendEmptyMessage(MSG_PROCESSUPLOAD);
			} else if ("com.iflytek.xiri.contact.UPDATE"
					.equals(intent.getAction())) {
				MyLog.logD(TAG, "intent.getAction():" + intent.getAction());
				ArrayList<String> contacts = intent
						.getStringArrayListExtra("contacts");
				UploadItem contactItem = UploadItem
						.CreateUpladItem(contacts, UploadItem.TYPE_CONTACT,this);
				if (!mUploadTaskQueue.contains(contactItem)) {
					mUploadTaskQueue.add(contactItem);
				}
				gHandler.sendEmptyMessage(MSG_PROCESSUPLOAD);

			}
		}
	}

	Handler gHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PROCESSUPLOAD:
				// Drops other queued copies of this message, so pending delayed retries merge into
				// this run.
				removeMessages(MSG_PROCESSUPLOAD);
				if (mIsUploading) {
					return;
				}
				mIsUploading = true;
				if (mUploader == null) {
					// The first request only logs in; login's onEnd clears mIsUploading and posts
					// another message to process the queue.
					_login();
				} else {
					UploadItem item = (UploadItem) mUploadTaskQueue.poll();
					if (mUploader != null && mUploader.isAvaible()) {
						String str = "";
						try {
							 str = new String(item.getData(), "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						MyLog.logD(TAG, "upload datas:"+str);
						MyLog.logD(TAG, "item.getMscFlag():"+item.getMscFlag());
						MyLog.logD(TAG, "item.getInitPara():"+item.getInitPara());
						// Sends the item's bytes under its type flag and parameters;
						// MySpeechListner gets the result for this item.
						mUploader.uploadData(getApplicationContext(),
								new MySpeechListner(item), item.getMscFlag(),
								item.getInitPara(), item.getData());
					} else {
						// If the uploader is not ready, the item goes back to the tail, and
						// nothing is processed until the next message arrives.
						if (item != null) {
							mUploadTaskQueue.add(item);
						}
						mIsUploading = false;
					}
					
				}

				break;
			}
		}
	};

	final void _login() {
		

		// 设置登录参数
		String url = "server_url=http://dev.voicecloud.cn/index.htm,appid=YOUR_APP_ID"
				+ ",output=1,cfg_file=/mnt/sda/sda1/msc.cfg";
		// dvc, auth_id and uuid are added only when the UUID is non-empty; caller.appid is added
		// only when present.
		if(Constants.getUUID(this)!=null&&!"".equals(Constants.getUUID(this))){
			url += ",dvc="+Constants.getUUID(this);
			url += ",auth_id="+Constants.getUUID(this);
			url += ",uuid="+Constants.getUUID(this);
		}
		if(!TextUtils.isEmpty(Constants.getCallerAppid(this))){
			url +=",caller.appid="+Constants.getCallerAppid(this);
		}

		Log.d(TAG, "login url: " + url);;
        SpeechUser.getUser().login(getApplicationContext(), null, null, url, new SpeechListener() {
			
			@Override
			public void onEvent(int eventType, Bundle params) {
				
			}
			
			public void onData(byte[] buf) {
				
			}
			@Override
			public void onEnd(SpeechError error) {
				MyLog.logD(TAG, "login onEnd");
				mIsUploading = false;
				if(error==null){
					mUploader = new DataUploader();
					gHandler.sendEmptyMessage(MSG_PROCESSUPLOAD);
				}
				else{
					
					// After a login failure, processing retries in 60 seconds; mUploader stays
					// null, so the next message logs in again.
					gHandler.sendEmptyMessageDelayed(MSG_PROCESSUPLOAD,60*1000);
					
				}
				
			}
		});
       

	}
	
	/**
	 * Completion callback bound to one item, so a failed upload can be put back in the queue.
	 */
	class MySpeechListner implements SpeechListener {

		private UploadItem mItem = null;
		public MySpeechListner(UploadItem it) {
			mItem = it;
		}
		@Override
		public void onEvent(int eventType, Bundle params) {
			
		}
		public void onData(byte[] buf) {
			
		}
		@Override
		public void onEnd(SpeechError error) {
			mIsUploading = false;
			if (error != null) {
				MyLog.logD(TAG, "uploadListener------onEnd------------fail:"+error.toString());
				// The failed item doubles its own delay and goes to the tail, but the next run
				// waits for the head item's delay, which may belong to a different item.
				mItem.refreshuNextUploadTime();
				mUploadTaskQueue.add(mItem);
				UploadItem item = (UploadItem) mUploadTaskQueue.peek();
				if (item != null) {
					gHandler.sendEmptyMessageDelayed(
							MSG_PROCESSUPLOAD,
							item.getNextUploadTime());
				} 
			} else {
				MyLog.logD(TAG, "uploadListener------onEnd------------ok!");
				// Saves the MD5 of the sent bytes; the next queued item starts after its own
				// delay, which is one minute for an item that has never failed.
				mItem.storeSuccess();
				UploadItem item = (UploadItem) mUploadTaskQueue.peek();
				if (item != null) {
					gHandler.sendEmptyMessageDelayed(
							MSG_PROCESSUPLOAD,
							item.getNextUploadTime());
				}
			}
			
		}
	}

}
