/*
 * Builds and sends the tag requests, checking the shared memory store first where a cache exists.
 * requestSubTimes, requestTagProgramList and requestQuarterList answer through the callback at
 * once when the data is cached. Otherwise they fetch and let SubTimesParser, TagProgramListParser
 * or QuarterParser fill the store. subscribeTag and postTagUpdate add account and device
 * parameters through appendUserParams. Each request kind passes its own integer to the callback
 * (-1 to -4), and the program list and quarter list share -1.
 */
package com.app.basic.tag.request;

import android.support.annotation.StringRes;

import com.app.basic.R;
import com.app.basic.tag.home.parser.QuarterParser;
import com.app.basic.tag.home.parser.ResponseStatusParser;
import com.app.basic.tag.home.parser.SubTimesParser;
import com.app.basic.tag.home.parser.TagProgramListParser;
import com.app.tools.SystemInfo;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.app.model.DataConstants;
import com.lib.core.CoreInitializer;
import com.lib.request.RequestUtils;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;
import com.quadarix.android.App;
import com.plugin.res.ResManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagProgramRequest extends RequestUtils {

	public static void requestSubTimes(String tag, EventParams.Feedback callback) {
		Map<String, Integer> subTimes = (Map<String, Integer>) CoreInitializer
				.getStorageManager().getMemoryData("KEY_TAGPROG_SUBTIMES");
		// On a hit the callback gets the whole tag-to-count map, the same shape SubTimesParser
		// outputs.
		if (subTimes != null && subTimes.containsKey(tag)) {
			callback.processFeedback(-2, "success", true, subTimes);
		} else {
			UrlBuilder builder = new UrlBuilder();
			// Single-argument encode uses the platform default charset.
			builder.addParam("tag", URLEncoder.encode(tag));
			String url = UrlBuilder.formatUrl(getServiceBaseUrl("uc"),
					getStringRes(R.string.vod_tagprog_subtimes), builder);
			getRequest(url, callback, -2,
					new EventTask[]{new SubTimesParser()});
		}
	}

	public static void subscribeTag(EventParams.Feedback callback, String tag,
			String url, String host) {
		// Example: url "a", host "/b" and tag "x y" give "a/b?userType=tv&type=0&tag=x+y" before
		// the user parameters are appended.
		String formatUrl = String.format(
				"%s%s?userType=tv&type=0&tag=%s", url, host,
				URLEncoder.encode(tag));
		formatUrl = appendUserParams(formatUrl);
		getRequest(formatUrl, callback, -3,
				new EventTask[]{new ResponseStatusParser()});
	}

	/**
	 * Expects url to already hold a query string, since the parameters begin with "&"; the values
	 * are inserted without encoding.
	 */
	private static String appendUserParams(String url) {
		String params = String.format("&uid=%s&token=%s&deviceid=%s&romVersion=%s",
				DeviceInfo.getAccountId(), DeviceInfo.getAccountToken(),
				DeviceInfo.getDeviceId(), SystemInfo.getRomVersion());
		return url + params;
	}

	public static void postTagUpdate(EventParams.Feedback callback, ArrayList<DataConstants.LoginResult> tagUpdates, String url, String host){
		// For a null or empty list nothing is sent and the callback is not called.
		if (tagUpdates != null && tagUpdates.size() > 0) {
			String formatUrl = String.format("%s%s?userType=tv", url, host);
			formatUrl = appendUserParams(formatUrl);
			Map<String, String> map = new HashMap<String, String>();
			JSONArray array = new JSONArray();
			for (int i = 0; i < tagUpdates.size(); i++) {
				JSONObject object = new JSONObject();
				DataConstants.LoginResult tag = tagUpdates.get(i);
				try {
					object.put("tag", URLEncoder.encode(tag.userId));
					object.put("updateTime", tag.success);
					object.put("updateState", tag.success);
					array.put(i, object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The updates travel as a JSON array string in the single form field "data".
			map.put("data", array.toString());
			postRequest(formatUrl, map, callback, -4);
		}
	}

	public static void requestTagProgramList(String tag, int page,
			int pageSize, boolean prefetch, EventParams.Feedback callback) {
		Map<String, Map<Integer, ArrayList<RouterInfo>>> tagPrograms = (Map<String, Map<Integer, ArrayList<RouterInfo>>>) CoreInitializer
				.getStorageManager().getMemoryData("KEY_TAGPROG_LIST");
		if (tagPrograms != null) {
			Map<Integer, ArrayList<RouterInfo>> pages = tagPrograms.get(tag);
			ArrayList<RouterInfo> programs = pages != null ? pages.get(page)
					: null;
			if (programs != null) {
				// On a hit the callback gets the whole tag-to-pages map, and no request is made
				// even for a prefetch.
				callback.processFeedback(-1, "success", true, tagPrograms);
				return;
			}
		}
		UrlBuilder builder = new UrlBuilder();
		builder.addParam("tag", URLEncoder.encode(tag));
		builder.addParam("sort", "time");
		builder.addParam("pageIndex", page);
		builder.addParam("pageSize", 50);
		builder.addParam("version", SystemInfo.getAppVersion(App.instance));
		builder.addParam("desc", AppShareManager.getInstance().getRiskAreaCode());
		String formatUrl = UrlBuilder.formatUrl(getServiceBaseUrl("uc"),
				getStringRes(R.string.vod_tagprog_list), builder);

		TagProgramListParser parser = new TagProgramListParser();
		// The parser needs the tag, prefetch flag and requested page to store the result and
		// decide whether to return it.
		parser.setRequest(tag, prefetch, page);
		getRequest(formatUrl, callback, -1, new EventTask[]{parser});
	}

	private static ArrayList<RouterInfo> getCachedProgramList(String tag,
			int page) {
		Map tagPrograms = (Map) CoreInitializer
				.getStorageManager().getMemoryData("KEY_TAGPROG_LIST");
		if (tagPrograms != null && tagPrograms.containsKey(tag)) {
			return (ArrayList) tagPrograms.get(tag);
		}
		return null;
	}

	public static void requestQuarterList(String tag, EventParams.Feedback callback){
		Map<String, Map<Integer, ArrayList<RouterInfo>>> tagPrograms = (Map<String, Map<Integer, ArrayList<RouterInfo>>>) CoreInitializer
				.getStorageManager().getMemoryData("KEY_DETAIL_PROGQUARTER");
		if (tagPrograms != null) {
			Map<Integer, ArrayList<RouterInfo>> pages = tagPrograms.get(tag);
			// Quarters are always cached as page 1.
			ArrayList<RouterInfo> programs = pages != null ? pages.get(1)
					: null;
			if (programs != null) {
				callback.processFeedback(-1, "success", true, tagPrograms);
				return;
			}
		}

		String urlTemp = "%s%s?sid=%s";
		String BASE_URL = "http://vod.example";
		String SERVICE_QUARTER = "/Service/ProgramQuarter";
		// The tag becomes the sid query parameter, unencoded.
		String formatUrl = String.format(urlTemp, BASE_URL, SERVICE_QUARTER, tag);

		QuarterParser parser = new QuarterParser();
		parser.setTag(tag);
		getRequest(formatUrl, callback, -1, new EventTask[]{parser});
	}

	/**
	 * Looks up the base domain registered under key, such as "uc" for the subscription-count and
	 * program-list services.
	 */
	private static String getServiceBaseUrl(String key) {
		return DomainUtil.getDomain(key);
	}

	private static String getStringRes(@StringRes int strId) {
		return ResManager.getInstance().getString(strId);
	}

}
