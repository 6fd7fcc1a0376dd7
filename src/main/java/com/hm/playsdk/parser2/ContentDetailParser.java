/*
 * Turns a live-content detail response into an EventResult, in one of two shapes chosen by the
 * type given to the constructor. For sport live, it builds a LiveChannelInfo whose play list holds
 * one PlaySource per entry in "streams", each with its quality segments. For webcast, it keeps
 * only the stream id, name and match status in a LiveStatusResponse. A successful parse yields
 * code 200 with the data, and a parse failure yields code -1 with the exception message.
 */
package com.hm.playsdk.parser2;

import android.text.TextUtils;

import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.define.TextHolder;
import com.hm.playsdk.info.impl.sportlive.LiveChannelInfo;
import com.hm.playsdk.info.impl.webcast.LiveStatusResponse;
import com.hm.playsdk.info.parser.AbstractPlayRequestParser;
import com.hm.playsdk.util.PlayUtil;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 内容播放信息解析
 */
public class ContentDetailParser extends AbstractPlayRequestParser {

	/**
	 * Values for the constructor argument; any other value makes handResponse defer to the parent
	 * parser.
	 */
	public final static int TYPE_SPORT_LIVE = 0;
	public final static int TYPE_WEBCAST = 1;

	private int type = TYPE_SPORT_LIVE;		// 解析为 sportlive 或者 webcast

	public ContentDetailParser(int type) {
		this.type = type;
	}

	/**
	 * Dispatches on the type fixed at construction. An exception escaping either parse method is
	 * turned into a code -1 result here rather than propagating.
	 */
	@Override
	public EventResult<?> handResponse(JSONObject response) {
		try {
			if (type == TYPE_SPORT_LIVE) {
				return parseSportLive(response);
			} else if (type == TYPE_WEBCAST) {
				return parseWebcast(response);
			}
		} catch (Exception e) {
			PlayUtil.errorLog("parse list error", e);

			EventResult<?> eventResult = new EventResult<Object>();
			eventResult.code = -1;
			eventResult.msg = "JSON Paraser error " + e.getMessage();
			return eventResult;
		}

		return super.handResponse(response);
	}

	/**
	 * A missing "streams" array, or a stream without a "playlist" array, makes optJSONArray return
	 * null. The resulting exception is caught below, so the caller gets code -1 instead of a
	 * partial channel.
	 */
	private EventResult<LiveChannelInfo> parseSportLive(JSONObject response) {
		EventResult<LiveChannelInfo> eventResult = new EventResult<LiveChannelInfo>();
		try {
			int status = response.optInt("status");
			PlayUtil.criticalLog("sportlive parseDetail status:" + status);

			LiveChannelInfo channelInfo = new LiveChannelInfo();

			channelInfo.setPid(response.optString("pid"));
			channelInfo.setTitle(response.optString("title"));
			channelInfo.setContentType(response.optString("contentType"));
			channelInfo.channelType = response.optString("source");

			String coverId = response.optString("coverId");
			JSONArray arrayStream = response.optJSONArray("streams");
			channelInfo.getPlayList().clear();

			for (int i = 0; i < arrayStream.length(); i++) {
				PlaySource item = new PlaySource();

				JSONObject objectStream = arrayStream.optJSONObject(i);
				// Overwritten on every pass, so the channel keeps the default_sid of the last
				// stream.
				channelInfo.channelSid = objectStream.optString("default_sid");
				item.tencentVid = objectStream.optString("default_sid");

				item.setUrl(objectStream.optString("analysesPlayUrl"));
				
				// Source falls back from streamSource to sourceCode to the channel-level "source"
				// field, so every item gets some source string.
				if(objectStream.has("streamSource"))
					item.setSource(objectStream.optString("streamSource"));
				else if (objectStream.has("sourceCode"))
					item.setSource(objectStream.optString("sourceCode"));
				else
					item.setSource(channelInfo.channelType);
				
				String label = "";
				if(objectStream.has("chname"))
					label = objectStream.optString("chname");
				else if (objectStream.has("alias"))
					label = objectStream.optString("alias");
				
				// The backup URL slot carries a display label. Without chname or alias, the label
				// is the display name looked up for the source code.
				if(TextUtils.isEmpty(label))
					item.setBackupUrl(PlayUtil.getPlaySrcName(item.getSource()));
				else 
					item.setBackupUrl(label);
				
				// A per-stream coverId wins over the response-level one.
				if(objectStream.has("coverId"))
					item.tag = objectStream.optString("coverId");
				else
					item.tag = coverId;
				
				if(item.getUrl().endsWith(".analyze")) {
					String newUrl = item.getUrl().replace(".analyze", ".moretv");
					item.setUrl(newUrl);
				}
				
				// item->segments(list)
				JSONArray array = objectStream.optJSONArray("playlist");
				// Each segment stores sid, quality and play_url as first, second and third text,
				// in playlist order.
				item.setSegments(new ArrayList<TextHolder>());
				for (int j = 0; j < array.length(); j++) {
					TextHolder textHolder = new TextHolder();
					JSONObject jsonObj = array.optJSONObject(j);
					textHolder.setFirstText(jsonObj.optString("sid"));
					textHolder.setSecondText(jsonObj.optString("quality"));
					textHolder.setThirdText(jsonObj.optString("play_url"));
					item.getSegments().add(textHolder);	
				}
				
				channelInfo.getPlayList().add(item);
			}
			// Set only after every stream parsed, so data is never a half-filled channel.
			eventResult.code = 200;
			eventResult.data = channelInfo;
		} catch (Exception e) {
			PlayUtil.errorLog("sportlive parseDetail Exception :" + e.toString());
			PlayUtil.errorLog("sportlive parseDetail Exception msg :" + e.getMessage());

			eventResult.code = -1;
			eventResult.msg = "JSON Paraser error " + e.getMessage();
		}
		return eventResult;
	}
	
	/**
	 * Maps sid to message, name to extra and matchStatus to status; optInt gives 0 when
	 * matchStatus is absent or not numeric.
	 */
	private EventResult<LiveStatusResponse> parseWebcast(JSONObject response) {
		EventResult<LiveStatusResponse> eventResult = new EventResult<LiveStatusResponse>();
		try {
			LiveStatusResponse statusResponse = new LiveStatusResponse();
			statusResponse.message = response.optString("sid");
			statusResponse.extra = response.optString("name");
			statusResponse.status = response.optInt("matchStatus");
			
			eventResult.code = 200;
			eventResult.data = statusResponse;
		}catch(Exception e) {
			eventResult.code = -1;
			eventResult.msg = "sportlive JSON Paraser error " + e.getMessage();
		}
		return eventResult;
	}

}
