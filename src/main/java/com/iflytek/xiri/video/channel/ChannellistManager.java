/*
 * Gathers channel names from three shared-preference files, tvlive_channellist, tvback_channellist
 * and tvlist, in that order, and passes them to UploadChannelManager.update. Each stored value is
 * parsed as JSON with a "channel" array whose entries carry a "name". One HashSet is shared across
 * all three passes, so each name keeps its first position and later repeats are dropped.
 */
package com.iflytek.xiri.video.channel;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.xiri.utility.MyLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannellistManager {

	private static final String TAG = "ChannellistManager";

	public static void uploadChannellistTOCloud(Context context) {
		SharedPreferences sp = null;
		Map tvlive_channellist = null;
		Map tvback_channellist = null;
		Map tvlist = null;
		sp = context.getSharedPreferences("tvlive_channellist",
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		tvlive_channellist = sp.getAll();
		HashSet hash = new HashSet();
		List channellistsMerge = new ArrayList();

		if (tvlive_channellist != null) {
			// Every stored value is one JSON document; the preference keys themselves are not
			// used.
			for (Object key : tvlive_channellist.keySet()) {
				try {
					JSONObject jsonData = new JSONObject(tvlive_channellist.get(
							key).toString());
					JSONArray JChannels = jsonData.getJSONArray("channel");
					for (int i = 0; i < JChannels.length(); i++) {
						JSONObject itemChannel = JChannels.getJSONObject(i);
						String key2 = itemChannel.getString("name");
						// A name seen in any earlier entry or file is skipped; e.g. "A" in both
						// tvlive and tvback appears once, at its tvlive position.
						if (hash.contains(key2)) {
							continue;
						}
						channellistsMerge.add(key2);
						hash.add(key2);

					}
				} catch (Exception e) {

				}
			}
		}

		sp = context.getSharedPreferences("tvback_channellist",
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		tvback_channellist = sp.getAll();
		if (tvback_channellist != null) {
			for (Object key : tvback_channellist.keySet()) {
				try {
					JSONObject jsonData = new JSONObject(tvback_channellist
							.get(key).toString());
					JSONArray JChannels = jsonData.getJSONArray("channel");
					for (int i = 0; i < JChannels.length(); i++) {
						JSONObject itemChannel = JChannels.getJSONObject(i);
						String key2 = itemChannel.getString("name");
						if (hash.contains(key2)) {
							continue;
						}
						channellistsMerge.add(key2);
						hash.add(key2);

					}
				} catch (Exception e) {

				}
			}
		}
		sp = context.getSharedPreferences("tvlist", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		MyLog.logD("YAN", "OLD UPLOAD");
		tvlist = sp.getAll();
		if (tvlist != null) {
			for (Object key : tvlist.keySet()) {
				try {
					JSONObject jsonData = new JSONObject(tvlist.get(key)
							.toString());
					JSONArray JChannels = jsonData.getJSONArray("channel");
					for (int i = 0; i < JChannels.length(); i++) {
						JSONObject itemChannel = JChannels.getJSONObject(i);
						String key2 = itemChannel.getString("name");
						if (hash.contains(key2)) {
							continue;
						}
						channellistsMerge.add(key2);
						hash.add(key2);

					}
				} catch (Exception e) {

				}
			}
		}
		// If no names were found, update sends nothing because it ignores empty lists.
		UploadChannelManager _uploadChannelManager = new UploadChannelManager(
				context);
		_uploadChannelManager.update(channellistsMerge);

	}

}
