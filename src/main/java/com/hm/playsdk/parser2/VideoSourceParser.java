/*
 * Parses the list of video sources into shared memory storage, either as code-to-name maps or as a
 * sorted list of items, depending on mapMode. A server response with status 200 is parsed and its
 * raw JSON saved to KeyValueCache, then the cache time for the written key is marked updated.
 * loadLocalData re-parses that saved JSON into memory without saving it again. If nothing is
 * cached, it clears all three memory keys and asks the HTTP layer to refetch. setMapMode must be
 * called before either path, because it decides which memory keys are written.
 */
package com.hm.playsdk.parser2;

import android.os.SystemClock;
import android.text.TextUtils;

import com.hm.playsdk.PlaySDK;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.info.parser.AbstractPlayRequestParser;
import com.lib.account2.KeyValueCache;
import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;
import com.lib.util.CacheTimeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoSourceParser extends AbstractPlayRequestParser {

	/**
	 * Memory keys: the list is written only in list mode, and both maps only in map mode.
	 */
	public static final String KEY_VIDEO_SOURCE_LIST = "key_video_source_list";
	public static final String KEY_VIDEO_SOURCE_MAP = "key_video_source_map";
	public static final String KEY_VIDEO_SHOW_NAME_MAP = "key_video_show_name_map";

	/**
	 * KeyValueCache key holding the last server response as a JSON string.
	 */
	public static final String VIDEO_SOURCE_DATA = "video_source_data";

	public static final int CACHE_DURATION = 60;

	private String TAG = "VideoSourceParser";

	private boolean mapMode = false;

	public void setMapMode(boolean mapMode) {
		this.mapMode = mapMode;
	}

	/**
	 * Only status 200 is parsed and persisted; any other status leaves memory and cache unchanged
	 * before deferring to the parent parser.
	 */
	@Override
	protected EventResult<?> handResponse(JSONObject response) {
		int state = response.optInt("status");
		Logger.getInstance().log(TAG, "VideoSourceParser status = " + state);
		if (200 == state) {
			parseSourceList(response, true);
		}
		return super.handResponse(response);
	}

	/**
	 * Exceptions, such as corrupt cached JSON, are only logged, and in that case no refetch is
	 * triggered.
	 */
	public void loadLocalData() {

		try {

			boolean has = false;
			KeyValueCache.KeyValueEntry data = KeyValueCache.getInstance()
					.getByKey(VIDEO_SOURCE_DATA);
			if (data != null && !TextUtils.isEmpty(data.value)) {
				Logger.getInstance().log(TAG,
						"VideoSourceParser parseLocalData, parse local.");
				parseSourceList(new JSONObject(data.value), false);
				has = true;

				if (mapMode) {
					Object obj = CoreInitializer.getStorageManager()
							.getMemoryData(KEY_VIDEO_SOURCE_MAP);
					if (obj == null)
						parseSourceList(new JSONObject(data.value), false);
				} else {
					Object obj = CoreInitializer.getStorageManager()
							.getMemoryData(KEY_VIDEO_SOURCE_LIST);
					if (obj == null)
						parseSourceList(new JSONObject(data.value), false);
				}
			}

			// no cached data: clear memory and request it from the server
			if (!has) {
				CoreInitializer.getStorageManager().deleteMemoryData(
						KEY_VIDEO_SOURCE_LIST);
				CoreInitializer.getStorageManager().deleteMemoryData(
						KEY_VIDEO_SOURCE_MAP);
				CoreInitializer.getStorageManager().deleteMemoryData(
						KEY_VIDEO_SHOW_NAME_MAP);
				PlaySDK.getHttpRequest().notifyStatus(true, null);
			}
		} catch (Exception e) {
			Logger.getInstance().log(TAG,
					"parseLocalData, exception: " + e.toString());
		}
	}

	/**
	 * The concret flag separates fresh server data, which is persisted and marked updated, from a
	 * replay of cached data, which only refreshes memory. A negative status returns before any
	 * memory is touched.
	 */
	private void parseSourceList(JSONObject object, boolean concret) {
		try {

			int retCode = object.optInt("status");
			if (retCode < 0) {
				return;
			}
			ArrayList<PlayDefine.PlayTextItem> result = new ArrayList<PlayDefine.PlayTextItem>();
			Map<String, String> video_source_map = new HashMap<String, String>();
			Map<String, String> video_source_show_name = new HashMap<String, String>();

			JSONArray sourceDataList = object.optJSONArray("data");
			int len = sourceDataList.length();
			for (int index = 0; index < len; ++index) {
				JSONObject dataObject = sourceDataList.optJSONObject(index);
				String code = dataObject.optString("code");

				// In map mode, a repeated code keeps the last entry's values. The show name falls
				// back to title, and entries with an empty code or name are left out of the
				// matching map.
				if (mapMode) {
					String name = dataObject.optString("title");
					if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(name)) {
						video_source_map.put(code, name);
					}

					String show_name = dataObject.optString("ystName");

					if (TextUtils.isEmpty(show_name)) {
						show_name = name;
					}

					if (!TextUtils.isEmpty(code)
							&& !TextUtils.isEmpty(show_name)) {
						video_source_show_name.put(code, show_name);
					}
				} else {
					// The item reuses generic fields: code text, image URL in extra, priority in
					// code and license in level, which the comparator sorts on.
					PlayDefine.PlayTextItem item = new PlayDefine.PlayTextItem();
					item.text = code;
					item.extra = dataObject.optString("imgUrl");
					item.code = dataObject.optInt("priority");
					item.level = dataObject.optInt("license");

					result.add(item);
				}
			}

			String key = KEY_VIDEO_SOURCE_LIST;
			if (mapMode) {
				key = KEY_VIDEO_SOURCE_MAP;
				CoreInitializer.getStorageManager().saveMemoryData(
						KEY_VIDEO_SOURCE_MAP, video_source_map);
				CoreInitializer.getStorageManager().saveMemoryData(
						KEY_VIDEO_SHOW_NAME_MAP, video_source_show_name);
			} else {
				if (result.size() > 0) {
					String order = "";
					if (!TextUtils.isEmpty(order)) {
						String[] items = order.split("\\,");
						for (int i = items.length - 1; i >= 0; --i) {
							int index = indexOfSource(result, items[i]);
							if (index >= 0) {
								result.add(0, result.remove(index));
							}
						}
					}

					// Example: items with license/priority (1,5), (2,9) and (2,3) sort to (2,3),
					// (2,9), (1,5).
					Collections.sort(result, comparator);
				}

				CoreInitializer.getStorageManager().saveMemoryData(
						KEY_VIDEO_SOURCE_LIST, result);
			}

			// The memory key chosen above is the one marked as updated, so listeners for the other
			// mode's key are not notified.
			if (concret) {

				KeyValueCache.KeyValueEntry entry = new KeyValueCache.KeyValueEntry();

				entry.key = VIDEO_SOURCE_DATA;
				entry.value = object.toString();
				entry.date = SystemClock.currentThreadTimeMillis();

				KeyValueCache.getInstance().save(entry);
				// 通知视频源已更新
				CacheTimeManager.getInstance().markUpdated(key);
			}
		} catch (Exception e) {
			Logger.getInstance().log(TAG,
					"parseVideoSourceList exception:" + e.toString());
		}
	}

	/**
	 * Returns the index of the first item whose text equals name, or -1 when none does.
	 */
	private int indexOfSource(ArrayList<PlayDefine.PlayTextItem> item,
							  String name) {
		int len = item.size();
		for (int i = 0; i < len; ++i) {
			if (name.equals(item.get(i).text)) {
				return i;
			}
		}
		return -1;
	}

	// higher license first, then lower priority value first
	private Comparator<PlayDefine.PlayTextItem> comparator = new Comparator<PlayDefine.PlayTextItem>() {

		@Override
		public int compare(PlayDefine.PlayTextItem src,
						   PlayDefine.PlayTextItem dst) {
			if (src == null || dst == null) {
				return -1;
			}

			if (dst.level != src.level) {
				return dst.level - src.level;
			}
			return src.code - dst.code;
		}
	};

}
