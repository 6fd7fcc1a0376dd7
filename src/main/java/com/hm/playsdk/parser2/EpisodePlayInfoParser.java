/*
 * Builds a VodPlayInfo for one episode from a response's data.metadata and attaches one PlaySource
 * per entry in data.videos, each holding its own per-video VodPlayInfo. A negative status
 * short-circuits and returns the status as data. Otherwise the episode metadata is copied,
 * parseVideoList converts the video array, and code 200 is set. Exceptions in the episode part
 * give code -1, while parseVideoList swallows its own errors.
 */
package com.hm.playsdk.parser2;

import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.info.parser.AbstractPlayRequestParser;
import com.hm.playsdk.util.PlayUtil;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpisodePlayInfoParser extends AbstractPlayRequestParser{


	private final String tag = "EpisodePlayInfoParser";

	@Override
	protected EventResult<?> handResponse(JSONObject jsonObject) {
		// Declared with a raw type, so data can hold either the VodPlayInfo or an Integer status.
		EventResult eventResult = new EventResult<VodPlayInfo>();
		try {
			int code = jsonObject.optInt("status");
			// With a negative status, e.g. -3, data becomes the Integer -3, and neither code nor
			// message is assigned here.
			if(code < 0){
				eventResult.data = code;
			}else {
				VodPlayInfo vPlayInfo = new VodPlayInfo();

				JSONObject jsData = jsonObject.optJSONObject("data");

				// A missing data or metadata object throws on the null reference and ends in the
				// catch with code -1.
				JSONObject metadata = jsData.optJSONObject("metadata");
				vPlayInfo.setSid(metadata.optString("eid"));
				vPlayInfo.setPid(metadata.optString("parentSid"));
				vPlayInfo.setContentType(metadata.optString("contentType"));
				vPlayInfo.setTitle(metadata.optString("title"));

				vPlayInfo.setVipType( metadata.optInt("vipType"));
				vPlayInfo.setProductCode(metadata.optString("productCode"));
				vPlayInfo.setProductName(metadata.optString("productName"));
				vPlayInfo.setMarkCode(metadata.optString("markCode"));
				vPlayInfo.setImgUrl(metadata.optString("icon1"));

				vPlayInfo.copyrightCode = metadata.optString("copyrightCode");
				vPlayInfo.horizontalIcon = metadata.optString("horizontalIcon");
				vPlayInfo.verticalIcon = metadata.optString("verticalIcon");
				vPlayInfo.episode=metadata.optString("episode");
				vPlayInfo.episodeIndex=metadata.optInt("episodeIndex");

				JSONArray videos = jsData.optJSONArray("videos");
				// An absent or empty videos array leaves the play list as the VodPlayInfo created
				// it.
				if(videos !=null && videos.length() > 0){
					vPlayInfo.getPlayList().addAll(parseVideoList(videos));
				}

				Logger.getInstance().log("play--", "EpisodePlayInfoParser parse Episode info OK!");

				eventResult.code = 200;
				eventResult.data = vPlayInfo;
			}


		} catch (Exception e) {
			Logger.getInstance().log("play--", "EpisodePlayInfoParser parse detail info error!");
			eventResult.code = -1;
			eventResult.message = "JSON Paraser error " + e.getMessage();
		}
		return eventResult;
	}

	private ArrayList<PlaySource> parseVideoList(JSONArray js) {
		ArrayList<PlaySource> list = new ArrayList<PlaySource>();
		try {
			for (int i = 0; i < js.length(); i++) {
				JSONObject obj = js.optJSONObject(i);
				JSONObject metadata = obj.optJSONObject("metadata");
				VodPlayInfo vPlayInfo = new VodPlayInfo();

				vPlayInfo.vid = metadata.optString("vid");
				vPlayInfo.contentType = metadata.optString("contentType");
				vPlayInfo.title = metadata.optString("title");
				vPlayInfo.source = metadata.optString("source");
				vPlayInfo.type = metadata.optString("sourceVideoType");
				vPlayInfo.score = metadata.optString("score");

				vPlayInfo.vipType = metadata.optInt("vipType");
				vPlayInfo.setProductCode(metadata.optString("productCode"));
				vPlayInfo.setProductName(metadata.optString("productName"));
				vPlayInfo.setMarkCode(metadata.optString("markCode"));

				vPlayInfo.copyrightCode = metadata.optString("copyrightCode");
				vPlayInfo.horizontalIcon = metadata.optString("horizontalIcon");
				vPlayInfo.verticalIcon = metadata.optString("verticalIcon");
				vPlayInfo.courseSubjectSid = metadata.optString("courseSubjectSid");

				JSONObject mediaFile = obj.optJSONObject("mediaFile");

				PlaySource playSrc = new PlaySource();
				playSrc.setSource(mediaFile.optString("source"));
				playSrc.setBackupUrl(PlayUtil.getPlaySrcName(mediaFile.optString("source")));

				playSrc.setUrl(mediaFile.optString("url"));
				// Fields are filled from differently named JSON keys, e.g. headTime into bitrate
				// and tailTime into index, so read this mapping before relying on a PlaySource
				// field.
				playSrc.setBitrate(mediaFile.optInt("headTime"));
				playSrc.setIndex(mediaFile.optInt("tailTime"));
				playSrc.tencentVid = mediaFile.optString("sourceVideoId");
				playSrc.setName( mediaFile.optString("title") );
				playSrc.setTitle(mediaFile.optString("imgUrl"));
				playSrc.tag = mediaFile.optString("sourceAlbumId");
				playSrc.playId = mediaFile.optString("copyrightCode");
				playSrc.position = mediaFile.optInt("duration");

				// Entries whose source is pps, qiyi or iqiyi are logged and left out of the list.
				if ("pps".equals(playSrc.getSource()) || "qiyi".equals(playSrc.getSource()) || "iqiyi".equals(playSrc.getSource())) {
					PlayUtil.criticalLog("skip  pps and iqiyi..");
				} else {
					playSrc.vodInfo = vPlayInfo;
					list.add(playSrc);
				}
			}
		} catch (Exception e) {
			// Any failure, such as a null metadata or mediaFile, stops the loop. Entries added
			// before it are still returned, with no error reported.
			Logger.getInstance().log("play--", "EpisodePlayInfoParser request error!");
		}

		return list;

	}
	
}
