/*
 * Validates the HTTP response held in the inherited requestParams, builds a PageInfo from its body
 * and caches it in the shared in-memory map "rec" under the cache key given at construction.
 * Success needs HTTP 200, a non-empty body and a JSON "status" field equal to 200. outputs returns
 * the other constructor argument, key, rather than the parsed page.
 */
package com.app.basic.vod.parser;

import android.text.TextUtils;

import com.lib.card.model.PageInfo;
import com.lib.card.model.TableDataHelper;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;
import com.lib.service.Logger;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomeRecommendTask extends BaseTask {
	private String key;
	private String cacheKey;
	static final String TAG = "HomeParserTask";

	public HomeRecommendTask(String cache, String key) {
		this.key = key;
		this.cacheKey = cache;
	}

	@Override
	public boolean doTask() {
		boolean isSuccess = false;
		if (HttpURLConnection.HTTP_OK == requestParams.getCode()
				&& (!TextUtils.isEmpty(requestParams.getMessage()))) {
			try {
				JSONObject dataTree = new JSONObject(requestParams.getMessage());
				// optInt gives 0 when "status" is missing or not numeric, so such a body counts as
				// failure.
				int requestCode = dataTree.optInt("status");
				if (requestCode != HttpURLConnection.HTTP_OK) {
					isSuccess = false;
				} else {
					PageInfo pageRef = new PageInfo(requestParams.getMessage());
					TableDataHelper.getInstance().checkPageData(pageRef, Integer.MAX_VALUE,false);
					Object dataObj = CoreInitializer.getStorageManager()
							.getMemoryData("rec");
					Map<String, PageInfo> sites = null;
					if (dataObj == null) {
						sites = new HashMap<String, PageInfo>();
					} else {
						sites = (Map<String, PageInfo>) dataObj;
					}
					// A later response with the same cacheKey replaces the earlier page.
					sites.put(cacheKey, pageRef);
					CoreInitializer.getStorageManager().saveMemoryData(
							"rec", sites);
					isSuccess = true;
				}

			} catch (Exception e) {
				// Malformed JSON or an exception from PageInfo or checkPageData is logged under
				// TAG and reported as failure.
				Logger.getInstance().info(TAG, e.getMessage());
				isSuccess = false;
			}
		} else {
			isSuccess = false;
		}

		return isSuccess;
	}

	@Override
	public <TResult> TResult outputs() {

		return (TResult) key;
	}

}
