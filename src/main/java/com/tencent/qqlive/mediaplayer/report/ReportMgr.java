/*
 * Collects playback quality events for one player session and reports each finished step as a
 * key-value event. Callers use onPlayerEvent or postEvent, and each event becomes a Message on a
 * private HandlerThread. There processMessage updates the holder objects below, and at each
 * closing event it builds a ReportParams with fillCommonParams plus a JSON "data" body and hands
 * it to flushEvent. flushEvent sends the event at once through trackEvent, or on the delayed path
 * used by message 14116 queues it so the whole set is stored in a shared ReportCache under the
 * flow id. Stored sets are replayed by reportCachedEvents and dropped by flow id when the session
 * resumes or ends. Message 4103 starts a session and must come before the others.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.odk.StatService;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.logic.SgtSender;
import com.tencent.qqlive.mediaplayer.plugin.SubtitleEventListener;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.utils.ReportCache;
import com.tencent.qqlive.mediaplayer.utils.ReportConfig;
import com.tencent.qqlive.mediaplayer.utils.ReportParams;
import com.tencent.qqlive.mediaplayer.utils.ScheduledExecutor;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;
import com.tencent.qqlive.mediaplayer.wrapper.WrapperConfig;
import com.tencent.qqlive.ona.protocol.jce.TVK_FormatNode;
import com.tencent.qqlive.ona.protocol.jce.TVK_GetInfoResponse;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Most mutable state below is changed only inside processMessage, which runs only on
 * handlerThread, so events take effect in the order they were posted.
 */
public class ReportMgr implements SubtitleEventListener, CustomReporter
{
	private class EventInfo
	{
		long stime;
		String code;
	}
	
	/**
	 * Identity, network and version fields that fillCommonParams copies into every report. seq is
	 * post-incremented there, so each sent or queued event takes the next number.
	 */
	private class CommonInfo
	{
		int seq;				// 步骤序号
		String loginId;			// 登录Id
		String loginEx;			// 登录额外信息
		int loginType;
		String guid;
		String uip;				// 用户ip
		String cdnUip;
		String cdnIp;			// cdn节点ip
		float longitude;		// 经度
		float latitude;			// 纬度
		int vip;				// 是否是VIP
		int downloadKit;
		int online;
		int p2p;
		int freeType;			// 免流方式
		int signalStrength;		// 信号强度
		int speed;
		String device;			// 终端型号
		String resolution;		// 屏幕分辨率
		int testId;				// 测试功能ID
		String osVer;			// 操作系统版本
		String p2pVer;			// P2P版本
		String appVer;			// App版本
		String playerVer;		// 播放器版本
		int playerType;
		int confId;
		/**
		 * Stays -2 until reportBufferStat sets it to the current CDN entry's vt, or to -1. Message
		 * 4103 puts -2 back.
		 */
		int cdnId;

		/**
		 * These fields start as empty strings or -1 rather than null or 0.
		 */
		public CommonInfo()
		{
			this.seq = 0;
			this.loginId = "";
			this.loginEx = "";
			this.guid = "";
			this.uip = "";
			this.cdnUip = "";
			this.cdnIp = "";
			this.downloadKit = -1;
			this.p2p = -1;
			this.device = "";
			this.resolution = "";
			this.osVer = "";
			this.p2pVer = "";
			this.appVer = "";
			this.playerVer = "";
			this.playerType = -1;
			this.cdnId = -2;
		}
	}
	
	/**
	 * Per-video values, mostly filled by parseVideoInfo from the video info response. flowId keys
	 * the disk cache and is set only by message 4103.
	 */
	private class VideoMeta
	{
		String flowId;
		int dltype;
		String vid;
		int format;
		int rate;
		int clip;
		int status;
		int type;
		float duration;
		
		public VideoMeta()
		{
			this.flowId = "";
			this.vid = "";
		}
	}
	
	/**
	 * cid comes from TVK_PlayerVideoInfo. offline is derived in updatePlayerVideoInfo from the
	 * play type and file type, and is reported only in the ext block of the play-end event.
	 */
	private class SessionInfo
	{
		String cid;
		int offline;
		
		public SessionInfo()
		{
			this.cid = "";
			this.offline = 0;
		}
	}
	
	private class PlayerStartInfo
	{
		long stime;
		long etime;
		String code;
	}
	
	private class IpProbeInfo
	{
		long stime;
		long etime;
		String ip;
		String code;
		
		public IpProbeInfo()
		{
			this.ip = "";
		}
	}
	
	private class DownloadInfo
	{
		long stime;
		long etime;
		String ip;
		String code;
		
		public DownloadInfo()
		{
			this.ip = "";
		}
	}
	
	/**
	 * stime and the reported etime are both read from System.currentTimeMillis at the moment the
	 * handler processes the message.
	 */
	private class ConnectInfo
	{
		long stime;
		long etime;
		String ip;
		String code;
		
		public ConnectInfo()
		{
			this.ip = "";
		}
	}
	
	/**
	 * Tracks the clip-play timeline for the step 25 record. state is 2 after reset, 3 after the
	 * start (5137), 4 after 5138 and 5 after 5139. time holds the last accepted timestamp, so a
	 * later step with an earlier time is ignored. segments holds the one segment opened by 5137.
	 */
	private class ClipSegmentStat
	{
		long time;
		int count;
		int state;
		SparseArray<VideoSegment> segments;
	}
	
	/**
	 * Used both for per-clip metadata (vid, format and duration from message 5136) and for the
	 * timed segment built by 5137 to 5139 and closed in reportPlayRecord.
	 */
	private class VideoSegment
	{
		String vid;
		int format;
		long stime;
		long letime;
		long pstime;
		long petime;
		float playDuration;
		float duration;
		String code;

		public VideoSegment()
		{
			this.vid = "";
		}
	}
	
	/**
	 * First-buffer measurement reported at step 30. The start is taken once per cycle, guarded by
	 * bufferStarted.
	 */
	private class BufferStat
	{
		long stime;
		long etime;
		int bufferDuration;
		String url;
		int vt;
		int urlIndex;
		String code;
		
		public BufferStat()
		{
			this.url = "";
		}
	}
	
	/**
	 * Buffering-interruption summary for step 35. entries gets at most 20 records, while count and
	 * duration keep counting every closed interruption. inPause is true between a buffer start
	 * (5166) and its end, and lastStart is that start's stime.
	 */
	private class PlayRecordStat
	{
		int count;
		long duration;
		SparseArray<PlayRecordEntry> entries;
		boolean inPause;
		long lastStart;
	}
	
	/**
	 * scene and levent copy sceneType and actionType when the interruption starts. ptime is the
	 * reported position divided by 1000.
	 */
	private class PlayRecordEntry
	{
		int scene;
		int levent;
		int reason;
		int format;				// 规格
		long ptime;				// 播放时间点
		long stime;
		long etime;
		String code;
		String url;
		
		public PlayRecordEntry()
		{
			this.url = "";
		}
	}
	
	/**
	 * Stall summary for step 40. inStall is open between 5176 and recordStallEnd, lastTime is the
	 * open stall's lstime, and pendingStart is the wall-clock time from 5179. bufferCount and
	 * bufferDuration add only stalls that saw 5179, and at most 20 entries are kept.
	 */
	private class BufferStallStat
	{
		int count;
		int bufferCount;
		long bufferDuration;
		SparseArray<BufferStallEntry> entries;
		boolean inStall;
		long lastTime;
		long pendingStart;
	}
	
	/**
	 * A zero means "not set": recordStallEnd tests letime and lstime for 0 before filling them.
	 */
	private class BufferStallEntry
	{
		int format;				// 规格
		String code;
		long pstime;
		long petime;
		long lstime;
		long letime;
		
		public BufferStallEntry()
		{
			this.pstime = 0;
			this.petime = 0;
			this.lstime = 0;
			this.letime = 0;
		}
	}
	
	/**
	 * One buffering event reported at step 31. It is open while bufferEventStarted is true.
	 */
	private class BufferEventInfo
	{
		int type;
		long stime;
		long etime;
		int bufferDuration;
		String url;
		int vt;
		int urlIndex;
		String code;
		
		public BufferEventInfo()
		{
			this.url = "";
		}
	}
	
	/**
	 * One definition switch reported at step 45. It is open while switchDefnStarted is true, and
	 * buffer start and end update lstime and letime during that time.
	 */
	private class SwitchDefnInfo
	{
		int type;
		int auto;
		int format;
		long pstime;
		long petime;
		long lstime;
		long letime;
		String url;
		int vt;
		int urlIndex;
		String code;
		
		public SwitchDefnInfo()
		{
			this.url = "";
		}
	}
	
	/**
	 * Values for the step 50 play-end event. playDuration is in seconds.
	 */
	private class PlayEndInfo
	{	
		int reason;
		long startTime;
		float playDuration;
		String code;
	}
	
	/**
	 * Sent only as the ext block of the play-end event. decodeMode is a dot-joined list built by
	 * messages 14196 and 14197.
	 */
	private class PlayerExtraInfo
	{
		String decodeMode;
		int fastOpen;
		Map<String, String> omgIdMap;
		
		public PlayerExtraInfo()
		{
			this.decodeMode = "";
			this.fastOpen = 0;
			this.omgIdMap = new HashMap<String, String>();
		}
	}
	
	private class PauseStat
	{
		int reason;
		long pTime;
		long opTime;
	}
	
	private class SeekStat
	{
		int reason;
		long pTime;
		long opTime;
	}
	
	/**
	 * One CDN entry from the video info response. findCdnIndex matches url by host, and formatType
	 * is reported as vt.
	 */
	private class CdnUrlNode
	{
		private String url;
		private int formatType;
	}
	
	private Context context;
	
	private CommonInfo commonInfo;
	private VideoMeta videoMeta;
	private SessionInfo sessionInfo;
	
	private EventInfo eventInfo;
	private PlayerStartInfo playerStartInfo;
	private IpProbeInfo ipProbeInfo;
	private DownloadInfo downloadInfo;
	private ConnectInfo connectInfo;
	private ClipSegmentStat clipSegmentStat;
	/**
	 * Per-clip metadata keyed by clip index from message 5136. reportPlayRecord reads keys 0 to
	 * size-1.
	 */
	private SparseArray<VideoSegment> videoSegments;
	private boolean bufferStarted;
	private BufferStat bufferStat;
	private PlayRecordStat playRecordStat;
	private BufferStallStat bufferStallStat;
	private boolean bufferEventStarted;
	private BufferEventInfo bufferEventInfo;
	private boolean switchDefnStarted;
	private SwitchDefnInfo switchDefnInfo;
	private PlayEndInfo playEndInfo;
	private PauseStat pauseStat;
	private SeekStat seekStat;
	private PlayerExtraInfo playerExtraInfo;
	/**
	 * Play type from updatePlayerVideoInfo. While it is 1, processMessage drops every message
	 * except 4102 and 4103.
	 */
	private int playType;
	/**
	 * Set by the pause message 14106 and cleared by 14107. Each pause is reported once, and a seek
	 * is reported only after a reported pause.
	 */
	private boolean reportStarted;
	
	/**
	 * processMessage runs only on this thread's looper, one message at a time.
	 */
	private MessageHandler handler;
	private HandlerThread handlerThread;
	/**
	 * Built by parseVideoInfo. It stays null until a response with URLs has been parsed.
	 */
	private CdnUrlNode[] cdnUrls;
	/**
	 * Index into cdnUrls of the URL from message 14097, or -1. parseVideoInfo resets it, so 14097
	 * must come after 4097 to resolve.
	 */
	private int currentCdnIndex;
	/**
	 * Last URL from 14097. The buffer, buffer-event and switch reports send it as url.
	 */
	private String currentUrl;
	/**
	 * Value of seq when 14116 writes the delayed set. 14107 restores it when it discards that set.
	 */
	private int savedSeq;
	
	/**
	 * Events built on the delayed path. 14116 stores them under flowId and then sets this to null.
	 */
	private ArrayList<Properties> pendingDiskEvents;
	/**
	 * Keeps 14116 from writing the delayed set again until 14107 clears it.
	 */
	private boolean diskWritten;
	
	/**
	 * Used only by release below API 18, to wait until the handler has reached the quit marker
	 * message.
	 */
	private final Object quitLock = new Object();
	private boolean quitDone;

	/**
	 * Once true, postEvent queues nothing.
	 */
	private boolean stopped = false;

	/**
	 * SystemClock.elapsedRealtime at which the current play span started, or 0 when no span is
	 * open.
	 */
	private long playStartTime = 0;
	/**
	 * Sum of closed play spans in milliseconds. The play-end event reports it in seconds.
	 */
	private long totalPlayDuration = 0;
	
	enum PLAYER_STATUS
	{
		PRAPARING,
		PREPARED,
		PLAYING,
		PAUSE,
		BUFFERING,
		STOP
	};
	/**
	 * Drives play-time accounting. 5147 sets PREPARED, 5167, 14099 and 14100 set PLAYING, 14098
	 * sets PAUSE, and an accepted 5166 sets BUFFERING.
	 */
	private PLAYER_STATUS playerStatus = PLAYER_STATUS.PRAPARING;
	
	/**
	 * Shared by every instance in the process: the cache and the one-time replay flag are guarded
	 * by LOCK.
	 */
	private static final Object LOCK = new Object();
	private static boolean sInitialized = false;
	private static ReportCache sCache = null;
	
	/**
	 * Scene type 0, 1 or 2 from message 14126, copied into each play record entry.
	 */
	private int sceneType = 0;
	/**
	 * Last action type copied into play record entries. A stall start or 14127 sets 1, pause and
	 * seek set 2, and 14127 can also set 2 or 3.
	 */
	private int actionType = 0;
	
	/**
	 * Latest value from signalListener. Outside app mode it is reported as sstrength.
	 */
	private int signalStrength = 0;	
	private TelephonyManager telephonyManager = null;
	/**
	 * Turns each signal update into one number, chosen by network type. For LTE it takes the tenth
	 * space-separated token of SignalStrength.toString(). For the listed 3G types it picks a value
	 * by operator code. For any other type it maps the GSM asu to -113 + 2*asu, so asu 20 gives
	 * -73. Any error leaves the old value.
	 */
	private PhoneStateListener signalListener = new PhoneStateListener() {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			try {
				String signalInfo = signalStrength.toString();
				String[] params = signalInfo.split(" ");
				int netType = telephonyManager.getNetworkType();
				// params.length > 9 makes index 9 exist. 0 is passed as the fallback for a token
				// that does not parse.
				if (netType == TelephonyManager.NETWORK_TYPE_LTE && params.length > 9) {
					ReportMgr.this.signalStrength = MessageSender.parseInt(params[9], 0); 
				} else if (netType == TelephonyManager.NETWORK_TYPE_HSDPA
						|| netType == TelephonyManager.NETWORK_TYPE_HSPA || netType == TelephonyManager.NETWORK_TYPE_HSUPA || netType == TelephonyManager.NETWORK_TYPE_UMTS) {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if (tm == null) {
						return;
					}
					// dbm stays 0 unless the operator code equals one of the two exact values
					// below.
					int dbm = 0;
					String operator = tm.getNetworkOperator();
					if (operator != null) {
						if (operator.startsWith("46000")
								|| operator.startsWith("46002"))
						{
							ReportMgr.this.signalStrength = dbm;
							return;
						}
						if (operator.startsWith("46007"))
						{
							ReportMgr.this.signalStrength = dbm;
							return;
						}
						if (operator.equals("46001"))
						{
							dbm = signalStrength.getCdmaDbm();
						} else if (operator.equals("46003"))
						{
							dbm = signalStrength.getEvdoDbm();
						}
					}
					ReportMgr.this.signalStrength = dbm;
				} else {
					int asu = signalStrength.getGsmSignalStrength();
					ReportMgr.this.signalStrength = -113 + 2 * asu;
				}
			} catch (Throwable t) {
			}
		}
	};

	/**
	 * Builds empty holders, creates the shared cache once per process, starts the handler thread,
	 * and outside app mode registers signalListener. The handler must exist before postEvent runs,
	 * which is why the replay message is posted last.
	 */
	public ReportMgr(Context context)
	{
		this.context = context;
		this.commonInfo = new CommonInfo();
		this.videoMeta = new VideoMeta();
		this.sessionInfo = new SessionInfo();
		this.eventInfo = new EventInfo();
		this.playerStartInfo = new PlayerStartInfo();
		this.ipProbeInfo = new IpProbeInfo();
		this.downloadInfo = new DownloadInfo();
		this.connectInfo = new ConnectInfo();
		this.clipSegmentStat = new ClipSegmentStat();
		this.videoSegments = new SparseArray<VideoSegment>();
		this.bufferStarted = false;
		this.bufferStat = new BufferStat();
		this.playRecordStat = new PlayRecordStat();
		this.bufferStallStat = new BufferStallStat();
		this.bufferEventStarted = false;
		this.bufferEventInfo = new BufferEventInfo();
		this.switchDefnStarted = false;
		this.switchDefnInfo = new SwitchDefnInfo();
		this.playEndInfo = new PlayEndInfo();
		this.pauseStat = new PauseStat();
		this.seekStat = new SeekStat();
		this.playerExtraInfo = new PlayerExtraInfo();
		this.playType = 0;
		this.reportStarted = false;
		this.cdnUrls = null;
		this.currentCdnIndex = -1;
		this.currentUrl = null;
		this.savedSeq = 0;
		this.pendingDiskEvents = null;
		this.diskWritten = false;
		this.quitDone = false;
		this.stopped = false;
				
		// Checked under LOCK, so instances built on different threads still create only one
		// ReportCache.
		synchronized(LOCK) {
			if (sCache == null) {
				sCache = new ReportCache(this.context, "ReportMgr");
			}
		}
		
		this.handlerThread = new HandlerThread("TVK_reportsyncThread");
		this.handlerThread.start();
		this.handler = new MessageHandler(handlerThread.getLooper());
		
		// The listener is registered only outside app mode, and release unregisters it under the
		// same condition.
		if (!CaptureSupport.isApp) {
			telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null) {
				Logger.log("ReportMgr.java", 0, 10, "MediaPlayerMgr", "getSystemService TELEPHONY_SERVICE err.");
			} else {
				telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			}	
		}
		
		// sInitialized is static, so only the first instance in the process posts the startup
		// replay message.
		synchronized (LOCK) {
			if (!sInitialized) {
				sInitialized = true;
				postEvent(2147483644, null);
			}
		}
	}
	
	// notify event to process
	public void postEvent(int id, Object params)
	{
		// After release has set stopped, the event is dropped without error. Otherwise it is
		// processed later on handlerThread, in posting order.
		Logger.log("ReportMgr.java", 0, 40, "MediaPlayerMgr", "ReportMgr, id=" + id + ", params:" + (params != null ? params.toString() : "null"));
		
		if (!stopped) {
			Message msg = handler.obtainMessage(id, params);
			msg.sendToTarget();
		}
	}
	
	/**
	 * Stops new events, unregisters the signal listener and ends handlerThread after it has
	 * handled what was already queued. From API 18 quitSafely does this. On older versions a
	 * marker message 2147483645 is queued behind the pending ones, and the caller waits on
	 * quitLock until the handler reaches it, then quits. It must not be called on handlerThread
	 * itself, since the wait and join would never end.
	 */
	public void release()
	{
		stopped = true;
		
		if (!CaptureSupport.isApp && telephonyManager != null) {
			telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		}
		
		if (handlerThread != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				handlerThread.quitSafely();
			} else {
				synchronized (quitLock) {
					// Reset under the lock before sending, so an old true value cannot end the
					// wait early.
					quitDone = false;
					
					Message msg = Message.obtain();
					msg.what = 2147483645;
					handler.sendMessage(msg);
		
					// Each wait lasts at most 5 seconds, but the loop exits only once the handler
					// has set quitDone.
					while (!quitDone) {
						try {
							quitLock.wait(5000, 0);
						} catch (InterruptedException e) {
							Logger.logException("MediaPlayerMgr", e);
						}
					}
				}
		
				handlerThread.quit();
			}
			
			try {
				handlerThread.join();
			} catch (InterruptedException e) {
				Logger.logException("MediaPlayerMgr", e);
			}
			
			handlerThread = null;
		}
	}
	
	/**
	 * Handles the two control messages itself and passes every other message to processMessage.
	 */
	private class MessageHandler extends Handler
	{
		/**
		 * Lets the startup replay run at most once for this handler, even if the same id arrives
		 * again.
		 */
		private boolean configPending = true;
		
		public MessageHandler(Looper looper)
		{
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 2147483644 && configPending) {
				String id = !CaptureSupport.isApp ? "boss_cmd_player_quality_feitian_sdk" : "boss_cmd_player_quality_feitian";
				reportCachedEvents(context, id);
				configPending = false;
			} else if (msg.what == 2147483645) {
				synchronized (quitLock) {
					quitLock.notify();
					quitDone = true;
				}
			} else {
				processMessage(msg);
			}
		}
	}
	
	// the task of CachedEventsReplayTask: the replay of the events cached on disk
	void runTask()
	{
		// Same replay as the startup message, but it runs on the caller's thread rather than on
		// handlerThread.
		reportCachedEvents(context, !CaptureSupport.isApp ? "boss_cmd_player_quality_feitian_sdk" : "boss_cmd_player_quality_feitian");
	}

	// re-reports the events that an earlier session cached on disk
	@SuppressWarnings("rawtypes")
	private void reportCachedEvents(Context context, String id)
	{
		// The cache yields one list per stored flow. Each list holds the Properties written by
		// flushEvent's disk path, where data and ext were stored as JSON strings.
		ArrayList cache;
		
		try {
			// A null result or an exception ends the replay with nothing sent.
			cache = (ArrayList) sCache.getAll();
			if (cache == null) {
				return;
			}
		} catch (Exception ex) {
			Logger.logException("MediaPlayerMgr", ex);
			return;
		}
		
		for (int j = 0; j < cache.size(); j++) {
			ArrayList props = (ArrayList) cache.get(j);
			
			if (props != null) {
				for (int i = 0; i < props.size(); i++) {
					Properties prop = (Properties) props.get(i);
					if (prop != null) {
						try {
							// data is turned back into a JSONObject so the event has the same
							// shape as live ones. An event whose JSON does not parse is skipped,
							// but the rest of its flow is still sent.
							String str = (String) prop.remove("data");
							prop.put("data", new JSONObject(str));
							
							// Only the play-end event carries ext, so an empty value is left out.
							str = (String) prop.remove("ext");
							if (!TextUtils.isEmpty(str)) {
								prop.put("ext", new JSONObject(str));
							}
						} catch (JSONException ex) {
							Logger.logException("MediaPlayerMgr", ex);
							continue;
						}
						
						trackEvent(context, id, prop);
					}
				}
				
				// The flow's disk copy is dropped once its events have been sent.
				if (props.size() > 0 && props.get(0) instanceof Properties) {
					// The flow id is read from the first event. fillCommonParams gave every event
					// of a delayed set the same flowid.
					removeCache(((Properties) props.get(0)).getProperty("flowid"));
				}
			}
		}
	}
	
	/**
	 * Applies one event to the holder state on handlerThread. Start events record a timestamp or
	 * open a holder. End events fill the remaining fields, call fillCommonParams with the step
	 * number shown in each case, send through flushEvent and reset the holder. Message 4103 is
	 * handled first because it starts a new session.
	 */
	@SuppressWarnings("unchecked")
	private void processMessage(Message msg)
	{
		String str;
		
		// A null flow id leaves the previous session's state untouched.
		if (msg.what == 4103) {
			if (msg.obj == null) {
				return;
			}
			
			// seq restarts at 0 and cdnId at -2 for the new flow. Device and version fields are
			// kept, because fillDeviceInfo and fillVersionInfo fill only empty ones.
			commonInfo.seq = 0;
			commonInfo.cdnId = -2;
			sceneType = 0;
			actionType = 0;
			
			resetPlayEndInfo();
			resetSwitchDefnInfo();
			resetBufferEventInfo();
			resetPlayRecordStat();
			resetBufferStallStat();
			resetBufferStat();
			// Also clears videoSegments and sets the clip state back to 2.
			resetPlayRecordSegments();
			resetConnectInfo();
			resetDownloadInfo();
			resetIpProbeInfo();
			resetPlayerStartInfo();
			resetEventInfo();
			
			commonInfo.uip = "";
			commonInfo.testId = 0;

			videoMeta.format = 0;
			videoMeta.rate = 0;
			videoMeta.dltype = 0;
			videoMeta.duration = 0.0f;
			videoMeta.type = 0;
			videoMeta.status = 0;
			videoMeta.clip = 0;
			
			switchDefnInfo.format = 0;
			bufferEventInfo.vt = 0;
			bufferEventInfo.urlIndex = 0;
			switchDefnInfo.vt = 0;
			switchDefnInfo.urlIndex = 0;
			bufferStat.vt = 0;
			bufferStat.urlIndex = 0;
			
			commonInfo.confId = 0;
			commonInfo.downloadKit = -1;
			commonInfo.playerType = -1;
			videoMeta.vid = "";
			commonInfo.online = 0;
			playType = 0;
			commonInfo.loginType = 0;
			commonInfo.loginId = "";
			commonInfo.loginEx = "";
			commonInfo.vip = 0;
			commonInfo.freeType = 0;

			resetNetworkFields();
			resetSeekStat();
			resetPauseStat();
			
			this.playerExtraInfo.omgIdMap.clear();
			this.playerExtraInfo.decodeMode = "";
			this.playerExtraInfo.fastOpen = 0;
			
			playStartTime = 0;
			totalPlayDuration = 0;
			playerStatus = PLAYER_STATUS.PRAPARING;
			
			sessionInfo.cid = "";
			sessionInfo.offline = 0;
			// Set last, so fillCommonParams and the disk cache use the new flow id from here on.
			videoMeta.flowId = ((String)msg.obj);
			
			return;
		}
		
		Logger.log("ReportMgr.java", 0, 40, "MediaPlayerMgr", "ReportMgr, handleMsg In id=" + msg.what);
		
		if (msg.what != 4102 && 1 == playType) {
			return;
		}
		
		Logger.log("ReportMgr.java", 0, 40, "MediaPlayerMgr", "ReportMgr, handleMsg Out id=" + msg.what);
		
		switch (msg.what) {
		// Parses the video info response into videoMeta and cdnUrls. Version fields are filled
		// only if they are still empty.
		case 4097:
			parseVideoInfo(msg.obj);
			fillVersionInfo();
			break;
		case 4098:
			updateUserInfo((TVK_UserInfo)msg.obj);
			break;
		case 4099:
			fillDeviceInfo();
			break;
		case 4101:
			{
				// Each lookup passes the current value as the default. flushEvent clears these
				// fields again after the next event.
				Map<String, Object> nikeParams = (Map<String, Object>)msg.obj;
				if (nikeParams != null) {
					commonInfo.cdnUip = MessageSender.getString(nikeParams, "cdnuip", commonInfo.cdnUip);
					commonInfo.cdnIp = MessageSender.getString(nikeParams, "cdnip", commonInfo.cdnIp);
					commonInfo.p2p = MessageSender.getInt(nikeParams, "p2p", commonInfo.p2p);
				}
			}
			break;
		// Fills device and version fields, then reads play type, vid and cid. The play type set
		// here decides whether later events are dropped.
		case 4102:
			fillDeviceInfo();
			fillVersionInfo();
			updatePlayerVideoInfo((TVK_PlayerVideoInfo)msg.obj);
			break;
		// Step 0 event carrying the posted start time and an empty code.
		case 5095:
			{
				long stime = ((Long) msg.obj).longValue();
				
				ReportParams reportParams = new ReportParams();
				fillCommonParams(reportParams, 0);
				
				JSONObject json = new JSONObject();
				try {
					json.put("stime", stime);
					json.put("code", "");
				} catch (Exception e) {
					Logger.logException("MediaPlayerMgr", e);
				}
				
				flushEvent(reportParams, this.context, json, false);
				
				resetEventInfo();
			}
			break;
		case 5097:
			{
				// Start time from onPlayerEvent type 100, taken from System.currentTimeMillis.
				playerStartInfo.stime = ((Long) msg.obj).longValue();
			}
			break;
		case 5098:
			{					
				// Step 5 event: the start time comes from 5097, and the end time and an optional
				// code come from this map. A non-empty code gets the prefix from prefixCode, so
				// "3" becomes "103" outside app mode.
				Map<String, Object> params = (Map<String, Object>)msg.obj;
				if (params != null) {
					commonInfo.playerType = MessageSender.getInt(params, "playertype", commonInfo.playerType);

					playerStartInfo.code = MessageSender.getString(params, "code", playerStartInfo.code);
					if (!TextUtils.isEmpty(playerStartInfo.code)) {
						playerStartInfo.code = prefixCode(playerStartInfo.code);
					}
				}
				
				Map<String, Object> map1 = (Map<String, Object>)msg.obj;
				if (map1 != null) {
					playerStartInfo.etime = MessageSender.getLong(map1, "etime", playerStartInfo.etime);
					
					ReportParams reportParams = new ReportParams();
					fillCommonParams(reportParams, 5);
					
					JSONObject json = new JSONObject();
					try {
						json.put("stime", playerStartInfo.stime);
						json.put("etime", playerStartInfo.etime);
						json.put("code", TextUtils.isEmpty(playerStartInfo.code) ? "" : playerStartInfo.code);
					} catch (Exception e) {
						Logger.logException("MediaPlayerMgr", e);
					}
					
					flushEvent(reportParams, this.context, json, false);
					
					resetPlayerStartInfo();
				}					
			}
			break;
		case 5106:
			// Probe start. The step 10 event is sent by 5108.
			ipProbeInfo.stime = ((Long) msg.obj).longValue();
			break;
		case 5108:
			{
				Map<String, Object> params = (Map<String, Object>)msg.obj;
				if (params != null) {
					ipProbeInfo.ip = MessageSender.getString(params, "ip", ipProbeInfo.ip);
					// This code is sent as given, without prefixCode.
					ipProbeInfo.code = MessageSender.getString(params, "code", ipProbeInfo.code);
					ipProbeInfo.etime = MessageSender.getLong(params, "etime", ipProbeInfo.etime);
					
					ReportParams reportParams = new ReportParams();
					fillCommonParams(reportParams, 10);
					
					JSONObject json = new JSONObject();
					try {
						json.put("stime", ipProbeInfo.stime);
						json.put("etime", ipProbeInfo.etime);
						json.put("ip", TextUtils.isEmpty(ipProbeInfo.ip) ? "" : ipProbeInfo.ip);
						json.put("code", TextUtils.isEmpty(ipProbeInfo.code) ? "" : ipProbeInfo.code);
					} catch (Exception e) {
						Logger.logException("MediaPlayerMgr", e);
					}
					
					flushEvent(reportParams, this.context, json, false);
					
					resetIpProbeInfo();
				}
			}
			break;
		case 5116:
			{
				Map<String, Object> params = (Map<String, Object>)msg.obj;
				if (params != null) {
					// Download start, paired with 5117 at step 15. downloadkit also changes the
					// value that every later report carries.
					commonInfo.downloadKit = MessageSender.getInt(params, "downloadkit", commonInfo.downloadKit);
					downloadInfo.stime = MessageSender.getLong(params, "stime", downloadInfo.stime);
				}
			}
			break;
		case 5117:
			{
				Map<String, Object> params = (Map<String, Object>)msg.obj;
				if (params != null) {
					downloadInfo.ip = MessageSender.getString(params, "ip", downloadInfo.ip);
					downloadInfo.code = MessageSender.getString(params, "code", downloadInfo.code);
					if (!TextUtils.isEmpty(downloadInfo.code)) {
						downloadInfo.code = prefixCode(downloadInfo.code);
					}
					downloadInfo.etime = MessageSender.getLong(params, "etime", downloadInfo.etime);
					
					ReportParams reportParams = new ReportParams();
					fillCommonParams(reportParams, 15);
					
					JSONObject json = new JSONObject();
					try {
						json.put("stime", downloadInfo.stime);
						json.put("etime", downloadInfo.etime);
						json.put("ip", TextUtils.isEmpty(downloadInfo.ip) ? "" : downloadInfo.ip);
						json.put("code", TextUtils.isEmpty(downloadInfo.code) ? "" : downloadInfo.code);
					} catch (Exception e) {
						Logger.logException("MediaPlayerMgr", e);
					}
					
					flushEvent(reportParams, this.context, json, false);
					
					resetDownloadInfo();
				}
			}
			break;
		case 5126:
			// The wall-clock time when the handler processes this message, not the time of the
			// event itself.
			connectInfo.stime = System.currentTimeMillis();
			break;
		case 5127:
			{
				ReportParams reportParams = new ReportParams();
				fillCommonParams(reportParams, 20);
				
				JSONObject json = new JSONObject();
				try {
					json.put("stime", connectInfo.stime);
					json.put("etime", System.currentTimeMillis());
					json.put("ip", TextUtils.isEmpty(connectInfo.ip) ? "" : connectInfo.ip);
					json.put("code", connectInfo.code);
				} catch (Exception e) {
					Logger.logException("MediaPlayerMgr", e);
				}
				
				flushEvent(reportParams, this.context, json, false);
				
				resetConnectInfo();
			}
			break;
		case 5136:
			{
				// Stores one clip's metadata under its Index key. A missing or negative index
				// drops it. A later 5137 clears all of these.
				Map<String, Object> params = (Map<String, Object>)msg.obj;
				if (params != null) {
					VideoSegment videoSegment = new VideoSegment();
					videoSegment.format = MessageSender.getInt(params, "format", videoSegment.format);
					videoSegment.duration = MessageSender.getFloat(params, "duration", videoSegment.duration);
					videoSegment.vid = MessageSender.getString(params, "vid", videoSegment.vid);
					
					int clipIndex = MessageSender.getInt(params, "Index", -1);
					if (clipIndex >= 0) {
						videoSegments.put(clipIndex, videoSegment);
					}
				}
			}
			break;
		case 5137:
			{
				// Resetting first discards any unreported segment and all clip metadata, so 5136
				// messages must follow 5137 to be reported.
				resetPlayRecordSegments();
				
				long stime = (Long)msg.obj;
				VideoSegment seg = new VideoSegment();
				seg.stime = stime;
				clipSegmentStat.time = seg.stime;
				// Goes under key 0, since the reset left segments empty.
				clipSegmentStat.segments.put(clipSegmentStat.segments.size(), seg);
				clipSegmentStat.state = 3;
			}
			break;
		case 5138:
			{
				long letime = (Long)msg.obj;
				
				// Each step needs the previous state and a time no earlier than the last accepted
				// one, or the message is ignored. Example: with time 1000 in state 3, letime 900
				// is dropped and letime 1200 moves the state to 4.
				if (clipSegmentStat.segments == null
						|| clipSegmentStat.state != 3
						|| letime < clipSegmentStat.time) {
					break;
				}
				
				VideoSegment seg = clipSegmentStat.segments.get(clipSegmentStat.segments.size() - 1);
				if (seg == null) {
					break;
				}
				
				seg.letime = letime;
				
				clipSegmentStat.time = letime;
				clipSegmentStat.state = 4;
			}
			break;
		case 5139:
			{
				long pstime = (Long)msg.obj;
				
				// Same guard as 5138, but requiring state 4.
				if (clipSegmentStat.segments == null
						|| clipSegmentStat.state != 4
						|| pstime < clipSegmentStat.time) {
					break;
				}
				
				VideoSegment seg = clipSegmentStat.segments.get(clipSegmentStat.segments.size() - 1);
				if (seg == null) {
					break;
				}
				
				clipSegmentStat.state = 5;
				
				seg.pstime = pstime;
				clipSegmentStat.time = pstime;
			}
			break;
		case 5140:
			// Reports with delayed false, then clears segments and clip metadata whether or not
			// the report was accepted.
			reportPlayRecord(this.context, (Map<String, Object>)msg.obj, false);
			resetPlayRecordSegments();
			break;
		case 5146:
			{
				Map<String, Object> params = (Map<String, Object>)msg.obj;
				// Only the first start of a cycle counts. Later starts are ignored until
				// reportBufferStat resets bufferStarted.
				if (!bufferStarted && params != null) {
					bufferStat.stime = MessageSender.getLong(params, "stime", bufferStat.stime);
					bufferStarted = true;
				}
			}
			break;
		case 5147:
			// The same map supplies both the stat fields and the CDN fields. PREPARED is set even
			// when no start was recorded.
			reportBufferStat(this.context, (Map<String, Object>)msg.obj, (Map<String, Object>)msg.obj, false);

			playerStatus = PLAYER_STATUS.PREPARED;
			break;
		case 5156:
			{
				// A second start while one is open first closes the open one with the current time
				// as its end. That resets bufferEventStarted, so the check below opens the new
				// one.
				if (bufferEventStarted) {
					Map<String, Object> endParams = new HashMap<String, Object>();
					endParams.put("etime", System.currentTimeMillis());
					reportBufferEvent(this.context, endParams, false);
				}
				
				Map<String, Object> params = (Map<String, Object>)msg.obj;
				if (params != null && !bufferEventStarted) {
					bufferEventStarted = true;
					bufferEventInfo.type = MessageSender.getInt(params, "type", bufferEventInfo.type);
					bufferEventInfo.stime = MessageSender.getLong(params, "stime", bufferEventInfo.stime);
				}
			}
			break;
		case 5157:
			reportBufferEvent(this.context, (Map<String, Object>)msg.obj, false);
			break;
		case 5166:
			{
				// A rejected start (a null map, a buffer near the end in app mode, or one already
				// open) leaves the status and play time unchanged.
				int retCode = recordBufferStart((Map<String, Object>)msg.obj);
				if (retCode >= 0) {
					// BUFFERING is a counted state, so accumulatePlayTime closes the play span.
					// The time until 5167 restarts the timer is not counted.
					playerStatus = PLAYER_STATUS.BUFFERING;

					accumulatePlayTime();
				}
			}
			break;
		case 5167:
			// Status is set before startPlayTimer, which for PLAYING restarts the span from now.
			playerStatus = PLAYER_STATUS.PLAYING;
			startPlayTimer();
			
			recordBufferEnd((Map<String, Object>)msg.obj);
			break;
		case 5168:
			reportPlayRecordSummary(this.context, (Map<String, Object>)msg.obj, false);
			break;
		case 5176:
			{
				// A stall start sets the last action to 1 even when no stall is opened.
				actionType = 1;
				
				Map<String, Object> params = (Map<String, Object>)msg.obj;
				// Ignored while a stall is open. The first stall after a reset creates entries and
				// zeroes the totals.
				if (params != null && !bufferStallStat.inStall) {
					long pstime = MessageSender.getLong(params, "pstime", 0L);
					long lstime = MessageSender.getLong(params, "lstime", 0L);
					bufferStallStat.inStall = true;
					if (bufferStallStat.entries == null) {
						bufferStallStat.entries = new SparseArray<BufferStallEntry>();
						bufferStallStat.count = 0;
						bufferStallStat.bufferCount = 0;
						bufferStallStat.bufferDuration = 0;
					}
					bufferStallStat.lastTime = lstime;
					// Entries stop at 20, but the stall is still opened, and it is counted when it
					// ends.
					if (bufferStallStat.count < 20) {
						BufferStallEntry entry = new BufferStallEntry();
						entry.pstime = pstime;
						bufferStallStat.entries.put(bufferStallStat.entries.size(), entry);
					}
				}
			}
			break;
		case 5177:
			recordStallEnd((Map<String, Object>)msg.obj);
			break;
		case 5178:
			reportBufferStallSummary(this.context, (Map<String, Object>)msg.obj, false);
			break;
		case 5179:
			{
				long lstime = (Long)msg.obj;
				// Only inside an open stall. pendingStart marks when loading began, for
				// bufferDuration in recordStallEnd.
				if (bufferStallStat.inStall) {
					bufferStallStat.pendingStart = lstime;
					
					if (bufferStallStat.entries != null) {
						BufferStallEntry entry = bufferStallStat.entries.get(bufferStallStat.entries.size() - 1);
						if (entry != null) {
							entry.lstime = lstime;
						}
					}
				}
			}
			break;
		case 5180:
			{
				long letime = (Long)msg.obj;
				
				// An end earlier than the recorded start is ignored, so letime stays 0 and
				// recordStallEnd fills it.
				if (bufferStallStat.inStall
						&& letime >= bufferStallStat.pendingStart) {
					if (bufferStallStat.entries != null) {
						BufferStallEntry entry = bufferStallStat.entries.get(bufferStallStat.entries.size() - 1);
						if (entry != null) {
							entry.letime = letime;
						}
					}
				}
			}
			break;
		case 5186:
			{
				// Same close-then-open pattern as 5156. The empty map closes the open switch,
				// which resets switchDefnStarted.
				if (switchDefnStarted) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					reportSwitchDefn(this.context, params, false);
				}
				
				Map<String, Object> switchParams = (Map<String, Object>)msg.obj;
				if (switchParams != null && !switchDefnStarted) {
					switchDefnStarted = true;
					switchDefnInfo.auto = MessageSender.getInt(switchParams, "auto", switchDefnInfo.auto);
					switchDefnInfo.pstime = MessageSender.getLong(switchParams, "pstime", switchDefnInfo.pstime);
				}
			}
			break;
		case 5187:
			{
				// recordStallEnd and recordBufferEnd get an empty map, so every time they read is
				// 0. They close only an entry whose start time is not above 0. Then the stall
				// summary, play record summary and switch report are sent in that order, each
				// taking the next seq.
				HashMap<String, Object> params = new HashMap<String, Object>();
				recordStallEnd(params);
				
				reportBufferStallSummary(this.context, (Map<String, Object>)msg.obj, false);
				recordBufferEnd(params);
				reportPlayRecordSummary(this.context, (Map<String, Object>)msg.obj, false);
				reportSwitchDefn(this.context, (Map<String, Object>)msg.obj, false);
			}
			break;
		case 5196:
			// The cached delayed copy is dropped before the live end is sent, so a later replay
			// cannot report the flow twice.
			removeCache(videoMeta.flowId);
			reportPlayEnd((Map<String, Object>)msg.obj, false);
			break;
		case 14097:
			str = (String)msg.obj;
			currentUrl = str;
			currentCdnIndex = this.findCdnIndex(str, this.cdnUrls);
			break;
		case 14098:
			// Closes the current play span into totalPlayDuration.
			playerStatus = PLAYER_STATUS.PAUSE;
			accumulatePlayTime();
			break;
		case 14099:
			playerStatus = PLAYER_STATUS.PLAYING;
			startPlayTimer();
			break;
		case 14100:
			playerStatus = PLAYER_STATUS.PLAYING;
			startPlayTimer();
			break;
		case 14106:
			// Only the first pause after a resume is reported (step 48), and it closes the play
			// span.
			if (!reportStarted) {
				reportPauseStat(this.context, (Map<String, Object>)msg.obj);
				accumulatePlayTime();
			}
			reportStarted = true;
			actionType = 2;
			break;
		case 14107:
			// Resuming after a reported pause drops the stored delayed set and rewinds seq to its
			// value before that set was built. It then reports the seek (step 49) and restarts the
			// play span.
			if (reportStarted) {
				removeCache(videoMeta.flowId);
				commonInfo.seq = savedSeq;
				reportSeekStat(this.context, (Map<String, Object>)msg.obj);
				startPlayTimer();
			}
			// Cleared whether or not a pause was reported, so the next 14116 writes a fresh set.
			diskWritten = false;
			reportStarted = false;
			actionType = 2;
			break;
		case 14116:
			if (!diskWritten) {
				// seq is saved before reportPlayEnd uses numbers for the delayed events, so 14107
				// can give them back.
				savedSeq = commonInfo.seq;	
				
				// save to disk
				Map<String, Object> params = (Map<String, Object>)msg.obj;
				str = videoMeta.flowId;
				
				// Without a flow id nothing is built or stored, but diskWritten is still set.
				if (!TextUtils.isEmpty(str)) {
					// With delayed true, each report builds its event into pendingDiskEvents. Most
					// holders are not reset, but the open stall, the open buffering entry and the
					// play span are closed.
					reportPlayEnd(params, true);
					
					if (pendingDiskEvents != null && pendingDiskEvents.size() > 0) {
						// Stored under the flow id. A set with no events is not stored.
						ReportMgr.sCache.put(str, pendingDiskEvents);
					}
					
					pendingDiskEvents = null;
				}
				
				diskWritten = true;
			}
			break;
		case 14126:
			{
				Map<String, Object> sceneParams = (Map<String, Object>)msg.obj;
				if (sceneParams != null) {
					// Only 1 and 2 change sceneType. A speed_ratio of "1.0" forces 0 even when
					// scene_type is 1 or 2. Example: scene_type 2 with speed_ratio "1.5" gives 2.
					int st = MessageSender.getInt(sceneParams, "scene_type", 0);
					String sr = MessageSender.getString(sceneParams, "speed_ratio", "");
					if (st == 1 || st == 2) {
						sceneType = st;
					} 
					if (!TextUtils.isEmpty(sr) && sr.equalsIgnoreCase("1.0")) {
						sceneType = 0;
					}
				}
			}
			break;
		case 14127:
			{
				Map<String, Object> actionParams = (Map<String, Object>)msg.obj;
				if (actionParams != null) {
					int at = MessageSender.getInt(actionParams, "action_type", 0);
					long startPos = MessageSender.getLong(actionParams, "skip_start_pos", 0L);
					// Type 1 counts only with a positive skip_start_pos. 2 and 3 always count, and
					// any other value keeps the previous one.
					if ((at == 1 && startPos > 0) || 
							at == 2 || 
							at == 3) {
						actionType = at;
					}
				}
			}
			break;
		case 14196:
			// Builds a dot-joined list: posting 1 and then 3 gives "1.3".
			if (!TextUtils.isEmpty(this.playerExtraInfo.decodeMode)) {
				this.playerExtraInfo.decodeMode += ".";
				this.playerExtraInfo.decodeMode += (Integer)msg.obj;
			} else {
				this.playerExtraInfo.decodeMode += (Integer)msg.obj;
			}
			break;
		case 14197:
			// The value is p1 from onPlayerEvent type 5302. A value of 1 or 5 appends "2" to the
			// same list.
			if ((Integer)msg.obj == 1 || (Integer)msg.obj == 5)
			{
				if (!TextUtils.isEmpty(this.playerExtraInfo.decodeMode)) {
					this.playerExtraInfo.decodeMode += ".";
					this.playerExtraInfo.decodeMode += "2";
				} else {
					this.playerExtraInfo.decodeMode += "2";
				}
			}
			break;
		case 14296:
			{
				Map<String, Object> netSpeedSwitchParams = (Map<String, Object>)msg.obj; 
				if (netSpeedSwitchParams != null) {
					// Times are read as strings and passed through unchanged.
					String nstime = MessageSender.getString(netSpeedSwitchParams, "stime", "");
					String netetime = MessageSender.getString(netSpeedSwitchParams, "etime", "");
					String nurl = MessageSender.getString(netSpeedSwitchParams, "url", "");
					String ncdnip = MessageSender.getString(netSpeedSwitchParams, "cdnip", "");
					String ncode = MessageSender.getString(netSpeedSwitchParams, "code", "");
					try {
						// Semicolons become dots before the prefix is added, so outside app mode
						// "1;2" is sent as "101.2".
						ncode = prefixCode(ncode.replace(";", "."));
					} catch (Exception e) {}
					
					int urlIndex = -1;
					int vt = -1;
					// vt and urlindex stay -1 unless the URL's host matches an entry in cdnUrls.
					if (!TextUtils.isEmpty(nurl)) {
						urlIndex = this.findCdnIndex(nurl, this.cdnUrls);
						if (urlIndex >= 0) {
							vt = this.cdnUrls[urlIndex].formatType;
						}						
					}
					
					JSONObject json = new JSONObject();
					try {
						json.put("stime", nstime);
						json.put("etime", netetime);
						json.put("url", nurl);
						json.put("vt", vt);
						json.put("urlindex", urlIndex);
						json.put("cdnip", ncdnip);
						json.put("code", ncode);
					} catch (Exception e) {
						Logger.logException("MediaPlayerMgr", e);
					}
					
					ReportParams reportParams = new ReportParams();
					fillCommonParams(reportParams, 47);
					
					flushEvent(reportParams, this.context, json, false);
				}	
			}
			break;
		default:
			break;
		}
	}
	
	// utils
	
	private void trackEvent(Context context, String id, Properties props)
	{
		// Sends through StatService.trackCustomKVEvent with the shared reported info. A thrown
		// exception is logged, and the event is still written to the log.
		try {
			StatService.trackCustomKVEvent(context, id, props, ReportConfig.getReportedInfo());
		} catch (Exception e) {
			Logger.logException("MediaPlayerMgr", e);
		}
	
		if (WrapperConfig.enabled) {
			
		}
						
		Logger.log("ReportMgr.java", 0, 40, "MediaPlayerMgr", "Event Msg ==> (" + props.toString() + ")");
	}
	
	/**
	 * Delivers one built event. On the disk path, data is stored as a JSON string so it can be
	 * serialized, and the event is kept only when a flow id exists. Otherwise data stays a
	 * JSONObject, and the event is sent at once under an id chosen by app mode. In both cases the
	 * network fields are cleared afterwards, so cdnuip, cdnip, p2p and speed apply to one event
	 * only.
	 */
	private void flushEvent(ReportParams reportParams, Context context, JSONObject jsonExt, boolean disk)
	{
		if (disk) {
			reportParams.put("data", jsonExt.toString());
			
			if (pendingDiskEvents == null) {
				pendingDiskEvents = new ArrayList<Properties>();
			}
			
			if (!TextUtils.isEmpty(videoMeta.flowId)) {
				pendingDiskEvents.add(reportParams.getProperties());
				Logger.log("ReportMgr.java", 0, 40, "MediaPlayerMgr", "Write Disk Event Msg ==> (" + reportParams.toString() + ")");
			}
		} else {
			reportParams.put("data", jsonExt);
	
			String id = !CaptureSupport.isApp ? "boss_cmd_player_quality_feitian_sdk" : "boss_cmd_player_quality_feitian";
		
			trackEvent(this.context, id, reportParams.getProperties());
		}
		
		resetNetworkFields();
	}
	
	/**
	 * Prefixes an error code with 50 in app mode and with 10 otherwise. Example: "1001" becomes
	 * "101001" outside app mode.
	 */
	private String prefixCode(String code)
	{
		return CaptureSupport.isApp ? String.format("%s%s", Integer.valueOf(50), code)
				: String.format("%s%s", Integer.valueOf(10), code);
	}
	
	/**
	 * Drops the stored delayed set for a flow id. An empty id is ignored, and cache errors are
	 * only logged.
	 */
	private void removeCache(String flowId)
	{
		if (!TextUtils.isEmpty(flowId)) {
			try {
				sCache.remove(flowId);
			} catch (Exception e) {
				Logger.logException("MediaPlayerMgr", e);
			}
		}
	}
	
	// private methods
	private void updateCdnInfo(Map<String, Object> params)
	{
		if (params == null) {
			return;
		}
		
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (TextUtils.isEmpty(entry.getKey())) {
				continue;
			}
			
			if (entry.getKey().equalsIgnoreCase("cdnuip")) {
				String ip = (String) entry.getValue();
				
				if (!TextUtils.isEmpty(ip) && !ip.equalsIgnoreCase("0.0.0.0")) {
					commonInfo.cdnUip = ip;
				}
			} else if (entry.getKey().equalsIgnoreCase("cdnip")) {
				String ip = (String) entry.getValue();
				
				if (!TextUtils.isEmpty(ip) && !ip.equalsIgnoreCase("0.0.0.0")) {
					commonInfo.cdnIp = ip;
				}
			} else if (entry.getKey().equalsIgnoreCase("p2p")) {
				commonInfo.p2p = (Integer) entry.getValue();
			} else if (entry.getKey().equalsIgnoreCase("speed")) {
				commonInfo.speed = (Integer) entry.getValue();
			}
		}	
	}
	
	/**
	 * Finds which CDN entry the player's URL belongs to by comparing hosts, meaning the text after
	 * "://" up to the next "/", ignoring case. Example: a URL with host node1 matches an entry
	 * whose host is NODE1. It returns the first match, or -1 for no nodes, an empty URL, a URL
	 * without a host, no match, or a regex error.
	 */
	private int findCdnIndex(String curUrl, CdnUrlNode[] nodes)
	{
		int i;
		
		if (nodes != null && nodes.length > 0 && !TextUtils.isEmpty(curUrl)) {
			try {
				Pattern pattern = Pattern.compile("://([^\\/]+)");
				Matcher matcher = pattern.matcher(curUrl);
				if (!matcher.find()) {
					return -1;
				}
				
				for (i = 0; i < nodes.length; i++) {
					String newUrl = nodes[i].url;
					if (TextUtils.isEmpty(newUrl)) {
						continue;
					}
					
					Pattern innerPattern = Pattern.compile("://([^\\/]+)");
					Matcher innerMatcher = innerPattern.matcher(newUrl);
					if (!innerMatcher.find()) {
						continue;
					}
					
					innerMatcher.group(1);
					matcher.group(1);
					if (innerMatcher.group(1).equalsIgnoreCase(matcher.group(1))) {
						break;
					}
				}
			} catch (Exception e) {
				Logger.logException("MediaPlayerMgr", e);
				return -1;
			}
			
			if (i == cdnUrls.length) {
				Logger.log("ReportMgr.java", 0, 40, "MediaPlayerMgr", "find not current cdn from getvinfo reponse, current cdn:" + curUrl);
				
				i = -1;
			}
		} else {
			i = -1;
		}
		
		return i;
	}
	
	/**
	 * Rebuilds cdnUrls and the per-video fields from a VideoInfo response in one of three shapes:
	 * raw text containing "<?xml", other raw text parsed as JSON, or a JCE object when there is no
	 * raw text. cdnUrls is cleared first, so a failed parse leaves no old URLs. Any exception is
	 * logged with the raw object, and fields set before it stay.
	 */
	private void parseVideoInfo(Object obj)
	{
		// release cdn node
		CdnUrlNode[] nodes = cdnUrls;
		if (nodes != null) {
			for (int i = 0; i < nodes.length; i++) {
				nodes[i] = null;
			}
		}
		currentCdnIndex = -1;
		cdnUrls = null;
		
		if (obj == null) {
			return;
		}
		
		try {
			if (obj instanceof VideoInfo) {
				String xml = ((VideoInfo)obj).getRawInfo();
				if (xml != null) {
					if (xml.contains("<?xml")) {
						// parse XML
						DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
						try {
							// Turns off external general and parameter entities. A factory that
							// does not support these features is used unchanged.
							dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (ParserConfigurationException e) {
						}
						DocumentBuilder addressBuilder = dbFactory.newDocumentBuilder();
						Document addressDoc = addressBuilder.parse(new InputSource(new StringReader(xml)));
						
						// common info
						Node ipNode;
						// Only the first ip and tstid elements count. An ip element with no child
						// throws, the outer catch logs it, and the later fields stay unset.
						NodeList list = addressDoc.getElementsByTagName("ip");
						if (list.getLength() > 0) {
							ipNode = list.item(0);
							commonInfo.uip = ipNode.getFirstChild().getNodeValue();		
						}
						
						NodeList tstidNodeList = addressDoc.getElementsByTagName("tstid");
						if (tstidNodeList.getLength() > 0) {
							ipNode = tstidNodeList.item(0);
							commonInfo.testId = MessageSender.parseInt(ipNode.getTextContent(), 0);
						}
						
						// format
						NodeList fiNodes = addressDoc.getElementsByTagName("fi");
						for (int i = 0; i < fiNodes.getLength(); i++) {
							Node fiNode = fiNodes.item(i);
							NodeList fiInfos = fiNode.getChildNodes();
							
							// sl is set to the loop index when a child sl has value 1, which marks
							// this fi as selected. Because of the break, the first selected fi
							// wins.
							int id = 0, sl = -1, br = 0;
							for (int j = 0; j < fiInfos.getLength(); j++) {
								if (fiInfos.item(j).getNodeName().equalsIgnoreCase("sl")) {
									if (MessageSender.parseInt(fiInfos.item(j).getTextContent(), 0) == 1) {
										sl = i;
									}
								} else if (fiInfos.item(j).getNodeName().equalsIgnoreCase("id")) {
									id = MessageSender.parseInt(fiInfos.item(j).getTextContent(), 0);
								} else if (fiInfos.item(j).getNodeName().equalsIgnoreCase("br")) {
									br = MessageSender.parseInt(fiInfos.item(j).getTextContent(), 0);
								}
							}
							
							if (sl >= 0) {
								videoMeta.format = id;
								switchDefnInfo.format = id;
								videoMeta.rate = br;
								break;
							}
						}
						
						// dltype
						NodeList dltypeNodes = addressDoc.getElementsByTagName("dltype");
						if (dltypeNodes.getLength() > 0) {
							videoMeta.dltype = MessageSender.parseInt(
									dltypeNodes.item(0).getFirstChild().getNodeValue(), 0);
						}
						
						// The children of every vi are read. With several vi, a later one
						// overrides clip, status, type and duration, while vid is taken only if it
						// is still empty.
						NodeList viNodes = addressDoc.getElementsByTagName("vi");
						for (int i = 0; i < viNodes.getLength(); i++) {
							NodeList viInfo = viNodes.item(i).getChildNodes();

							for (int j = 0; j < viInfo.getLength(); j++) {
								if (viInfo.item(j).getNodeName().equalsIgnoreCase("cl")) {
									NodeList clInfo = viInfo.item(j).getChildNodes();
									for (int k = 0; clInfo != null && k < clInfo.getLength(); k++) {
										if (clInfo.item(k).getNodeName().equalsIgnoreCase("fc")) {
											videoMeta.clip = MessageSender.parseInt(
													clInfo.item(k).getTextContent(),
													0);
											break;
										}
									}
								} else if (viInfo.item(j).getNodeName().equalsIgnoreCase("vst")) {
									videoMeta.status = MessageSender.parseInt(
											viInfo.item(j).getTextContent(),
											0);
								} else if (viInfo.item(j).getNodeName().equalsIgnoreCase("type")) {
									videoMeta.type = MessageSender.parseInt(
											viInfo.item(j).getTextContent(),
											0);
								} else if (viInfo.item(j).getNodeName().equalsIgnoreCase("td")) {
									videoMeta.duration = (float)MessageSender.parseDouble(
											viInfo.item(j).getTextContent(), 
											0.0);
								} else if (viInfo.item(j).getNodeName().equalsIgnoreCase("vid")
										&& TextUtils.isEmpty(videoMeta.vid)) {
									videoMeta.vid = viInfo.item(j).getTextContent();
								}
							}
						}
						
						NodeList uiNodes = addressDoc.getElementsByTagName("ui");
						
						// With no ui elements cdnUrls stays null, and every later URL lookup
						// returns -1.
						if (uiNodes.getLength() <= 0) {
							return;
						}
						
						cdnUrls = new CdnUrlNode[uiNodes.getLength()];
						for (int i = 0; i < uiNodes.getLength(); i++) {
							Node uiNode = uiNodes.item(i);
							cdnUrls[i] = new CdnUrlNode();
							
							NodeList uiUrlsInfo = uiNode.getChildNodes();
							for (int j = 0; j < uiUrlsInfo.getLength(); j++) {
								if (uiUrlsInfo.item(j).getNodeName().equalsIgnoreCase("vt")) {
									cdnUrls[i].formatType = MessageSender.parseInt(
											uiUrlsInfo.item(j).getTextContent(), 
											0);
								} else if (uiUrlsInfo.item(j).getNodeName().equalsIgnoreCase("url")) {
									cdnUrls[i].url = uiUrlsInfo.item(j).getTextContent();
								}
							}
						}
					} else {
						parseVodInfoJson(xml);
					}
				} else {
					// JCE path: the last format with selected 1 wins, and the URL list comes from
					// the first urlInfos entry. An empty urlInfos throws, and the catch logs it.
					TVK_GetInfoResponse infoRsp = (TVK_GetInfoResponse)((VideoInfo)obj).getJceInfo();
					if (infoRsp == null) {
						return;
					}
					
					for (TVK_FormatNode formatNode : infoRsp.formats) {
						if (formatNode.selected == 1) {
							videoMeta.format = formatNode.id;
							switchDefnInfo.format = videoMeta.format;
							if (formatNode.rateInfo != null) {
								videoMeta.rate = formatNode.rateInfo.bitrate;
							}
						}
					}
					
					videoMeta.duration = infoRsp.videoInfo.duration;
					videoMeta.status = infoRsp.videoInfo.status;
					videoMeta.type = infoRsp.videoInfo.type;
					videoMeta.clip = infoRsp.videoInfo.clipCount;
					if (TextUtils.isEmpty(videoMeta.vid)) {
						videoMeta.vid = infoRsp.videoInfo.vid;
					}
					
					commonInfo.testId = (int)infoRsp.baseInfo.testId;
					videoMeta.dltype = infoRsp.videoInfo.dlType;
					commonInfo.uip = infoRsp.baseInfo.clientIp;
					
					int urlLen = infoRsp.urlInfos.get(0).urls.size();
					if (urlLen >= 0) {
						cdnUrls = new CdnUrlNode[infoRsp.urlInfos.get(0).urls.size()];
						
						for (int i = 0; i < urlLen; i++) {
							cdnUrls[i] = new CdnUrlNode();
							cdnUrls[i].url = infoRsp.urlInfos.get(0).urls.get(i).url;
							cdnUrls[i].formatType = infoRsp.urlInfos.get(0).urls.get(i).vt;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log("ReportMgr.java", 0, 10, "MediaPlayerMgr", "getvinfo response ==> (" + obj + ")");
			Logger.logException("MediaPlayerMgr", e);
		}
	}
	
	/**
	 * JSON form of the response, read only when s is "o". Unlike the XML path, the last selected
	 * fi wins, and only the first vi supplies video fields and URLs. dltype and ip are required: a
	 * missing key throws JSONException to parseVideoInfo's catch after the earlier fields are set.
	 */
	private void parseVodInfoJson(String xml) throws JSONException
	{
		JSONObject vodInfoJson = new JSONObject(xml);
		String status = vodInfoJson.getString("s");
		if ("o".equals(status)) {
			JSONObject fiInfo;
			JSONArray jsonArray;
			jsonArray = vodInfoJson.getJSONObject("fl")
					.getJSONArray("fi");
			
			for (int i = 0; i < jsonArray.length(); i++)
			{
				if (jsonArray.getJSONObject(i).has("sl") && jsonArray.getJSONObject(i).optInt("sl") == 1) {
					if (jsonArray.getJSONObject(i).has("id")) {
						videoMeta.format = jsonArray.getJSONObject(i).optInt("id");
						switchDefnInfo.format = videoMeta.format;
					}
					if (jsonArray.getJSONObject(i).has("br")) {
						videoMeta.rate = jsonArray.getJSONObject(i).optInt("br");
					}
				}
			}

			jsonArray = vodInfoJson.getJSONObject("vl").getJSONArray("vi");
			if (jsonArray.length() > 0) {
				fiInfo = jsonArray.getJSONObject(0);
				
				if (fiInfo.has("td")) {
					videoMeta.duration = (float)fiInfo.optDouble("td");
				}
				if (fiInfo.has("type")) {
					videoMeta.type = fiInfo.optInt("type");
				}
				if (fiInfo.has("vst")) {
					videoMeta.status = fiInfo.optInt("vst");
				}
				if (fiInfo.has("cl")) {
					videoMeta.clip = fiInfo.getJSONObject("cl").optInt("fc");
				}
				if (fiInfo.has("vid") && TextUtils.isEmpty(videoMeta.vid)) {
					videoMeta.vid = fiInfo.getString("vid");
				}
			}
			
			if (vodInfoJson.has("tstid")) {
				commonInfo.testId = vodInfoJson.getInt("tstid");
			}
			videoMeta.dltype = vodInfoJson.getInt("dltype");
			commonInfo.uip = vodInfoJson.getString("ip");
			
			jsonArray = vodInfoJson.getJSONObject("vl").getJSONArray("vi");
			if (jsonArray.length() > 0) {
				JSONArray uiArray = jsonArray.getJSONObject(0).getJSONObject("ul").getJSONArray("ui");
				if (uiArray.length() > 0) {
					cdnUrls = new CdnUrlNode[uiArray.length()];
					
					for (int i = 0; i < uiArray.length(); i++) {
						JSONObject jo = uiArray.getJSONObject(i);
						cdnUrls[i] = new CdnUrlNode();
						if (jo.has("url")) {
							cdnUrls[i].url = uiArray.getJSONObject(i).optString("url");
						}
						if (jo.has("vt")) {
							cdnUrls[i].formatType = uiArray.getJSONObject(i).optInt("vt");
						}
					}
				}
			}
		}
	}
	
	/**
	 * Maps the user into loginType, loginId and loginEx, with different rules in app and SDK
	 * modes. It also sets vip and the free-flow type.
	 */
	private void updateUserInfo(TVK_UserInfo userinfo)
	{
		if (userinfo == null) {
			return;
		}
		
		if (CaptureSupport.isApp) {
			if (TVK_UserInfo.LOGINTYPE.LOGIN_QQ == userinfo.getLogintype()) {
				commonInfo.loginType = 1;
				commonInfo.loginId = userinfo.getOpenId();
				commonInfo.loginEx = "";
			} else if (TVK_UserInfo.LOGINTYPE.LOGIN_WX == userinfo.getLogintype() || TVK_UserInfo.LOGINTYPE.OTHERS == userinfo.getLogintype()) {
				// OTHERS gives 5 and LOGIN_WX gives 3. loginId is the vuserid cookie value, so
				// "a=1; vuserid=42" gives "42". When there is none it is "".
				commonInfo.loginType = TVK_UserInfo.LOGINTYPE.OTHERS == userinfo.getLogintype() ? 5 : 3;
				String cookie = userinfo.getLoginCookie();
				String vuserid = null;
				try {
					if (cookie != null) {
						// Pairs are split on ";", trimmed, then split on "=", so a key written
						// after "; " matches. The last "vuserid" found wins.
						String[] nodes = cookie.split(";");
						
						for (int i = 0; i < nodes.length; i++) {
							String[] node = nodes[i].trim().split("=");
							
							if (node.length >= 2) {
								if (node[0].equalsIgnoreCase("vuserid")) {
									vuserid = node[1];
								}
							}
						}
					}
				} catch (Exception ex) {
					Logger.logException("MediaPlayerMgr", ex);
				}
				
				commonInfo.loginId = TextUtils.isEmpty(vuserid) ? "" : vuserid;
				commonInfo.loginEx = "";
			}
		} else {
			if (TVK_UserInfo.LOGINTYPE.LOGIN_QQ == userinfo.getLogintype()) {
				commonInfo.loginType = 1;
				commonInfo.loginId = userinfo.getUin();
				commonInfo.loginEx = userinfo.getWx_openID();
			} else if (TVK_UserInfo.LOGINTYPE.LOGIN_WX == userinfo.getLogintype()) {
				commonInfo.loginType = 3;
				commonInfo.loginId = userinfo.getWx_openID();
				commonInfo.loginEx = userinfo.getUin();
			} else {
				// For a type that is neither QQ nor WX, loginId is left as it was and loginEx
				// joins both ids as "wx;uin". With only a wx id it ends in ";" ("w;"), and with
				// only a uin it is just the uin.
				StringBuffer sb  = new StringBuffer();
				
				if (!TextUtils.isEmpty(userinfo.getWx_openID())) {
					sb.append(userinfo.getWx_openID());
				}
				
				if (!TextUtils.isEmpty(sb)) {
					sb.append(";");
				}
				
				if (!TextUtils.isEmpty(userinfo.getUin())) {
					sb.append(userinfo.getUin());
				}
				
				commonInfo.loginType = 0;
				commonInfo.loginEx = sb.toString();
			}
		}
		
		commonInfo.vip = userinfo.isVip() ? 1 : 0;
		
		// unicomtype 0, 1 and 2 map to 10, 11 and 12, and any other value to 0. Without
		// unicomtype, a non-empty telcom gives 20. With neither, the previous freeType stays.
		if (TencentVideo.mFreeNetFlowRequestMap != null) {
			String unicomType = TencentVideo.mFreeNetFlowRequestMap.get("unicomtype");
			if (unicomType != null && !TextUtils.isEmpty(unicomType)) {
				
				switch (MessageSender.parseInt(unicomType, -1)) {
				case 0:
					commonInfo.freeType = 10;
					break;
				case 1:
					commonInfo.freeType = 11;
					break;
				case 2:
					commonInfo.freeType = 12;
					break;
				default:
					commonInfo.freeType = 0;
					break;
				}
				
			} else {
				String telcom = TencentVideo.mFreeNetFlowRequestMap.get("telcom");
				if (telcom != null && !TextUtils.isEmpty(telcom)) {
					commonInfo.freeType = 20;
				}
			}
		}
	}
	
	/**
	 * Takes vid, play type, cid and the report info map from the player's video info. It then
	 * derives online and offline from the play type and the file_type config value. Play types 2
	 * and 8 are online. Type 2 with file type 1 gives offline 2, type 3 with file type 2 gives 1,
	 * and type 4 with file type 3 gives 3. Example: play type 3 and file_type "2" give online 0
	 * and offline 1.
	 */
	private void updatePlayerVideoInfo(TVK_PlayerVideoInfo info)
	{
		int online = 1;
		int offline = 0;
		
		videoMeta.vid = info.getVid();
		playType = info.getPlayType();
		sessionInfo.cid = info.getCid();
		
		// report info map
		Map<String, String> infoMap = info.getReportInfoMap();
		if (infoMap != null) {
			this.playerExtraInfo.omgIdMap.clear();
			
			for (Map.Entry<String, String> entry : infoMap.entrySet()) {
				this.playerExtraInfo.omgIdMap.put(entry.getKey(), entry.getValue());
			}
		}
		
		int fileType = 0;
		
		try {
			// A file_type that does not parse leaves 0.
			fileType = Integer.parseInt(info.getConfigMapValue("file_type", "0"));
		} catch (Exception e) {
			
		}
		
		// No vid with play type 2 marks a fast open for the play-end ext block.
		if (TextUtils.isEmpty(info.getVid()) && info.getPlayType() == 2) {
			this.playerExtraInfo.fastOpen = 1;
		}
		
		switch (info.getPlayType()) {
		case 1:
			online = 0;
			break;
		case 2:
			if (fileType == 1) {
				offline = 2;
			}
			break;
		case 3:
			online = 0;
			if (fileType == 2) {
				offline = 1;
			}
			break;
		case 4:
			online = 0;
			if (fileType == 3) {
				offline = 3;
			}
			break;
		case 5:
			online = 0;
			break;
		case 6:
			online = 0;
			break;
		case 7:
			online = 0;
			break;
		case 8:
			break;
		default:
			online = 0;
			break;
		}
		
		sessionInfo.offline = offline;
		commonInfo.online = online;
	}
	
	/**
	 * Fills the device model, the OS text, the resolution as width*height (e.g. "1080*1920") and
	 * the guid only when empty, so they persist across sessions. confId is refreshed on every
	 * call.
	 */
	private void fillDeviceInfo()
	{
		// Device, OsVer, resolution, guid
		if (TextUtils.isEmpty(commonInfo.device)) {
			commonInfo.device = Build.MODEL;
		}
		if (TextUtils.isEmpty(commonInfo.osVer)) {
			commonInfo.osVer = String.format("android %s", android.os.Build.VERSION.RELEASE);
		} 
		if (TextUtils.isEmpty(commonInfo.resolution)) {
			commonInfo.resolution = String.valueOf(DeviceInfo.getScreenWidth(this.context)) + "*" 
								+ String.valueOf(DeviceInfo.getScreenHeight(this.context));
		}
		if (TextUtils.isEmpty(commonInfo.guid)) {
			commonInfo.guid = TencentVideo.getStaGuid();
		}

		commonInfo.confId = TencentVideo.getConfid();
	}
	
	/**
	 * Fills the player, app and P2P versions once each. It removes every "V" from the first two
	 * and "P2P." from the third, so "V5.1" becomes "5.1". The P2P version stays empty while no
	 * play manager exists, and the next call tries again.
	 */
	private void fillVersionInfo()
	{
		if (TextUtils.isEmpty(commonInfo.playerVer)) {
			commonInfo.playerVer = CaptureSupport.getPlayerVersion();
			if (!TextUtils.isEmpty(commonInfo.playerVer) && commonInfo.playerVer.contains("V")) {
				commonInfo.playerVer = commonInfo.playerVer.replace("V", "");
			}
		}
		
		if (TextUtils.isEmpty(commonInfo.appVer)) {
			commonInfo.appVer = DeviceInfo.getAppVersionName(this.context);
			if (!TextUtils.isEmpty(commonInfo.appVer) && commonInfo.appVer.contains("V")) {
				commonInfo.appVer = commonInfo.appVer.replace("V", "");
			}
		}
		
		if (TextUtils.isEmpty(commonInfo.p2pVer)) {
			if (FactoryManager.getPlayManager() != null) {
				commonInfo.p2pVer = FactoryManager.getPlayManager().getCurrentVersion();
				if (!TextUtils.isEmpty(commonInfo.p2pVer) && commonInfo.p2pVer.contains("P2P.")) {
					commonInfo.p2pVer = commonInfo.p2pVer.replace("P2P.", "");
				}
			}		
		}
	}
	
	/**
	 * Clears the CDN fields after each event and at session start. updateCdnInfo sets them again
	 * from the next report's params.
	 */
	private void resetNetworkFields() 
	{
		commonInfo.cdnUip = "";
		commonInfo.cdnIp = "";
		commonInfo.p2p = -1;
		commonInfo.speed = 0;
	}
	
	/**
	 * Step 48 pause event. reason, ptime and optime are sent as strings and cleared afterwards.
	 * Null params send nothing.
	 */
	private void reportPauseStat(Context context, Map<String, Object> params)
	{
		if (params == null) {
			return;
		}
		
		pauseStat.reason = MessageSender.getInt(params, "reason", pauseStat.reason);
		pauseStat.pTime = MessageSender.getLong(params, "ptime", pauseStat.pTime);
		pauseStat.opTime = MessageSender.getLong(params, "optime", pauseStat.opTime);
		
		updateCdnInfo(params);
		
		ReportParams reportParams = new ReportParams();
		fillCommonParams(reportParams, 48);
		
		JSONObject json = new JSONObject();
		try {
			json.put("reason", String.valueOf(pauseStat.reason));
			json.put("ptime", String.valueOf(pauseStat.pTime));
			json.put("optime", String.valueOf(pauseStat.opTime));
		} catch (Exception e) {
			Logger.logException("MediaPlayerMgr", e);
		}
		
		flushEvent(reportParams, context, json, false);
		
		resetPauseStat();
	}
	
	/**
	 * Step 49 seek event, with the same shape and rules as the pause event.
	 */
	private void reportSeekStat(Context context, Map<String, Object> params)
	{
		if (params == null) {
			return;
		}
		
		seekStat.reason = MessageSender.getInt(params, "reason", seekStat.reason);
		seekStat.pTime = MessageSender.getLong(params, "ptime", seekStat.pTime);
		seekStat.opTime = MessageSender.getLong(params, "optime", seekStat.opTime);
		
		updateCdnInfo(params);
		
		ReportParams reportParams = new ReportParams();
		fillCommonParams(reportParams, 49);
		
		JSONObject json = new JSONObject();
		try {
			json.put("reason", String.valueOf(seekStat.reason));
			json.put("ptime", String.valueOf(seekStat.pTime));
			json.put("optime", String.valueOf(seekStat.opTime));
		} catch (Exception e) {
			Logger.logException("MediaPlayerMgr", e);
		}
		
		flushEvent(reportParams, context, json, false);
		
		resetSeekStat();
	}
	
	private void resetPauseStat()
	{
		pauseStat.reason = 0;
		pauseStat.opTime = 0;
		pauseStat.pTime = 0;
	}
	
	private void resetSeekStat()
	{
		seekStat.reason = 0;
		seekStat.opTime = 0;
		seekStat.pTime = 0;
	}
	
	/**
	 * Step 25 clip-play record. It needs a started segment (state not 2), at least one clip from
	 * 5136, and a petime no earlier than the last accepted time. Otherwise it returns -1 and sends
	 * nothing. The end fields go into the open segment, and it returns 0 once the event reaches
	 * flushEvent.
	 */
	private int reportPlayRecord(Context context, Map<String, Object> params, boolean delayed) 
	{
		if (params == null 
				|| clipSegmentStat.segments == null
				|| clipSegmentStat.state == 2) {
			return -1;
		}
		
		if (videoSegments.size() <= 0 ) {
			return -1;
		}
		
		String code = MessageSender.getString(params, "code", null);
		if (!TextUtils.isEmpty(code)) {
			code = prefixCode(code);
		}
		float pduration = MessageSender.getFloat(params, "playduration", 0.0f);
		long petime = MessageSender.getLong(params, "petime", 0L);
		if (petime < clipSegmentStat.time) {
			return -1;
		}
		
		VideoSegment lastSeg = clipSegmentStat.segments.get(clipSegmentStat.segments.size() - 1);
		if (lastSeg == null) {
			return -1;
		}
		
		lastSeg.petime = petime;
		lastSeg.code = code;
		lastSeg.playDuration = pduration;
		
		ReportParams reportParams = new ReportParams();
		fillCommonParams(reportParams, 25);
		
		JSONObject json = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			// Reads SparseArray keys 0 to size-1, so clips are expected under contiguous indexes
			// from 0. A missing key is skipped.
			for (int i = 0; i < this.videoSegments.size(); i++) {
				JSONObject valJson = new JSONObject();
				VideoSegment clipSegment = this.videoSegments.get(i);
				
				if (clipSegment == null) {
					continue;
				}
				
				valJson.put("vid", clipSegment.vid);
				valJson.put("format", clipSegment.format);
				valJson.put("duration", clipSegment.duration);
				
				// The first clip carries the timings of the segment built by 5137 to 5139 and by
				// this call.
				if (i == 0) {
					valJson.put("stime", lastSeg.stime);
					valJson.put("letime", lastSeg.letime);
					valJson.put("pstime", lastSeg.pstime);
					valJson.put("petime", lastSeg.petime);
					valJson.put("playduration", lastSeg.playDuration);
					valJson.put("code", TextUtils.isEmpty(lastSeg.code) ? "" :  lastSeg.code);
				} else {
					valJson.put("stime", clipSegment.stime);
					valJson.put("letime", clipSegment.letime);
					valJson.put("pstime", clipSegment.pstime);
					valJson.put("petime", clipSegment.petime);
					valJson.put("playduration", clipSegment.playDuration);
					valJson.put("code", TextUtils.isEmpty(clipSegment.code) ? "" :clipSegment.code);
				}
				
				array.put(valJson);
			}
			
			json.put("val", array);
		} catch (Exception e) {
			Logger.logException("MediaPlayerMgr", e);
		}
		
		flushEvent(reportParams, context, json, delayed);
		
		return 0;
	}

	/**
	 * Sets the clip state back to 2 with a fresh empty segment map. It also clears videoSegments,
	 * so clip metadata does not carry into the next record.
	 */
	private void resetPlayRecordSegments()
	{
		if (this.clipSegmentStat.segments != null) {
			this.clipSegmentStat.segments.clear();
			this.clipSegmentStat.segments = null;
		}
		this.clipSegmentStat.state = 2;
		this.clipSegmentStat.time = 0;
		this.clipSegmentStat.count = 0;
		this.clipSegmentStat.segments = new SparseArray<VideoSegment>();
		this.videoSegments.clear();
	}
	
	/**
	 * Step 30 first-buffer event. statParams supplies the duration, end and code, and cdnParams
	 * the CDN fields. Nothing is sent unless 5146 started a cycle. cdnId is set before
	 * fillCommonParams, so this event and later ones carry the current CDN entry's vt.
	 */
	private void reportBufferStat(Context context, Map<String, Object> statParams, Map<String, Object> cdnParams,  boolean delayed)
	{
		if (statParams == null || !bufferStarted) {
			return;
		}
		
		bufferStat.bufferDuration = MessageSender.getInt(statParams, "bufferduration", bufferStat.bufferDuration);
		bufferStat.etime = MessageSender.getLong(statParams, "etime", bufferStat.etime);
		bufferStat.code = MessageSender.getString(statParams, "code", bufferStat.code);
		if (!TextUtils.isEmpty(bufferStat.code)) {
			bufferStat.code = prefixCode(bufferStat.code);
		}		

		updateCdnInfo(cdnParams);
		
		ReportParams reportParams = new ReportParams();
		
		if (currentCdnIndex >= 0) {
			bufferStat.urlIndex = currentCdnIndex;
		} else {
			bufferStat.urlIndex = -1;
		}
		
		if (currentCdnIndex >= 0) {
			commonInfo.cdnId = cdnUrls[currentCdnIndex].formatType;
		} else {
			commonInfo.cdnId = -1;
		}
		
		fillCommonParams(reportParams, 30);
		
		JSONObject json = new JSONObject();
		try {
			json.put("stime", bufferStat.stime);
			json.put("etime", bufferStat.etime);
			json.put("bufferduration", bufferStat.bufferDuration);
			json.put("url", TextUtils.isEmpty(currentUrl) ? "" : currentUrl);
			json.put("urlindex", bufferStat.urlIndex);
			if (bufferStat.urlIndex >= 0) {
				// Writes one vt key per CDN entry up to the current one. With index 2 the event
				// has vt0, vt1 and vt2. With no match it has only vt0 = -1.
				for (int i = 0; i < bufferStat.urlIndex + 1; i++) {
					json.put("vt" + String.valueOf(i), cdnUrls[i].formatType);
				}
			} else {
				json.put("vt" + String.valueOf(0), -1);
			}
			json.put("code", TextUtils.isEmpty(bufferStat.code) ? "" : bufferStat.code);
		} catch (Exception e) {
			Logger.logException("MediaPlayerMgr", e);
		}
		
		flushEvent(reportParams, context, json, delayed);
		
		// On the delayed path the state is kept, so the live report can still be sent later.
		if (!delayed) {
			resetBufferStat();
		}
	}

	/**
	 * Step 31 buffering event for the span between 5156 and 5157, or a forced close. vt and
	 * urlindex come from the current CDN entry, or both are -1 when it is unknown.
	 */
	private void reportBufferEvent(Context context, Map<String, Object> params, boolean delayed)
	{
		if (params == null || !bufferEventStarted) {
			return;
		}
		
		bufferEventInfo.bufferDuration = MessageSender.getInt(params, "bufferduration", bufferEventInfo.bufferDuration);
		bufferEventInfo.etime = MessageSender.getLong(params, "etime", bufferEventInfo.etime);
		bufferEventInfo.code = MessageSender.getString(params, "code", bufferEventInfo.code);
		if (!TextUtils.isEmpty(bufferEventInfo.code)) {
			bufferEventInfo.code = prefixCode(bufferEventInfo.code);
		}
		
		updateCdnInfo(params);
		
		ReportParams reportParams = new ReportParams();
		fillCommonParams(reportParams, 31);
		
		if (currentCdnIndex >= 0) {
			bufferEventInfo.vt = cdnUrls[currentCdnIndex].formatType;
			bufferEventInfo.urlIndex = currentCdnIndex;
		} else {
			bufferEventInfo.vt = -1;
			bufferEventInfo.urlIndex = -1;
		}
		
		JSONObject json = new JSONObject();
		try {
			json.put("type", bufferEventInfo.type);
			json.put("stime", bufferEventInfo.stime);
			json.put("etime", bufferEventInfo.etime);
			json.put("bufferduration", bufferEventInfo.bufferDuration);
			json.put("url", TextUtils.isEmpty(currentUrl) ? "" : currentUrl);
			json.put("vt", bufferEventInfo.vt);
			json.put("urlindex", bufferEventInfo.urlIndex);
			json.put("code", TextUtils.isEmpty(bufferEventInfo.code) ? "" : bufferEventInfo.code);
		} catch (Exception e) {
			Logger.logException("MediaPlayerMgr", e);
		}
		
		flushEvent(reportParams, context, json, delayed);
		
		if (!delayed) {
			resetBufferEventInfo();
		}
	}
	
	/**
	 * Opens one buffering interruption for the step 35 summary. It returns 0 when opened and -1
	 * when ignored. In app mode with playerType 0, a buffer within the configured
	 * no_buffering_interval_to_end of the end is ignored. Example: duration 120000 and position
	 * 118000 leave 2000, which is ignored when the setting is 3000.
	 */
	private int recordBufferStart(Map<String, Object> params)
	{
		if (params == null) {
			return -1;
		}
		
		long ptime = MessageSender.getLong(params, "position", 0L);
		long duration = MessageSender.getLong(params, "duration", 0L);
		
		if (CaptureSupport.isApp && commonInfo.playerType == 0) {
			if (duration - ptime <= 
					MediaPlayerConfigBak.PlayerConfig.no_buffering_interval_to_end.getValue().intValue()) {
				return -1;
			}
		}
		
		if (playRecordStat.inPause) {
			return -1;
		}
		
		long lstime = 0;
		int reason = 0;
		
		playRecordStat.inPause = true;
		if (playRecordStat.entries == null) {
			playRecordStat.entries = new SparseArray<PlayRecordEntry>();
			playRecordStat.count = 0;
			playRecordStat.duration = 0;
		}
		
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (entry.getKey().equalsIgnoreCase("reason")) {
				// Keys are matched without regard to case. The values must be Integer and Long.
				reason = (Integer)entry.getValue();
			} else if (entry.getKey().equalsIgnoreCase("stime")) {
				lstime = (Long)entry.getValue();
			}
		}
		
		// An open definition switch takes this start as its lstime.
		if (switchDefnStarted) {
			switchDefnInfo.lstime = lstime;
		}
		
		playRecordStat.lastStart = lstime;
		// Only the first 20 interruptions get an entry. Later ones are still timed and counted by
		// recordBufferEnd.
		if (playRecordStat.count < 20) {
			PlayRecordEntry entry = new PlayRecordEntry();
			entry.stime = lstime;
			entry.scene = this.sceneType;
			entry.levent = this.actionType;
			entry.reason = reason;
			entry.ptime = ptime / 1000;
			
			playRecordStat.entries.put(playRecordStat.entries.size(), entry);
		}
		
		return 0;
	}
	
	/**
	 * Closes the open interruption: it adds etime minus lastStart to duration, increments count,
	 * and fills the last entry only for the first 20. Example: lastStart 5000 and etime 7500 add
	 * 2500. An etime earlier than lastStart leaves the interruption open.
	 */
	private void recordBufferEnd(Map<String, Object> params)
	{
		if (params == null) {
			return;
		}
		
		if (this.playRecordStat.entries == null) {
			return;
		}
		
		if (!this.playRecordStat.inPause) {
			return;
		}
		
		long netime = MessageSender.getLong(params, "etime", 0L);
		String code = MessageSender.getString(params, "code", null);
		if (!TextUtils.isEmpty(code)) {
			code = prefixCode(code);
		} 
		
		if (netime < this.playRecordStat.lastStart) {
			return;
		}
		
		int index = this.playRecordStat.entries.size() - 1;
		PlayRecordEntry entry = this.playRecordStat.entries.get(index);
		if (entry == null) {
			return;
		}
		
		this.playRecordStat.duration += netime - this.playRecordStat.lastStart;
		this.playRecordStat.inPause = false;
		
		if (switchDefnStarted) {
			switchDefnInfo.letime = netime;
		}
		
		this.playRecordStat.count++;
		
		if (this.playRecordStat.count <= 20) {
			entry.etime = netime;
			entry.format = this.videoMeta.format;
			entry.url = switchDefnInfo.url;
			entry.code = code;
		}
	}
	
	/**
	 * Step 35 summary with totals and up to 20 entries. An entry's url is sent only when it has a
	 * code. Nothing is sent until at least one interruption has closed.
	 */
	private void reportPlayRecordSummary(Context context, Map<String, Object> params, boolean delayed)
	{
		if (playRecordStat.count == 0
				|| playRecordStat.entries == null) {
			return;
		}
		
		updateCdnInfo(params);
		
		ReportParams reportParams = new ReportParams();
		fillCommonParams(reportParams, 35);
		
		JSONObject json = new JSONObject();
		try {
			json.put("tcount", String.valueOf(playRecordStat.count));
			json.put("tduration", String.valueOf(playRecordStat.duration));
			
			JSONArray array = new JSONArray();
			for (int i = 0; i < playRecordStat.entries.size(); i++) {
				JSONObject valJson = new JSONObject();
				PlayRecordEntry entry = playRecordStat.entries.get(i);
				if (entry == null) {
					continue;
				}
				
				valJson.put("reason", entry.reason);
				valJson.put("format", entry.format);
				valJson.put("ptime", entry.ptime);
				valJson.put("stime", entry.stime);
				valJson.put("etime", entry.etime);
				valJson.put("scene", entry.scene);
				valJson.put("levent", entry.levent);
				if (TextUtils.isEmpty(entry.code)) {
					valJson.put("url", "");
					valJson.put("code", "");
				} else {
					valJson.put("url", TextUtils.isEmpty(entry.url) ? "" : entry.url);
					valJson.put("code", entry.code);
				}
				
				array.put(valJson);
			}
			
			json.put("val", array);
		} catch (Exception e) {
			Logger.logException("MediaPlayerMgr", e);
		}
		
		flushEvent(reportParams, context, json, delayed);
		
		// On a live report, a total duration of 600000 or more also calls SgtSender.send with
		// fixed arguments.
		if (!delayed && playRecordStat.duration >= 600000L) {
			SgtSender sgt = new SgtSender();
			sgt.send("9999999", "shd");
		}
		
		if (!delayed) {
			resetPlayRecordStat();
		}
	}

	/**
	 * Closes the open stall using petime, letime and an optional code. A letime earlier than the
	 * stall's lstime leaves it open. Otherwise the stall is counted, and for the first 20 the
	 * entry is filled. If loading began (pendingStart above 0), the loading time is added.
	 * Example: pendingStart 1000 with no earlier end sets letime to the closing 1800 and adds 800
	 * to bufferDuration.
	 */
	private void recordStallEnd(Map<String, Object> params)
	{
		if (params == null || this.bufferStallStat.entries == null || !this.bufferStallStat.inStall) {
			return;
		}
		
		long petime = MessageSender.getLong(params, "petime", 0L);
		long netime = MessageSender.getLong(params, "letime", 0L);
		String code = MessageSender.getString(params, "code", null);
		if (!TextUtils.isEmpty(code)) {
			code = prefixCode(code);
		}
		
		if (netime < this.bufferStallStat.lastTime) {
			return;
		}
		
		int entryCount = this.bufferStallStat.entries.size();
		BufferStallEntry entry = this.bufferStallStat.entries.get(entryCount - 1);
		
		if (entry == null) {
			return;
		}
		
		this.bufferStallStat.inStall = false;
		this.bufferStallStat.count++;
		if (this.bufferStallStat.count <= 20) {
			if (this.bufferStallStat.pendingStart > 0) {
				if (entry.letime == 0) {
					entry.letime = netime;
				}
				this.bufferStallStat.bufferDuration += entry.letime - this.bufferStallStat.pendingStart;
				this.bufferStallStat.bufferCount++;
			}
			
			this.bufferStallStat.pendingStart = 0;
			entry.format = this.videoMeta.format;
			entry.petime = petime;
			entry.code = code;
			// A stall with no loading times gets both set to the closing time.
			if (entry.letime == 0 && entry.lstime == 0) {
				entry.letime = entry.lstime = netime;
			}
		}
	}
	
	/**
	 * Step 40 summary with the totals as strings and one entry per recorded stall. Nothing is sent
	 * until a stall has closed.
	 */
	private void reportBufferStallSummary(Context context, Map<String, Object> params, boolean delayed)
	{
		if (bufferStallStat.count == 0 
				|| bufferStallStat.entries == null) {
			return;
		}
		
		updateCdnInfo(params);
		
		ReportParams reportParams = new ReportParams();
		fillCommonParams(reportParams, 40);
		
		JSONObject json = new JSONObject();
		try { 
			json.put("tcount", String.valueOf(bufferStallStat.count));
			json.put("tbcount", String.valueOf(bufferStallStat.bufferCount));
			json.put("tbduration", String.valueOf(bufferStallStat.bufferDuration));
			
			JSONArray array = new JSONArray();
			for (int i = 0; i < bufferStallStat.entries.size(); i++) {
				JSONObject valJson = new JSONObject();
				BufferStallEntry entry = bufferStallStat.entries.get(i);
				if (entry == null) {
					continue;
				}
				
				valJson.put("format", entry.format);
				valJson.put("pstime", entry.pstime);
				valJson.put("petime", entry.petime);
				valJson.put("lstime", entry.lstime);
				valJson.put("letime", entry.letime);
				valJson.put("code", TextUtils.isEmpty(entry.code) ? "" : entry.code);
				
				array.put(valJson);
			}
			
			json.put("val", array);
		} catch (Exception e) {
			Logger.logException("MediaPlayerMgr", e);
		}
		
		flushEvent(reportParams, context, json, delayed);
		
		if (!delayed) {
			resetBufferStallStat();
		}
	}
	
	/**
	 * Step 45 definition-switch event, sent only while a switch is open. format is copied from
	 * videoMeta at report time, and vt and urlindex come from the current CDN entry or are -1.
	 */
	private void reportSwitchDefn(Context context, Map<String, Object> params, boolean delayed)
	{
		if (params == null || !this.switchDefnStarted) {
			return;
		}
		
		switchDefnInfo.petime = MessageSender.getLong(params, "petime", switchDefnInfo.petime);
		switchDefnInfo.code = MessageSender.getString(params, "code", switchDefnInfo.code);
		if (!TextUtils.isEmpty(switchDefnInfo.code)) {
			switchDefnInfo.code = prefixCode(switchDefnInfo.code);
		}		
		
		updateCdnInfo(params);
		
		ReportParams reportParams = new ReportParams();
		fillCommonParams(reportParams, 45);
		
		switchDefnInfo.format = videoMeta.format;
		
		if (currentCdnIndex >= 0) {
			switchDefnInfo.vt = cdnUrls[currentCdnIndex].formatType;
			switchDefnInfo.urlIndex = currentCdnIndex;
		} else {
			switchDefnInfo.vt = -1;
			switchDefnInfo.urlIndex = -1;
		}
		
		JSONObject json = new JSONObject();
		try {
			json.put("reason", switchDefnInfo.type);
			json.put("auto", switchDefnInfo.auto);
			json.put("format", switchDefnInfo.format);
			json.put("pstime", switchDefnInfo.pstime);
			json.put("petime", switchDefnInfo.petime);
			json.put("lstime", System.currentTimeMillis());
			json.put("letime", System.currentTimeMillis());
			json.put("url", TextUtils.isEmpty(currentUrl) ? "" : currentUrl);
			json.put("vt", switchDefnInfo.vt);
			json.put("urlindex", switchDefnInfo.urlIndex);
			json.put("code", "");
		} catch (Exception e) {
			Logger.logException("MediaPlayerMgr", e);
		}
		
		flushEvent(reportParams, context, json, delayed);
		
		if (!delayed) {
			resetSwitchDefnInfo();
		}
	}
	
	private void resetBufferStallStat()
	{
		if (bufferStallStat.entries != null) {
			bufferStallStat.entries.clear();
			bufferStallStat.entries = null;
		}
		bufferStallStat.count = 0;
		bufferStallStat.bufferCount = 0;
		bufferStallStat.lastTime = 0;
		bufferStallStat.bufferDuration = 0;
		bufferStallStat.inStall = false;
		bufferStallStat.pendingStart = 0;
	}
	
	private void resetPlayRecordStat()
	{
		if (playRecordStat.entries != null) {
			playRecordStat.entries.clear();
			playRecordStat.entries = null;
		}
		playRecordStat.count = 0;
		playRecordStat.duration = 0;
		playRecordStat.lastStart = 0;
		playRecordStat.inPause = false;
	}

	/**
	 * Also clears switchDefnStarted, which closes the switch without reporting it.
	 */
	private void resetSwitchDefnInfo()
	{
		switchDefnInfo.type = 0;
		switchDefnInfo.auto = 0;
		switchDefnInfo.format = 0;
		switchDefnInfo.pstime = 0;
		switchDefnInfo.petime = 0;
		switchDefnInfo.code = "";
		switchDefnInfo.lstime = 0;
		switchDefnInfo.letime = 0;
		switchDefnInfo.url = "";
		switchDefnInfo.vt = 0;
		switchDefnInfo.urlIndex = 0;
		
		switchDefnStarted = false;
	}
	
	/**
	 * Also clears bufferEventStarted, so the next 5156 opens a new event.
	 */
	private void resetBufferEventInfo()
	{
		bufferEventInfo.type = 0;
		bufferEventInfo.stime = 0;
		bufferEventInfo.etime = 0;
		bufferEventInfo.bufferDuration = 0;
		bufferEventInfo.code = "";
		bufferEventInfo.url = "";
		bufferEventInfo.vt = 0;
		bufferEventInfo.urlIndex = 0;
		
		bufferEventStarted = false;
	}
	
	/**
	 * Also clears bufferStarted, so the next 5146 records a new start.
	 */
	private void resetBufferStat()
	{
		bufferStat.stime = 0;
		bufferStat.etime = 0;
		bufferStat.bufferDuration = 0;
		bufferStat.code = "";
		bufferStat.url = "";
		bufferStat.vt = 0;
		bufferStat.urlIndex = 0;
		bufferStarted = false;
	}

	private void resetConnectInfo()
	{
		connectInfo.stime = 0;
		connectInfo.etime = 0;
		connectInfo.ip = "";
		connectInfo.code = "";
	}
	
	private void resetDownloadInfo()
	{
		downloadInfo.stime = 0;
		downloadInfo.etime = 0;
		downloadInfo.ip = "";
		downloadInfo.code = "";
	}
	
	private void resetIpProbeInfo()
	{
		ipProbeInfo.stime = 0;
		ipProbeInfo.etime = 0;
		ipProbeInfo.ip = "";
		ipProbeInfo.code = "";
	}
	
	private void resetPlayerStartInfo()
	{
		playerStartInfo.stime = 0;
		playerStartInfo.etime = 0;
		playerStartInfo.code = "";
	}
	
	private void resetEventInfo()
	{
		eventInfo.stime = 0;
		eventInfo.code = "";
	}
	
	/**
	 * Turns a player event type into an internal message id and posts it with param. Some types
	 * replace param with the current wall-clock time, and 5302 posts p1. Type 1000 starts a cache
	 * replay on ScheduledExecutor and posts nothing. Unknown types return without posting.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onPlayerEvent(int msgType, int p1, int p2, String errorCode, Object param) {
		// 102 and 601 keep this default, so they are posted as the buffer-stat end 5147.
		int msgId = 5147;
		
		switch (msgType) {
			case 0:
				msgId = 4097;
				break;
			case 10:
				msgId = 5095;
				break;
			case 11:
				msgId = 4098;
				break;
			case 12:
				msgId = 4102;
				break;
			case 13:
				msgId = 5136;
				break;
			case 14:
				msgId = 14097;
				break;
			case 15:
				msgId = 4103;
				break;
			case 16:
				msgId = 14116;
				break;
			case 100:
				param = System.currentTimeMillis();
				msgId = 5097;
				break;
			case 101:
				msgId = 5098;
				break;
			case 102:
			case 601:
				break;
			case 103:
				msgId = 14100;
				break;
			case 104:
				msgId = 14098;
				break;
			case 105:
				msgId = 14099;
				break;
			case 107:
				if (param != null) {
					// An end caused by a definition switch ("switchDefn" equal to "true") is not
					// reported as a play end.
					String isSwitchDefn = (String)((Map<String, Object>)param).get("switchDefn");
					if (!TextUtils.isEmpty(isSwitchDefn) && isSwitchDefn.equalsIgnoreCase("true")) {
						return;
					}
				}
				msgId = 5196;
				break;
			case 108:
				msgId = 5196;
				break;
			case 109:
				msgId = 5176;
				break;
			case 110:
				msgId = 5177;
				break;
			case 111:
				msgId = 5166;
				break;
			case 112:
				msgId = 5167;
				break;
			case 113:
				msgId = 5196;
				break;
			case 114:
				param = System.currentTimeMillis();
				msgId = 5179;
				break;
			case 115:
				param = System.currentTimeMillis();
				msgId = 5180;
				break;
			case 200:
				msgId = 5116;
				break;
			case 201:
				msgId = 5117;
				break;
			case 300:
				param = System.currentTimeMillis();
				msgId = 5106;
				break;
			case 301:
				msgId = 5108;
				break;
			case 400:
				msgId = 5126;
				break;
			case 401:
				msgId = 5127;
				break;
			case 500:
				param = System.currentTimeMillis();
				msgId = 5137;
				break;
			case 501:
				param = System.currentTimeMillis();
				msgId = 5138;
				break;
			case 502:
				param = System.currentTimeMillis();
				msgId = 5139;
				break;
			case 503:
				msgId = 5140;
				break;
			case 600:
				msgId = 5146;
				break;
			case 700:
				msgId = 5156;
				break;
			case 701:
				msgId = 5157;
				break;
			case 800:
				msgId = 5186;
				break;
			case 801:
				msgId = 5187;
				break;
			case 900:
				msgId = 14106;
				break;
			case 901:
				msgId = 14107;
				break;
			case 1000:
				try {
					ScheduledExecutor.executor.execute(new Runnable() {
						@Override
						public void run()
						{
							String id = !CaptureSupport.isApp ? "boss_cmd_player_quality_feitian_sdk" : "boss_cmd_player_quality_feitian";
							reportCachedEvents(context, id);
						}
					});
				} catch (OutOfMemoryError e) {
				}
				msgId = -1;
				break;
			case 4000:
				msgId = 14126;
				break;
			case 4001:
				msgId = 14127;
				break;
			case 5300:
				msgId = 14196;
				break;
			case 5302:
				param = p1;
				msgId = 14197;
				break;
			case 5501:
				msgId = 14296;
				break;
			default:
				return;
		}
		
		if (msgId > 0) {
			this.postEvent(msgId, param);
		}
	}
	
	/**
	 * Writes the fields that every event carries, taking the next seq and the given step. Outside
	 * app mode it adds baseid and overwrites sstrength with the listener's value as a string.
	 */
	private void fillCommonParams(ReportParams params, int step)
	{
		// basic
		params.put("seq", commonInfo.seq++);
		params.put("step", step);
		
		// common
		params.put("loginid", commonInfo.loginId);
		params.put("loginex", commonInfo.loginEx);
		params.put("logintype", commonInfo.loginType);
		params.put("guid", commonInfo.guid);
		params.put("uip", commonInfo.uip);
		params.put("cdnuip", commonInfo.cdnUip);
		params.put("cdnip", commonInfo.cdnIp);
		params.put("longitude", String.valueOf(commonInfo.longitude));
		params.put("latitude", String.valueOf(commonInfo.latitude));
		params.put("vip", commonInfo.vip);
		params.put("downloadkit", commonInfo.downloadKit);
		params.put("online", commonInfo.online);
		params.put("p2p", commonInfo.p2p);
		params.put("freetype", commonInfo.freeType);
		params.put("sstrength", commonInfo.signalStrength);
		int mobileNetworkType = DeviceInfo.getMobileNetworkType(context);
		int networkType = DeviceInfo.getNetworkType(context);
		int type = 0;
		// Mobile types 2, 3 and 4 take precedence. Otherwise network type 1 gives 1 and 5 gives
		// 10, and anything else gives 0.
		if (mobileNetworkType == DeviceInfo.NET_4G) {
			type = 4;
		} else if (mobileNetworkType == DeviceInfo.NET_3G) {
			type = 3;
		} else if (mobileNetworkType == DeviceInfo.NET_2G) {
			type = 2;
		} else if (networkType == DeviceInfo.NET_WIFI) {
			type = 1;
		} else if (networkType == DeviceInfo.NET_ETHERNET) {
			type = 10;
		}
		
		params.put("network", type);
		params.put("speed", commonInfo.speed);
		params.put("device", commonInfo.device);
		params.put("resolution", commonInfo.resolution);
		params.put("osver", commonInfo.osVer);
		params.put("testid", commonInfo.testId);
		params.put("p2pver", commonInfo.p2pVer);
		params.put("appver", commonInfo.appVer);
		params.put("playerver", commonInfo.playerVer);
		params.put("playertype", commonInfo.playerType);
		params.put("confid", commonInfo.confId);
		params.put("cdnid", commonInfo.cdnId);
		params.put("flowid", videoMeta.flowId);
		
		params.put("platform", CaptureSupport.getPlatform());
		
		// optional
		params.put("dltype", videoMeta.dltype);
		params.put("vid", videoMeta.vid);
		params.put("fmt", videoMeta.format);
		params.put("rate", videoMeta.rate);
		params.put("clip", videoMeta.clip);
		params.put("status", videoMeta.status);
		params.put("type", videoMeta.type);
		params.put("duration", String.valueOf(videoMeta.duration));
		
		params.put("cid", sessionInfo.cid);
		
		if (!CaptureSupport.isApp) {
			params.put("baseid", this.getPhoneInfo(context));
			params.put("sstrength", String.valueOf(signalStrength));
		}
	}
	
	/**
	 * Ext block for the play-end event. An empty decode mode is stored back as "0" before sending.
	 * omgid comes from the player's report info map, and org.json leaves the key out when that map
	 * has no such entry.
	 */
	private JSONObject buildExtraJson()
	{
		JSONObject ext = new JSONObject();
		try {
			ext.put("fastopen", String.valueOf(playerExtraInfo.fastOpen));
			if (TextUtils.isEmpty(playerExtraInfo.decodeMode)) {
				playerExtraInfo.decodeMode="0";
			}
			ext.put("decode_mode", String.valueOf(playerExtraInfo.decodeMode));
			if (playerExtraInfo.omgIdMap != null) {
				ext.put("omgid", playerExtraInfo.omgIdMap.get("omgid"));
			}

			ext.put("offline", String.valueOf(sessionInfo.offline));
		} catch (Exception e) {
			Logger.logException("MediaPlayerMgr", e);
		}
		
		return ext;
	}
	
	/**
	 * Closes the open play span. When the player has left preparation and a span is open, it adds
	 * elapsedRealtime minus playStartTime to the total and marks no span open. Example: a span
	 * started at 10000 and closed at 40000 adds 30000.
	 */
	private void accumulatePlayTime()
	{
		if ((playerStatus != PLAYER_STATUS.PRAPARING && playerStatus != PLAYER_STATUS.PREPARED)
				&& playStartTime > 0) {
			long elapsed = SystemClock.elapsedRealtime() - playStartTime;
			if (elapsed > 0) {
				totalPlayDuration += elapsed;
			}
			
			playStartTime = 0;
		}
	}
	
	/**
	 * Opens a play span from now. In PREPARED it opens only when no span is open. In PLAYING,
	 * PAUSE or BUFFERING it always restarts from now.
	 */
	private void startPlayTimer()
	{
		if (playerStatus == PLAYER_STATUS.PREPARED && playStartTime <= 0
				|| (playerStatus == PLAYER_STATUS.PLAYING)
				|| (playerStatus == PLAYER_STATUS.PAUSE)
				|| playerStatus == PLAYER_STATUS.BUFFERING) {
			playStartTime = SystemClock.elapsedRealtime();
		}
	}
	
	/**
	 * Sends or queues every pending report in a fixed order, each taking the next seq, then the
	 * step 50 play-end event with the ext block. The order is clip record (25), buffer stat (30),
	 * stall close and summary (40), buffering close and summary (35), buffer event (31), switch
	 * (45) and end (50). With delayed true the events go to pendingDiskEvents and most holders are
	 * kept.
	 */
	private void reportPlayEnd(Map<String, Object> params, boolean delayed)
	{
		String code = null;
		Float playDuration = null;
		if (params != null) {
			code = (String)params.get("code");
			// The casts need playduration to be a Float and code a String.
			playDuration = (Float)params.get("playduration");
		}
		
		long petime = System.currentTimeMillis();
		
		Map<String, Object> playRecordParams = new HashMap<String, Object>();
		if (playDuration != null) {
			playRecordParams.put("playduration", playDuration);
		}
		if (code != null && !TextUtils.isEmpty(code)) {
			playRecordParams.put("code", code);
		}
		playRecordParams.put("petime", petime);
		reportPlayRecord(this.context, playRecordParams, delayed);

		if (!delayed) {
			resetPlayRecordSegments();
		}
		
		Map<String, Object> bufferStatParams = new HashMap<String, Object>();
		if (code != null && !TextUtils.isEmpty(code)) {
			bufferStatParams.put("code", code);
		}
		bufferStatParams.put("etime", petime);
		reportBufferStat(this.context, bufferStatParams, params, delayed);
		
		Map<String, Object> bufferStallStatParams = new HashMap<String, Object>();
		if (code != null && !TextUtils.isEmpty(code)) {
			bufferStallStatParams.put("code", code);
		}
		recordStallEnd(bufferStallStatParams);
		
		reportBufferStallSummary(this.context, params, delayed);
		
		Map<String, Object> bufferEventParams = new HashMap<String, Object>();
		if (code != null && !TextUtils.isEmpty(code)) {
			bufferEventParams.put("code", code);
		}
		bufferEventParams.put("etime", petime);
		recordBufferEnd(bufferEventParams);
		
		reportPlayRecordSummary(this.context, params, delayed);
		
		Map<String, Object> endParams = new HashMap<String, Object>();
		if (code != null && !TextUtils.isEmpty(code))
		{
			endParams.put("code", code);
			endParams.put("etime", Long.valueOf(petime));
		}
		reportBufferEvent(this.context, params, delayed);

		reportSwitchDefn(this.context, params, delayed);
		
		updateCdnInfo(params);
		
		ReportParams reportParams = new ReportParams();
		fillCommonParams(reportParams, 50);
		long playTime = 0;
		
		// Play time counts only after preparation, and the open span is closed into the total.
		// Example: a total of 60000 ms gives playduration "60.0".
		if ((playerStatus != PLAYER_STATUS.PRAPARING && playerStatus != PLAYER_STATUS.PREPARED)) {
			long elapsed = 0;
			elapsed = SystemClock.elapsedRealtime() - playStartTime;
			if (elapsed > 0 && playStartTime > 0) {
				totalPlayDuration += elapsed;
			}
			
			playStartTime = 0;
			playTime = totalPlayDuration;
		}
		
		playEndInfo.playDuration = playTime / 1000.0f;
		
		if (params != null) {
			playEndInfo.reason = MessageSender.getInt(params, "reason", playEndInfo.reason);
			playEndInfo.code = MessageSender.getString(params, "code", playEndInfo.code);
			if (!TextUtils.isEmpty(playEndInfo.code)) {
				playEndInfo.code = prefixCode(playEndInfo.code);
			}
		} else {
			playEndInfo.reason = 0;
		}
		
		JSONObject json = new JSONObject();
		try {
			json.put("reason", playEndInfo.reason);
			json.put("etime", System.currentTimeMillis());
			json.put("playduration", String.valueOf(playEndInfo.playDuration));
			json.put("code", TextUtils.isEmpty(playEndInfo.code) ? "" : playEndInfo.code);
		} catch (Exception e) {
			Logger.logException("MediaPlayerMgr", e);
		}

	    // The delayed path stores ext as a string, which reportCachedEvents parses back.
	    if (delayed) {
			reportParams.put("ext", buildExtraJson().toString());
		} else {
			reportParams.put("ext", buildExtraJson());
		}
		
		flushEvent(reportParams, this.context, json, delayed);

		if (!delayed) {
			resetPlayEndInfo();
		}
	}

	private void resetPlayEndInfo()
	{
		playEndInfo.reason = 0;
		playEndInfo.playDuration = 0.0f;
		playEndInfo.code = "";
		playEndInfo.startTime = 0;
	}
	
	private String getPhoneInfo(Context context) {
		String baseStationStr = "0.0.0.0";
		try {
			if (this.telephonyManager == null) {
				baseStationStr = "";
				return baseStationStr;
			}
			String mcc = "";
			String mnc = "";
			String operator = this.telephonyManager.getNetworkOperator();
			if (!TextUtils.isEmpty(operator)) {
				mcc = operator.substring(0, 3);
				mnc = operator.substring(3);
			}
			CellLocation location = this.telephonyManager.getCellLocation();
			if ((location instanceof GsmCellLocation)) {
				GsmCellLocation gsmLocation = (GsmCellLocation) location;
				int lac = gsmLocation.getLac();
				int cid = gsmLocation.getCid();
				baseStationStr = String.format("%s.%s.%d.%d", new Object[] { mcc, mnc, Integer.valueOf(lac), Integer.valueOf(cid) });

			} else if ((location instanceof CdmaCellLocation)) {
				CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
				int baseStationId = cdmaLocation.getBaseStationId();
				int systemId = cdmaLocation.getSystemId();
				int netId = cdmaLocation.getNetworkId();
				baseStationStr = String.format("%s.%s.%d.%d.%d", new Object[] { mcc, mnc, Integer.valueOf(baseStationId), Integer.valueOf(systemId), Integer.valueOf(netId) });
			} else {
				Logger.log("ReportMgr.java", 0, 10, "MediaPlayerMgr", "getPhoneInfo, unknown celllocation.");
				baseStationStr = String.format("%s.%s.%d.%d", new Object[] { mcc, mnc, Integer.valueOf(0), Integer.valueOf(0) });
			}
		} catch (Exception e){
		}
		return baseStationStr;
	}
}
