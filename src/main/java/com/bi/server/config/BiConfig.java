package com.bi.server.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a bi config for the bi manager, holding the key to sign the logs,
 * the upload limits, the server urls and the switches of the bi sdk.
 */
public class BiConfig{
    /**
     * These keys name the fields of a signed log upload; the values are sent as written, so
     * changing one changes the payload the server reads.
     */
    public static final String LOG_SIGN_VERSION_KEY = "log-sign-version";
    public static final String LOG_SIGN_VERSION = "1.0";
    public static final String LOG_SIGN_METHOD_KEY = "log-sign-method";
    public static final String LOG_SIGN_METHOD = "md5";
    public static final String LOG_SIGN_VALUE_KEY ="log-sign-value";
    public static final String LOG_SIGN_TS_KEY ="log-sign-ts";
    public static final String LOGS_KEY = "logs";
    public static final String LOG_FORMAT_VERSION_KEY = "log_format_version";
    public static final String BASE_INFO_KEY = "base_info";
    /**
     * The key used to sign logs; the default must be replaced through setSignKey before uploads
     * are signed.
     */
    private String signKey = "YOUR_SIGN_KEY";
    private String loginToken = "";
    private String storeId = "";

    // the max log count per upload
    private int logMaxCount = 10;
    // the interval of uploading the logs
    private int uploadInterval = 5 * 60 * 1000;
    // the log rules, key: rule name (logImmediately or logDeprecated), value: the log keys per log type
    private Map<String, Map<String, List<String>>> immediateLogs = new HashMap<String, Map<String, List<String>>>();
    // the extra info for all log
    private Map<String, String> extraInfo = new HashMap<String, String>();

	
	/**
	 * The live upload url; testLogUrl is the one meant for test mode.
	 */
	private String logUrl = "http://log.example/log/YOUR_APP_ID";
	private String testLogUrl = "http://test-log.example/log/YOUR_APP_ID";

	private String configUrl = "http://test-config.example/env";

	private String sessionId = "";

	private String opInfoName = "opinfo";

	private String biConfigName = "biconfig";

	/**
	 * Switches are read by the manager at run time; compress also gates the remote config fetch in
	 * ConfigScheduler.start.
	 */
	private boolean testMode = false;

	private boolean debug = false;

	private boolean encrypt = true;
	
	private boolean compress = true;
	
	private boolean uploadOnWifi = false;

	private String channel = "";

	private String deviceId = "";

	public String getSignKey() {
		return signKey;
	}

	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public int getLogMaxCount() {
		return logMaxCount;
	}

	/**
	 * No range check is made here; a value of 0 from a remote config with no logMaxCount is stored
	 * as is.
	 */
	public void setLogMaxCount(int logMaxCount) {
		this.logMaxCount = logMaxCount;
	}

	public int getUploadInterval() {
		return uploadInterval;
	}

	/**
	 * Milliseconds; the default is 5 * 60 * 1000 = 300000, i.e. five minutes.
	 */
	public void setUploadInterval(int uploadInterval) {
		this.uploadInterval = uploadInterval;
	}

	public Map<String, String> getExtraInfo() {
		return extraInfo;
	}

	/**
	 * The map is kept by reference, so later changes by the caller show up here.
	 */
	public void setExtraInfo(Map<String, String> extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getConfigUrl() {
		return configUrl;
	}

	public void setConfigUrl(String configUrl) {
		this.configUrl = configUrl;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getOpInfoName() {
		return opInfoName;
	}

	public void setOpInfoName(String opInfoName) {
		this.opInfoName = opInfoName;
	}

	public String getBiConfigName() {
		return biConfigName;
	}

	public void setBiConfigName(String biConfigName) {
		this.biConfigName = biConfigName;
	}

	public boolean isTestMode() {
		return testMode;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public String getLogUrl() {
		return logUrl;
	}

	public void setLogUrl(String logUrl) {
		this.logUrl = logUrl;
	}

	public String getTestLogUrl() {
		return testLogUrl;
	}

	public void setTestLogUrl(String testLogUrl) {
		this.testLogUrl = testLogUrl;
	}

	public Map<String, Map<String, List<String>>> getImmediateLogs() {
		return immediateLogs;
	}

	/**
	 * Replaced as a whole by each parsed remote config; keys are "logImmediately" and
	 * "logDeprecated".
	 */
	public void setImmediateLogs(
			Map<String, Map<String, List<String>>> immediateLogs) {
		this.immediateLogs = immediateLogs;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public boolean isCompress() {
		return compress;
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	public boolean isUploadOnWifi() {
		return uploadOnWifi;
	}

	public void setUploadOnWifi(boolean uploadOnWifi) {
		this.uploadOnWifi = uploadOnWifi;
	}

	/** Whether logs go out through DomainClient; kept in the encrypt switch that HttpAppender reads. */
	public void setUseDomain(boolean useDomain) {
		this.encrypt = useDomain;
	}

	/** Whether the BI config is fetched from the config server; kept in the compress switch that ConfigScheduler reads. */
	public void setUseNetConfigServer(boolean useNetConfigServer) {
		this.compress = useNetConfigServer;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
