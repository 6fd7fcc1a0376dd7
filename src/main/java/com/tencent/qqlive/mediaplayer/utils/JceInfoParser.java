/*
 * Copies a parsed TVK_GetInfoResponse into a VideoInfo, with one static method for each group of
 * fields: clip URLs and sections, common info, logos and subtitles, and definitions. Every method
 * writes into the same VideoInfo passed in, and every method except buildClipXml logs what it
 * copied under the JCEUtils tag. applyUrlInfo first appends sections and clip URLs and then builds
 * the play URL from them, so buildClipXml reads back the state that was just written.
 */
package com.tencent.qqlive.mediaplayer.utils;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.plugin.Logo;
import com.tencent.qqlive.mediaplayer.plugin.SubTitle;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;
import com.tencent.qqlive.ona.protocol.jce.TVK_FormatNode;
import com.tencent.qqlive.ona.protocol.jce.TVK_GetInfoResponse;
import com.tencent.qqlive.ona.protocol.jce.TVK_URLNode;

public class JceInfoParser {

	/**
	 * Each URL node adds one section to the VideoInfo, and the node's first URL becomes that
	 * clip's address. clipUrls has one slot per node, and a slot stays null when its node has no
	 * URLs. With a null or empty list nothing is set.
	 */
	public static void applyUrlInfo(VideoInfo videoInfo, TVK_GetInfoResponse jceInfo){
		if (jceInfo.urlList != null && jceInfo.urlList.size() > 0) {
			String[] clipUrls;
			String urlLog = "";
			clipUrls = new String[jceInfo.urlList.size()];
			for (int i = 0; i < jceInfo.urlList.size(); i++) {
				TVK_URLNode jceUrlNode = jceInfo.urlList.get(i);
				VideoInfo.Section section = new VideoInfo.Section();
				section.setDuration(jceUrlNode.duration);
				section.setKeyId(jceUrlNode.keyId);
				// The file size is narrowed to int before it is stored on the section.
				section.setFileSize((int) (jceUrlNode.fileSize));
				videoInfo.addSection(section);
				
				if (jceUrlNode.urlList != null && jceUrlNode.urlList.size() > 0) {
					clipUrls[i] = jceUrlNode.urlList.get(0).url;
				}
				if(i == 0 && jceUrlNode.urlList != null && jceUrlNode.urlList.size() > 1){
					String[] jceClipUrl = new String[jceUrlNode.urlList.size() - 1];
					for(int j = 1; j < jceUrlNode.urlList.size(); j++){
						jceClipUrl[j - 1] = jceUrlNode.urlList.get(j).url;
					}
				}
				urlLog += "::duration = " + jceUrlNode.duration + "::keyid=" + jceUrlNode.keyId
					+ "::filesize=" + jceUrlNode.fileSize + "::first clip=" + clipUrls[i];
			}
			videoInfo.setClipUrls(clipUrls);
			// This must follow setClipUrls, because buildClipXml reads the clip URLs back from the
			// VideoInfo.
			videoInfo.setPlayUrl(buildClipXml(videoInfo));
			Logger.printTag("JCEUtils", 0, 40, "MediaPlayerMgr", "jce deal url:" + urlLog);
		}
		
	}
	
	/**
	 * With more than one section, the play URL is a CLIPMP4 XML document that lists duration, size
	 * and URL for each section. With one section or none, it is just the first clip URL.
	 */
	private static String buildClipXml(VideoInfo videoInfo) {
		String xml;
		if (videoInfo.getSectionList() != null && videoInfo.getSectionList().size() > 1) {
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			sb.append("<CLIPMP4><VERSION>2</VERSION><CLIPSINFO>");
			for (int i = 0; i < videoInfo.getSectionList().size(); i++) {
				sb.append("<CLIPINFO>");
				sb.append("<DURATION>");
				// The section duration is scaled by a factor of one million and truncated to long.
				// A duration of 12 is written as 12000000.
				sb.append(String.valueOf((long)(videoInfo.getSectionList().get(i).getDuration() * 1000.0 * 1000.0)));
				sb.append("</DURATION>");
				sb.append("<CLIPSIZE>");
				sb.append(String.valueOf(videoInfo.getSectionList().get(i).getFileSize()));
				sb.append("</CLIPSIZE>");
				sb.append("<URL>");
				// Clip URL i is paired with section i, so the clip URL array must be at least as
				// long as the section list.
				sb.append(videoInfo.getClipUrls()[i]);
				sb.append("</URL>");
				sb.append("</CLIPINFO>");
			}
			sb.append("</CLIPSINFO></CLIPMP4>");
			xml = sb.toString();
		} else {
			xml = videoInfo.getClipUrls()[0];
		}
		return xml;
	}

	/**
	 * Both commonInfo and clientInfo are dereferenced without checks, so both must be present in
	 * the response.
	 */
	public static void applyCommonInfo(VideoInfo videoInfo, TVK_GetInfoResponse jceInfo) {
		videoInfo.setVid(jceInfo.commonInfo.vid);
		videoInfo.setmTitle(jceInfo.commonInfo.title);
		videoInfo.setIfTag(jceInfo.commonInfo.ifTag);
		videoInfo.setActionUrl(jceInfo.commonInfo.actionUrl);
		// Container type 1 becomes 4 when there is more than one clip and stays 1 otherwise. Type
		// 3 stays 3, and any other value leaves the container type unset. For example, type 1 with
		// clipNum 3 gives 4.
		if(jceInfo.commonInfo.containerType == 1){
			if(jceInfo.commonInfo.clipNum > 1){
				videoInfo.setContainerType(4);
			}else{
				videoInfo.setContainerType(1);
			}
		}else if(jceInfo.commonInfo.containerType == 3){
			videoInfo.setContainerType(3);
		}
		videoInfo.setStartPos(jceInfo.commonInfo.head);
		videoInfo.setEndPos(jceInfo.commonInfo.tail);
		videoInfo.setPrePlayTime(jceInfo.commonInfo.preview);
		videoInfo.setPayCh(jceInfo.commonInfo.limit);
		videoInfo.setMediaVideoState(jceInfo.commonInfo.mediaState);
		// A limit of 0 gives st 2 and any other limit gives st 8. The same limit is also stored as
		// payCh and as mLimit.
		if(jceInfo.commonInfo.limit == 0){
			videoInfo.setSt(2);
		}else{
			videoInfo.setSt(8);
		}
		videoInfo.setmLimit(jceInfo.commonInfo.limit);
		
		videoInfo.setmStatus(jceInfo.commonInfo.status);
		videoInfo.setDrmKey(jceInfo.commonInfo.drmKey);
		videoInfo.setmLnk(jceInfo.commonInfo.link);
		videoInfo.setWanIP(jceInfo.clientInfo.userIp);
		videoInfo.setPictureList(jceInfo.picList);
		// Every VideoInfo filled from this response gets PL type 3.
		videoInfo.setmPLType(3);
		// The duration is cast to int, which drops any fractional part.
		videoInfo.setDuration((int)jceInfo.commonInfo.duration);
		Logger.printTag("JCEUtils", 0, 40, "MediaPlayerMgr", "jce common info:" 
				+ "vid=" + jceInfo.commonInfo.vid
				+ "::title=" + jceInfo.commonInfo.title
				+ "::iftag=" + jceInfo.commonInfo.ifTag
				+ "::actionurl=" + jceInfo.commonInfo.actionUrl
				+ "::containertype=" + jceInfo.commonInfo.containerType
				+ "::clipnum=" + jceInfo.commonInfo.clipNum
				+ "::head=" + jceInfo.commonInfo.head
				+ "::tail=" + jceInfo.commonInfo.tail
				+ "::preview=" + jceInfo.commonInfo.preview
				+ "::limit=" + jceInfo.commonInfo.limit
				+ "::mediastate=" + jceInfo.commonInfo.mediaState
				+ "::status=" + jceInfo.commonInfo.status
				+ "::drmkey=" + jceInfo.commonInfo.drmKey
				+ "::link=" + jceInfo.commonInfo.link
				+ "::userip=" + jceInfo.clientInfo.userIp
				+ "::piclist=" + jceInfo.picList
				+ "::duration=" + jceInfo.commonInfo.duration);

	}

	/**
	 * Each logo node becomes a Logo marked as shown. Each subtitle node becomes a SubTitle whose
	 * text is its first URL. A subtitle with no URLs is still added, just without text, and is
	 * left out of the log.
	 */
	public static void applyLogoAndSubtitles(VideoInfo videoInfo, TVK_GetInfoResponse jceInfo) {
		if (jceInfo.logoList != null && jceInfo.logoList.size() > 0) {
			String logoLog = "logo::";
			for (int i = 0; i < jceInfo.logoList.size(); i++) {
				Logo videoLogo = new Logo();
				videoLogo.setX(jceInfo.logoList.get(i).x);
				videoLogo.setY(jceInfo.logoList.get(i).y);
				videoLogo.setWidth(jceInfo.logoList.get(i).width);
				videoLogo.setHeight(jceInfo.logoList.get(i).height);
				videoLogo.setAlpha(jceInfo.logoList.get(i).alpha);
				videoLogo.setMd5(jceInfo.logoList.get(i).md5);
				videoLogo.setUrl(jceInfo.logoList.get(i).url);
				videoLogo.setShow(true);
				videoInfo.addLogo(videoLogo);
				// Log entries are numbered from 1, so the first logo is logged with the prefix 1.
				logoLog += String.valueOf(i+1) + "x=" + jceInfo.logoList.get(i).x
					+ "::y=" + jceInfo.logoList.get(i).y
					+ "::w=" + jceInfo.logoList.get(i).width
					+ "::h=" + jceInfo.logoList.get(i).height
					+ "::a=" + jceInfo.logoList.get(i).alpha
					+ "::filemd5=" + jceInfo.logoList.get(i).md5
					+ "::url=" + jceInfo.logoList.get(i).url;
			}
			Logger.printTag("JCEUtils", 0, 40, "MediaPlayerMgr", "jce logo url:" + logoLog);

		}
		if (jceInfo.subtitleList != null && jceInfo.subtitleList.size() > 0) {
			String subTitleLog = "subtitle::";
			for (int i = 0; i < jceInfo.subtitleList.size(); i++) {
				SubTitle subTitle = new SubTitle();
				subTitle.setLanguage(jceInfo.subtitleList.get(i).language);
				subTitle.setTranslation(jceInfo.subtitleList.get(i).name);
				if(jceInfo.subtitleList.get(i).urlList != null && jceInfo.subtitleList.get(i).urlList.size() > 0){
					subTitle.setText(jceInfo.subtitleList.get(i).urlList.get(0));
					subTitleLog += "::subtitle name =" + jceInfo.subtitleList.get(i).name
					+ "::sub url=" + jceInfo.subtitleList.get(i).urlList.get(0);
				}
				videoInfo.addSubTitle(subTitle);
			}
			Logger.printTag("JCEUtils", 0, 40, "MediaPlayerMgr", "subtitle info:" + subTitleLog);
		}
	}

	/**
	 * Every format node becomes a DefnInfo that is added to the definition list. A node with
	 * selected equal to 1 is also set as the current definition, and when it carries fileInfo it
	 * fills the VideoInfo's size, resolution, bitrate, encryption and codec fields. If several
	 * nodes are selected, each one is set in list order.
	 */
	public static void applyDefinitions(VideoInfo videoInfo, TVK_GetInfoResponse jceInfo) {
		if (jceInfo.formatList != null && jceInfo.formatList.size() > 0) {
			String defnLog = "defn::";
			for (int i = 0; i < jceInfo.formatList.size(); i++) {
				TVK_NetVideoInfo.DefnInfo defnInfo = new TVK_NetVideoInfo.DefnInfo();
				TVK_FormatNode jceDefn = jceInfo.formatList.get(i);
				defnInfo.setFileSize(jceDefn.fileSize);
				defnInfo.setmDefn(jceDefn.defn);
				defnInfo.setmDefnId(jceDefn.defnId);
				// The display name is passed through MessageSender.getDefnName rather than copied
				// as is.
				defnInfo.setmDefnName(MessageSender.getDefnName(jceDefn.defnName));
				// Any non-zero vip value is normalised to 1. For example, 2 gives 1 and 0 stays 0.
				defnInfo.setVip(jceDefn.vip == 0 ? 0 : 1);
				defnInfo.setmVideoCodec(jceDefn.videoCodec);
				defnInfo.setmAudioCodec(jceDefn.audioCodec);
				defnInfo.setDrm(jceDefn.drm);
				if (jceDefn.selected == 1) {
					if (jceDefn.fileInfo != null) {
						videoInfo.setVideoWidth(jceDefn.fileInfo.width);
						videoInfo.setVideoHeight(jceDefn.fileInfo.height);
						// The aspect ratio is width divided by height, or 0 when the height is
						// zero. A 1280 by 720 file gives about 1.78.
						videoInfo.setWHRadio(jceDefn.fileInfo.height != 0 ? (float)jceDefn.fileInfo.width/(float)jceDefn.fileInfo.height : 0);
						videoInfo.setSha(jceDefn.fileInfo.sha);
						videoInfo.setFileName(jceDefn.fileInfo.fileName);
						videoInfo.setFileSize(jceDefn.fileSize);
						videoInfo.setBitrate(String.valueOf(jceDefn.fileInfo.bitrate));
						// Any non-zero drm value marks the video as encrypted.
						if (jceDefn.drm == 0) {
							videoInfo.setEncrypted(false);
						} else {
							videoInfo.setEncrypted(true);
						}
						videoInfo.setEnc(jceDefn.videoCodec);					
						// Only codec value 2 sets the HEVC flag. Other values leave the flag as it
						// was instead of clearing it.
						if(jceDefn.videoCodec == 2){
							videoInfo.setIsHevc(true);
						}
						// Conversion type 9 gives media video type 1, and every other value gives
						// 0.
						if(jceDefn.convType == 9){
							videoInfo.setMediaVideoType(1);
						}else{
							videoInfo.setMediaVideoType(0);
						}
						
						String currentDefnLog = "currentdefn=" + jceDefn.defn 
						+ "::width=" + jceDefn.fileInfo.width
						+ "::height=" + jceDefn.fileInfo.height
						+ "::sha=" + jceDefn.fileInfo.sha
						+ "::filename=" + jceDefn.fileInfo.fileName
						+ "::bitrate=" + jceDefn.fileInfo.bitrate
						+ "::encrypt=" + jceDefn.drm
						+ "::enc=" + jceDefn.videoCodec
						+ "::convType=" + jceDefn.convType;
						Logger.printTag("JCEUtils", 0, 40, "MediaPlayerMgr", "jce current defn url:" + currentDefnLog);
					}
					// 更新视频的默认格式
					videoInfo.setCurDefinition(defnInfo);
				}
				// The same DefnInfo object becomes both the current definition and an entry in the
				// list.
				videoInfo.addDefinition(defnInfo);
				
				defnLog += ":: defn = " + jceDefn.defn
						+ "::defnid=" + jceDefn.defnId
						+ "::defnname=" + jceDefn.defnName
						+ "::filesize" + jceDefn.fileSize
						+ "::vip=" + jceDefn.vip
						+ "::selected=" + jceDefn.selected
						+ "::acodec=" + jceDefn.audioCodec
						+ "::vcodec=" + jceDefn.videoCodec
						+ "::drm=" + jceDefn.drm;
			}
			Logger.printTag("JCEUtils", 0, 40, "MediaPlayerMgr", "jce defn url:" + defnLog);

		}
	}

}
