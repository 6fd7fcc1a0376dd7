package com.belravex.player.info;

import com.belravex.player.MoreTvPlayer;

/**
 * Plain holder of what is being played. The string fields start empty rather than null;
 * fromDefinition does not.
 */
public class PlayInfo {
	
	//地址信息
	//播放地址或者片源地址
	public String source = "";
	//播放页面地址
	public String pageUrl = "";
	//vid点播视频的id
	public String vid = "";
	//cid视频大标签的id
	public String cid = "";
	
	//清晰度信息
	//当前需要的播放的清晰度
	/**
	 * fhd: originate quality of video source
	 * uhd: ultra high quality
	 * shd:super high high
	 * hd:high
	 * sd:standard
	 * 
	 * */
	public int definition;
	//前一个清晰度
	public String fromDefinition;
	
	//播放器类型
	public MoreTvPlayer.PlayerTypes playerType;

	//播放的时间信息
	//开始播放的位置，可能之前播放过一段时间
	public long startPostionMilsec;
    //最后停止的时间
	public long endPostionMilsec;
    //这次播放一段时间后seek的时间
	public long seekTime;
    //是否是直播流
	public boolean isLive;
    //是否是免费广告
	public boolean isFreeAd;

	@Override
	public String toString() {
		// fromDefinition and playerType may print as "null".
		return "PlayInfo{" +
				"source='" + source + '\'' +
				", pageUrl='" + pageUrl + '\'' +
				", vid='" + vid + '\'' +
				", cid='" + cid + '\'' +
				", definition=" + definition +
				", fromDefinition='" + fromDefinition + '\'' +
				", playerType=" + playerType +
				", startPostionMilsec=" + startPostionMilsec +
				", endPostionMilsec=" + endPostionMilsec +
				", seekTime=" + seekTime +
				", isLive=" + isLive +
				", isFreeAd=" + isFreeAd +
				'}';
	}
}
