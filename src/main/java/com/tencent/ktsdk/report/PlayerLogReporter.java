/*
 * Handles log callbacks from the player SDK. Each attribute map either triggers a short error
 * report, when it carries an invalid-request entry, or a full log upload otherwise. A non-empty
 * speed-check entry starts a speed check on its own, before either path runs.
 */
package com.tencent.ktsdk.report;

import android.text.TextUtils;

import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.log.upload.LogUploadManager;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import java.util.Map;

public class PlayerLogReporter implements TVK_SDKMgr.OnLogReportListener {
	// 非法返回对应的请求key
	private String InvalidRequestKey = "invalid_vinfo_request";
	// 非法返回异常上报对应的key
	private String InvalidExceptionKey = "invalid_vinfo_exception";
	// 是否触发了测速
	private String TriggerSpeedKey = "trigger_check_speed";

	@Override
	public void onLogReport(Map<String, String> attributes) {
		TVCommonLog.i("TVK_SDKMgsrOnLogReportImpl", "onLogReport");

		// Stays empty when attributes is null or lacks the key, which sends control to the
		// log-upload branch below.
		String request = "";
		if (attributes != null && attributes.containsKey(InvalidRequestKey)) {
			request = attributes.get(InvalidRequestKey);
		}

		// 触发了测速
		if (attributes != null && attributes.containsKey(TriggerSpeedKey) && !TextUtils.isEmpty(attributes.get(TriggerSpeedKey))) {
			CommonShellAPI.getmInstance().startCheckSpeed(null);
		}

		if (!TextUtils.isEmpty(request)) {
			// 播放SDK返回非法数据
			TVCommonLog.i("TVK_SDKMgsrOnLogReportImpl", "onLogReport.do report playersdk json fail.");

			// eagleeye上报主站非法数据
			String exception = attributes.get(InvalidExceptionKey);
			if (exception != null && exception.length() > 100) {
				exception = exception.substring(0, 99);
			}
			String csErrorInfo = "req=" + request + ",except=" + exception;
			MtaSdkUtils.reportEagleEye(TvTencentSdk.getmInstance().getContext(),
					4, "PlayerSDK", 10000, 1, csErrorInfo, null, null);
		} else {
			TVCommonLog.i("TVK_SDKMgsrOnLogReportImpl", "onLogReport.do report.");
			LogUploadManager.getInstance().doUploadLogByType(TvTencentSdk.getmInstance().getContext(), false, 0, 0, attributes, true);
		}
	}
}
