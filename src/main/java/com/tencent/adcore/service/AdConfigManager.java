/*
 * Fetches the ad SDK configuration XML from a server, stores it in the app's files directory and
 * answers typed lookups against it. A refresh runs ConfigRefreshTask on a background pool, which
 * posts the parsed result to updateHandler. On the daemon looper thread, applyConfigData then
 * validates the document, saves it and pushes it into AdConfig. It then posts to mainHandler,
 * which swaps cachedDocument on the main thread and calls the refresh listeners. Getters load
 * cachedDocument from the saved file on first use and return the caller's default whenever the
 * document, the node or the parse is missing.
 */
package com.tencent.adcore.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.adcore.common.configservice.ConfigService;
import com.tencent.adcore.common.configservice.RefreshListener;
import com.tencent.adcore.common.utils.DaemonLooper;
import com.tencent.adcore.utility.AdCoreSetting;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.ConfigInfoStore;
import com.tencent.adcore.utility.DeviceInfo;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.WorkThreadManager;
import com.tencent.adcore.utility.XmlPathUtils;
import com.tencent.tads.service.AdConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 配置管理器，管理广告sdk的配置功能<br>
 * 本类提供刷新、获取配置信息的功能<br>
 */
public class AdConfigManager implements ConfigService
{
	private static final String LOG_TAG = AdConfigManager.class
			.getSimpleName();


	/**
	 * 配置刷新失败时通知的监听器
	 */
	private List<ConfigListener> configListeners;


	/**
	 * 配置更新后通知的监听器
	 */
	List<RefreshListener> refreshListeners;


	/**
	 * Result of one refresh, passed as Message.obj from the download thread to the daemon looper
	 * and then to the main thread. version comes from the sdk-xml-id-version header and timestamp
	 * is the download time in milliseconds. document is the parsed tree with the extra element
	 * added, and data is that tree serialized for the cache file.
	 */
	final class ConfigData {
		String version;

		long   timestamp;

		Document document;

		byte[] data;

		private ConfigData() {
		}

	}


	/**
	 * Downloads one config, checks it against the server's MD5 header, enriches it and hands it to
	 * updateHandler; it never touches cachedDocument or the cache file itself.
	 */
	private class ConfigRefreshTask implements Runnable {

		private String url;


		public ConfigRefreshTask(String url)
		{
			this.url = url;
		}

		@Override
		public void run(){

			InputStream inputStream = null;

			// Starts empty so failure callbacks raised before the response headers arrive still
			// pass a non-null soid; after the header read it is null when the server omits the
			// header.
			String soid = "";

			try {
				AdLog.debug(LOG_TAG, "configurl: "+url);

				URL configUrl = new URL(url);

				HttpURLConnection conn = (HttpURLConnection) configUrl
						.openConnection();
				conn.setInstanceFollowRedirects(true);
				// Connect and read each allow 60000 ms; exceeding either surfaces as
				// SocketTimeoutException and is reported with code 403 below.
				conn.setConnectTimeout(60000);
				conn.setReadTimeout(60000);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setUseCaches(false);
				conn.setDoOutput(true);


				// The request body is a JSON object of device and SDK fields rather than URL
				// parameters; the data entry holds the string built by
				// AdCoreUtils.buildRequestParams.
				Map<String, String> headerAttr = new HashMap<String, String>();

				headerAttr.put("data",  AdCoreUtils.buildRequestParams(null));
				headerAttr.put("openudid", DeviceInfo.getOpenUdid());
				headerAttr.put("appversion", DeviceInfo.getAppVersion());
				headerAttr.put("pf", DeviceInfo.getPlatform());
				headerAttr.put("chid", AdCoreSetting.channel);
				headerAttr.put("sdktype", "1");
				headerAttr.put("get_type", "sdkconfig");

				JSONObject headerAttrObj = new JSONObject(headerAttr);

				DataOutputStream wr = new DataOutputStream(conn.getOutputStream());

				wr.writeBytes(headerAttrObj.toString());

				conn.connect();

				// Headers are read before the body; soid and the two patch headers are later
				// copied into the document, and configId becomes the stored version.
				soid = conn.getHeaderField("soid");
				String configId = conn.getHeaderField("sdk-xml-id-version");

				String patchidVersion = conn.getHeaderField("patchid-version");

				String patchMd5Check = conn.getHeaderField("patch-md5check");

				String xml = null;

				Document xmlDoc = null;

				inputStream = conn.getInputStream();
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

				byte buffer[] = new byte[4096];

				int len = 0;

				byte[] data = null;

				// Reads the whole body into memory in 4096-byte chunks; at end of stream the bytes
				// are decoded as UTF-8, and data holds the raw response until the enriched tree
				// replaces it.
				while (true) {
					len = inputStream.read(buffer, 0, 4096);
					if (len == -1)
					{
						data = outputStream.toByteArray();
						xml = new String(data, "UTF-8");
						break;
					}
					outputStream.write(buffer, 0, len);
				}
				try {
					outputStream.close();
				} catch (Throwable e) {
					AdLog.error(LOG_TAG, "close outStream failed");
				}

				AdLog.debug(LOG_TAG, "config xml: "+xml);

				String xmlMd5Check = AdCoreUtils.md5(xml);

				String xmlMd5CheckFromServer = conn.getHeaderField("sdk-xml-check");

				// The integrity check is skipped entirely in debug mode. Otherwise the MD5 of the
				// decoded text must match the sdk-xml-check header, ignoring case. A missing
				// header also fails the match; listeners then get 401 and nothing is applied.
				if (!AdLog.debugMode)
				{
					if (!xmlMd5Check.equalsIgnoreCase(xmlMd5CheckFromServer))
					{

						if (configListeners != null)
						{
							for (ConfigListener configListener : configListeners)
							{
								configListener.onIntChanged(soid, 401);
							}
						}

						AdLog.error(LOG_TAG, "refresh failed:md5 does not match.");
						return;
					}
				}

				// 从此处起关闭的是解析用的流
				inputStream = new java.io.ByteArrayInputStream(xml.getBytes());

				DocumentBuilder builder = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();

				if (inputStream != null) {

					AdLog.debug(LOG_TAG, "get config xml succeed.");
					xmlDoc = builder.parse(inputStream);
				}

				if (xmlDoc != null)
				{
					// Adds an extra element under the root holding soid, patchIdVersion and
					// patchMd5Check, each only when its header was present. Because resolveXPath
					// maps plain names to /root/extra/, these become readable as getString("soid")
					// and similar.
					Element root = xmlDoc.getDocumentElement();
					Element extraNode = xmlDoc.createElement("extra");

					if(soid != null) {
						Element soidNode = xmlDoc.createElement("soid");
						soidNode.appendChild(xmlDoc.createTextNode(soid));
						extraNode.appendChild(soidNode);
					}

					if (patchidVersion != null)
					{

						Element patchidVersionNode = xmlDoc.createElement("patchIdVersion");

						patchidVersionNode.appendChild(xmlDoc.createTextNode(patchidVersion));
						extraNode.appendChild(patchidVersionNode);
					}

					if (patchMd5Check != null)
					{

						Element patchMd5CheckNode = xmlDoc.createElement("patchMd5Check");
						patchMd5CheckNode.appendChild(xmlDoc.createTextNode(patchMd5Check));
						extraNode.appendChild(patchMd5CheckNode);
					}

					root.appendChild(extraNode);

					// Serializes the enriched tree back to bytes, replacing the raw response in
					// data, so the cache file also carries the extra element.
					ByteArrayOutputStream docOutStream = new ByteArrayOutputStream();
					TransformerFactory.newInstance().newTransformer().transform(
							new DOMSource(xmlDoc), new StreamResult(docOutStream));
					data = docOutStream.toByteArray();
				}

				ConfigData configData = new ConfigData();
				configData.document = xmlDoc;
				configData.data = data;
				configData.version = configId;
				configData.timestamp = System.currentTimeMillis();

				// Message what 1 goes to the daemon looper; validation and disk writes happen
				// there, not on this pool thread.
				updateHandler.sendMessage(updateHandler.obtainMessage(
						1, configData));

			} catch (SocketTimeoutException e) {

				// Timeouts are caught ahead of the general handler and reported as 403 with
				// whatever soid was read so far.
				if (configListeners != null)
				{
					for (ConfigListener configListener : configListeners)
					{
						configListener.onIntChanged(soid, 403);
					}
				}

				AdLog.error(LOG_TAG,
						"refresh failed:timeout for read config file from server.");
			} catch (Throwable e) {

				// Every other failure, such as network, XML parse or transform errors, is reported
				// as 402; listeners are called on the background pool thread.
				if (configListeners != null)
				{
					for (ConfigListener configListener : configListeners)
					{
						configListener.onIntChanged(soid, 402);
					}
				}

				AdLog.error(LOG_TAG, "refresh failed:parse xml document failed.", e);
			}finally {

				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Throwable e) {

					}
				}
			}
		}
	}

	private Context context;

	/**
	 * Runs applyConfigData on the DaemonLooper thread, so file writes and AdConfig updates happen
	 * one at a time on a single thread, away from the main thread.
	 */
	private Handler updateHandler = new ConfigUpdateHandler(this,
			DaemonLooper.getLooper());


	/**
	 * Delivers the applied ConfigData on the main looper, where cachedDocument is swapped and the
	 * refresh listeners are called.
	 */
	private Handler mainHandler = new ConfigNotifyHandler(this, Looper.getMainLooper());

	/**
	 * 缓存配置中的document对象<br>
	 */
	Document cachedDocument;


	/**
	 * Both listener lists start empty. With a null context there is no cache directory, so nothing
	 * is persisted and getters see only an empty document.
	 */
	public AdConfigManager(Context context)
	{
		this.context = context;

		refreshListeners = new ArrayList<RefreshListener>();

		configListeners = new ArrayList<ConfigService.ConfigListener>();
	}

	@Override
	public void addListener(ConfigListener listener)
	{
		configListeners.add(listener);
	}

	/**
	 * 获取存放配置缓存的目录，不是目录时重新创建<br>
	 */
	private File getCacheDirectory()
	{
		// Resolves ad_cache under the app's files directory. A plain file at that path is deleted
		// and replaced with a directory, and the File is returned whether or not mkdir succeeds.
		// Returns null only when context is null.
		if (context != null)
		{
			File cacheFile = new File(context.getFilesDir() + File.separator
					+ "ad_cache" + File.separator);
			if (!cacheFile.isDirectory())
			{
				cacheFile.delete();
				cacheFile.mkdir();
			}

			return cacheFile;
		}

		return null;
	}

	private File getConfigFile()
	{
		if (getCacheDirectory() != null)
		{
			// The config lives in a file named 1 inside ad_cache; applyConfigData renames
			// completed temp files onto this path.
			return new File(getCacheDirectory(), "1");
		}

		return null;
	}

	/**
	 * Parses the saved config; a missing file or any parse error yields null, which getDocument
	 * turns into an empty document.
	 */
	private Document readConfigFromFile()
	{
		File file = getConfigFile();

		Document doc = null;

		if (file != null && file.exists())
		{
			try
			{
				InputStream inStream = new FileInputStream(file);

				DocumentBuilder builder = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();

				doc = builder.parse(inStream);

				AdLog.debug(LOG_TAG, "read config from file succeed.");
			} catch (Throwable e)
			{
				AdLog.error(LOG_TAG, "read config from file failed", e);
			}
		}

		return doc;
	}

	private boolean writeConfigToFile(ConfigData data, File file)
	{
		// Records version and timestamp in ConfigInfoStore before writing the bytes, so getVersion
		// and getUpdateTime change even if the write then fails. Returns true only when data.data
		// was written without an exception.
		if (data != null)
		{
			ConfigInfoStore.getInstance(context).setVersion(data.version);
			ConfigInfoStore.getInstance(context).setTimestamp(data.timestamp);
			FileOutputStream fo = null;
			try
			{
				fo = new FileOutputStream(file);
				fo.write(data.data);

				AdLog.debug(LOG_TAG, "write config to file success.");
				return true;
			} catch (Exception e1)
			{
				AdLog.error(LOG_TAG, "write config to file failed", e1);
				return false;
			} finally
			{
				if (fo != null)
				{
					try
					{
						fo.close();
					} catch (Exception e)
					{
						System.out.println(e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}

		return false;
	}


	private Document getDocument()
	{
		// Loads the document once and keeps it in cachedDocument, taken from the cache file if it
		// parses and otherwise a new empty document. Later calls never reread the file, so an
		// empty document stays until ConfigNotifyHandler installs a fresh one. Returns null only
		// if even the empty document cannot be built.
		if (cachedDocument == null)
		{
			Document doc = readConfigFromFile();
			if (doc == null)
			{
				DocumentBuilder builder;
				try
				{
					builder = DocumentBuilderFactory.newInstance()
							.newDocumentBuilder();
					doc = builder.newDocument();
				} catch (Throwable e)
				{
					AdLog.error(LOG_TAG, "create empty document failed", e);
				}
			}

			// Checked again so that a document set in cachedDocument while the file was being read
			// is kept rather than overwritten by the file copy.
			if (cachedDocument == null)
			{
				cachedDocument = doc;
			}
		}

		return cachedDocument;
	}

	private String resolveXPath(String name)
	{
		// Names without a slash are looked up under the extra element: "soid" becomes
		// "/root/extra/soid", while "/root/config/expiredtime" is used unchanged.
		if (!name.contains("/"))
		{
			return "/root/extra/" + name;
		}

		return name;
	}

	@Override
	public boolean getBoolean(String name, boolean defalutValue)
	{
		// begin is used only to log how long the lookup took.
		long begin = SystemClock.elapsedRealtime();

		Document doc = getDocument();

		if (doc == null)
		{
			AdLog.info(LOG_TAG,
					"getBoolean -> root is empty, return default. name:" + name
							+ " defaultValue:" + defalutValue + " cost:"
							+ (SystemClock.elapsedRealtime() - begin) + "ms");
			return defalutValue;
		}

		// Boolean.parseBoolean never throws: only "true" in any letter case gives true, so "1" or
		// "yes" return false rather than the default. The default is used only for a null document
		// or empty text.
		String value = XmlPathUtils.selectText(doc, resolveXPath(name));

		if (TextUtils.isEmpty(value))
		{
			AdLog.info(
					LOG_TAG,
					"getBoolean -> node is empty, return default. name:"
							+ name
							+ " defaultValue:"
							+ defalutValue
							+ " cost:"
							+ (SystemClock.elapsedRealtime() - begin) + "ms");
		} else
		{
			try
			{
				boolean result = Boolean.parseBoolean(value);

				AdLog.info(LOG_TAG, "getBoolean -> name:"
						+ name
						+ " value:"
						+ value
						+ " cost:"
						+ (SystemClock.elapsedRealtime() - begin) + "ms");

				return result;
			} catch (Throwable e)
			{
				AdLog.error(LOG_TAG,
						"getBoolean failed, cannot parse value to int, name:"
								+ name + " value:" + value);
			}
		}

		return defalutValue;
	}

	@Override
	public int getInt(String name, int defaultValue)
	{
		long begin = SystemClock.elapsedRealtime();

		Document doc = getDocument();

		if (doc == null)
		{
			AdLog.info(LOG_TAG,
					"getInt -> root is empty, return default. name:" + name
							+ " defaultValue:" + defaultValue + " cost:"
							+ (SystemClock.elapsedRealtime() - begin) + "ms");
			return defaultValue;
		}

		String value = XmlPathUtils.selectText(doc, resolveXPath(name));

		if (TextUtils.isEmpty(value))
		{
			AdLog.info(
					LOG_TAG,
					"getInt -> node is empty, return default. name:"
							+ name
							+ " defaultValue:"
							+ defaultValue
							+ " cost:"
							+ (SystemClock.elapsedRealtime() - begin) + "ms");
		} else
		{
			try
			{
				// Non-numeric or out-of-range text, such as "12abc" or "3000000000", throws
				// NumberFormatException and falls through to the default.
				int result = Integer.parseInt(value);

				AdLog.info(LOG_TAG, "getInt -> name:"
						+ name
						+ " value:"
						+ value
						+ " cost:"
						+ (SystemClock.elapsedRealtime() - begin) + "ms");

				return result;
			} catch (Throwable e)
			{
				AdLog.error(LOG_TAG,
						"getInt failed, cannot parse value to int, name:"
								+ name + " value:" + value);
			}
		}

		return defaultValue;
	}

	@Override
	public long getLong(String name, long defaultValue)
	{
		long begin = SystemClock.elapsedRealtime();

		Document doc = getDocument();

		if (doc == null)
		{
			AdLog.info(LOG_TAG,
					"getLong -> root is empty, return default. name:" + name
							+ " defaultValue:" + defaultValue + " cost:"
							+ (SystemClock.elapsedRealtime() - begin) + "ms");
			return defaultValue;
		}

		String value = XmlPathUtils.selectText(doc, resolveXPath(name));

		if (TextUtils.isEmpty(value))
		{
			AdLog.info(
					LOG_TAG,
					"getLong -> node is empty, return default. name:"
							+ name
							+ " defaultValue:"
							+ defaultValue
							+ " cost:"
							+ (SystemClock.elapsedRealtime() - begin) + "ms");
		} else
		{
			try
			{
				// "3000000000" parses here although getInt would reject it; text with spaces or a
				// decimal point still falls back to the default.
				long result = Long.parseLong(value);

				AdLog.info(LOG_TAG, "getLong -> name:"
						+ name
						+ " value:"
						+ value
						+ " cost:"
						+ (SystemClock.elapsedRealtime() - begin) + "ms");

				return result;
			} catch (Throwable e)
			{
				AdLog.error(LOG_TAG,
						"getLong failed, cannot parse value to int, name:"
								+ name + " value:" + value);
			}
		}

		return defaultValue;
	}

	@Override
	public double getDouble(String name, double defaultValue)
	{
		long begin = SystemClock.elapsedRealtime();

		Document doc = getDocument();

		if (doc == null)
		{
			AdLog.info(LOG_TAG,
					"getDouble -> root is empty, return default. name:" + name
							+ " defaultValue:" + defaultValue + " cost:"
							+ (SystemClock.elapsedRealtime() - begin) + "ms");
			return defaultValue;
		}

		String value = XmlPathUtils.selectText(doc, resolveXPath(name));

		if (TextUtils.isEmpty(value))
		{
			AdLog.info(
					LOG_TAG,
					"getDouble -> node is empty, return default. name:"
							+ name
							+ " defaultValue:"
							+ defaultValue
							+ " cost:"
							+ (SystemClock.elapsedRealtime() - begin) + "ms");
		} else
		{
			try
			{
				// Accepts forms such as "1.5" and "1e3"; unparseable text falls back to the
				// default.
				double result = Double.parseDouble(value);

				AdLog.info(LOG_TAG, "getDouble -> name:"
						+ name
						+ " value:"
						+ value
						+ " cost:"
						+ (SystemClock.elapsedRealtime() - begin) + "ms");

				return result;
			} catch (Throwable e)
			{
				AdLog.error(LOG_TAG,
						"getDouble failed, cannot parse value to int, name:"
								+ name + " value:" + value);
			}
		}

		return defaultValue;
	}

	@Override
	public String getString(String name, String defalutValue)
	{
		long begin = SystemClock.elapsedRealtime();

		Document doc = getDocument();

		if (doc == null)
		{
			AdLog.info(LOG_TAG,
					"getString -> root is empty, return default. name:" + name
							+ " defaultValue:" + defalutValue + " cost:"
							+ (SystemClock.elapsedRealtime() - begin) + "ms");
			return defalutValue;
		}

		String value = XmlPathUtils.selectText(doc, resolveXPath(name));

		// Unlike the numeric getters, any non-empty text is returned as it is; only null or empty
		// text yields the default.
		if (TextUtils.isEmpty(value))
		{
			AdLog.info(
					LOG_TAG,
					"getString -> node is empty, return default. name:"
							+ name
							+ " defaultValue:"
							+ defalutValue
							+ " cost:"
							+ (SystemClock.elapsedRealtime() - begin) + "ms");
		} else
		{
			AdLog.info(LOG_TAG, "getString -> name:"
					+ name
					+ " value:"
					+ value
					+ " cost:"
					+ (SystemClock.elapsedRealtime() - begin) + "ms");

			return value;
		}

		return defalutValue;
	}


	@Override
	public String getVersion()
	{
		// Reads the version stored by writeConfigToFile, not anything taken from cachedDocument.
		return ConfigInfoStore.getInstance(context).getVersion();
	}


	@Override
	public long getUpdateTime()
	{
		// The download time in milliseconds, also stored by writeConfigToFile.
		return ConfigInfoStore.getInstance(context).getTimestamp();
	}

	@Override
	public void refreshKey(String url)
	{
		// Returns at once and the download runs on the shared background pool; if getting the pool
		// or submitting the task throws, listeners get onError and no refresh happens.
		AdLog.info(LOG_TAG, "refresh:" + url);

		ConfigRefreshTask task = new ConfigRefreshTask(url);

		try
		{
			ExecutorService service = null;

			service = WorkThreadManager.getInstance().getBackgroundPool();
			service.execute(task);
		} catch (Throwable e)
		{
			if (configListeners != null)
			{
				for (ConfigService.ConfigListener listener : configListeners)
				{
					listener.onError(e, "update AdConfig");
				}
			}
		}

	}


	/**
	 * 应用配置，由ConfigUpdateHandler触发<br>
	 * 先将配置数据写入临时文件，再重命名为配置文件，然后更新AdConfig并通知主线程<br>
	 */
	void applyConfigData(ConfigData data)
	{
		// A download whose document lacks the required nodes is dropped without touching the file,
		// AdConfig or cachedDocument.
		if (data == null
				|| data.document == null
				|| !validateDocument(data.document))
		{
			return;
		}

		File cacheDir = getCacheDirectory();

		if (cacheDir == null)
		{
			return;
		}

		// Writes first to a .tmp file with a random name, seeded from the current time. Only a
		// completed temp file is renamed onto the config file, so a failed write leaves the
		// previous config in place. If the rename fails, the temp file stays in ad_cache.
		File tmpFile = new File(cacheDir, (new Random(
				System.currentTimeMillis()).nextInt()) + ".tmp");

		if (!writeConfigToFile(data, tmpFile))
		{
			AdLog.error("config", "fail to write config to:" + tmpFile);
			return;
		}

		File finalFile = getConfigFile();

		if (finalFile == null || !tmpFile.renameTo(finalFile))
		{
			AdLog.error("config", "fail to rename config file to:" + finalFile);
			return;
		}


		//更新AdConfig对象
		AdConfig.getInstance().updateFromXml(data.document);

		// AdConfig has already been updated on this daemon thread; the what 0 message then lets
		// the main thread swap cachedDocument and notify refreshListeners.
		mainHandler.sendMessage(mainHandler.obtainMessage(0, data));

	}

	/**
	 * 校验配置文档是否正确<br>
	 */
	private boolean validateDocument(Document doc)
	{

		// 校验是否包含最基本的配置
		String expiredtime = XmlPathUtils.selectText(doc, "/root/config/expiredtime");
		String ad = XmlPathUtils.selectText(doc, "/root/controller/ad");
		String config = XmlPathUtils.selectText(doc, "/root/server/config");
		// All three of /root/config/expiredtime, /root/controller/ad and /root/server/config must
		// select a value; only a null result fails this test.
		if (expiredtime == null || ad == null || config == null)
		{
			AdLog.error(LOG_TAG, "checkDoc failed");
			return false;
		}

		return true;
	}
}
