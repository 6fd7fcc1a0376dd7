/*
 * Static helpers used across the player SDK: log wrappers, classification of content types and
 * video sources, display names for sources, assembly of BI statistics parameters, VIP, ad and
 * time-window checks, and lookups of the current sid, pid, vid and product code. Most methods read
 * the current playback state held statically by PlayInfoCenter (PlayData, play info, play params
 * and the play list helper), or cached objects in CoreInitializer memory, so results depend on
 * that state being set for the current playback. The two BI savers build a fresh map each call and
 * hand it to BIActionManager as common params. doRecommendData and doLearnData instead write
 * static fields of PlayBiTracker, which keep their values until the next call.
 */
package com.hm.playsdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.hm.playsdk.PlaySDK;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgControllerData;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.helper.vodPlayList.IPlayListHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.base.IPlayInfoRequest;
import com.hm.playsdk.info.impl.DispatchPlayInfoRequester;
import com.hm.playsdk.info.impl.cycle.CyclePlayInfoRequester;
import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo;
import com.hm.playsdk.info.impl.cycle.define.CyclePlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfoRequester;
import com.hm.playsdk.info.impl.webcast.WebCastPlayInfo;
import com.hm.playsdk.info.impl.webcast.WebCastPlayInfoRequester;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.stats.BIActionManager;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes.SupportItem;
import com.lib.app.model.PagedStringList;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.service.Logger;
import com.lib.share.AppShareManager;
import com.lib.util.StorageUtil;
import com.lib.view.widget.NetFocusImageView;
import com.lib.view.widget.toast.ToastWidget;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.CornerAdapterBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class PlayUtil {
	/**
	 * Every log line is written under this tag; the class-name argument only becomes a prefix
	 * inside the message.
	 */
	private static final String TAG = "play--";
	/**
	 * Prefix used by the one-argument overloads, so debugLog("x") logs "play->x" under the tag
	 * "play--".
	 */
	private static final String TAG_default = "play";
	/**
	 * Built on the first call to getPlaySrcNameMap and reused afterwards; null until then.
	 */
	private static Map<String, String> playSrcNameMap = null;

	/**
	 * The one-argument overloads differ from the two-argument ones only in using TAG_default as
	 * the prefix.
	 */
	public static void debugLog(String msg) {
		debugLog(TAG_default, msg);
	}

	public static void criticalLog(String msg) {
		criticalLog(TAG_default, msg);
	}

	public static void releaseLog(String msg) {
		releaseLog(TAG_default, msg);
	}

	public static void errorLog(String msg) {
		// Passes a null Throwable, so only the message is logged.
		errorLog(msg, null);
	}

	public static void errorLog(String msg, Throwable tr) {
		errorLog(TAG_default, msg, tr);
	}

	public static void debugLog(String className, String msg) {
		// Every two-argument form joins className and msg with "->" before handing the text to
		// PlayLog.
		PlayLog.debug(TAG, className + "->" + msg);
	}

	public static void criticalLog(String className, String msg) {
		// Goes to PlayLog.debug just as debugLog does, so the two calls give the same output.
		PlayLog.debug(TAG, className + "->" + msg);
	}

	public static void errorLog(String classname, String msg, Throwable tr) {
		PlayLog.error(TAG, classname + "->" + msg, tr);
	}

	public static void releaseLog(String className, String msg) {
		// Also goes to PlayLog.debug, at the same level as debugLog.
		PlayLog.debug(TAG, className + "->" + msg);
	}

	/**
	 * Shows the toast only when play params exist and their context is an Activity; otherwise
	 * nothing is shown and no error is raised. Duration 0 is passed through to ToastWidget.
	 */
	public static void showToast(String str) {
		if (PlayInfoCenter.getPlayParams() != null) {
			Context context = PlayInfoCenter.getPlayParams().getContext();
			if (context instanceof Activity) {
				ToastWidget.makeText((Activity) context, str,
						0).show();
			}
		}
	}

	/**
	 * Any non-empty type outside the six long-video types gives true: "hot" gives true, "movie"
	 * gives false, and null or "" gives false.
	 */
	public static boolean isNotSupportLongVideo(String type) {
		if (TextUtils.isEmpty(type)) {
			return false;
		} else if (!type.equals("movie") && !type.equals("tv")
				&& !type.equals("zongyi") && !type.equals("jilu")
				&& !type.equals("comic") && !type.equals("kids")) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否为推荐节目类型
	 */
	public static boolean isRecommendListType(String type) {
		// The literal is placed first in each equals call, so a null type returns false without
		// throwing.
		if ("hot".equals(type) || "mv".equals(type) || "xiqu".equals(type)
				|| "singer".equals(type) || "interest".equals(type)
				|| "game".equals(type) || "sports".equals(type)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Matches by substring, so codes such as "tencent2" also count. A null or empty src returns
	 * false.
	 */
	public static boolean isTencentSource(String src) {
		if (!TextUtils.isEmpty(src)
				&& (src.contains("qq") || src.contains("tencent"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Exact match against three codes; null returns false.
	 */
	public static boolean isWhaleyAndMangoSource(String src) {
		return "moguv".equals(src) || "moguStream".equals(src)
				|| "mango".equals(src);
	}

	/**
	 * The checks run in a fixed order and the first match wins, so the play mode and special
	 * defines take precedence over content type. playData must be non-null. Examples: in
	 * combination mode the result is "shortvideo" whatever the content type; for a plain item with
	 * content type "jilu" it is "tv"; for "hot" or null it is "default".
	 */
	public static String getDefaultCombination(PlayData playData) {
		String ret = "default";
		if (playData.getPlayMode() == PlayDefine.PlayMode.MODE_COMBINATION) {
			ret = "shortvideo";
		} else if (playData.checkSpecialDefine(1, 1)) {
			ret = "default";
		} else if (playData.checkSpecialDefine(1, 2)) {
			ret = "default";
		} else if (PlayDefine.PlayMode.MODE_CYCLE == playData.getPlayMode()) {
			ret = "cycle";
		} else if (PlayDefine.PlayMode.MODE_WEBCAST == playData.getPlayMode()) {
			ret = "webcast";
		} else if (68 == playData.getLinkType()) {
			ret = "default";
		} else {
			// Content types are folded into four keys: "movie" stays "movie"; zongyi, jilu, tv,
			// comic and kids all become "tv"; "live" stays "live"; anything else, null included,
			// becomes "default".
			ret = playData.getContentType();
			if (TextUtils.equals("movie", ret)) {
				ret = "movie";
			} else if (!TextUtils.equals("zongyi", ret)
					&& !TextUtils.equals("jilu", ret)
					&& !TextUtils.equals("tv", ret)
					&& !TextUtils.equals("comic", ret)
					&& !TextUtils.equals("kids", ret)) {
				if (TextUtils.equals("live", ret)) {
					ret = "live";
				} else {
					ret = "default";
				}
			} else {
				ret = "tv";
			}
		}

		return ret;
	}

	/**
	 * 根据秒获取时间
	 * 
	 * @return h:mm:ss 或 mm:ss
	 */
	public static String secendToTime(long time) {
		// Example: 3725 seconds gives hour 1, min 2, second 5, formatted as "1:02:05". Example:
		// 125 gives "02:05". Hours are not capped, so 90000 gives "25:00:00".
		long secend = time % 60;
		long min = time / 60 % 60;
		long hour = time / 3600;
		String ret;
		if (hour > 0)
			ret = String.format("%d:%02d:%02d", hour, min, secend);
		else
			ret = String.format("%02d:%02d", min, secend);
		return ret;
	}

	/**
	 * 判断当前视频是否为会员视频
	 */
	public static boolean checkIsVipVideo() {
		// Returns false when PlayData carries either special define or jump type 1, which
		// saveBIBaseData reports as "prevue". Otherwise, including when PlayData is null, the
		// video counts as VIP only when getCurrentVipType returns 1.
		boolean ret = false;
		final PlayData playData = PlayInfoCenter.getPlayData();
		if (playData != null
				&& (playData.checkSpecialDefine(1, 1)
						|| playData.checkSpecialDefine(1, 2)
						|| playData.getJumpType() == 1)) {
			ret = false;
		} else {
			ret = (getCurrentVipType() == 1);
		}
		return ret;
	}

	/**
	 * Returns true for back, the four D-pad directions, enter and menu, so callers can treat these
	 * keys as handled. Every other key returns false. The code is read through KeyUtil rather than
	 * from event.getKeyCode.
	 */
	public static boolean consumeBaseKeyEvent(KeyEvent event) {
		boolean ret = false;
		switch (KeyUtil.getKeyCode(event)) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_MENU:
			ret = true;
			break;
		}
		return ret;
	}

	public static void loadImg(Context context, NetFocusImageView iv,
			String url, int[] radius, final ImageLoadingListener listener) {
		// radius must hold at least four values, passed in order to the corner displayer. The same
		// placeholder drawable serves the loading, empty and failed states.
		Drawable drawable = PosterLoader.createPlaceholder(radius);
		iv.displayImageWithPlaceholdersAndDisplayer(url, drawable, drawable, drawable, new CornerAdapterBitmapDisplayer(radius[0], radius[1], radius[2], radius[3]));
	}

	/**
	 * Picks a source in this order: the first entry that passes isTencentSource, then the
	 * server-ranked match, then 0. A null list logs an error and returns 0. An empty list also
	 * returns 0, because the server lookup gives -1.
	 */
	public static int findMatchSourceIndex(List<PlaySource> playurlList) {
		int index = 0;

		if (playurlList == null) {
			PlayUtil.errorLog("playurlList is null ,return");
			return index;
		}

		for (int i = 0; i < playurlList.size(); i++) {
			PlaySource playItem = playurlList.get(i);
			if (playItem.source != null
					&& isTencentSource(playItem.source)) {
				return i;
			}
		}

		index = findMatchSourceByServer(playurlList);
		return index == -1 ? 0 : index;
	}

	/**
	 * Ranks each source by where its code appears in the server's cached display list; the lowest
	 * position wins. Because the comparison is strict, an earlier source keeps a tie. Example:
	 * list texts [a, b, c] and sources [c, b]: j=0 sets minRank 2 and index 0, then j=1 sets
	 * minRank 1 and index 1. Returns -1 when the cache is missing, is not a List, is empty or
	 * matches nothing. playurlList must be non-null.
	 */
	public static int findMatchSourceByServer(List<PlaySource> playurlList) {
		int index = -1;
		int minRank = Integer.MAX_VALUE;

		final Object showList = getVideoSourceListData();

		if (showList instanceof List<?>) {
			// The instanceof check covers only the List type, so the cached elements must really
			// be PlayTextItem for the .text reads to work.
			@SuppressWarnings("unchecked")
			ArrayList<PlayDefine.PlayTextItem> sortList = (ArrayList<PlayDefine.PlayTextItem>) showList;
			if (sortList != null && sortList.size() > 0) {
				for (int j = 0; j < playurlList.size(); j++) {
					PlaySource playItem = playurlList.get(j);
					String curSrcStr = playItem.source;
					if (curSrcStr == null)
						continue;

					for (int k = 0; k < sortList.size(); k++) {
						if (curSrcStr.equals(sortList.get(k).text)) {
							if (k >= 0 && k < minRank) {
								minRank = k;
								index = j;
								break;
							}
						}
					}

				}
			}
		}
		return index;
	}

	/**
	 * Calls notifyStatus with true on the HTTP requester, then returns the raw cached object,
	 * which may be null or of any type; callers type-check it.
	 */
	public static Object getVideoSourceMapData(){
		PlaySDK.getHttpRequest().notifyStatus(true, null);
		Object ret = CoreInitializer.getInstance()
				.getMemoryData("key_video_source_map");
		return ret;
	}

	public static Object getVideoSourceListData(){
		// Same read pattern as the map getter, but notifyStatus gets false here.
		PlaySDK.getHttpRequest().notifyStatus(false, null);
	  Object ret = CoreInitializer.getInstance()
				.getMemoryData("key_video_source_list");
	  return ret;
	}

	/**
	 * Returns null when the cache entry is missing, is not a Map, or lacks the key.
	 */
	public static String getVideoSourceShowName(String key) {
		PlaySDK.getHttpRequest().notifyStatus(true, null);
		Object dataObj = CoreInitializer.getInstance().getMemoryData(
				"key_video_show_name_map");
		String name = null;
		if (dataObj instanceof Map<?, ?>) {
			@SuppressWarnings("unchecked")
			Map<String, String> dataMap = (Map<String, String>) dataObj;
			if (dataMap != null && dataMap.containsKey(key)) {
				name = dataMap.get(key);
			}
		}
		return name;
	}

	/**
	 * Lookup order: the server show-name map, then the built-in table, then a fixed fallback
	 * label. An empty server name also falls through to the table.
	 */
	public static String getPlaySrcName(String playSrc) {
		PlayUtil.debugLog("PlayUtil.getPlaySrcName", "code:" + playSrc);
		String srcName = getVideoSourceShowName(playSrc);
		if (!TextUtils.isEmpty(srcName)) {
			PlayUtil.debugLog("PlayUtil.getPlaySrcName", "srcName:" + srcName);
		} else {
			if (getPlaySrcNameMap().containsKey(playSrc)) {
				srcName = getPlaySrcNameMap().get(playSrc);
			} else {
				srcName = "其它视频源";
			}
		}
		return srcName;
	}

	/**
	 * Several codes are aliases that map to the same label. Every caller gets the same mutable map
	 * instance.
	 */
	public static Map<String, String> getPlaySrcNameMap() {
		if (playSrcNameMap == null) {
			playSrcNameMap = new HashMap<String, String>();
			playSrcNameMap.put("sohu", "搜狐");
			playSrcNameMap.put("youku", "优酷");
			playSrcNameMap.put("pptv", "PPTV");
			playSrcNameMap.put("pps", "PPS");
			playSrcNameMap.put("qq", "腾讯");
			playSrcNameMap.put("tencent", "腾讯");
			playSrcNameMap.put("tencent2", "腾讯");
			playSrcNameMap.put("tv189", "TV189");
			playSrcNameMap.put("m1905", "电影网");
			playSrcNameMap.put("taomi", "淘米");
			playSrcNameMap.put("tudou", "土豆");
			playSrcNameMap.put("lekan", "乐看");
			playSrcNameMap.put("kumi", "酷米");
			playSrcNameMap.put("cntv", "央视网");
			playSrcNameMap.put("ku6", "酷六");
			playSrcNameMap.put("sina", "新浪");
			playSrcNameMap.put("ifeng", "凤凰网");
			playSrcNameMap.put("mtime", "时光网");
			playSrcNameMap.put("douban", "豆瓣");
			playSrcNameMap.put("yinyuetai", "音悦台");
			playSrcNameMap.put("qita", "其他视频源");
			playSrcNameMap.put("letv", "乐视");
			playSrcNameMap.put("leshi", "乐视");
			playSrcNameMap.put("qiyi", "爱奇艺");
			playSrcNameMap.put("iqiyi", "爱奇艺");
			playSrcNameMap.put("56com", "56.com");
			playSrcNameMap.put("56", "56.com");
			playSrcNameMap.put("wasu", "华数");
			playSrcNameMap.put("huashu", "华数");
			playSrcNameMap.put("xunlei", "迅雷看看");
			playSrcNameMap.put("kankan", "迅雷看看");
			playSrcNameMap.put("kankannews", "迅雷看看");
			playSrcNameMap.put("fengxing", "风行网");
			playSrcNameMap.put("funshion", "风行网");
			playSrcNameMap.put("fengxin", "风行网");
			playSrcNameMap.put("baiduyun","百度云视频");
			playSrcNameMap.put("baiduyun1","百度云(1)视频");
			playSrcNameMap.put("baiduyun2","百度云(2)视频");
		}
		return playSrcNameMap;
	}

	/**
	 * Builds the common BI params for normal playback. Keys such as vid, sid and eid are first set
	 * to "" so they are present even when no later step fills them, and later puts overwrite
	 * earlier ones. With a null play info, the map ends up holding only play_type "live", the
	 * session id and live_type "sport".
	 */
	public static void saveBIBaseData() {
		Map<String, String> commonParams = new HashMap<String, String>();
		IPlayInfo playInfo = PlayInfoCenter.getPlayInfo();
		if (playInfo != null) {
			commonParams.put("video_sid", playInfo.getSid());
			commonParams.put("video_contenttype", playInfo.getContentType());
			commonParams.put("video_name", playInfo.getTitle());
			commonParams.put("vid", "");
			commonParams.put("vid_title", "");
			commonParams.put("sid", "");
			commonParams.put("sid_title", "");
			commonParams.put("sid_content_type", "");
			commonParams.put("eid", "");
			commonParams.put("eid_title", "");
			commonParams.put("eid_content_type", "");
			PlayStateHolder playParam = PlayInfoCenter.getPlayParams();
			// Values from the current vod item replace vid and vid_title, and also replace the
			// video_contenttype set above.
			if(playParam != null && playParam.getCurrentItem() != null && playParam.getCurrentItem().vodInfo != null) {
				commonParams.put("vid", playParam.getCurrentItem().vodInfo.vid);
				commonParams.put("vid_title",
						playParam.getCurrentItem().vodInfo.title);
				commonParams.put("video_contenttype", playParam.getCurrentItem().vodInfo.contentType);
			}
			// A play info with no vid is reported through its own sid, title and type in the eid
			// fields.
			if (TextUtils.isEmpty(playInfo.getVid())) {
				commonParams.put("eid", playInfo.getSid());
				commonParams.put("eid_title", playInfo.getTitle());
				commonParams.put("eid_content_type", playInfo.getContentType());
			}
			// With vod detail info, both the episode fields and the sid fields come from the
			// detail pid and title. Otherwise the episode fields come from the play info itself,
			// and sid comes from PlayData's pid unless the jump type is 1.
			if (playInfo instanceof VodPlayInfo && ((VodPlayInfo) playInfo).detailInfo != null) {
				commonParams.put("episode_sid", ((VodPlayInfo) playInfo).detailInfo.getPid());
				commonParams.put("episode_name",
						((VodPlayInfo) playInfo).detailInfo.getTitle());
				commonParams.put("sid", ((VodPlayInfo) playInfo).detailInfo.getPid());
				commonParams.put("sid_title",
						((VodPlayInfo) playInfo).detailInfo.getTitle());
				commonParams.put("sid_content_type",
						((VodPlayInfo) playInfo).detailInfo.getContentType());
			} else {
				commonParams.put("episode_sid", playInfo.getSid());
				commonParams.put("episode_name", playInfo.getTitle());
				PlayData playData = PlayInfoCenter.getPlayData();
				if(playData != null && 1 != playData.getJumpType()){
					commonParams.put("sid", playData.getPid());
				}
			}
			// An empty or null product code is reported as "free".
			commonParams
					.put("member_type", TextUtils.isEmpty(playInfo
							.getProductCode()) ? "free" : playInfo
							.getProductCode());
			commonParams.put("live_type", "");
		}

		commonParams.put("play_type", "live");
		commonParams.put("play_session_id", BIActionManager
				.getInstance().getCurrentBIAction().sessionId);

		// play_type is overwritten in sequence: live, then positive for vod, then look once the ad
		// has finished, then prevue for jump type 1. With the ad finished and jump type 1, the
		// result is "prevue".
		if (playInfo instanceof VodPlayInfo) {
			commonParams.put("play_type", "positive");
			if (PlayInfoCenter.getPlayParams() != null
					&& PlayInfoCenter.getPlayParams().adFinished) {
				commonParams.put("play_type", "look");
			}

			PlayData playData = PlayInfoCenter.getPlayData();
			if (playData != null
					&& playData.getJumpType() == 1) {
				commonParams.put("play_type", "prevue");
			}
		} else if (playInfo instanceof CyclePlayInfo) {
			// For carousel playback the video fields come from the current program, but video_sid
			// keeps the outer play info's sid. When curPlayInfo is null, live_type stays "".
			BasePlayInfo curPlayInfo = ((CyclePlayInfo) playInfo).curPlayInfo;
			if (curPlayInfo != null) {
				commonParams.put("video_sid", playInfo.getSid());
				commonParams.put("video_contenttype",
						curPlayInfo.getContentType());
				commonParams.put("video_name", curPlayInfo.getTitle());

				commonParams.put("episode_sid", curPlayInfo.getPid());
				commonParams.put("episode_name", playInfo.getPTitle());

				commonParams.put("member_type",
						TextUtils.isEmpty(curPlayInfo.getProductCode()) ? "free"
								: curPlayInfo.getProductCode());
				commonParams.put("live_type", "carousel");
			}

		} else if (playInfo instanceof WebCastPlayInfo) {
			// Vod play info never reaches these branches, so for vod live_type stays "". Any other
			// non-null type, and a null play info, gets "sport".
			commonParams.put("live_type", "live");
		} else {
			commonParams.put("live_type", "sport");
		}

		BIActionManager.getInstance().setCommonParams(
				commonParams);
	}

	/**
	 * 错误上报统计，需要做容错，各种情况可能都有
	 */
	public static void saveErrorDataBIData() {
		// Builds the same BI keys from PlayData and the play list alone, so it still works when
		// the play info request failed. Every step checks for null, and member_type is always
		// "free".
		Map<String, String> commonParams = new HashMap<String, String>();
		PlayData playData = PlayInfoCenter.getPlayData();
		if (playData != null) {
			commonParams.put("vid", playData.getVid());
			commonParams.put("eid", playData.getSid());
			commonParams.put("sid", playData.getPid());
			IPlayListHelper playList = PlayInfoCenter.getPlayListHelper();
			// The play list item replaces the PlayData values only when the play index lies inside
			// [0, count). Otherwise the PlayData values set just above remain.
			if (playList != null && playList.getTotalCount() > 0) {
				commonParams.put("video_sid", playData.getSid());
				commonParams.put("video_contenttype", playData.getContentType());
				commonParams.put("video_name", playData.getTitle());
				int index = playData.getPlayIndex();
				if (index >= 0 && index < playList.getTotalCount()) {
					IPlayInfo info = playList.getItemData(index);
					if (info != null) {
						commonParams.put("video_sid", info.getSid());
						commonParams.put("video_contenttype",
								info.getContentType());
						commonParams.put("video_name", info.getTitle());
						commonParams.put("vid", info.getVid());
						commonParams.put("eid", info.getSid());
						commonParams.put("sid", info.getPid());
					}
				}
			}

			// The episode fields always come from PlayData, even when a play list item was found.
			commonParams.put("episode_sid", playData.getPid());
			commonParams.put("episode_name", playData.getListTitle());

			commonParams.put("member_type", "free");
			commonParams.put("live_type", "");
		}
		commonParams.put("play_type", "live");
		commonParams.put("play_session_id", BIActionManager
				.getInstance().getCurrentBIAction().sessionId);

		// Only a dispatching requester is inspected, through its inner requester. With any other
		// requester, play_type stays "live", and live_type stays as set earlier or is absent when
		// PlayData was null.
		IPlayInfoRequest requester = PlayInfoCenter.getRequester();
		if (requester instanceof DispatchPlayInfoRequester) {
			requester = ((DispatchPlayInfoRequester) requester).getRequester();
			if (requester instanceof VodPlayInfoRequester) {
				commonParams.put("play_type", "positive");
			} else if (requester instanceof CyclePlayInfoRequester) {
				commonParams.put("live_type", "carousel");
			} else if (requester instanceof WebCastPlayInfoRequester) {
				commonParams.put("live_type", "live");
			} else {
				commonParams.put("live_type", "sport");
			}
		}
		
		BIActionManager.getInstance().setCommonParams(
				commonParams);
	}
	
	/**
	 * 判断该视频是否需要打腾讯广告
	 */
	public static boolean isNeedPlayTencentAd(String sourceType, String sourceName) {
		// The stored PagedStringList is reused as an ad policy: pageIndex is an on/off switch,
		// items is a blacklist of "type_name" keys, and pageSize is a percentage. With no stored
		// config the ad always plays. The cast assumes any stored value is a PagedStringList.
		PagedStringList config = (PagedStringList) StorageUtil.getMemory(
				"key_ad_tencent_strategy");
		if (config != null) {

			PlayUtil.debugLog("GeneralDataManager", "strategy result = "
					+ config.pageIndex);
			if (config.pageIndex == 0) {// 服务器端配置为0
				return false;
			}
			PlayUtil.debugLog("GeneralDataManager", "contentSource = "
					+ sourceType + "_" + sourceName);
			if (config.items.contains(sourceType + "_" + sourceName)) {// 服务器端配置包含该contentType时，也不需要打广告
				PlayUtil.debugLog("GeneralDataManager",
						"blackList contains contentSource");
				return false;
			}
			// randomNum lies in 0..99, and the ad plays when it is at most pageSize. So pageSize
			// 30 allows values 0..30, 31 of 100, and pageSize 100 always plays.
			int randomNum = (int) (Math.random() * 100);
			PlayUtil.debugLog("GeneralDataManager", "strategy.percent = "
					+ config.pageSize + ",strategy random number = "
					+ randomNum);
			if (randomNum > config.pageSize) {
				PlayUtil.debugLog("GeneralDataManager",
						"the random number is not within strategy.percent");
				// 随机数超出服务器端配置的比例时不打广告
				return false;
			}
		}
		return true;
	}

	/**
	 * 用户服务的鉴权使用，目前如果是有pid的设置pid
	 */
	public static String getAuthSid() {
		// A non-empty pid from PlayData wins over the play info's sid. The result is "" when both
		// are absent.
		String ret = "";
		if (PlayInfoCenter.getPlayInfo() != null) {
			ret = PlayInfoCenter.getPlayInfo().getSid();
		}
		if (PlayInfoCenter.getPlayData() != null) {
			if (!TextUtils.isEmpty(PlayInfoCenter.getPlayData().getPid())) {
				ret = PlayInfoCenter.getPlayData().getPid();
			}
		}
		return ret;
	}
	
	/**
	 * Checks whether server time falls in any "start-end" window from the shared config string
	 * list. Plain string comparison works because both sides are zero-padded 24-hour "HH:mm", and
	 * both ends are inclusive. Example: "8:5-22:30" becomes "08:05".."22:30", which contains
	 * "21:00". Entries without "-", with other than two parts, or with an empty part are skipped,
	 * and a window whose start is later than its end matches no time.
	 */
	public static boolean isAutoTime(){
		boolean ret = false;
		List<String> lst = AppShareManager.getInstance().getConfig().stringList;
		if(lst != null && !lst.isEmpty()){
			// SimpleDateFormat formats the server time in the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	    	String nowTimeStr = sdf.format(new Date(Logger.getInstance().getServerTime()));
			for(String timeStr : lst){
				if(TextUtils.isEmpty(timeStr)){
					continue;
				}
				if(timeStr.contains("-")){
					String[] timePeriod = timeStr.split("-");
					if(2 != timePeriod.length){
						continue;
					}
					if(TextUtils.isEmpty(timePeriod[0]) || TextUtils.isEmpty(timePeriod[1])){
						continue;
					}
					String startTimeStr = redressTimeStr(timePeriod[0]);
					String endTimeStr = redressTimeStr(timePeriod[1]);
					if(startTimeStr != null && endTimeStr != null){
				    	if(startTimeStr.compareTo(nowTimeStr) <= 0 && endTimeStr.compareTo(nowTimeStr) >= 0){
				    		ret = true;
				    		break;
				    	}
					}
				}
			}
		}
    	return ret;
	}
	
	/**
	 * Removes spaces and left-pads hour and minute to two digits, so "9: 5" becomes "09:05".
	 * Returns null when there is no colon, and the caller then skips that window.
	 */
	private static String redressTimeStr(String str){
		String timeStr = null;
		if(str.contains(":")){
			str = str.replaceAll(" ", "");
			String[] timeStrArr = str.split(":");
			String hour = timeStrArr[0];
			String min = timeStrArr[1];
			while(hour.length() < 2){
				hour = "0" + hour;
			}
			while(min.length() < 2){
				min = "0" + min;
			}
			timeStr = hour + ":" + min;
		}
		return timeStr;
	}

	public static boolean viewIsShow(String name) {
		return viewIsShow(name, null);
	}

	/**
	 * Asks the controller through the message center whether the named view is shown. Any reply
	 * that is not a Boolean, null included, counts as false.
	 */
	public static boolean viewIsShow(String name, String listenerName) {
		Object retObj = WorkMsgCenter.getInstance().dispatchMsg(
				new MsgControllerData(6, name, listenerName));
		boolean ret = false;
		if (retObj instanceof Boolean) {
			ret = ((Boolean) retObj).booleanValue();
		}
		return ret;
	}

	/**
	 * Returns true unconditionally; no state is read.
	 */
	public static boolean isPlayerHighConfig() {
		return true;
	}

	/**
	 * 节目列表的位置，如果是降序，需要调整position
	 * 
	 * @param position
	 * @return position, 如果是降序的则返回是实际数据的位置，
	 */
	public static int getProgramListPosition(int position) {
		// Turns a list position into a data position when the list is shown in reverse. That is
		// the case when the Boolean cached under the pid differs from params.progressVisible.
		// Example: count 10 and position 2 give 7. Positions at or beyond the count, and every
		// case without the cached Boolean, are returned unchanged.
		int ret = position;
		PlayData data = PlayInfoCenter.getPlayData();
		PlayStateHolder params = PlayInfoCenter.getPlayParams();
		if (data != null && !TextUtils.isEmpty(data.getPid()) && params != null) {
			Object isChoose = CoreInitializer.getInstance().getMemoryData(
					data.getPid());
			if (isChoose instanceof Boolean) {
				if (((Boolean) isChoose).booleanValue() != params.progressVisible) {
					IPlayListHelper helper = PlayInfoCenter.getPlayListHelper();
					if (helper != null && helper.getTotalCount() > 0) {
						if (position < helper.getTotalCount()) {
							ret = helper.getTotalCount() - position - 1;
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Clamps the play index to 0 when it is negative, past the end or the list is empty. It then
	 * maps through getProgramListPosition, so the result is a display position.
	 */
	public static int getSecondMenuSelectedIndex() {
		PlayData playData = PlayInfoCenter.getPlayData();
		IPlayListHelper helper = PlayInfoCenter.getPlayListHelper();
		int index = 0;
		if (playData != null && helper != null) {
			index = playData.getPlayIndex();
			int count = helper.getTotalCount();
			if (index < 0 || count <= 0 || index >= count) {
				index = 0;
			}
		}
		return getProgramListPosition(index);
	}

	/**
	 * Starts from PlayData's pid. For carousel playback a non-empty linkSid of the current program
	 * replaces it, and for vod with detail info the detail pid always replaces it. Returns "" when
	 * there is no PlayData.
	 */
	public static String getCurrentPid() {
		String pid = "";
		if (PlayInfoCenter.getPlayData() != null) {
			pid = PlayInfoCenter.getPlayData().getPid();
			if (PlayInfoCenter.getPlayInfo() instanceof CyclePlayInfo) {
				CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM programItem = ((CyclePlayInfo) PlayInfoCenter
						.getPlayInfo()).curPlayItem;
				if (programItem != null
						&& !TextUtils.isEmpty(programItem.linkSid)) {
					pid = programItem.linkSid;
				}
			} else if (PlayInfoCenter.getPlayInfo() instanceof VodPlayInfo) {
				VodPlayInfo playinfo = ((VodPlayInfo) PlayInfoCenter
						.getPlayInfo());
				if (playinfo.detailInfo != null) {
					pid = playinfo.detailInfo.getPid();
				}
			}
		}
		return pid;
	}

	/**
	 * For carousel playback the current program's sid replaces the outer sid; "" when there is no
	 * play info.
	 */
	public static String getCurrentSid() {
		String sid = "";
		if (PlayInfoCenter.getPlayInfo() != null) {
			sid = PlayInfoCenter.getPlayInfo().getSid();
			if (PlayInfoCenter.getPlayInfo() instanceof CyclePlayInfo) {
				BasePlayInfo playinfo = ((CyclePlayInfo) PlayInfoCenter
						.getPlayInfo()).curPlayInfo;
				if (playinfo != null) {
					sid = playinfo.getSid();
				}
			}
		}
		return sid;
	}

	/**
	 * Prefers the current vod item's vid and falls back to PlayData's vid when that is empty.
	 */
	public static String getCurrentVid() {
		String vid = "";
		if (PlayInfoCenter.getPlayInfo() != null
				&& PlayInfoCenter.getPlayInfo() instanceof VodPlayInfo) {
			PlayStateHolder playParam = PlayInfoCenter.getPlayParams();
			if(playParam != null && playParam.getCurrentItem() != null && playParam.getCurrentItem().vodInfo != null){
				vid = playParam.getCurrentItem().vodInfo.vid;
			}
		}
		if (TextUtils.isEmpty(vid) && PlayInfoCenter.getPlayData() != null) {
			vid = PlayInfoCenter.getPlayData().getVid();
		}
		return vid;
	}

	/**
	 * 得到当前的视频会员类型
	 */
	public static int getCurrentVipType() {
		// Later sources override earlier ones: the play info's vip type, then the current vod
		// item's for vod, then the current program's for carousel. 0 when there is no play info.
		int vipType = 0;
		if (PlayInfoCenter.getPlayInfo() != null) {
			vipType = PlayInfoCenter.getPlayInfo().getVipType();
			if (PlayInfoCenter.getPlayInfo() instanceof VodPlayInfo) {
				PlayStateHolder playParam = PlayInfoCenter.getPlayParams();
				if(playParam != null && playParam.getCurrentItem() != null && playParam.getCurrentItem().vodInfo != null){
					vipType = playParam.getCurrentItem().vodInfo.vipType;
				}
			}
			if (PlayInfoCenter.getPlayInfo() instanceof CyclePlayInfo) {
				BasePlayInfo playinfo = ((CyclePlayInfo) PlayInfoCenter.getPlayInfo()).curPlayInfo;
				if (playinfo != null) {
					vipType = playinfo.getVipType();
				}
			}
		}
		return vipType;
	}
	
	/**
	 * 获取当前影片的productCode
	 */
	public static String getCurrentProductCode() {
		// For vod the fallback chain is detail info, then PlayData, then the play info itself.
		// Other play info types give "", and a null result is normalised to "".
		String productCode = "";
		if (PlayInfoCenter.getPlayInfo() instanceof CyclePlayInfo) {
			BasePlayInfo playInfo = ((CyclePlayInfo) PlayInfoCenter.getPlayInfo()).curPlayInfo;
			if(null != playInfo){
				productCode = playInfo.getProductCode();
			}
		} else if (PlayInfoCenter.getPlayInfo() instanceof VodPlayInfo) {
			VodPlayInfo playInfo = (VodPlayInfo) PlayInfoCenter.getPlayInfo();
			if (null != playInfo.detailInfo) {
				productCode = playInfo.detailInfo.productCode;
			}
			if (TextUtils.isEmpty(productCode)) {
				PlayData playData = PlayInfoCenter.getPlayData();
				if (null != playData) {
					productCode = playData.getProductCode();
				}
			}
			if (TextUtils.isEmpty(productCode)) {
				productCode = playInfo.getProductCode();
			}
		} 
		if(TextUtils.isEmpty(productCode)){
			productCode = "";
		}
		return productCode;
	}
	
	/**
	 * 用户是否可以播放本片（只针对vip影片）
	 * @return boolean true可以播放，false不可以播放
	 */
	public static boolean userIsCanPlayVipProgram() {
		// A non-VIP video is always playable. For a VIP video, only a Boolean true reply to the
		// dispatched play event brings membership into play; then the product must be supported
		// and the user must hold the member right. Any other reply leaves the video playable.
		if(PlayUtil.checkIsVipVideo()){
			Object result = WorkMsgCenter.getInstance().dispatchMsg(new MsgPlayEvent(28));
			if(null != result && result instanceof Boolean && (Boolean) result){
				SupportItem supportItem = MemberManager.getInstance().findSupport(getCurrentProductCode(), false);
				if(null != supportItem && supportItem.supported){
					if(MemberManager.getInstance().hasMemberRight(PlayUtil.getCurrentProductCode())){
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * alg and biz come from the current route URI's query first and fall back to the play info's
	 * algorithm type and module code. getQueryParameter may return null, and TextUtils.isEmpty
	 * treats that as empty. The values stay in PlayBiTracker's static fields until the next call.
	 */
	public static void doRecommendData( IPlayInfo playInfo){
		Uri uri = AppRouterUtil.getCurrPageRouteUri();
		String alg = "";
		String biz = "";
		if(null != uri){
			alg = uri.getQueryParameter("alg");
			biz = uri.getQueryParameter("biz");
		}
		if(TextUtils.isEmpty(alg) && playInfo instanceof BasePlayInfo){
			alg = ((BasePlayInfo)playInfo).getAlgorithmType();
		}
		if(TextUtils.isEmpty(biz) && playInfo instanceof BasePlayInfo){
			biz = ((BasePlayInfo)playInfo).getModuleCode();
		}
		PlayBiTracker.alg = alg;
		PlayBiTracker.biz = biz;
	}
	
	/**
	 * Takes expand data from the play list item at the play index when the list is non-empty,
	 * otherwise from PlayData itself. Each of the four fields is read only when its value is a
	 * String, otherwise it stays "".
	 */
	public static void doLearnData(){
		PlayData playData = PlayInfoCenter.getPlayData();
		Map<String, Object> expandData = null;
		IPlayListHelper playList = PlayInfoCenter.getPlayListHelper();
		if(null != playData && null != playList && playList.getTotalCount() > 0){
			// getPlayIndex is not bounds-checked here against getTotalCount, unlike in
			// saveErrorDataBIData.
			IPlayInfo info = playList.getItemData(playData.getPlayIndex());
			if(null != info){
				expandData = info.getExpandData();
			}
		}else if(null != playData){
			expandData = playData.getExpandData();
		}
		String courseSid = "";
		String subjectSid = "";
		String subjectStatus = "";
		String subjectOriginStatus = "";
		if(null != expandData){
			if(expandData.containsKey("course_sid") && expandData.get("course_sid") instanceof String){
				courseSid = (String)expandData.get("course_sid");
			}
			if(expandData.containsKey("subject_sid") && expandData.get("subject_sid") instanceof String){
				subjectSid = (String)expandData.get("subject_sid");
			}
			if(expandData.containsKey("subject_status") && expandData.get("subject_status") instanceof String){
				subjectStatus = (String)expandData.get("subject_status");
			}
			if(expandData.containsKey("subject_origin_status") && expandData.get("subject_origin_status") instanceof String){
				subjectOriginStatus = (String)expandData.get("subject_origin_status");
			}
		}
		// Only the two sid fields fall back to the route URI query, and the two status fields have
		// no fallback. A missing query parameter may leave the sid value null.
		Uri uri = AppRouterUtil.getCurrPageRouteUri();
		if(TextUtils.isEmpty(courseSid) && null != uri){
			courseSid = uri.getQueryParameter("courseSid");
		}
		if(TextUtils.isEmpty(subjectSid) && null != uri){
			subjectSid = uri.getQueryParameter("subjectSid");
		}
		PlayBiTracker.courseSidValue = courseSid;
		PlayBiTracker.subjectSidValue = subjectSid;
		PlayBiTracker.subjectStatusValue = subjectStatus;
		PlayBiTracker.subjectOriginStatusValue = subjectOriginStatus;
	}
}
