/*
 * Tracks TV look-back (replay) state and routes look-back voice commands to a replay app. init
 * must run first: it sets the shared context, Feedback and Handler that every other method reads,
 * and it starts a loop that downloads replay channel lists into SharedPreferences and then uploads
 * them. Commands go through MultiSelectManager to pick an app for the "_tv_back" category. The
 * chosen package then gets a NOTIFY service intent carrying "_command" and "_action" extras.
 * notifyTVBackStatus records which app is replaying and on which channel, and the other methods
 * read that state.
 */
package com.iflytek.xiri.app.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Handler;

import com.iflytek.xiri.Constants;
import com.iflytek.xiri.Feedback;
import com.iflytek.xiri.app.scanner.FuzzyAppScanner;
import com.iflytek.xiri.app.scanner.FuzzyGlobalData;
import com.iflytek.xiri.nlp.NlpManager;
import com.iflytek.xiri.utility.MyLog;
import com.iflytek.xiri.utility.ServerHelper;
import com.iflytek.xiri.utility.ServerHelper.ServerListener;
import com.iflytek.xiri.video.channel.ChannellistManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TVBackManager {
	public static final String TVBACK_CHANNEL = "tvback_channellist";
	private static String TAG="TVBackManager";
	/**
	 * Changed only by notifyTVBackStatus; open and getTVBackChannelName branch on it.
	 */
	private static Boolean mLookBack=false;
	private static String mTVBackChannelname="";
	private static String mRegisterPackageName="";
	/**
	 * An empty value makes nextChannel and prevChannel do nothing, so those commands only work
	 * after a status notification with tvback true.
	 */
	private static String mActivePackageName="";
	/**
	 * Assigned in init; most methods use these statics rather than their own context parameter, so
	 * calling them before init fails with a null reference.
	 */
	static Context mContext;
	static Feedback mFeedback;
	static Handler mHandler;
	/**
	 * Handles the channel-list response; errors and bitmap callbacks are ignored, so a failed
	 * request leaves the stored lists unchanged until the next daily run.
	 */
	private static ServerListener mGetChannelListener = new ServerListener(){
		@Override
		public void onError() {
			
		}
		@Override
		public void onOK(String response) {
			try {
				MyLog.logD(TAG,"mGetChannelListener "+response);
				JSONObject a = new JSONObject(response);
				// getJSONArray throws when "channels" is absent; the catch below then also skips
				// the cloud upload.
				JSONArray channellist = a.getJSONArray("channels");
				if(channellist != null && channellist.length() > 0)
					for (int i = 0; i < channellist.length(); i++) {
						JSONObject obj = channellist.getJSONObject(i);
						String appid = obj.getString("app");
						JSONArray names= obj.getJSONArray("names");
						// For {"app":"A","names":["X","Y"]} this builds
						// {"channel":[{"number":"","name":"X","cachehours":""},{"number":"","name":"Y","cachehours":""}]},
						// which is stored under key "A"; number and cachehours are always left
						// empty.
						JSONArray channelArray = new JSONArray();
						if(names != null && names.length()>0)
							for (int j = 0; j < names.length(); j++) {
								JSONObject item = new JSONObject();
								item.put("number", "");
								item.put("name", names.getString(j));
								item.put("cachehours", "");
								channelArray.put(item);
							}
						 // Each app is committed separately, so an exception on a later entry
						 // keeps the earlier ones; an entry with no names overwrites that app's
						 // list with an empty channel array.
						 SharedPreferences m = mContext.getSharedPreferences(TVBACK_CHANNEL,Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
						 JSONObject j = new JSONObject();
						 j.put("channel", channelArray);
						 
						 Editor ed = m.edit();
						 ed.putString(appid, j.toString());
						 ed.commit();

					}
				// Runs once, after every entry has been stored, and only if parsing did not throw.
				ChannellistManager.uploadChannellistTOCloud(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onBitmapOK(Bitmap result) {
			
		}
	};
	/**
	 * Returns the stored JSON text for an app, or "" when the appid is empty or nothing is stored.
	 */
	static String _getAppJsonByappid(String appid){
		 SharedPreferences m = mContext.getSharedPreferences(TVBACK_CHANNEL,Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		 String str = "";
		 if(!"".equals(appid))
			 str = m.getString(appid, "");
		 return str;
	}

	public static void changeChanenlByName(final Context context, Intent intent, String command, final String name, final String starttime ,final String endtime, boolean global) {
		MyLog.logD(TAG, "changeChanenlByName name="+name+" starttime="+starttime);
		// Builds the spoken time range, e.g. startinfo "S" and endinfo "E" give "S到E"; a missing
		// or empty endinfo adds no connector.
		String start = intent.getStringExtra("startinfo")==null?"":intent.getStringExtra("startinfo");
		String end = intent.getStringExtra("endinfo")==null?"":("".equals(intent.getStringExtra("endinfo"))?"":("到"+intent.getStringExtra("endinfo")));
		final String info = start+end;
		// Only a request with no start time for the channel already being replayed is refused; any
		// start time forces a new request even for the same channel.
		if((starttime !=null && !"".equals(starttime)) || !name.equals(mTVBackChannelname)){
			MultiSelectManager multi = MultiSelectManager.getInstance(mContext);
			// The confirmation is spoken only when some app supports look-back; the selection view
			// is still shown otherwise, and onNothingSupport reports the failure.
			if(multi.queryAppSupportCategory("_tv_back")){
				if("".equals(info))
					mFeedback.feedback("回看"+name, 2);
				else
					mFeedback.feedback("回看"+name+info+"的节目！", 2);
			}
			multi.onMultiAppSelectViewShow("_tv_back", new MultiSelectManager.IDOListener() {
				@Override
				public void onNothingSupport() {
					 mFeedback.feedback("没有可用的应用回看"+name+info+"的节目！", 4);
				}
				@Override
				public void onDo(String packname) {
					MyLog.logD(TAG, "changeChanenlByName onDo "+packname);
					Intent tmp = new Intent("com.iflytek.xiri2.app.NOTIFY");
					try {
							String startdate = "";
							String starttime1 = "";
							String enddate = "";
							String endtime1 = "";
							// A null time becomes "", which splits to one empty token, so the date
							// and time stay "". "A B" gives date "A" and time "B", and any tokens
							// after the second are dropped.
							String startarr[] = (starttime==null?"":starttime).split(" ");
							if(startarr.length>1){
								startdate = startarr[0];
								starttime1 = startarr[1];
							}else if(startarr.length>0){
								startdate = startarr[0];
							}
							String endarr[] = (endtime==null?"":endtime).split(" ");
							
							if(endarr.length>1){
								enddate = endarr[0];
								endtime1  = endarr[1];
							}else if(endarr.length>0){
								enddate = endarr[0];
							}
						
							// If the package is unknown, dt is null and the exception is caught,
							// so no intent is sent.
							FuzzyGlobalData dt = FuzzyAppScanner.getInstance(mContext).getLocalDataFromPackageName(packname);
							String appid = dt.getAppid();
							_getAppJsonByappid(appid);
							tmp.putExtra("_command", "_tv_back");
							tmp.putExtra("_action", "CHANGECHANNELBYNAME");
							tmp.putExtra("channelname",name);
							tmp.putExtra("startdate", startdate);
							tmp.putExtra("starttime", starttime1);
							tmp.putExtra("enddate", enddate);
							tmp.putExtra("endtime", endtime1);
							tmp.setPackage(packname);
							mContext.startService(tmp);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onArgusNotSupport(List groupedApps){
				}
			},null);
		}else{
			mFeedback.feedback("已在回看"+name+"！", 4);
		}
	}
	/**
	 * Works like changeChanenlByName with action CHANGEPROGRAM, but it has no repeat check, no
	 * spoken feedback and no null guard on the times.
	 */
	public static void changeProgram(Context context,String command, final String name, final String starttime ,final String endtime) {
		MyLog.logD(TAG, "changeChanenlByName name="+name+" starttime="+starttime);
			MultiSelectManager multi = MultiSelectManager.getInstance(mContext);
			multi.onMultiAppSelectViewShow("_tv_back", new MultiSelectManager.IDOListener() {
				@Override
				public void onNothingSupport() {
				}
				@Override
				public void onDo(String packname) {
					MyLog.logD(TAG, "changeChanenlByName onDo "+packname);
					Intent tmp = new Intent("com.iflytek.xiri2.app.NOTIFY");
					try {
							String startdate = "";
							String starttime1 = "";
							String enddate = "";
							String endtime1 = "";
							// A null starttime or endtime throws here, and the catch means nothing
							// is sent to the app.
							String startarr[] = starttime.split(" ");
							if(startarr.length>1){
								startdate = startarr[0];
								starttime1 = startarr[1];
							}else if(startarr.length>0){
								startdate = startarr[0];
							}
							String endarr[] = endtime.split(" ");
							
							if(endarr.length>1){
								enddate = endarr[0];
								endtime1  = endarr[1];
							}else if(endarr.length>0){
								enddate = endarr[0];
							}
						
							FuzzyGlobalData dt = FuzzyAppScanner.getInstance(mContext).getLocalDataFromPackageName(packname);
							String appid = dt.getAppid();
							_getAppJsonByappid(appid);
							tmp.putExtra("_command", "_tv_back");
							tmp.putExtra("_action", "CHANGEPROGRAM");
							tmp.putExtra("channelname",name);
							tmp.putExtra("startdate", startdate);
							tmp.putExtra("starttime", starttime1);
							tmp.putExtra("enddate", enddate);
							tmp.putExtra("endtime", endtime1);
							tmp.setPackage(packname);
							mContext.startService(tmp);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onArgusNotSupport(List groupedApps){
					
				}
			},null);
	}
	/**
	 * Removes the stored channel list of the app behind this package; an unknown package or an
	 * empty appid changes nothing.
	 */
	public static void clearChannels(String packname){
		try {
			FuzzyGlobalData dt = FuzzyAppScanner.getInstance(mContext).getLocalDataFromPackageName(packname);
			if(dt!=null && dt.getAppid()!=null && !"".equals(dt.getAppid())){
				String appid = dt.getAppid();
				SharedPreferences m = mContext.getSharedPreferences(TVBACK_CHANNEL,Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
				Editor ed = m.edit();
				ed.remove(appid);
				ed.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * While not in look-back the result is always "", even if a channel name was once set.
	 */
	public static String getTVBackChannelName(){
		if(mLookBack)
			return mTVBackChannelname;
		else
			return "";
	}
	/**
	 * The context argument is unused; the response arrives asynchronously in mGetChannelListener.
	 */
	public static void getChannelList(Context context,String url){
		ServerHelper.getTVBackChannelList(mGetChannelListener,url);
	}
	/**
	 * The Handler binds to the calling thread's Looper, so init must run on a thread that has one,
	 * normally the main thread.
	 */
	public static void init(Context context) {
		mContext=context;
		mFeedback = new Feedback(mContext);
		// 启动时更新频道列表，并启动间隔1天的循环
		mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				List<String> appidlist = getAppIdList();
				// Each known appid is appended as a repeated appid parameter; with none, the
				// request carries only the config value.
				String url = "http://itv2.voiceapi.example/v3/replaychannels/?config="+Constants.getConfig();
				if(appidlist != null && appidlist.size()>0 ){
					for (String string : appidlist) {
						url+="&appid="+string;
					}
				}
				getChannelList(mContext,url);
				// Reschedules this same Runnable every 86,400,000 ms (1000*60*60*24), so each run
				// repeats the appid lookup and the download.
				mHandler.postDelayed(this, 1000L*60*60*24);
			}
			
		});

	}
	/**
	 * Maps the packages that handle "_tv_back" to their appids; it returns null, never an empty
	 * list, when there are none or none resolve.
	 */
	public static List getAppIdList(){
		NlpManager nlp = NlpManager.getInstance(mContext);
		List<String> packageList = nlp.getAppToProcessFocus("_tv_back");
		List<String> appidlist =null;
		if(packageList!=null && packageList.size()>0){
			appidlist = new ArrayList<String>();
			for (String packagestring : packageList) {
				FuzzyGlobalData dt = FuzzyAppScanner.getInstance(mContext).getLocalDataFromPackageName(packagestring);
				if(dt!=null)
					appidlist.add(dt.getAppid());
			}
		}
		if(appidlist == null || appidlist.size()<1)
			return null;
		else
			return appidlist;
	}
	public static Boolean isTVBackStatus() {
		return mLookBack;
	}
	public static void notifyTVBackStatus(Context context, Intent intent) {
		MyLog.logD(TAG, "notifyPlayStatus ");
		// Only an explicit empty packagename is ignored; a missing extra is null, so the state is
		// still updated.
		if(!"".equals(intent.getStringExtra("packagename"))){
			mLookBack = intent.getBooleanExtra("tvback",false);
			if(mLookBack){
				mActivePackageName = intent.getStringExtra("packagename");
				mTVBackChannelname = intent.getStringExtra("channelname")==null?"":intent.getStringExtra("channelname");
			}else{
				mTVBackChannelname = "";
				mActivePackageName ="";
			}
			MyLog.logD(TAG, "notifyTVBackStatus mLookBack="+mLookBack+" channelname="+mTVBackChannelname);
		}
	}
	/**
	 * If look-back is already on, it only speaks a notice; otherwise an app is chosen and sent the
	 * OPEN action.
	 */
	public static void open(Context context, Intent intent) {
		if(mLookBack){
			mFeedback.feedback("电视回看已打开！", 4);
		}else{
			MultiSelectManager multi = MultiSelectManager.getInstance(mContext);
			if(multi.queryAppSupportCategory("_tv_back")){
				mFeedback.feedback("打开电视回看", 2);
			}
			multi.onMultiAppSelectViewShow("_tv_back", new MultiSelectManager.IDOListener() {
				@Override
				public void onNothingSupport() {
					 mFeedback.feedback("没有可用的电视回看应用！", 4);
				}
				@Override
				public void onDo(String packname) {
					Intent tmp = new Intent("com.iflytek.xiri2.app.NOTIFY");
					try {
						tmp.putExtra("_command", "_tv_back");
						tmp.putExtra("_action", "OPEN");
						tmp.setPackage(packname);
						mContext.startService(tmp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onArgusNotSupport(List groupedApps){
					
				}
			},null);
		}
	}
	/**
	 * Sends NEXTCHANNEL straight to the app that last reported look-back, with no app selection;
	 * this uses the passed context, not mContext.
	 */
	public static void nextChannel(Context context, Intent intent) {
		if(!"".equals(mActivePackageName)){
			mFeedback.feedback("回看下一频道", 2);
			Intent tmp = new Intent("com.iflytek.xiri2.app.NOTIFY");
			try {
				tmp.putExtra("_command", "_tv_back");
				tmp.putExtra("_action","NEXTCHANNEL");
				tmp.setPackage(mActivePackageName);
				context.startService(tmp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Mirror of nextChannel with action PREVCHANNEL and the same condition on mActivePackageName.
	 */
	public static void prevChannel(Context context, Intent intent) {
		if(!"".equals(mActivePackageName)){
			mFeedback.feedback("回看上一频道", 2);
			Intent tmp = new Intent("com.iflytek.xiri2.app.NOTIFY");
			try {
				tmp.putExtra("_command", "_tv_back");
				tmp.putExtra("_action","PREVCHANNEL");
				tmp.setPackage(mActivePackageName);
				context.startService(tmp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
