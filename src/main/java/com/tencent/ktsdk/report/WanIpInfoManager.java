/*
 * Keeps two process-wide strings for logging: a summary of the latest played video's network info
 * and the stored WAN IP detail text. recordVideoInfo builds the summary. When the WAN IP is not
 * found in the detail text, it asks ServerTimeHelper for IP details, and the response comes back
 * through saveIpDetail to update and persist wanIpInfo.
 */
package com.tencent.ktsdk.report;

import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;

import java.util.HashMap;

public class WanIpInfoManager {

	/**
	 * Loaded lazily from storage under wanIpInfoKey whenever it is empty.
	 */
	private static String wanIpInfo = "";
	private static String lastPlayerVideoInfo = "";
	/**
	 * 记录IPdetail信息的key
	 */
	private static String wanIpInfoKey = "wan_ip_info";

	/**
	 * 保存播放上报的最新视频信息
	 */
	public static void recordVideoInfo(TVK_NetVideoInfo videoCallbackInfo, String cid, String vid) {
		if (videoCallbackInfo != null && !TextUtils.isEmpty(videoCallbackInfo.getWanIP())) {
			String ip = videoCallbackInfo.getWanIP();
			TVCommonLog.i("WanIpInfoManager", "videoCallbackInfo ip: " + ip);
			StringBuffer buffer = new StringBuffer();
			buffer.append("ip:").append(ip);

			HashMap<Integer, String> hostMap = videoCallbackInfo.getVideoDownloadHostMap();
			if (hostMap != null && hostMap.size() > 0) {
				// Only the host under key 0 is recorded; other hosts are ignored.
				if (hostMap.containsKey(0)) {
					buffer.append(",cnd:").append(hostMap.get(0));
				}
			}

			if (TextUtils.isEmpty(wanIpInfo)) {
				wanIpInfo = MtaSdkUtils.getStringForKey(null, wanIpInfoKey, "");
			}

			buffer.append(",chargeState:")
					.append(videoCallbackInfo.getPayCh());
			buffer.append(",state:").append(videoCallbackInfo.getSt());
			if (!TextUtils.isEmpty(cid) || !TextUtils.isEmpty(vid)) {
				buffer.append(",cid:").append(cid).append(",vid:").append(vid);
			}
			lastPlayerVideoInfo = buffer.toString();

			// 未记录过该ip时请求ip详情
			if (!wanIpInfo.contains(ip)) {
				ServerTimeHelper.getInstance().requestServerTimeAsync(ip);
				TVCommonLog.i("WanIpInfoManager", "videoCallbackInfo info: "
						+ lastPlayerVideoInfo);
			} else {
				TVCommonLog.i("WanIpInfoManager", "videoCallbackInfo info: "
						+ lastPlayerVideoInfo + ",ipInfo: " + wanIpInfo);
			}
		}
	}

	/**
	 * 打印wanIp信息
	 */
	public static void printWanIpInfo() {
		if (TextUtils.isEmpty(wanIpInfo)) {
			wanIpInfo = MtaSdkUtils.getStringForKey(null, wanIpInfoKey, "");
		}
		if (!TextUtils.isEmpty(lastPlayerVideoInfo)) {
			TVCommonLog.i("WanIpInfoManager", "printWanIpInfo, lastPlayerVideoInfo: "
					+ lastPlayerVideoInfo + ",ipInfo:" + wanIpInfo);
		} else {
			TVCommonLog.i("WanIpInfoManager", "printWanIpInfo, ipInfo:" + wanIpInfo);
		}
	}

	/**
	 * 存储客户端上获取的IPdetail信息
	 */
	public static void saveIpDetail(String ip, String extraIp,
									String clientIpInfo, String extraIpInfo) {
		if (!TextUtils.isEmpty(ip)) {
			if (!TextUtils.isEmpty(extraIp)) {
				// Matching client and egress IPs keep one block; different ones store both, client
				// first, joined by a comma. An empty ip leaves wanIpInfo and storage unchanged.
				if (ip.equalsIgnoreCase(extraIp)) {
					wanIpInfo = clientIpInfo;
				} else {
					wanIpInfo = clientIpInfo + "," + extraIpInfo;
				}
			} else {
				wanIpInfo = clientIpInfo;
			}
			MtaSdkUtils.setStringForKey(null, wanIpInfoKey, wanIpInfo);
			TVCommonLog.i("WanIpInfoManager", "fetchIpDetailInfo, wanIpInfo: "
					+ wanIpInfo);
		}
	}
}
