/*
 * Holds process-wide shared app state in one lazily created instance: risk area, config, table
 * load settings, image-tag data and a domain list, plus listener lists notified when some of these
 * are set. Setters store the value and then push it to listeners or to the global ImageLoader.
 * getRiskArea and getConfig build defaults from persisted storage and cache them, while
 * getTableConfig builds a new default on every call without caching. getLoadConfig resolves a
 * TableConfig from the set SettingInfo, then from a persisted "&"-separated string, then from
 * hard-coded values per scrolling-flag pair. Only getInstance takes a lock; the other members do
 * no locking.
 */
package com.lib.share;

import android.text.TextUtils;
import android.view.View;

import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.app.model.DataSource;
import com.lib.app.model.AppConstants.RiskParams;
import com.lib.app.model.AppConstants.LocationInfo;
import com.lib.data.model.settings.SettingsInfo;
import com.lib.service.Logger;
import com.lib.e.imagetag.ImageTagGroup;
import com.lib.e.imagetag.ImageTagResponse;
import com.lib.e.imagetag.ImageTemplate;
import com.lib.resource.LocalImageLoader;
import com.lib.setting.ConfigInfo;
import com.lib.setting.SettingInfo;
import com.lib.setting.SettingInfo.TableConfig;
import com.lib.storage.StorageManager;
import com.lib.util.CollectionUtils;
import com.lib.util.StorageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppShareManager {
	private static final String TAG = "AppShareManager";

	private static AppShareManager instance = null;

	private LocalImageLoader imageLoader;
	
	private boolean enabled = false;
	private boolean available = true;
	/**
	 * Filled only by parseDomainConfig, with at most two entries: domainReplace first, then
	 * pictureProtectFormat, which is added only when domainReplace is non-empty.
	 */
	private ArrayList<String> domains = new ArrayList<String>(); // 域名
	/**
	 * Set before parsing, so getDomains reads storage at most once even when the stored JSON fails
	 * to parse.
	 */
	private boolean domainsLoaded; // 域名是否加载过..

	private ConfigInfo config;

	private RiskParams riskArea;
	private LocationInfo primaryArea;
	private LocationInfo secondaryArea;
	private RiskParams fallbackArea;

	private SettingsInfo settings;
	private SettingInfo tableConfig;

	private DataSource dataSource;

	private ReadyCallback readyCallback;

	/**
	 * These lists stay null until the first matching add call creates them.
	 */
	private ArrayList<AreaListener> areaListeners;
	private ArrayList<NoAreaListener> noAreaListeners;
	private ArrayList<ConfigListener> configListeners;
	private ExitCallback exitCallback;

	private ImageTagResponse configData;

	public interface ExitCallback {
		void onExit();
	}

	public interface AreaListener {
		void onAreaChanged(RiskParams params);
	}

	public interface NoAreaListener {
		void onNoAreaChanged();
	}

	public interface ConfigListener {
		void onConfigChanged();
	}

	public interface ReadyCallback {
		void onReady();
	}

	/**
	 * The second null check inside the lock keeps two threads that both saw null from each
	 * creating an instance.
	 */
	public static AppShareManager getInstance() {
		if (instance == null) {
			synchronized (AppShareManager.class) {
				if (instance == null) {
					instance = new AppShareManager();
				}
			}
		}
		return instance;
	}

	private AppShareManager() {
		imageLoader = new LocalImageLoader();
	}

	public void loadImage(View view, String name, int drawable, String defaultDrawable) {
		imageLoader.loadImage(view, name, drawable, defaultDrawable);
	}

	public void addDrawableName(String name, String value) {
		imageLoader.addDrawableName(name, value);
	}

	/**
	 * A null area is stored and passed to listeners as is; a later getRiskArea call then replaces
	 * it with the default area.
	 */
	public void setRiskArea(RiskParams area) {
		this.riskArea = area;
		notifyAreaListeners(this.riskArea);
		Logger.getLogger().info(
				TAG,
				"setRiskArea:"
						+ (this.riskArea == null ? "mRiskArea is null"
								: this.riskArea.programRiskLevel));
	}

	/**
	 * The default area is cached here, so later getRiskAreaCode calls return its "10000" code from
	 * the stored object.
	 */
	public RiskParams getRiskArea() {
		if (riskArea == null) {
			riskArea = createDefaultRiskArea();
		}
		return riskArea;
	}

	public void setFallbackArea(RiskParams fallbackArea) {
		this.fallbackArea = fallbackArea;
	}

	public RiskParams getFallbackArea() {
		return fallbackArea;
	}

	/**
	 * Does not create the default area, but returns the same "10000" code the default area would
	 * carry.
	 */
	public String getRiskAreaCode() {
		if (riskArea == null) {
			return "10000";
		}
		return riskArea.programRiskLevel;
	}

	public LocationInfo getPrimaryArea() {
		return primaryArea;
	}

	public void setAreas(LocationInfo primaryArea,
			LocationInfo secondaryArea) {
		this.primaryArea = primaryArea;
		this.secondaryArea = secondaryArea;
	}

	/**
	 * The default is cached, and building it also pushes its logo and domain settings to
	 * ImageLoader.
	 */
	public ConfigInfo getConfig() {
		if (config == null) {
			config = createDefaultConfig();
		}
		return config;
	}

	/**
	 * The config must be non-null, since its fields are read at once. ImageLoader is updated
	 * before listeners run, so listeners already see the new domain settings.
	 */
	public void setConfig(ConfigInfo config) {
		this.config = config;
		ImageLoader.getInstance().setIsNeedReplaceDomain(this.config.showLogo);
		ImageLoader.getInstance().setDomainName(this.config.extraParams);
		notifyConfigListeners();
	}

	/**
	 * The default is not stored, so tableConfig stays null, each call rebuilds a SettingInfo from
	 * storage, and addNoAreaListener does not fire its immediate callback.
	 */
	public SettingInfo getTableConfig() {
		if (tableConfig == null) {
			return createDefaultTableConfig();
		}
		return tableConfig;
	}

	public void setTableConfig(SettingInfo info) {
		tableConfig = info;
		notifyNoAreaListeners();
	}

	public SettingsInfo getSettings() {
		return settings;
	}

	public void setSettings(SettingsInfo settings) {
		this.settings = settings;
	}

	/**
	 * Lookup order is the set SettingInfo, then the persisted string, then the hard-coded values.
	 * For example, with tableConfig set but holding no entry for (true, false), createTableConfig
	 * is used and may yield 8 rows and 2 preload pages.
	 */
	public TableConfig getLoadConfig(boolean canScrolling,
			boolean canInitScroling) {
		TableConfig config = null;
		if (null == tableConfig) {
			config = createTableConfig(canScrolling, canInitScroling);
		} else {
			config = tableConfig.findTableConfig(canScrolling, canInitScroling);
			if (config==null){
				config = createTableConfig(canScrolling, canInitScroling);
			}
		}

		return config;
	}

	/**
	 * In-memory storage is checked first and shared preferences second, with false as the default;
	 * any value that is not a Boolean also gives false.
	 */
	public boolean isPlayerHighConfig() {
		boolean isPlayerHightConfig = false;
		Object object = StorageUtil.getMemory("player_hight_config");
		if(object == null){
			object = CoreInitializer.getStorageManager().getSharedPreferenceData("player_hight_config", false, StorageManager.TYPE_SHARED_PREFERENCE);
		}
		if(object != null && object instanceof Boolean){
			isPlayerHightConfig = ((Boolean)object).booleanValue();
		}
		return isPlayerHightConfig;
	}
	
	

	public ImageTagResponse getConfigData() {
		return configData;
	}

	public void setConfigData(ImageTagResponse configData) {
		this.configData = configData;
	}
	
	/**
	 * Returns null when no data was set, the data has no groups, or the id is absent.
	 */
	public ImageTagGroup getImageTagGroup(String groupId) {
		if (configData != null && configData.groups != null) {
			return configData.groups.get(groupId);
		}
		return null;
	}

	public String getConfigValue(String groupId) {
		return getConfigValueOr(groupId, "default");
	}

	/**
	 * Returns the imageUrl of the first item whose templateCode equals the given one, or "" when
	 * the data, the group or a match is missing or the id is empty. TextUtils.equals treats two
	 * nulls as equal, so a null templateCode matches items whose code is null.
	 */
	public String getConfigValueOr(String groupId, String templateCode) {
		String code = "";
		if (this.configData != null && this.configData.groups != null
				&& !TextUtils.isEmpty(groupId)) {
			ImageTagGroup group = this.configData.groups.get(groupId);
			if (group != null && group.items != null) {
				for (ImageTemplate item : group.items) {
					if (item != null
							&& TextUtils.equals(templateCode,
									item.templateCode)) {
						code = item.imageUrl;
						break;
					}
				}
			}
		}
		return code;
	}

	/**
	 * A new SettingInfo is made on each call, so the persisted string is read and parsed again
	 * every time and nothing parsed is kept. Empty data, a failed parse, no matching entry or an
	 * exception each fall back to applyDefaults.
	 */
	private TableConfig createTableConfig(boolean canScrolling,
			boolean canInitScroling) {
		TableConfig config = null;
		SettingInfo settingInfo = new SettingInfo();
		String data = StorageUtil.getPersistent(
				"KEY_TABLE_CONFIG", "");
		if (TextUtils.isEmpty(data)) {
			config = settingInfo.new TableConfig();
			applyDefaults(config, canScrolling, canInitScroling);

		} else {
			try {
				if (parseTableConfig(settingInfo, data)) {
					// This may return null when the parsed entries have no match for the pair.
					// The hard-coded defaults for the pair are used in that case.
					config = settingInfo.findTableConfig(canScrolling,
							canInitScroling);
					if (config == null) {
						config = settingInfo.new TableConfig();
						applyDefaults(config, canScrolling, canInitScroling);
					}
				} else {
					config = settingInfo.new TableConfig();
					applyDefaults(config, canScrolling, canInitScroling);
				}
			} catch (Exception e) {
				e.printStackTrace();
				config = settingInfo.new TableConfig();
				applyDefaults(config, canScrolling, canInitScroling);
			}
		}

		return config;
	}

	/**
	 * Every one of the four flag pairs sets all five fields. performance is always true and
	 * initPreLoadPages is always 1.0, and isLauncher is true only when both flags are true. For
	 * example, (false, true) gives 30 rows and 5 preload pages.
	 */
	private static void applyDefaults(TableConfig config,
			boolean canScrolling, boolean canInitScroling) {
		if (canScrolling && canInitScroling) {
			config.performance = true;
			config.isLauncher = true;
			config.maxLoadTotalRows = 50;
			config.maxPreLoadPages = 8.0f;
			config.initPreLoadPages = 1.0f;
		} else if (canScrolling && !canInitScroling) {
			config.performance = true;
			config.isLauncher = false;
			config.maxLoadTotalRows = 8;
			config.maxPreLoadPages = 2.0f;
			config.initPreLoadPages = 1.0f;
		} else if (!canScrolling && canInitScroling) {
			config.performance = true;
			config.isLauncher = false;
			config.maxLoadTotalRows = 30;
			config.maxPreLoadPages = 5.0f;
			config.initPreLoadPages = 1.0f;
		} else if (!canScrolling && !canInitScroling) {
			config.performance = true;
			config.isLauncher = false;
			config.maxLoadTotalRows = 8;
			config.maxPreLoadPages = 1.0f;
			config.initPreLoadPages = 1.0f;
		}
	}

	/**
	 * 解析形如 "key:value,key:value&key:value,..." 的表格配置
	 */
	private boolean parseTableConfig(SettingInfo settingInfo, String data) {
		// Data without any "&" is rejected, so a single entry written alone falls back to
		// defaults. Each non-empty "&" part becomes one TableConfig built from comma-separated
		// "key:value" pairs, with the value taken after the first colon. Booleans are true only
		// for the integer 1, unknown keys are ignored, and missing keys keep the TableConfig
		// defaults. For example, "performance:1,maxLoadTotalRows:20&isLauncher:0" yields two
		// entries. A bad number aborts the whole parse with false, even though entries added
		// before it stay in the list.
		boolean result = true;
		if (settingInfo == null
				|| (TextUtils.isEmpty(data) || !data.contains("&"))) {
			Logger.getLogger().info(TAG, "parseTableConfigData data error return false");
			return false;
		}

		String[] arrays = data.split("&");

		for (String config : arrays) {
			if (!TextUtils.isEmpty(config)) {
				try {
					TableConfig sharedConfig = settingInfo.new TableConfig();
					String[] keyValues = config.split(",");
					for (String keyValue : keyValues) {
						if (keyValue.contains("performance:")) {
							sharedConfig.performance = (Integer.valueOf(keyValue
									.substring(keyValue.indexOf(":") + 1,
											keyValue.length())).intValue() == 1) ? true
									: false;
						} else if (keyValue.contains("isLauncher:")) {
							sharedConfig.isLauncher = (Integer.valueOf(keyValue
									.substring(keyValue.indexOf(":") + 1,
											keyValue.length())).intValue() == 1) ? true
									: false;
						} else if (keyValue.contains("maxLoadTotalRows:")) {
							sharedConfig.maxLoadTotalRows = Integer
									.valueOf(keyValue.substring(
											keyValue.indexOf(":") + 1,
											keyValue.length())).intValue();
						} else if (keyValue.contains("maxPreLoadPages:")) {
							sharedConfig.maxPreLoadPages = Float
									.valueOf(
											keyValue.substring(
													keyValue.indexOf(":") + 1,
													keyValue.length()))
									.floatValue();
						} else if (keyValue.contains("initPreLoadPages:")) {
							sharedConfig.initPreLoadPages = Float
									.valueOf(
											keyValue.substring(
													keyValue.indexOf(":") + 1,
													keyValue.length()))
									.floatValue();
						}
					}
					settingInfo.tableConfigs.add(sharedConfig);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.getLogger().info(
							TAG,
							"parseTableConfigData exception false");
					return false;
				}
			}
		}
		// An input with only empty parts, such as "&", adds nothing and is rejected here.
		if (CollectionUtils.isEmpty(settingInfo.tableConfigs)) {
			result = false;
			Logger.getLogger().info(
					TAG,
					"parseTableConfigData tableConfigDataList zero return false");
		}
		return result;
	}

	private void notifyAreaListeners(RiskParams area) {
		if (!CollectionUtils.isEmpty(areaListeners)) {
			for (AreaListener listener : areaListeners) {
				listener.onAreaChanged(area);
			}
		}
	}

	/**
	 * Null listeners and duplicates are ignored.
	 */
	public void addAreaListener(AreaListener listener) {
		if (areaListeners == null) {
			areaListeners = new ArrayList<AreaListener>();
		}

		if (listener != null && !areaListeners.contains(listener)) {
			areaListeners.add(listener);
		}
	}

	public void removeAreaListener(AreaListener listener) {
		if (areaListeners != null && listener != null
				&& areaListeners.contains(listener)) {
			areaListeners.remove(listener);
		}
	}

	public void clearAreaListeners() {
		areaListeners.clear();
	}

	private void notifyNoAreaListeners() {
		Logger.getLogger().info(TAG, "callBackSettingNoAreaListeners");

		if (!CollectionUtils.isEmpty(noAreaListeners)) {
			for (NoAreaListener listener : noAreaListeners) {
				listener.onNoAreaChanged();
			}
		}
	}

	/**
	 * A listener added after tableConfig was set is called at once, so it does not miss the
	 * earlier change. That call happens even when the listener was already registered.
	 */
	public void addNoAreaListener(NoAreaListener listener) {
		if (noAreaListeners == null) {
			noAreaListeners = new ArrayList<NoAreaListener>();
		}

		if (noAreaListeners != null && !noAreaListeners.contains(listener)) {
			noAreaListeners.add(listener);
		}
		if (tableConfig != null) {
			listener.onNoAreaChanged();
		}

	}

	public void removeNoAreaListener(NoAreaListener listener) {
		if (noAreaListeners != null && listener != null
				&& noAreaListeners.contains(listener)) {
			noAreaListeners.remove(listener);
		}

	}

	public void clearNoAreaListeners() {
		noAreaListeners.clear();
	}

	/**
	 * config is non-null only after setConfig or getConfig has run, and only then does the new
	 * listener get an immediate call.
	 */
	public void addConfigListener(ConfigListener listener) {
		if (configListeners == null) {
			configListeners = new ArrayList<ConfigListener>();
		}

		if (configListeners != null && !configListeners.contains(listener)) {
			configListeners.add(listener);
		}
		if (config != null) {
			listener.onConfigChanged();
		}
	}

	public void clearConfigListeners() {
		configListeners.clear();
	}

	private void notifyConfigListeners() {
		Logger.getLogger().info(TAG, "callBackSettingConfigListeners");

		if (!CollectionUtils.isEmpty(configListeners)) {
			for (ConfigListener listener : configListeners) {
				listener.onConfigChanged();
			}
		}
	}

	public void setExitCallback(ExitCallback exitCallback) {
		this.exitCallback = exitCallback;
	}

	/**
	 * The callback runs first, then every activity is finished, and only then is the process
	 * killed. Nothing placed after killProcess would run.
	 */
	public void exitApp() {
		if (null != this.exitCallback) {
			this.exitCallback.onExit();
		}
		PageManager.getInstance().finishAllActivities();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Each call builds a new object and sets ImageLoader again with showLogo true and whatever
	 * extraParams holds, since this method never assigns it. forceUpdate ends up false through the
	 * reused defaultValue variable.
	 */
	public ConfigInfo createDefaultConfig() {
		ConfigInfo info = new ConfigInfo();

		boolean defaultValue = StorageUtil.getPersistent(
				"key_show_tv_station_channel", Boolean.FALSE);
		info.enabled = defaultValue;

		info.visible = false;
		info.autoPlay = false;
		info.debugMode = false;
		info.showLogo = true;
		info.version = 0;
		info.cacheEnabled = false;
		info.reportEnabled = StorageUtil.getPersistent(
				"key_tencent_httpdns_switch", Boolean.TRUE);
		defaultValue = false;
		info.url = StorageUtil.getPersistent("key_weiboid",
				"");
		info.forceUpdate = defaultValue;

		ImageLoader.getInstance().setIsNeedReplaceDomain(info.showLogo);
		ImageLoader.getInstance().setDomainName(info.extraParams);
		return info;
	}

	/**
	 * Calls getDomains as well, so the domain list and the ImageLoader domain settings get loaded
	 * the first time a default table config is built.
	 */
	public SettingInfo createDefaultTableConfig() {
		SettingInfo info = new SettingInfo();

		boolean defaultValue = StorageUtil
				.getPersistent(
						"key_statistic_boot_duration_switch",
						Boolean.FALSE);
		info.authorized = defaultValue;
		
		defaultValue = StorageUtil.getPersistent(
				"key_tencent_log_output_switch", Boolean.TRUE);
		info.lowMemoryDevice = defaultValue;
		
		defaultValue = false;
		info.hasPerformanceConfig = defaultValue;
		
		defaultValue = false;
		info.hasPerformanceConfig = defaultValue;
		
		info.moretvBrandName = StorageUtil.getPersistent(
				"KEY_MORETV_BRAND_NAME", "");
		info.logcatAllTime = StorageUtil.getPersistent(
				"allTimeLogcat", false);
		
		info.kidsEduWechatPubQrcodeUrl = StorageUtil.getPersistent(
				"key_kids_edu_baby_wechat_pub_qrcode", "");
		getDomains();
		return info;
	}

	private RiskParams createDefaultRiskArea() {
		RiskParams riskArea = new RiskParams();
		riskArea.cityName = "";
		riskArea.cityCode = "";
		riskArea.levelCity = "a";
		riskArea.programRiskLevel = "10000";
		return riskArea;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	/**
	 * Reads the persisted JSON only on the first call; later calls return the same list, including
	 * any contents set since by parseDomainConfig.
	 */
	public ArrayList<String> getDomains() {
		if (!domainsLoaded) {
			domainsLoaded = true;
			String data = StorageUtil.getPersistent(
					"KEY_DOMAINREGULAR", "");
			parseDomainConfig(data);
		}
		return domains;
	}

	/**
	 * The list is cleared first, so empty or invalid JSON leaves it empty. With
	 * {"domainReplace":"a","pictureProtectFormat":"b"} it becomes [a, b], ImageLoader gets
	 * decodeFlag 1 and the same set; otherwise decodeFlag is 0 and the set is cleared. A direct
	 * call does not set domainsLoaded, so a later first getDomains call replaces the list with the
	 * persisted value.
	 */
	public void parseDomainConfig(String config) {

		domains.clear();

		if (!TextUtils.isEmpty(config)) {
			try {
				JSONObject jsonObject = new JSONObject(config);
				String mtvDomain = jsonObject.optString("domainReplace");
				String protectDomain = jsonObject
						.optString("pictureProtectFormat");
				if (!TextUtils.isEmpty(mtvDomain)) {
					domains.add(mtvDomain);
					if (!TextUtils.isEmpty(protectDomain)) {
						domains.add(protectDomain);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (domains != null && domains.size() > 0) {
			ImageLoader.getInstance().decodeFlag = 1;
			ImageLoader.getInstance().mtvDomainSet.clear();
			ImageLoader.getInstance().mtvDomainSet.addAll(domains);
		} else {
			ImageLoader.getInstance().decodeFlag = 0;
			ImageLoader.getInstance().mtvDomainSet.clear();
		}
	}

	public void setReadyCallback(ReadyCallback readyCallback) {
		this.readyCallback = readyCallback;
	}

	public void clearReadyCallback() {
		this.readyCallback = null;
	}

	public ReadyCallback getReadyCallback() {
		return readyCallback;
	}


	/**
	 * Same result as getRiskAreaCode, with no default area created.
	 */
	public String riskAreaCode() {
		return getRiskAreaCode();
	}
}
