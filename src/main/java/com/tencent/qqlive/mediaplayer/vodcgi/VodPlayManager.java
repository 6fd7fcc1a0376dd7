/*
 * Fetches on-demand video info for the player: each of the three request methods takes a new
 * request id from a shared counter, asks PlayTaskManager for a VideoInfo through a
 * VideoInfoCallback, and reports the result to the PlayListener as play info or as a data event.
 * Replies are kept in videoInfos and errorCodes keyed by request id, and the URL, error-string and
 * timecost getters read them back by that id. When the VOD CGI cache setting is on,
 * startOnlineOrOfflinePlay and setNextVid first look in CgiCacheManager, and successful replies
 * are stored there. setCookie, setIsVip and setOpenApi must be called before a request method to
 * shape its request and cache key, while stopPlay cancels the current play callback and clears
 * isVip. Many of the remaining interface methods do nothing or return fixed values.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.httpproxy.apiinner.PlayListener;
import com.tencent.httpproxy.apiinner.PlayTimecostReport;
import com.tencent.httpproxy.apiinner.AdvDownloadCallback;
import com.tencent.httpproxy.apiinner.PrepareCallback;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak.PlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.utils.CgiCacheManager;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ScheduledExecutor;
import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class VodPlayManager implements IPlayManager{
	private Context context;
	private PlayListener playListener;

	/**
	 * Id of the most recent request; getCurrentPlayURL and getCurrentPlayCDNURL read videoInfos
	 * with it, and the cache-hit runnable reads it when it runs.
	 */
	private int requestId = 0;
	/**
	 * Static, so it is shared by all instances and advanced by every request method: ids start at
	 * 20000 and rise by one per request, whichever instance issued it.
	 */
	private static int sRequestSeq = 20000;	
	private String vid;
	private String definition;
	private boolean isVip = false;
	/**
	 * Last play URL taken from a VideoInfo by buildPlayURLMP4; empty until then, and the final
	 * fallback of the current-URL getters.
	 */
	private String playUrl = "";
	/**
	 * First CDN URL once one is known; while non-empty it is returned as is, and only
	 * buildPlayURLMP4 replaces it.
	 */
	private String currentPlayUrl = "";
	/**
	 * Callback of the latest startOnlineOrOfflinePlay request; stopPlay cancels only this one, and
	 * its handlers compare against it to tell whether they are still current.
	 */
	private VideoInfoCallback playCallback;

	private String openApiAppId = "";
	private String openApiUrl = "";
	private String openApiSecret = "";
	private String openApiToken = "";
	private String cookie = "";
	/**
	 * Set from params on each start call and used as the last part of the cache key.
	 */
	private String codecTag = "";
	/**
	 * Turned off when params carries previd, which skips both the cache read and the cache write
	 * for that request.
	 */
	private boolean useCgiCache = true;

	/**
	 * Error codes from failed replies, keyed by request id; a read for an absent id gives 0.
	 */
	private SparseIntArray errorCodes = new SparseIntArray();
	/**
	 * Replies keyed by request id; no method here removes entries.
	 */
	private SparseArray<VideoInfo> videoInfos = new SparseArray<VideoInfo>();

	@Override
	public int startOnlineOrOfflinePlay(final Context context, int rawDefId,
			String url, String vid, String definition, boolean isPlay,
			boolean finished, int offset, PlayListener playListener,
			Map<String, String> startPlayReport, Map<String, String> params) {

		// Without an application context nothing is requested, and -1 is returned instead of a
		// request id.
		Context globalContext = TencentVideo.getApplicationContext();
		if (globalContext == null) {
			Logger.log("DownloadFacadeOnlyGetUrl.java", 0, 10,
					"MediaPlayerMgr",
					" TencentVideo getapplication is null return! ");
			return -1;
		} else {
			// The id is taken before the cache lookup, so a cache hit also consumes one.
			requestId = sRequestSeq++;
			// A null context falls back to the application context, which was just checked to be
			// non-null.
			Context c = null == context ? TencentVideo.getApplicationContext()
					: context;

			this.playListener = playListener;
			this.context = c;
			this.vid = vid;
			this.definition = definition;

			// When params is null, codecTag and useCgiCache keep the values left by the previous
			// call.
			if (params != null) {
				if(params.containsKey("hevclv")){
					codecTag = "hevclv";
				}else{
					codecTag = "";
				}
				if(params.containsKey("previd")){
					useCgiCache = false;
				}else{
					useCgiCache = true;
				}
			}

			// 优先从cgi缓存里读取videoinfo数据
			if (PlayerConfig.is_use_cgi_cache_for_vod
					.getValue().booleanValue() && useCgiCache) {
				final CgiCacheManager cacheManager = CgiCacheManager
						.getInstance(this.context);
				try {
					// Any failure in the lookup or the cast, or a null play URL, is caught below,
					// and the code falls through to a network request.
					String key = buildCacheKey(vid, definition, codecTag);
					final VideoInfo videoInfo = (VideoInfo) cacheManager
							.get(key);
					if (videoInfo != null) {
						// The cached reply is reused only if whether its play URL is XML matches
						// whether XML is allowed now; an XML URL while XML is not allowed, or a
						// plain URL while it is, is logged and skipped.
						if ((videoInfo.getPlayUrl().contains("<?xml") && !CaptureSupport
								.isXmlAllowed(this.context))
								|| (!videoInfo.getPlayUrl().contains("<?xml") && CaptureSupport
										.isXmlAllowed(this.context))) {
							Logger.log("DownloadFacadeOnlyGetUrl.java", 0,
									40, "MediaPlayerMgr",
									"startOnlineOrOfflinePlay, have local cache, but cannot use");
						} else {
							Logger.log("DownloadFacadeOnlyGetUrl.java", 0,
									40, "MediaPlayerMgr",
									"startOnlineOrOfflinePlay, have local cache, return ");
							// 模拟一次以前的网络成功回调

							videoInfos.put(requestId, videoInfo);
							// The listener is called 10 ms later on the executor, so the caller
							// gets the returned id before the play info arrives; this path passes
							// the VideoInfo itself, not its raw or JCE form.
							ScheduledExecutor.getInstance().schedule(
									new Runnable() {

										@Override
										public void run() {
											// 模拟一次以前的网络成功回调
											if (VodPlayManager.this.playListener != null) {
												VodPlayManager.this.playListener
														.onPlayInfo(
																requestId,
																videoInfos
																		.get(requestId),
																null);
											}

										}
									}, 10, TimeUnit.MILLISECONDS);
							return requestId;
						}
					}
				} catch (Throwable th) {
					Logger.logError("MediaPlayerMgr", th);
				}
			}

			// Copies of the arguments fix the cache key parts for this request, since the vid,
			// definition and codecTag fields change with later calls.
			final String reqVid = vid;
			final String reqDefinition = definition;
			final String reqCodecTag = codecTag;
			playCallback = new VideoInfoCallback() {

				@Override
				public void onSuccess(int requestId, final VideoInfo videoInfo) {
					// Stored before the listener is notified, so getters such as buildPlayURLMP4
					// find the reply when the listener reacts to it.
					videoInfos.put(requestId, videoInfo);

					if (PlayerConfig.is_use_cgi_cache_for_vod
							.getValue().booleanValue() && useCgiCache) {
						try {
							// 只有走通了网络才做缓存

							CgiCacheManager cacheManager = CgiCacheManager
									.getInstance(VodPlayManager.this.context);
							// The key is built from the vid, definition and codec tag this request
							// was started with.
							String key = buildCacheKey(reqVid,
									reqDefinition,reqCodecTag);
							// The entry lives for the configured VOD cache save time; a failed put
							// is only logged and does not stop delivery.
							cacheManager.put(key, videoInfo,
									PlayerConfig.cgi_cache_save_time_for_vod
											.getValue().intValue());
						} catch (Throwable th) {
							Logger.logError("MediaPlayerMgr", th);
						}
					}

					Logger.log("DownloadFacadeOnlyGetUrl.java", 0,
							40, "MediaPlayerMgr",
							"onSuccess, save cache: " + VodPlayManager.this.vid
									+ ",def: " + VodPlayManager.this.definition
									+ ", playID: " + requestId);

					// When a network utils listener exists and the JCE setting is on, the listener
					// gets the JCE form; otherwise it gets the raw form.
					if (TencentVideo.getNetworkUtilsListener() != null
							&& PlayerConfig.is_use_jce.getValue().booleanValue()) {
						if (VodPlayManager.this.playListener != null) {
							VodPlayManager.this.playListener.onPlayInfo(requestId, videoInfo.getJceInfo(),
									null);
						}
					} else {
						if (VodPlayManager.this.playListener != null) {
							VodPlayManager.this.playListener.onPlayInfo(requestId,
									videoInfo.getRawInfo(), null);
						}
					}
					// When this is still the current playCallback, stopPlay cancels and drops it
					// after delivery, and clears isVip.
					if (playCallback == this) {
						stopPlay(requestId);
					}
				}

				@Override
				public void onFailure(int requestId, int errorCode,
						VideoInfo videoInfo) {
					// A null VideoInfo leaves videoInfos and errorCodes untouched, so a later
					// getErrorCode for this id returns 0.
					if (videoInfo != null) {
						videoInfos.put(requestId, videoInfo);

						errorCodes.put(requestId, videoInfo.getErrorCode());

						Logger.log("DownloadFacadeOnlyGetUrl.java", 0,
								10, "MediaPlayerMgr",
								"getUrlCallBack, onFailure: "
										+ videoInfo.getErrorInfo());
					}
					if (TencentVideo.getNetworkUtilsListener() != null
							&& PlayerConfig.is_use_jce.getValue().booleanValue()) {
						if (VodPlayManager.this.playListener != null) {
							// The JCE path reports a composed string instead of the bare code:
							// errorCode 5 becomes 111;1403000.5.
							String errorCodeStr = String.valueOf("111")
									+ ";"
									+ String.valueOf(1403000)
									+ "." + String.valueOf(errorCode);
							VodPlayManager.this.playListener.onDataEvent(requestId, errorCodeStr,
									null);
						}

					} else {
						// The raw info is sent with the code when a VideoInfo came back, otherwise
						// null.
						String info = null;
						if (videoInfo != null) {
							info = videoInfo.getRawInfo();
						}

						if (VodPlayManager.this.playListener != null) {
							VodPlayManager.this.playListener.onDataEvent(requestId,
									Integer.toString(errorCode), info);
						}
					}
					if (playCallback == this) {
						stopPlay(requestId);
					}
				}
			};
			PlayRequest request = null;
			// 判断是不是openApi方式
			if (!TextUtils.isEmpty(openApiSecret)) {
				// A non-empty secret from setOpenApi switches the request to open API mode,
				// carrying the four values set there.
				PlayRequest.OpenApiParams apiParams = new PlayRequest.OpenApiParams(
						openApiAppId, openApiSecret, openApiToken, openApiUrl);
				// The finished flag becomes setSkipCache, and mode 0 marks a play request, while
				// getDlnaUrl uses mode 1.
				request = new PlayRequest.PlayRequestBuilder(vid)
						.setPlayType(rawDefId).setDefinition(definition)
						.setAutoPlay(isPlay).setCookie(cookie)
						.setSkipCache(finished).setOpenApiParams(apiParams)
						.setParams(params).setMode(0).build();
			} else {
				request = new PlayRequest.PlayRequestBuilder(vid)
						.setPlayType(rawDefId).setDefinition(definition)
						.setAutoPlay(isPlay).setCookie(cookie)
						.setSkipCache(finished).setParams(params).setMode(0)
						.build();

			}
			// The result arrives later through playCallback; the id is returned at once.
			PlayTaskManager.getInstance().request(requestId, request,
					playCallback);
			return requestId;
		}
	}

	/**
	 * Builds the digested key that startOnlineOrOfflinePlay uses for both lookup and store. The
	 * cookie digest is mixed in only when a cookie is set and isVip is true, and both are read
	 * when the method runs, so the key form depends on their values when the reply arrives, not
	 * when the request started. Example: vid abc, def shd and an empty codecTag give Vod_abc_shd_
	 * followed by the device id and a trailing underscore, before the final digest.
	 */
	private String buildCacheKey(String vid,String def,String codecTag){
		String key = "";
		if (!TextUtils.isEmpty(cookie) && isVip) {
			key = "Vod_" + vid + "_"
					+ def + "_" + MessageSender.digest(cookie)
					+ "_" + DeviceInfo.getDeviceId(context)+"_"+codecTag;
		} else {
			key = "Vod_" + vid + "_"
					+ def + "_" + DeviceInfo.getDeviceId(context)+"_"+codecTag;
		}
		// The digest itself is the CgiCacheManager key, so keys written here are in a different
		// form from the undigested ones setNextVid uses.
		key = MessageSender.digest(key);
		return key;
	}

	@Override
	public void stopPlay(int playID) {
		// playID is ignored; this cancels whichever startOnlineOrOfflinePlay callback is current.
		// If cancel throws, the exception is swallowed and the reference is kept.
		if(playCallback != null){
			try {
				playCallback.cancel();
				playCallback = null;
			} catch (Exception e) {
			}
		}
		 // isVip is cleared on every stop, so setIsVip must be called again before the next
		 // request that should use the VIP cache key.
		 isVip = false;
	}

	@Override
	public int getDWType() {
		return 3;
	}

	@Override
	public String startAdvPlay(String flvAdvUrl) {
		// 不实现
		return null;
	}

	@Override
	public void setAdvDownloadListener(AdvDownloadCallback callback) {
		// 不实现
	}

	@Override
	public int getErrorCode(int videoFormat) {
		// The argument is used as a request id key; an id with no recorded failure yields 0.
		return errorCodes.get(videoFormat);
	}

	@Override
	public void prepareMP4(int videoFormat) {
		// 不实现

	}

	@Override
	public void setPrepareListener(PrepareCallback callback) {
		// 不实现

	}

	@Override
	public String buildPlayURLMP4(int videoFormat, boolean history) {
		// Looks up by request id, whatever the parameter name says. With no entry, the previous
		// playUrl, initially empty, is returned unchanged.
		VideoInfo info = videoInfos.get(videoFormat);
		if(info != null){
			playUrl = info.getPlayUrl();
			try{
				// currentPlayUrl is replaced only when the CDN list is non-empty; otherwise the
				// older CDN URL stays.
				if(info.getCdnUrls() != null && info.getCdnUrls().length > 0){
					currentPlayUrl = info.getCdnUrls()[0];
				}
			}catch(Exception e){
				
			}
		}
		return playUrl;
	}

	@Override
	public String buildCaptureImageURLMP4(int videoFormat, boolean history) {
		// 不实现
		return null;
	}

	@Override
	public void setPlayListener(PlayListener l) {
		this.playListener = l;
	}

	@Override
	public void setMaxUseMemory(int max) {

	}

	@Override
	public int setLiveLibraryPath(String path) {
		return 0;
	}

	@Override
	public int startLivePlay(String playURL, String playKey, String extendInfo,
			int videoFormat, String playCookie) {

		return 0;
	}

	@Override
	public void stopLivePlay(int qualityId) {
	}

	@Override
	public String getCurrentVersion() {
		return null;
	}

	@Override
	public boolean isLocalVideo(int videoFormat) {
		return false;
	}

	@Override
	public long getCurrentOffset(int videoFormat) {
		return 0;
	}

	@Override
	public long getTotalOffset(int videoFormat) {
		return 0;
	}

	@Override
	public boolean isPermitForceOnline(int videoFormat) {
		return false;
	}

	@Override
	public void setUserData(Map<String, Object> datas) {
	}

	@Override
	public void setIsVip(boolean isVip) {
		this.isVip = isVip;
	}

	@Override
	public void setServerConfig(String sConfig) {
	}

	@Override
	public int getCkeyVer() {
		return 0;
	}

	@Override
	public long getCurrentDuration(int videoFormat) {
		return 0;
	}

	@Override
	public void pushEvent(int type) {
	}

	@Override
	public String[] buildPlayURLMP4Back(int videoFormat) {
		VideoInfo info = videoInfos.get(videoFormat);
		// Backup URLs of the reply stored under this request id, or null when there is none.
		return info!=null?info.getBackupUrls():null;
	}

	@Override
	public void appToBack() {
	}

	@Override
	public void appToFront() {
	}

	@Override
	public boolean isExistP2P() {
		return false;
	}

	@Override
	public int getRecordDuration(String vid, String saveKey) {
		return 0;
	}

	@Override
	public boolean isOfflineRecord(String vid, String saveKey) {
		return false;
	}

	@Override
	public void setUpc(String upc) {
	}

	@Override
	public void setModuleUpdateP2PVersion(String version) {
		
	}

	@Override
	public void deinit() {
	}

	@Override
	public void setConfig(String type) {
	}

	@Override
	public void clearChargeVideoInfo() {
	}

	@Override
	public String getPlayErrorCodeStr(int videoFormat) {
		// Maps the stored reply to a format;code string, checking the three specific error codes
		// first, then return code 30001, then any positive error code.
		VideoInfo info = videoInfos.get(videoFormat);
		if(info != null){
			int infoVideoFormat = info.getVideoFormat();
			int errCode = info.getErrorCode();
			int ret = info.getRetCode();
			if (errCode  == -10007) {
				return String.valueOf(infoVideoFormat) + ";"
						+ String.valueOf("1401007");
			} else if (errCode == -11102) {
				return String.valueOf(infoVideoFormat) + ";"
						+ String.valueOf("1200009");
			} else if (errCode  == -11100) {
				return String.valueOf(infoVideoFormat) + ";"
						+ String.valueOf("1401001");
			} else if (ret == 30001) {
				// Here the format appears twice: format 2 gives 2;1300401.2.
				return String.valueOf(infoVideoFormat) + ";"
						+ String.valueOf(1300401) + "."
						+ String.valueOf(info.getVideoFormat());
			} else if (errCode  > 0) {
				// Positive codes are offset by 1300000: format 2 with error 5 gives 2;1300005.
				return String.valueOf(infoVideoFormat) + ";"
						+ String.valueOf(1300000+errCode);
			}
		}
		// A zero or unlisted negative error code, or a missing entry, gives an empty string.
		return "";
	}

	@Override
	public void setPlayCapacity(int stype) {
	}

	@Override
	public PlayTimecostReport getTimecostReport(int playId) {
		VideoInfo info = videoInfos.get(playId);
		// Each call wraps the stored reply in a new report; null when the id has none.
		return info!=null?new TimecostReport(info):null;
	}

	@Override
	public int getAppCurrentSpeed() {
		return 0;
	}

	@Override
	public int StartPlayByUrl(int srcvid_s, int raw_def_id, int selfgetpoint,
			String payTicket, String Title, int offset, boolean b1, String ext, int mode, int initBufferTimeOut, String extInfo) {
		return 0;
	}

	@Override
	public int GetDownloadSpeed(int defId, int urlIndex) {
		return 0;
	}

	@Override
	public void setRemainTime(int videoFormat, int remainTime) {
	}

	@Override
	public void exitSubProcess() {
	}

	@Override
	public void setPlayingState(int state, int operationType) {
	}

	@Override
	public void setUpdateModleServerConfig(String sParam) {
		
	}

	@Override
	public void setOpenApi(String appid, String secret, String token,
			String url) {
		this.openApiAppId = appid;
		// Only the secret decides whether later requests use open API mode.
		this.openApiSecret = secret;
		this.openApiToken = token;
		this.openApiUrl = url;

	}

	@Override
	public int setNextVid(Context context, String vid, String definition,
			boolean autoPlay, boolean islivestart, boolean finished,
			long startPos, long endPos, Map<String, String> startPlayReport,
			Map<String, String> params) {
		Context globalContext = TencentVideo.getApplicationContext();
		if (globalContext == null) {
			Logger.log("DownloadFacadeOnlyGetUrl.java", 0, 10,
					"MediaPlayerMgr",
					" TencentVideo getapplication is null return! ");
			return -1;
		} else {
			// As in the other request methods, this takes a fresh id and so moves the id that the
			// current-URL getters read, even though this preload never stores into videoInfos.
			requestId = sRequestSeq++;
			
			// The context is stored without the null fallback used by startOnlineOrOfflinePlay,
			// and the listener is left as it was.
			this.context = context;
			this.vid = vid;
			this.definition = definition;
			
			
			// The definition id and codec are derived from the definition via CaptureSupport; the
			// codec is what the cache lookup and the request use.
			TVK_PlayerVideoInfo info = new TVK_PlayerVideoInfo(2, vid, "");
			int rawDefId = CaptureSupport.getDefinitionId(context, info, definition);
			String codec = CaptureSupport.getCodec(context, info, definition);
			
			// 判断是否已有缓存
			if (PlayerConfig.is_use_cgi_cache_for_vod
					.getValue().booleanValue()) {
				final CgiCacheManager cacheManager = CgiCacheManager
						.getInstance(this.context);
				try {
					VideoInfo videoInfo;
					// This lookup does not check useCgiCache and uses an undigested key built from
					// the codec with no codec tag, unlike buildCacheKey.
					if (!TextUtils.isEmpty(cookie) && isVip) {
						String key = "Vod_" + vid + "_"
								+ codec + "_" + MessageSender.digest(cookie)
								+ "_" + DeviceInfo.getDeviceId(context);
						videoInfo = (VideoInfo) cacheManager
								.get(key);
					} else {
						String key = "Vod_" + vid + "_"
								+ codec + "_" + DeviceInfo.getDeviceId(context);
						videoInfo = (VideoInfo) cacheManager
								.get(key);
					}
					if (videoInfo != null) {
						Logger.log("DownloadFacadeOnlyGetUrl.java", 0,
								40, "MediaPlayerMgr",
								"setNextVid, have local cache, need not preload");
						// A usable hit returns the id with no request and no listener call; an XML
						// mismatch falls through to a fresh preload.
						if ((videoInfo.getPlayUrl().contains("<?xml") && !CaptureSupport
								.isXmlAllowed(context))
								|| (!videoInfo.getPlayUrl().contains("<?xml") && CaptureSupport
										.isXmlAllowed(context))) {
						} else {
							return requestId;
						}
					}
				} catch (Throwable th) {
					Logger.logError("MediaPlayerMgr", th);
				}

			}
			// Not stored in playCallback, so stopPlay does not cancel it, and its handlers never
			// call stopPlay.
			VideoInfoCallback preloadCallback = new VideoInfoCallback() {

				@Override
				public void onSuccess(int requestId, VideoInfo videoInfo) {
					if (videoInfo == null) {
						Logger.log("DownloadFacadeOnlyGetUrl.java", 0,
								10, "MediaPlayerMgr",
								"preload onSuccess, videoInfo is null: "
										+ VodPlayManager.this.vid + ",def: " + VodPlayManager.this.definition
										+ ", playID: " + requestId);
					} else {
						
						// The store key's middle part is the definition argument, while the lookup
						// above used the codec, so the two keys match only when those strings are
						// equal; cookie and isVip are read when the reply arrives.
						if (PlayerConfig.is_use_cgi_cache_for_vod
								.getValue().booleanValue()) {
							CgiCacheManager cacheManager;
							try {
								cacheManager = CgiCacheManager
										.getInstance(VodPlayManager.this.context);
								// The key uses the vid and definition this preload was started with.
								if (!TextUtils.isEmpty(cookie)
										&& isVip) {
									String key = "Vod_" + vid
											+ "_" + definition + "_"
											+ MessageSender.digest(cookie)
											+ "_"
											+ DeviceInfo
													.getDeviceId(VodPlayManager.this.context);
									cacheManager
											.put(key,
													videoInfo,
													PlayerConfig.cgi_cache_save_time_for_vod
															.getValue().intValue());
								} else {
									String key = "Vod_" + vid
											+ "_" + definition + "_"
											+ DeviceInfo
													.getDeviceId(VodPlayManager.this.context);
									cacheManager
											.put(key,
													videoInfo,
													PlayerConfig.cgi_cache_save_time_for_vod
															.getValue().intValue());
								}
							} catch (Throwable th) {
								Logger.logError("MediaPlayerMgr", th);
							}
						}

						Logger.log("DownloadFacadeOnlyGetUrl.java", 0,
								40, "MediaPlayerMgr",
								"preload onSuccess, save cache: " + VodPlayManager.this.vid
										+ ",def: " + VodPlayManager.this.definition + ", playID: "
										+ requestId);

						// In this branch the listener gets the VideoInfo object itself rather than
						// getJceInfo().
						if (TencentVideo.getNetworkUtilsListener() != null
								&& PlayerConfig.is_use_jce.getValue().booleanValue()) {
							if (playListener != null) {
								playListener.onPlayInfo(requestId, videoInfo,
										null);
							}
						} else {
							if (playListener != null) {
								playListener.onPlayInfo(requestId,
										videoInfo.getRawInfo(), null);
							}
						}
					}
				}

				@Override
				public void onFailure(int requestId, int errorCode,
						VideoInfo videoInfo) {
					Logger.log("DownloadFacadeOnlyGetUrl.java", 0,
							10, "MediaPlayerMgr",
							"preload getUrlCallBack, onFailure: " + requestId);
					// A failure that still carries JCE info is delivered as play info; any other
					// failure becomes a data event with the code and an empty string.
					if (TencentVideo.getNetworkUtilsListener() != null
							&& PlayerConfig.is_use_jce.getValue().booleanValue()
							&& videoInfo != null && videoInfo.getJceInfo() != null) {

						if (playListener != null) {
							playListener.onPlayInfo(requestId,
									videoInfo.getJceInfo(), null);
						}
					} else {
						if (playListener != null) {
							playListener.onDataEvent(requestId,
									Integer.toString(errorCode), "");
						}
					}
				}

			};
			 PlayRequest request = null;
				// 判断是不是openApi方式
				if (!TextUtils.isEmpty(openApiSecret)) {
					PlayRequest.OpenApiParams apiParams = new PlayRequest.OpenApiParams(
							openApiAppId, openApiSecret, openApiToken, openApiUrl);
					// Preloads never skip the cache and send startPlayReport as their parameters;
					// the params argument is not used.
					request = new PlayRequest.PlayRequestBuilder(vid)
							.setPlayType(rawDefId).setDefinition(codec)
							.setAutoPlay(autoPlay).setCookie(cookie)
							.setSkipCache(false).setOpenApiParams(apiParams)
							.setParams(startPlayReport).setMode(0).build();
				} else {
					request = new PlayRequest.PlayRequestBuilder(vid)
							.setPlayType(rawDefId).setDefinition(codec)
							.setAutoPlay(autoPlay).setCookie(cookie)
							.setSkipCache(false).setParams(startPlayReport).setMode(0)
							.build();

				}
			PlayTaskManager.getInstance().request(requestId, request,
					preloadCallback);
			return requestId;
		}
	}

	@Override
	public String getCurrentPlayURL() {
		// A non-empty currentPlayUrl wins; otherwise the first CDN URL of the latest request's
		// reply is cached into it; otherwise playUrl is returned.
		if(!TextUtils.isEmpty(currentPlayUrl)){
			return currentPlayUrl;
		}
		VideoInfo videoInfo = videoInfos.get(requestId);
		if(videoInfo != null){
			// 默认取第一个
			try{
				if(videoInfo.getCdnUrls() != null && videoInfo.getCdnUrls().length > 0){
					this.currentPlayUrl = videoInfo.getCdnUrls()[0];
				}
			}catch(Exception e){
				
			}
			if(!TextUtils.isEmpty(currentPlayUrl)){
				return currentPlayUrl;
			}
		}
		
		return playUrl;
	}

	@Override
	public String getCurrentPlayCDNURL(int videoFormat) {
		// Same lookup as getCurrentPlayURL; videoFormat is ignored.
		if(!TextUtils.isEmpty(currentPlayUrl)){
			return currentPlayUrl;
		}
		VideoInfo videoInfo = videoInfos.get(requestId);
		if(videoInfo != null){
			// 默认取第一个
			try{
				if(videoInfo.getCdnUrls() != null && videoInfo.getCdnUrls().length > 0){
					this.currentPlayUrl = videoInfo.getCdnUrls()[0];
				}
			}catch(Exception e){
				
			}
			if(!TextUtils.isEmpty(currentPlayUrl)){
				return currentPlayUrl;
			}
		}
		
		return playUrl;
	}

	@Override
	public void pauseDownloadOn3G() {

		
	}

	@Override
	public void resumeDownloadOn3G() {

		
	}

	@Override
	public void setCookie(String cookie) {

		// Read by all three request methods and by the cache keys; setting it does not touch
		// entries already cached.
		this.cookie = cookie;
	}

	@Override
	public boolean isCanDonwloadAndPlay(String vid, String keyCode) {
		
		return false;
	}

	@Override
	public int getDlnaUrl(final Context context, PlayListener l, int rawDefId,
			String url, String vid, String definition, boolean isPlay,
			boolean finished, String cookie, Map<String, String> params) {
		Context globalContext = TencentVideo.getApplicationContext();
		if (globalContext == null) {
			Logger.log("DownloadFacadeOnlyGetUrl.java", 0, 10,
					"MediaPlayerMgr",
					" TencentVideo getapplication is null return! ");
			return -1;
		} else {
			// The DLNA request leaves context, vid and definition unchanged and never reads or
			// writes the CGI cache.
			requestId = sRequestSeq++;

			this.playListener = l;
			// Both handlers end with stopPlay, which cancels the current play callback rather than
			// this one and clears isVip.
			VideoInfoCallback dlnaCallback = new VideoInfoCallback() {

				@Override
				public void onSuccess(int requestId, final VideoInfo videoInfo) {
					videoInfos.put(requestId, videoInfo);
					if (playListener != null) {
						playListener.onPlayInfo(requestId, videoInfo.getRawInfo(), null);
					}
					stopPlay(requestId);
				}

				@Override
				public void onFailure(int requestId, int errorCode,
						VideoInfo videoInfo) {
					if(videoInfo != null){
						videoInfos.put(requestId, videoInfo);

						errorCodes.put(requestId, videoInfo.getErrorCode());
					}
					if (playListener != null) {
						playListener.onDataEvent(requestId,
								Integer.toString(errorCode), "");
					}
					 stopPlay(requestId);
				}
			};
			PlayRequest request = null;
			// 判断是不是openApi方式
			if (!TextUtils.isEmpty(openApiSecret)) {
				PlayRequest.OpenApiParams apiParams = new PlayRequest.OpenApiParams(
						openApiAppId, openApiSecret, openApiToken, openApiUrl);
				// The request takes the cookie field from setCookie, not the cookie argument, and
				// uses mode 1.
				request = new PlayRequest.PlayRequestBuilder(vid)
						.setPlayType(rawDefId).setDefinition(definition)
						.setAutoPlay(isPlay).setCookie(this.cookie)
						.setSkipCache(finished).setOpenApiParams(apiParams)
						.setParams(params).setMode(1).build();
			} else {
				request = new PlayRequest.PlayRequestBuilder(vid)
						.setPlayType(rawDefId).setDefinition(definition)
						.setAutoPlay(isPlay).setCookie(this.cookie)
						.setSkipCache(finished).setParams(params).setMode(1)
						.build();

			}
			PlayTaskManager.getInstance().request(requestId, request,
					dlnaCallback);
			return requestId;
		}
	}

	@Override
	public int setNextVidByUrl(int srcvid_s, int raw_def_id, String payTicket, String title,
			int offset, boolean b1, String ext, String extInfo) {
		return 0;
	}

	@Override
	public int setErrorCode(int err, int videoid) {
		return 0;
	}

	@Override
	public int getPlayPropertyInfo(int property, int videoformat) {
		return 0;
	}

	@Override
	public void setPlayInfo(int key, String val, String extinfo) {
		
	}

	@Override
	public String getPlayInfo(int key, String videoformat) {
		return null;
	}

	@Override
	public String getSubTitlePath(int videoformat, String name) {
		return null;
	}

	@Override
	public void stopAllPlay() {
		
	}
}
