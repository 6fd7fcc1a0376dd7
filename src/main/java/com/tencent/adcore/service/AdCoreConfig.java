/*
 * Holds the ad SDK's server endpoints and reads remote configuration values, each with a local
 * default. A static initializer builds the base URLs once, switching to channel-based hosts for
 * the TV app. A lazily created singleton wraps an AdConfigManager as its ConfigService, and most
 * getters read one path such as /root/controller/... from it. update hands a ConfigUpdateTask to a
 * worker pool, which may refresh the service from getUpdateUrl and then calls updateMma.
 */
package com.tencent.adcore.service;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.tencent.adcore.common.configservice.ConfigService;
import com.tencent.adcore.common.configservice.ConfigService.ConfigListener;
import com.tencent.adcore.mma.api.MmaTracker;
import com.tencent.adcore.utility.AdCoreSetting;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.WorkThreadManager;
import com.tencent.tads.service.AdConfig;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdCoreConfig {
	public static final String viewUrl;
	public static final String dataUrl;
	private static final String dynamicUrl;
	private static final String dynamicBaseUrl;
	private static final String exceptionUrl;
	private static final String mmaDynamicUrl;
	private static String videoDomain;
	private static String qqDomain;
	public static String adDomain;
	private static String reportUrl;
	private static String clickUrl;
	private static String newsUrl;
	/**
	 * Created on the first addListener call; updateMma is its only reader, to report MMA init
	 * failures.
	 */
	private List<ConfigListener> listeners;
	ConfigService configService;

	static {
		// Runs once, when the class is first initialized, so AdCoreSetting.channel and the app
		// type must already be set by then; later changes to them are not seen.
		videoDomain = ".video.adserver.example";
		qqDomain = ".adserver.example";
		adDomain = ".l.adserver.example";
		reportUrl = "http://p" + adDomain;
		clickUrl = "http://c" + adDomain;
		newsUrl = "http://news" + adDomain;
		String channel = AdCoreSetting.channel;
		AdCoreSetting.APP app = AdCoreSetting.getApp();
		if (app == AdCoreSetting.APP.TV && !TextUtils.isEmpty(channel)) {
			if (!channel.startsWith(".")) {
				channel = "." + channel;
			}

			qqDomain = ".play" + channel;
			adDomain = ".l" + channel;
			reportUrl = "http://p-l" + qqDomain;
			videoDomain = ".play" + channel;
			clickUrl = "http://c-l" + qqDomain;
			newsUrl = "http://news-l" + qqDomain;
		}

		viewUrl = "http://vv" + videoDomain;
		dataUrl = "http://dp3" + qqDomain;
		dynamicUrl = dataUrl + "/dynamic/?get_type=videosdk&platform=android_static_mma";
		dynamicBaseUrl = dataUrl + "/dynamic/?";
		exceptionUrl = dataUrl + "/exception/";
		mmaDynamicUrl = dataUrl + "/dynamic/?get_type=videosdk&platform=atv_static_mma";
	}

	/**
	 * The holder class is initialized on the first call, which builds the single instance; class
	 * initialization makes this thread-safe without locking.
	 */
	public static AdCoreConfig getInstance() {
		return AdCoreConfig.SingletonHolder.instance;
	}

	public static String getReportUrl() {
		return reportUrl;
	}

	public static String getClickUrl() {
		return clickUrl;
	}

	public static String getNewsUrl() {
		return newsUrl;
	}

	public ConfigService getConfigService() {
		return configService;
	}

	protected AdCoreConfig() {
		// AdCoreUtils.appContext is read when the singleton is first created, so whatever it holds
		// at that moment is what AdConfigManager receives.
		this.configService = new AdConfigManager(AdCoreUtils.appContext);
	}

	public void addListener(ConfigListener listener) {
		if (this.listeners == null) {
			this.listeners = new ArrayList();
		}

		this.listeners.add(listener);
		// Each listener is kept locally and also passed to the config service, so one call serves
		// both MMA errors and the service's own notifications.
		this.configService.addListener(listener);
	}

	public String getUpdateUrl() {
		String url = this.configService.getString("/root/config/updateurl", dynamicBaseUrl);
		// A stored value that URLUtil rejects is replaced by the built-in dynamic base URL.
		return !URLUtil.isValidUrl(url) ? dynamicBaseUrl : url;
	}

	public int getExpiredTime() {
		// Seconds: ConfigUpdateTask multiplies this by 1000, so the default 7200 means a refresh
		// at most every two hours.
		return this.configService.getInt("/root/config/expiredtime", 7200);
	}

	public long getLastUpdateTime() {
		return this.configService.getUpdateTime();
	}

	public String getMmaConfig() {
		return this.configService.getString("/root/config/mmaconfig", mmaDynamicUrl);
	}

	public float getPerTimeout() {
		return (float) this.configService.getDouble("/root/controller/pertimeout", 2.0D);
	}

	public String getConfigJson() {
		// Returns the config service's version string, not parsed configuration.
		return this.configService.getVersion();
	}

	public String getVoiceTokenUrl() {
		return this.configService.getString("/root/server/voiceAdTokenUrl", "api.weixin.qq.com/cgi-bin/token");
	}

	public String getVoiceRecognizeUrl() {
		return this.configService.getString("/root/server/voiceAdRecognizeUrl", "api.weixin.qq.com/semantic/voicereco");
	}

	public String getVoiceConfigs() {
		return this.configService.getString("/root/controller/voiceAdConfigs", "");
	}

	public String getVoiceAppKeys() {
		return this.configService.getString("/root/controller/voiceAdAppKeys", "");
	}

	public String getExceptionUrl() {
		return this.configService.getString("/root/server/exceptionurl", exceptionUrl);
	}

	public boolean isLandingViewBlockAppJump() {
		return this.configService.getBoolean("/root/controller/enableLandingViewBlockAppJump", true);
	}

	public String getLandingWhiteSchemes() {
		return this.configService
				.getString("/root/controller/enableLandingViewBlockAppJumpWhiteSchemes", "txvideo,tenvideo2,qqlive,weixin,http,mqqapi");
	}

	public HashMap<String, String> getH5Resources() {
		// The stored value is a URL-encoded JSON array of objects with "regex" and "url"; the
		// result maps each regex to its url.
		HashMap resources = new HashMap();

		try {
			String encoded = this.configService.getString("/root/controller/h5_resource", "");
			if (!TextUtils.isEmpty(encoded)) {
				JSONArray array = new JSONArray(URLDecoder.decode(encoded, "UTF-8"));

				for (int index = 0; index < array.length(); ++index) {
					JSONObject item = array.getJSONObject(index);
					String regex = item.getString("regex");
					String url = item.getString("url");
					if (!TextUtils.isEmpty(regex) && !TextUtils.isEmpty(url)) {
						// Entries with an empty regex or url are skipped, and a repeated regex
						// keeps the url of the last entry.
						resources.put(regex, url);
					}
				}

				return resources;
			} else {
				return resources;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return resources;
		}
	}

	public void update(boolean runImmediately, boolean useMma) {
		// Runs asynchronously; note the task constructor takes useMma before runImmediately, the
		// reverse of this method's parameters.
		WorkThreadManager.getInstance().getForegroundPool().execute(new ConfigUpdateTask(this, useMma, runImmediately));
	}

	void updateMma(boolean enabled) {
		if (enabled) {
			String mmaConfigUrl = this.getMmaConfig();
			if (!TextUtils.isEmpty(mmaConfigUrl)) {
				try {
					// Init failures are caught, not rethrown, so the update task keeps going.
					MmaTracker.getInstance().init(AdCoreUtils.appContext, mmaConfigUrl);
				} catch (Throwable t) {
					AdLog.error("AdCoreConfig", "updateMma error.", t);
					// Only listeners added through addListener are told, each in turn.
					if (this.listeners != null) {
						Iterator iterator = this.listeners.iterator();

						while (iterator.hasNext()) {
							ConfigListener listener = (ConfigListener) iterator.next();
							listener.onError(t, "updateMma error.");
						}
					}
				}

			}
		}
	}

	public boolean isAndroidIdAllowed(String androidId) {
		// rejects short ids and a widely shared default Android ID
		if (androidId == null || androidId.length() < 14 || androidId.equalsIgnoreCase("9774d56d682e549c")) {
			return false;
		}

		// The blacklist is one string; an id is rejected if its uppercase form appears anywhere
		// inside it.
		String blackList = this.configService.getString("/root/androidIdBlackList", "");
		if (TextUtils.isEmpty(blackList)) {
			return true;
		} else {
			String upperId = androidId.toUpperCase(Locale.US);
			return !blackList.contains(upperId);
		}
	}

	public boolean isImeiAllowed(String imei) {
		if (imei == null || imei.length() < 12) {
			return false;
		}

		// Same rule as for Android IDs: null or under 12 characters is refused, then a substring
		// check against the uppercase IMEI.
		String blackList = this.configService.getString("/root/imeiBlackList", "");
		if (TextUtils.isEmpty(blackList)) {
			return true;
		} else {
			String upperImei = imei.toUpperCase(Locale.US);
			return !blackList.contains(upperImei);
		}
	}

	public boolean isInteractiveStateEnabled() {
		return this.configService.getBoolean("/root/controller/enableInteractiveState", true);
	}

	public boolean isAutoShareEnabled() {
		return this.configService.getBoolean("/root/controller/enableAutoShare", true);
	}

	public String getShareScript() {
		return this.configService.getString("/root/controller/shareScript", "");
	}

	public int getOpenAppDialogShowDays() {
		return this.configService.getInt("/root/controller/openAppDialogShowDays", 7);
	}

	public String getOpenAppBlackList() {
		return this.configService.getString("/root/openAppBlackList", "");
	}

	public boolean isTadsEnabled() {
		// Reads the flag from the tads AdConfig singleton rather than from this class's config
		// service.
		return AdConfig.getInstance().isAdEnabled();
	}

	public boolean isOpenBarCodeEnabled() {
		return this.configService.getBoolean("/root/controller/isOpenBarCode", true);
	}

	public boolean isQRCodeAnimationEnabled() {
		return this.configService.getBoolean("/root/controller/useQRCodeAnimation", true);
	}

	private static class SingletonHolder {
		private static AdCoreConfig instance = new AdCoreConfig();
	}
}
