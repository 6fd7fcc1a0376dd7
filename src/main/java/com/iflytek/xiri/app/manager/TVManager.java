/*
 * Live-TV control of the voice module, kept entirely in static fields. updateChannelList and
 * clearChannels maintain a per-package channel store that channels() reads back for every lookup,
 * and notifyTVLiveStatus records which app is playing live and on which channel. Channel commands
 * use that state to choose a target package and leave through send, while the show methods filter
 * the stored EPG by channel, word and time span and reply through the Feedback they are given.
 * init must run before anything else, because the preferences, the Context and mFeedback all come
 * from it.
 */
package com.iflytek.xiri.app.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.iflytek.xiri.Feedback;
import com.iflytek.xiri.inside.tv.TV;
import com.iflytek.xiri.utility.MyLog;
import com.iflytek.xiri.video.channel.Channel;
import com.iflytek.xiri.video.channel.ChannellistManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Live TV: the channel lists that live-TV apps upload (stored per package in "tvlive_channellist"
 * as {"channel":[{name, number, epg:[{title, starttime, endtime, video}]}]}), the live status they
 * report, channel changes sent to them as "com.iflytek.xiri2.app.NOTIFY" with _command "_tv_live",
 * and the programme lists shown from the stored EPG. Times are "yyyy-MM-dd HH:mm:ss".
 */
public class TVManager {
	public static final String TVLIVE_CHANNEL = "tvlive_channellist";
	private static final String TAG = "TVManager";
	/**
	 * These three change only in notifyTVLiveStatus; a not-live report resets both names to empty.
	 */
	private static boolean mLive = false;
	private static String mLiveChannelName = "";
	private static String mActivePackageName = "";
	static Context mContext;
	static Feedback mFeedback;

	public static void init(Context context) {
		mContext = context;
		mFeedback = new Feedback(context);
	}

	private static SharedPreferences prefs() {
		// MODE_MULTI_PROCESS makes Android reread the file after another process has written it.
		return mContext.getSharedPreferences(TVLIVE_CHANNEL, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
	}

	/** Stores the "channel" JSON array of the sending package, then uploads all channel words. */
	public static void updateChannelList(Context context, Intent intent) {
		String pkg = intent.getStringExtra("packagename");
		if (TextUtils.isEmpty(pkg))
			pkg = TV.getAppPackage();
		try {
			// A missing or malformed "channel" extra throws and is only logged, so nothing is
			// stored or uploaded; otherwise the package's old list is replaced whole and committed
			// synchronously before the upload starts.
			JSONArray channels = new JSONArray(intent.getStringExtra("channel"));
			prefs().edit().putString(pkg, new JSONObject().put("channel", channels).toString()).commit();
			ChannellistManager.uploadChannellistTOCloud(context);
		} catch (Exception e) {
			MyLog.logD(TAG, "updateChannelList: " + e.getMessage());
		}
	}

	public static void clearChannels(String packageName) {
		prefs().edit().remove(packageName).commit();
	}

	/** Each stored channel with the package that listed it, in the order stored. */
	private static List<Object[]> channels() {
		List<Object[]> list = new ArrayList<Object[]>();
		// Channels keep their array order within a package, while the order between packages is
		// that of the map getAll returns; a bad entry is logged and skipped and the other packages
		// are still read.
		for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
			try {
				JSONArray array = new JSONObject(String.valueOf(e.getValue())).getJSONArray("channel");
				for (int i = 0; i < array.length(); i++)
					list.add(new Object[] { e.getKey(), new Channel(array.getJSONObject(i), i) });
			} catch (Exception ex) {
				MyLog.logD(TAG, "bad channel list of " + e.getKey());
			}
		}
		return list;
	}

	public static void notifyTVLiveStatus(Context context, Intent intent) {
		// Only an empty package name is ignored; a missing one is null, so it still updates the
		// state.
		if (!"".equals(intent.getStringExtra("packagename"))) {
			mLive = intent.getBooleanExtra("tvlive", false);
			mActivePackageName = mLive ? intent.getStringExtra("packagename") : "";
			String name = intent.getStringExtra("channelname");
			mLiveChannelName = mLive && name != null ? name : "";
			MyLog.logD(TAG, "notifyTVLiveStatus live=" + mLive + " channelname=" + mLiveChannelName);
		}
	}

	public static boolean isLiveStatus() {
		return mLive;
	}

	public static String getLiveChannelName() {
		return mLive ? mLiveChannelName : "";
	}

	private static void send(String pkg, String action, String key, String value) {
		Intent tmp = new Intent("com.iflytek.xiri2.app.NOTIFY");
		tmp.putExtra("_command", MultiSelectManager.TV_LIVE);
		tmp.putExtra("_action", action);
		if (key != null)
			tmp.putExtra(key, value);
		tmp.setPackage(pkg);
		try {
			mContext.startService(tmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** To the live app on screen, else to the app chosen for "_tv_live". */
	private static void sendToLiveApp(final String action, final String key, final String value, String done) {
		// The live app on screen gets the command directly. Otherwise the user gets a notice if no
		// app handles "_tv_live", or the chooser if one does, and only the chooser's onDo sends.
		// In both paths the feedback is given before sending.
		if (mLive && !"".equals(mActivePackageName)) {
			mFeedback.feedback(done, 2);
			send(mActivePackageName, action, key, value);
			return;
		}
		MultiSelectManager multi = MultiSelectManager.getInstance(mContext);
		if (!multi.queryAppSupportCategory(MultiSelectManager.TV_LIVE)) {
			mFeedback.feedback("没有可用的电视直播应用！", 4);
			return;
		}
		mFeedback.feedback(done, 2);
		multi.onMultiAppSelectViewShow(MultiSelectManager.TV_LIVE, new MultiSelectManager.IDOListener() {
			@Override
			public void onNothingSupport() {
			}

			@Override
			public void onDo(String packname) {
				send(packname, action, key, value);
			}

			@Override
			public void onArgusNotSupport(List groupedApps) {
			}
		}, null);
	}

	/** "Watch TV": opens live TV. */
	public static void changeChannel(Intent intent) {
		if (mLive) {
			mFeedback.feedback("电视直播已打开！", 4);
			return;
		}
		sendToLiveApp("OPEN", null, null, "打开电视直播");
	}

	public static void changeChannelByNum(Intent intent, int num) {
		sendToLiveApp("CHANGECHANNELBYNUM", "channelnum", String.valueOf(num), num + "台");
	}

	/** Tunes to the first of the names that a stored channel list holds. */
	public static void changeChannleByName(Intent intent, ArrayList<String> names, boolean global) {
		if (names == null || names.isEmpty())
			return;
		List<Object[]> all = channels();
		// Names are tried in the given order, and the first one found in any stored list wins.
		// When live, the command goes to the playing app even if another package listed the
		// channel. Asking for the channel already on gives only a notice.
		for (String name : names) {
			for (Object[] pc : all) {
				Channel channel = (Channel) pc[1];
				if (name.equals(channel.name)) {
					if (name.equals(getLiveChannelName())) {
						mFeedback.feedback("已在" + name + "！", 4);
						return;
					}
					mFeedback.feedback(name, 2);
					send(mLive ? mActivePackageName : (String) pc[0], "CHANGECHANNELBYNAME", "channelname", name);
					return;
				}
			}
		}
		mFeedback.feedback("没有找到" + names.get(0) + "频道！", 4);
	}

	public static void nextChannel(Intent intent) {
		mFeedback.feedback("下一频道", 2);
		// mLive is not checked here; the target is whatever mActivePackageName holds.
		send(mActivePackageName, "NEXTCHANNEL", null, null);
	}

	public static void prevChannel(Intent intent) {
		mFeedback.feedback("上一频道", 2);
		send(mActivePackageName, "PREVCHANNEL", null, null);
	}

	private static String extra(Intent intent, String key) {
		String value = intent.getStringExtra(key);
		return value == null ? "" : value;
	}

	private static boolean inSpan(Channel.Program p, String start, String end) {
		// Plain string comparison matches time order because both values are zero-padded
		// "yyyy-MM-dd HH:mm:ss". A programme passes if it starts before end and ends after start,
		// and an empty bound is open. Example: for a 20:00–21:00 span, a 19:30–20:15 programme
		// passes and one ending at 20:00 does not.
		return ("".equals(end) || p.starttime.compareTo(end) < 0) && ("".equals(start) || p.endtime.compareTo(start) > 0);
	}

	private static String time(String t) {
		// Characters 11 to 15 of a full timestamp are HH:mm; shorter text is shown unchanged.
		return t.length() >= 16 ? t.substring(11, 16) : t;
	}

	private static void show(Feedback reply, String title, List<String> lines, String none) {
		if (lines.isEmpty()) {
			reply.feedback(none, 4);
			return;
		}
		StringBuilder sb = new StringBuilder(title);
		for (String line : lines)
			sb.append('\n').append(line);
		reply.feedback(sb.toString(), Feedback.Dialog);
	}

	/** Programmes of one channel in the asked span (the whole list when none is given). */
	public static void showChannelEpgOsdView(Intent intent, Feedback reply, String dateString, String channelName) {
		String start = extra(intent, "starttime");
		String end = extra(intent, "endtime");
		List<String> lines = new ArrayList<String>();
		for (Object[] pc : channels()) {
			Channel channel = (Channel) pc[1];
			// The first channel with this exact name and a programme list is used, then the loop
			// stops, so same-named channels of other packages are skipped.
			if (!channelName.equals(channel.name) || channel.programList == null)
				continue;
			for (Object o : channel.programList) {
				Channel.Program p = (Channel.Program) o;
				if (inSpan(p, start, end))
					lines.add(time(p.starttime) + " " + p.title);
			}
			break;
		}
		show(reply, dateString + channelName + "节目单", lines, "没有" + dateString + channelName + "的节目单！");
	}

	/** Channels whose name holds the asked category, e.g. "体育". */
	public static void showChannelSearchOsdView(Intent intent, Feedback reply) {
		String category = extra(intent, "category");
		List<String> lines = new ArrayList<String>();
		for (Object[] pc : channels()) {
			Channel channel = (Channel) pc[1];
			// An empty category is contained in every name, so all channels are listed; a name
			// stored by several packages appears only once.
			if (channel.name.contains(category) && !lines.contains(channel.name))
				lines.add(channel.name);
		}
		show(reply, category + "频道", lines, "没有" + category + "频道！");
	}

	/** Programmes in the asked span whose title holds the name or category. */
	public static void showEpgSearchOsdView(Intent intent, Feedback reply) {
		String name = extra(intent, "name");
		String word = "".equals(name) ? extra(intent, "category") : name;
		search(reply, word, extra(intent, "tvchannel"), extra(intent, "starttime"), extra(intent, "endtime"),
				extra(intent, "info"));
	}

	/** Programmes on air now, for the asked category or channel. */
	public static void showLiveProgramOsdView(Intent intent, Feedback reply) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// "now~" serves as the end bound because '~' sorts after digits and space, so a programme
		// starting exactly now still compares below it; the result is programmes with start ≤ now
		// < end.
		search(reply, extra(intent, "category"), extra(intent, "tvchannel"), now, now + "~", extra(intent, "info"));
	}

	/** When and where a named programme is on. */
	public static void showVideoEpgOsdView(Intent intent, Feedback reply) {
		search(reply, extra(intent, "name"), extra(intent, "channelName"), extra(intent, "starttime"),
				extra(intent, "endtime"), extra(intent, "name"));
	}

	private static void search(Feedback reply, String word, String channelName, String start, String end, String info) {
		List<String> lines = new ArrayList<String>();
		for (Object[] pc : channels()) {
			Channel channel = (Channel) pc[1];
			// Unlike showChannelEpgOsdView, every matching channel of every package adds lines,
			// and an empty channel name searches them all.
			if ((!"".equals(channelName) && !channelName.equals(channel.name)) || channel.programList == null)
				continue;
			for (Object o : channel.programList) {
				Channel.Program p = (Channel.Program) o;
				if (p.title.contains(word) && inSpan(p, start, end))
					lines.add(p.starttime.substring(0, Math.min(16, p.starttime.length())) + " " + channel.name + " " + p.title);
			}
		}
		show(reply, info, lines, "没有找到" + info + "的节目！");
	}
}
