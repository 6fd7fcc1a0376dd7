/*
 * Parses an on-demand video play response into a VodPlayInfo that holds metadata plus a single
 * PlaySource built from "mediaFile". A negative status returns at once with that status as data
 * and no code set. Sources "pps", "qiyi" and "iqiyi" are refused with code -1, and any other
 * source is attached to the play list with code 200. Missing "data", "metadata" or "mediaFile"
 * objects cause a null dereference, which is caught and reported as code -1.
 */
package com.hm.playsdk.parser2;

import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.info.parser.AbstractPlayRequestParser;
import com.hm.playsdk.util.PlayUtil;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;

import org.json.JSONObject;

/**
 * 点播视频信息解析
 */
public class VideoPlayInfoParser extends AbstractPlayRequestParser {

	private final String TAG = "VideoPlayInfoParser";

	@Override
	protected EventResult<?> handResponse(JSONObject response) {
		EventResult<Object> eventResult = new EventResult<Object>();
		try {
			int status = response.optInt("status");
			// The caller gets the raw negative status in data rather than a VodPlayInfo, so it
			// must check the data type before casting.
			if (status < 0) {
				eventResult.data = status;
				return eventResult;
			}
			VodPlayInfo playInfo = new VodPlayInfo();
			JSONObject dataObject = response.optJSONObject("data");
			JSONObject metaDataObject = dataObject.optJSONObject("metadata");

			playInfo.vid = metaDataObject.optString("vid");
			playInfo.contentType = metaDataObject.optString("contentType");
			playInfo.title = metaDataObject.optString("title");
			playInfo.source = metaDataObject.optString("source");
			playInfo.type = metaDataObject.optString("sourceVideoType");
			playInfo.score = metaDataObject.optString("score");
			playInfo.vipType = metaDataObject.optInt("vipType");
			playInfo.setProductCode(metaDataObject.optString("productCode"));
			playInfo.setProductName(metaDataObject.optString("productName"));
			playInfo.setMarkCode(metaDataObject.optString("markCode"));
			playInfo.copyrightCode = metaDataObject
					.optString("copyrightCode");
			playInfo.horizontalIcon = metaDataObject
					.optString("horizontalIcon");
			playInfo.verticalIcon = metaDataObject.optString("verticalIcon");
			playInfo.courseSubjectSid = metaDataObject
					.optString("courseSubjectSid");

			JSONObject mediaFileObject = dataObject.optJSONObject("mediaFile");

			PlaySource item = new PlaySource();
			item.setSource(mediaFileObject.optString("source"));
			// Backup URL holds the display name for the source code, as the live parser does when
			// no label is given.
			item.setBackupUrl(PlayUtil.getPlaySrcName(mediaFileObject.optString("source")));
			item.setUrl(mediaFileObject.optString("url"));
			item.setBitrate(mediaFileObject.optInt("headTime"));
			item.setIndex(mediaFileObject.optInt("tailTime"));
			item.tencentVid = mediaFileObject.optString("sourceVideoId");
			item.setName(mediaFileObject.optString("title"));
			item.setTitle(mediaFileObject.optString("imgUrl"));
			item.tag = mediaFileObject.optString("sourceAlbumId");
			item.playId = mediaFileObject.optString("copyrightCode");
			item.position = mediaFileObject.optInt("duration");

			// Only the source string is checked here; the metadata already parsed is discarded
			// when it matches.
			if ("pps".equals(item.getSource())
					|| "qiyi".equals(item.getSource())
					|| "iqiyi".equals(item.getSource())) {
				PlayUtil.criticalLog("pps or iqiyi..");
				eventResult.code = -1;
				eventResult.msg = "JSON Video Paraser error ";
			} else {
				// Links both ways, so the source can reach its VodPlayInfo and the info lists the
				// source.
				item.vodInfo = playInfo;
				playInfo.getPlayList().add(item);
				Logger.getInstance().log("play--", TAG + " parse Video info OK!");

				eventResult.code = 200;
				eventResult.data = playInfo;
			}
		} catch (Exception e) {
			Logger.getInstance().log("play--", TAG + " parse Video info error!");

			eventResult.code = -1;
			eventResult.msg = "JSON Paraser error " + e.getMessage();
		}
		return eventResult;
	}

}
