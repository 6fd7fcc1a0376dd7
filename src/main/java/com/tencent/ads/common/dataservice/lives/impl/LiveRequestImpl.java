/*
 * Carries one live ad request's settings for LiveDataServiceImpl: a GET with a JSON Accept header
 * and the device User-Agent. Its flags and ad type decide whether the service uses cache or HTTP.
 * getUrl yields an identifier built from the ad type and params rather than a fetch address.
 * getTimeout scales the per-attempt limit by network type.
 */
package com.tencent.ads.common.dataservice.lives.impl;

import com.tencent.adcore.network.UrlBuilder;
import com.tencent.adcore.utility.DeviceInfo;
import com.tencent.ads.common.dataservice.http.impl.BasicHttpRequest;
import com.tencent.ads.common.dataservice.lives.LiveRequest;
import com.tencent.ads.common.dataservice.lives.ResponseDataFetcher;
import com.tencent.ads.service.AdMonitor;
import com.tencent.ads.utility.Utils;
import com.tencent.tads.service.AdConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LiveRequestImpl extends BasicHttpRequest implements LiveRequest {

	private Map<String, String> params;
	private AdMonitor reportInfo;
	private String requestId;
	private boolean prefetch;
	private boolean continuePlay;
	private ResponseDataFetcher handler;
	private int adType;

	public LiveRequestImpl(int adType) {
		// No base URL is set here; HttpRequestTask builds the address from the configured base
		// URL.
		super(null, "GET", null, buildHeaders());
		this.adType = adType;
	}

	public void setParams(Map<String, String> params) {
		// Writes into the caller's map, so the map must be non-null and mutable; JSON is always
		// requested as the response format.
		params.put("resp_type", "json");
		this.params = params;
	}

	public void setReportInfo(AdMonitor reportInfo) {
		this.reportInfo = reportInfo;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setPrefetch(boolean prefetch) {
		this.prefetch = prefetch;
	}

	public void setContinuePlay(boolean continuePlay) {
		this.continuePlay = continuePlay;
	}

	public void setHandler(ResponseDataFetcher handler) {
		this.handler = handler;
	}

	@Override
	public String getUrl() {
		String key;
		// Type 9 keys only on vid and SDK version, so two type 9 requests for the same vid share
		// one identifier, and a missing vid becomes the text null. Type 10 depends only on the SDK
		// version; other types use the params and requestId.
		if (this.adType == 9) {
			String vids = params != null ? params.get("vid") : null;
			key = "adtype=" + adType + "&vid=" + vids + "&sdkversion=" + DeviceInfo.getSdkVersion();
		} else if (getAdType() == 10) {
			key = "adtype=" + adType + "&sdkversion=" + DeviceInfo.getSdkVersion();
		} else {
			key = UrlBuilder.build(url, params, true, requestId);
		}
		return key;
	}

	@Override
	public int getAdType() {
		return adType;
	}

	@Override
	public String getAdTypeName() {
		return Utils.getAdType(getAdType());
	}

	@Override
	public AdMonitor getReportInfo() {
		return reportInfo;
	}

	@Override
	public Map<String, String> getParams() {
		return params;
	}

	@Override
	public String getRequestId() {
		return requestId;
	}

	@Override
	public boolean isPrefetch() {
		return prefetch;
	}

	@Override
	public boolean isContinuePlay() {
		return continuePlay;
	}

	@Override
	public ResponseDataFetcher getHandler() {
		return handler;
	}

	static private List<NameValuePair> buildHeaders() {
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		// String.valueOf turns a missing http.agent property into the text null.
		headers.add(new BasicNameValuePair("User-Agent", new StringBuilder(String.valueOf(System.getProperty("http.agent"))).toString()));
		headers.add(new BasicNameValuePair("Accept", "application/json"));
		return headers;
	}

	@Override
	public int getTimeout() {
		// The config value is multiplied by 1000 and tripled on mobile data: 2 gives 2000 ms, or
		// 6000 ms on mobile.
		int timeout = (int) (AdConfig.getInstance().getPerTimeout() * 1000);
		if (DeviceInfo.isMobileConnected()) {
			timeout = timeout * 3;
		}
		return timeout;
	}
}
