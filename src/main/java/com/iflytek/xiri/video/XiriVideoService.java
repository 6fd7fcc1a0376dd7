/*
 * Receives voice-command intents for live TV, look-back, programme schedules and on-demand search,
 * and routes each one by its action string. A request goes to the TV, look-back or video managers,
 * to the NLP manager that can hand it to another app, or to a reply through Feedback. onCreate
 * must run first because it builds the reply object and initialises the managers that later
 * branches call statically. Many branches first ask NlpManager whether an app supports the EPG
 * category, and use this app's own OSD views only when none does or forwarding fails.
 */
package com.iflytek.xiri.video;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.iflytek.xiri.Feedback;
import com.iflytek.xiri.app.manager.MultiSelectManager;
import com.iflytek.xiri.app.manager.TVBackManager;
import com.iflytek.xiri.app.manager.TVManager;
import com.iflytek.xiri.app.manager.VideoManager;
import com.iflytek.xiri.inside.tv.TV;
import com.iflytek.xiri.nlp.NlpManager;
import com.iflytek.xiri.utility.MyLog;

import java.util.ArrayList;

public class XiriVideoService extends Service {
	public static final String VIDEOPLAY_ACTION        = "com.iflytek.xiri.inside.video.play";
	public static final String VIDEOEPG_ACTION         = "com.iflytek.xiri.inside.video.epg";
	public static final String CHANNEL_ACTION          = "com.iflytek.xiri.inside.tvchannel";
	private static final String TAG = "XiriVideoService";
	public static final String RESERVER_ACTION         = "com.iflytek.xiri.inside.video.RESERVER";
	public static final String CHANNELLIST_ACTION      = "com.iflytek.xiri.inside.video.channellist";
	public static final String EPGSEARCH_ACTION        = "com.iflytek.xiri.inside.epg.search";
	public static final String EPGLIVE_ACTION          = "com.iflytek.xiri.inside.epg.live";
	public static final String EPGVIDEO_ACTION         = "com.iflytek.xiri.inside.epg.video";
	public static final String LOOKBACK_ACTION         = "com.iflytek.xiri.inside.video.lookback";
	public static final String PREVCHANNEL_ACTION      = "com.iflytek.xiri.inside.video.PREVCHANNEL";
	public static final String NEXTCHANNEL_ACTION      = "com.iflytek.xiri.inside.video.NEXTCHANNEL";
	public static final String POPOSDVIEW_ACTION       = "com.iflytek.xiri.inside.video.xirivideoservice.poposdview";
	public static final String ONDEMANDSEARCH_ACTION   = "com.iflytek.xiri.inside.video.ondemandsearch";
	public static final String UPDATETVCHANNEL_ACTION  = "com.iflytek.xiri.inside.video.UPDATETVCHANNEL";
	public static final String ACTION_SHOW_OSD_VIEW    = "com.iflytek.xiri.inside.video.xirivideoservice.showosdview";
	private Context mContext = this;
	/**
	 * Created in onCreate, so it is null until then; every branch that answers the user goes
	 * through it.
	 */
	private Feedback mReply;


	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and works only through started intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Android runs onCreate before the first onStartCommand, so the reply object and the three
		// managers are ready before any intent is dispatched.
		mReply = new Feedback(this);
		TVManager.init(this);
		TVBackManager.init(this);
		VideoManager.init(this);
		MyLog.logE(TAG, "--->onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyLog.logD(TAG, "onStartCommand");
		super.onStartCommand(intent, flags, startId);
		if(intent != null)
		{
			MyLog.logD(TAG, "intent=" + intent.toURI());

			if (intent.getAction().equals(VIDEOPLAY_ACTION)) {
				TVManager.changeChannel(intent);
			} else if (intent.getAction().equals(VIDEOEPG_ACTION)) {
				//查询节目单
				String channelName = intent.getStringExtra("channelName");
				// The channel comes from the intent first, then from the channel playing live,
				// then from the look-back channel, stopping at the first non-empty name.
				if(channelName==null||"".equals(channelName)){
					channelName = TVManager.getLiveChannelName();
					if(channelName==null||"".equals(channelName)){
						channelName = TVBackManager.getTVBackChannelName();
					}
				    MyLog.logD(TAG, "ChannelListManager.getLiveChannelName()"+channelName);
				}
				if(channelName!=null&&!"".equals(channelName)){
					// Writing the resolved name back into the intent means the channelName check
					// below always passes and the OSD view also gets the fallback name.
					intent.putExtra("channelName", channelName);
					/** 描述时间 **/
					String dateString = "";
					// The date and time phrases are simply joined, e.g. dateorig "tomorrow" and
					// timeorig "evening" give "tomorrowevening"; a missing part adds nothing.
					if(intent.hasExtra("dateorig")){
						dateString = intent.getStringExtra("dateorig");
					}
					if(intent.hasExtra("timeorig")){
						dateString +=intent.getStringExtra("timeorig");
					}
					MyLog.logD(TAG, "dateString-------"+dateString);
					Intent mIntent = new Intent();
					// The forwarded request renames channelName to the lower-case key channelname
					// and carries only the channel and the time range.
					mIntent.putExtra("_action", "CHANNELEPG");
					if(intent.hasExtra("channelName")){
						mIntent.putExtra("channelname", intent.getStringExtra("channelName"));
					}
					if(intent.hasExtra("starttime")){
						mIntent.putExtra("starttime", intent.getStringExtra("starttime"));
					}
					if(intent.hasExtra("endtime")){
						mIntent.putExtra("endtime", intent.getStringExtra("endtime"));
					}
					// When nlpProcess reports that no app took the EPG request, the schedule is
					// shown in this app's own OSD view instead.
					if(!NlpManager.getInstance(mContext).nlpProcess(mIntent, "$P(_EPG)")){
						TVManager.showChannelEpgOsdView(intent, mReply,dateString,channelName);
					}
				}else{
					// With no channel known, the reply says no app can show schedules when no app
					// holds _tv_live focus, and otherwise asks the user to name a channel.
					if(NlpManager.getInstance(mContext).getAppToProcessFocus(
							"_tv_live") == null){
						mReply.feedback("没有可用的应用查看节目单!", 4);
					}else{
						mReply.feedback("请指定频道来查询节目单！如“中央一台的节目单”", 4);
					}
				}
			}else if (intent.getAction().equals(CHANNEL_ACTION)) {
				MyLog.logD(TAG, "CHANNEL_ACTION: " + intent.toURI());
				// A non-empty category means a search rather than a plain switch: without an EPG
				// app the built-in search view handles it, and with one the request is rejected
				// unless it also names a channel or an index.
				if (!(intent.getStringExtra("category")==null ||"".equals(intent.getStringExtra("category")))) {
					//查询节目单支持的查询条件
					boolean isEpg = NlpManager.getInstance(mContext).queryAppSupportCategory("$P(_EPG)");
					if(!isEpg){
						TVManager.showChannelSearchOsdView(intent, mReply);
						return Service.START_NOT_STICKY;
					}else if (!intent.hasExtra("channelName") && 
							!intent.hasExtra("channelnameList") &&  !intent.hasExtra("channelIndex")) {
						mReply.feedback("暂不支持该功能!", 4);
						return Service.START_NOT_STICKY;
					}
				}
				// An index wins over names; e.g. channelIndex "5" switches to channel 5, while a
				// non-numeric index makes parseInt throw, the exception is swallowed and nothing
				// happens.
				if (intent.getStringExtra("channelIndex") != null && !"".equals(intent.getStringExtra("channelIndex")))
				{
					try {
						TVManager.changeChannelByNum(intent, Integer.parseInt(intent.getStringExtra("channelIndex")));
					} catch (Exception e) {
						
					}
				}
				else 
				{
					Log.d(TAG, "---->channelName execute");
					ArrayList<String> channelNameArray = null;
					// A full list takes precedence over a single channelName, which is wrapped
					// into a one-element list; with neither, the array stays null.
					if (intent.hasExtra("channelnameList")) {
						channelNameArray = intent.getStringArrayListExtra("channelnameList");
					} else if (intent.hasExtra("channelName")) {
						channelNameArray = new ArrayList<String>();
						channelNameArray.add(intent.getStringExtra("channelName"));
					}

					// In look-back mode only the first name of the list is used, and nothing
					// happens when no name is given.
					if(TVBackManager.isTVBackStatus())
					{
						if (channelNameArray != null && !channelNameArray.isEmpty()) {
							TVBackManager.changeChanenlByName(mContext, intent, "", channelNameArray.get(0), "", "",false);
						}
					}else
					{
						TVManager.changeChannleByName(intent, channelNameArray,false);
					}
				}
			}else if (LOOKBACK_ACTION.equals(intent.getAction())) {
				String channelName = intent.getStringExtra("channelname");
				String startTime = intent.getStringExtra("starttime");
				String endTime = intent.getStringExtra("endtime");
				if(channelName!=null && !"".equals(channelName))
				{
					TVBackManager.changeChanenlByName(mContext, intent, "", channelName, 
								startTime, endTime,false);
				
				}else
				{
					String filter = "";
					if(startTime==null||"".equals(startTime)){
						//没有起始时间，打开回看的主页面
						TVBackManager.open(this, intent);
					}else{
						// Without a channel name but with a start time, the last look-back channel
						// is reused, falling back to the live channel.
						String lastTvBackName = TVBackManager.getTVBackChannelName();
						if("".equals(lastTvBackName)){
							lastTvBackName = TVManager.getLiveChannelName();
						}
						if(!"".equals(lastTvBackName)){
							//播放最近一次节目回看;
							TVBackManager.changeChanenlByName(mContext, intent, "",
									lastTvBackName, startTime,
									endTime, false);
						}else{
							// If some app supports _tv_back the user is only asked to name a
							// channel; otherwise the reply quotes the spoken range, e.g. startinfo
							// "A" and endinfo "B" give "A到B".
							if(MultiSelectManager.getInstance(mContext).queryAppSupportCategory("_tv_back")){
								mReply.feedback("请指定频道回看！", 4);
							}else{
								if(intent.getStringExtra("startinfo") !=null){
									filter += intent.getStringExtra("startinfo");
								}
								if(intent.getStringExtra("endinfo") !=null && !"".equals(intent.getStringExtra("endinfo"))){
									filter += "到" +intent.getStringExtra("endinfo");
								}
								mReply.feedback("没有可用的应用回看"+filter+"的节目！", 4);
							}
						}
						
					}
				}
			}else if (NEXTCHANNEL_ACTION.equals(intent.getAction())) {
				// Live mode is checked before look-back, so if both report active, the live
				// manager moves the channel.
				if(TVManager.isLiveStatus())
				{
					TVManager.nextChannel(intent);
					
				}else if(TVBackManager.isTVBackStatus())
				{
					TVBackManager.nextChannel(this, intent);
				}else
				{
					mReply.feedback("该界面下暂不支持此功能", 4);
				}
				
			}else if (PREVCHANNEL_ACTION.equals(intent.getAction())) {
				if(TVManager.isLiveStatus())
				{
					TVManager.prevChannel(intent);
				}else if(TVBackManager.isTVBackStatus())
				{
					TVBackManager.prevChannel(this, intent);
				}else
				{
					mReply.feedback("该界面下暂不支持此功能", 4);
				}
			}else if (ONDEMANDSEARCH_ACTION.equals(intent.getAction())) {
				ArrayList<String> personList = intent.getStringArrayListExtra("personlist");
				if (personList != null) {
					MyLog.logD("yan","personList size:"+personList.size());
				}
				VideoManager.execute(this, intent,false);
			}else if (EPGSEARCH_ACTION.equals(intent.getAction())) {
				// Unlike the other EPG branches, an available EPG app leads to a refusal, and only
				// its absence opens the built-in search view.
				boolean isEpg = NlpManager.getInstance(mContext).queryAppSupportCategory("$P(_EPG)");						
				if(isEpg){
					mReply.feedback("暂不支持该功能!", 4);
				}else{
					TVManager.showEpgSearchOsdView(intent, mReply);
				}
				
			}else if (EPGLIVE_ACTION.equals(intent.getAction())) {
				MyLog.logD(TAG, "EPGLIVE_ACTION " + Uri.decode(intent.toURI()));
				// With a programme name the request is forwarded to an EPG app as VIDEOEPG,
				// falling back to the video schedule OSD; without one, the live programme view is
				// used only when no EPG app exists.
				if(intent.getStringExtra("name") != null  && !"".equals(intent.getStringExtra("name"))){
					Intent mIntent = new Intent();
					mIntent.putExtra("_action", "VIDEOEPG");
					if(intent.hasExtra("name")){
						mIntent.putExtra("name", intent.getStringExtra("name"));
					}
					if(intent.hasExtra("channelName")){
						mIntent.putExtra("channelname", intent.getStringExtra("channelName"));
					}
					if(intent.hasExtra("starttime")){
						mIntent.putExtra("starttime", intent.getStringExtra("starttime"));
					}
					if(intent.hasExtra("endtime")){
						mIntent.putExtra("endtime", intent.getStringExtra("endtime"));
					}
					if(!NlpManager.getInstance(mContext).nlpProcess(mIntent, "$P(_EPG)")){
						TVManager.showVideoEpgOsdView(intent, mReply);
					}	
				}else{
					if(NlpManager.getInstance(mContext).queryAppSupportCategory("$P(_EPG)")){
						mReply.feedback("暂不支持该功能!", 4);
					}else{
						TVManager.showLiveProgramOsdView(intent, mReply);
					}
				}
			}else if (EPGVIDEO_ACTION.equals(intent.getAction())){
				/** 播出时间表 **/
				MyLog.logE(TAG, "播出时间表");
				// Same forwarding as the named EPGLIVE case, but done even when no programme name
				// is given.
				Intent mIntent = new Intent();
				mIntent.putExtra("_action", "VIDEOEPG");
				if(intent.hasExtra("name")){
					mIntent.putExtra("name", intent.getStringExtra("name"));
				}
				if(intent.hasExtra("channelName")){
					mIntent.putExtra("channelname", intent.getStringExtra("channelName"));
				}
				if(intent.hasExtra("starttime")){
					mIntent.putExtra("starttime", intent.getStringExtra("starttime"));
				}
				if(intent.hasExtra("endtime")){
					mIntent.putExtra("endtime", intent.getStringExtra("endtime"));
				}
				if(!NlpManager.getInstance(mContext).nlpProcess(mIntent, "$P(_EPG)")){
					TVManager.showVideoEpgOsdView(intent, mReply);
				}	
			}else if ("com.iflytek.xiri.inside.video.CALL".equals(intent.getAction())) { 
				MyLog.logD(TAG, "XiriVideoService 上传频道列表 " + Uri.decode(intent.toURI()));
				String action = intent.getStringExtra("_action");
				if ("UPLOAD".equals(action)) {
					String extra = intent.getStringExtra("_type");
					// The incoming intent is reused: its action and package are replaced, so the
					// TV app receives all original extras as an upload request.
					if ("tv_live".equals(extra)) {
						intent.setAction("com.iflytek.xiri.inside.tvchannel.UPLOAD");
						intent.setPackage(TV.getAppPackage());
						startService(intent);
					}
				}else if ("REPORTSTATUS".equals(action)) {
					String extra = intent.getStringExtra("_type");
					// Status reports go to the live or look-back manager by _type; any other type
					// is ignored.
					if ("tv_live".equals(extra)) {
						TVManager.notifyTVLiveStatus(this,intent);
					}else if ("tv_back".equals(extra)) {
						TVBackManager.notifyTVBackStatus(this,intent);
					}
				}else if ("RETURN".equals(action)) {
					String extra = intent.getStringExtra("_windowid");
					if ( extra != null) {
					}
				}
			}
		}
		
		// START_NOT_STICKY lets the system leave the service stopped if it is killed, rather than
		// restarting it with a null intent.
		return START_NOT_STICKY;
	}
}
