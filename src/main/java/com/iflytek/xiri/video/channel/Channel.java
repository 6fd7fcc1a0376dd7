/*
 * Builds a channel record from one JSON object of a channel list, copying id, name, display
 * number, logo, the first live source and the programme guide into public fields. Each guide entry
 * becomes a Program inner instance, so every Program keeps a reference to the Channel that built
 * it.
 */
package com.iflytek.xiri.video.channel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Channel {
	public int id = 0;
	public int number = -1;
	public int listindex = -1;
	public String name = "";
	public String livesource = "";// 直播源
	public String channellogo = "";// 频道logo
	public List programList;// 节目列表

	public Channel(int num) {
		listindex = num;
	}

	public Channel(JSONObject obj, int listindex) {
		this.listindex = listindex;
		// number defaults to the list position and is replaced only when the JSON has a "number"
		// key; e.g. listindex 3 with no number gives number 3.
		number = listindex;
		try {

			id = obj.optInt("id", 0);
			name = obj.optString("name", "");
			if (obj.has("number")) {
				number = obj.optInt("number");
			}
			channellogo = obj.optString("imgurl", "");

			
			JSONArray sources = obj.optJSONArray("livesource");
			// Only the first live source is kept; an absent or empty array leaves livesource as
			// "".
			if (sources != null && sources.length() > 0) {
				livesource = sources.getString(0);
			}
			
			// getJSONArray throws when "epg" is absent, so the catch leaves programList null while
			// the fields set above keep their values.
			JSONArray jsonEPG = obj.getJSONArray("epg");
			if (jsonEPG != null) {
				programList = new ArrayList();
				JSONObject jsonObject;
				for (int i = 0; i < jsonEPG.length(); i++) {
					jsonObject = jsonEPG.getJSONObject(i);
					Program program = new Program(jsonObject);
					programList.add(program);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 节目，作为内部类关联其所属的频道
	public class Program {
		public String title = "";
		public String starttime = "";
		public String endtime = "";
		public String videoid;
		public String videoimg;
		public String videoname;

		public Program(JSONObject obj) {
			title = obj.optString("title", "");
			starttime = obj.optString("starttime", "");
			endtime = obj.optString("endtime", "");
			final JSONObject video = obj.optJSONObject("video");
			if (video != null) {
				videoid = video.optString("id"); 
				videoimg = video.optString("imgurl");
				videoname = video.optString("name");
			}
		}

	}

}
