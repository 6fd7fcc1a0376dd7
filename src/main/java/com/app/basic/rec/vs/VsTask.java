/*
 * Request task that parses a list of sports matches, each with home and away team info, into
 * VsMatch objects. Success needs HTTP code 200, a non-empty body and a JSON status of 200. The
 * parsed list is then stored in memory under "recVS" plus the id, where VsCache reads it, and is
 * returned by outputs(). Any other case logs a warning and returns false.
 */
package com.app.basic.rec.vs;

import android.text.TextUtils;

import com.app.basic.rec.model.VsMatch;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;
import com.lib.service.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VsTask extends BaseTask {
	static final String logTag = "VSTask";
	List<VsMatch> items;

	private String vsId;

	public VsTask(String vsId) {
		this.vsId = vsId;
	}

	@Override
	public <TResult> TResult outputs() {
		return (TResult) items;
	}

	@Override
	public boolean doTask() {
		boolean bDataParse = false;
		if(requestParams.getCode() == 200 && !TextUtils.isEmpty(requestParams.getMessage())){
			try {
				JSONObject jsonObject = new JSONObject(requestParams.getMessage());
				int status = jsonObject.optInt("status");
				// A readable body with any other status is also a failure.
				if(200 != status){
					bDataParse = false;
					Logger.getInstance().warn(logTag, "对战信息请求失败");
					return bDataParse;
				}
				items = new ArrayList<VsMatch>();

				// getJSONArray and getInt throw when items or matchStatus are missing, and a
				// missing homePlayer or awayPlayer object gives a null that throws on first use.
				// Each of these lands in the catch, so one bad entry fails the whole parse.
				JSONArray jsonArray = jsonObject.getJSONArray("items");
				for(int i = 0; i < jsonArray.length(); i++){
					JSONObject json = jsonArray.getJSONObject(i);
					// The other fields use opt getters, so absent values become an empty string, 0
					// or false.
					String imgUrl = json.optString("imgUrl", "");
					String title = json.optString("title", "");
					String playDate = json.optString("playDate", "");
					String leagueLogo = json.optString("leagueLogo");
					int linkType = json.optInt("linkType");
					String linkValue = json.optString("linkValue");
					int matchStatus = json.getInt("matchStatus");
					String subTitle = json.optString("subTitle");
					int index = json.optInt("index");
					int recommendType = json.optInt("recommendType");

					JSONObject homeJson = json.optJSONObject("homePlayer");
					String name = homeJson.optString("name", "");
					int score = homeJson.optInt("score");
					String logo = homeJson.optString("logo");
					VsMatch.TeamInfo home = new VsMatch.TeamInfo(name, score, logo);
					JSONObject awayJson = json.optJSONObject("awayPlayer");
					String nameAway = awayJson.optString("name", "");
					int scoreAway = awayJson.optInt("score");
					String logoAway = awayJson.optString("logo", "");
					VsMatch.TeamInfo away = new VsMatch.TeamInfo(nameAway, scoreAway, logoAway);

					String templateCode = json.optString("templateCode", "");
					int raceType = json.optInt("raceType");
					boolean isHaveFullCourt = json.optBoolean("isHaveFullCourt");
					boolean isHaveCollection = json.optBoolean("isHaveCollection");
					String leagueName = json.optString("leagueName", "");
					String integrateMatchName = json.optString("integrateMatchName", "");
					String integrateMatchLogo = json.optString("integrateMatchLogo", "");
					String tagIconCode = json.optString("tagIconCode", "");
					String tagUrl = json.optString("tagUrl", "");
					String minorTermName = json.optString("minorTermName", "");
					String matchTag = json.optString("matchTag", "");

					VsMatch recommendItem = new VsMatch(imgUrl, title, playDate,
							leagueLogo, linkType, linkValue, matchStatus, subTitle, index, recommendType,
							home, away, templateCode, raceType, isHaveFullCourt, isHaveCollection, leagueName,
							integrateMatchName, integrateMatchLogo, tagIconCode, tagUrl, minorTermName, matchTag);
					items.add(recommendItem);
				}
				// Saved only after every entry is parsed, so a failed parse leaves any earlier
				// cached list for this id in place.
				String memoryKey = "recVS" + vsId;
				CoreInitializer.getStorageManager().saveMemoryData(memoryKey, items);
				bDataParse = true;
			} catch (Exception e) {
				bDataParse = false;
				Logger.getInstance().warn(logTag, "数据解析失败");
			}
		}else{
			bDataParse = false;
			Logger.getInstance().warn(logTag, "对战信息请求失败");
		}
		return bDataParse;
	}
}
