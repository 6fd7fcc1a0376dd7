/*
 * Builds loopback URLs for the local P2P server. The constructor Base64-encodes the source URL
 * once, and the two getters fill a shared template with either the play or the play/stop path.
 */
package com.letv.pp.d;

import android.util.Base64;
import android.util.Log;

public final class LetvUtil {
	
	
	private final String localHost = "http://127.0.0.1:" ;
	
	private final String mediaParams;
	
	private final String urlTemplate ;
	
	private final String encodedUrl;
	
	private String playUrl;
	
	private String stopUrl;
	
	
	
	public LetvUtil(long port, String playUrl, String params) {
		this.urlTemplate = localHost + port + "/%s?enc=base64&url=%s&%s";
		this.mediaParams = "&mediatype=m3u8" + "&params=";
		// "format=1" and "expect=1" are removed before encoding. Base64.NO_WRAP keeps line breaks
		// out of the URL. The params argument is not used.
		this.encodedUrl = Base64.encodeToString(playUrl.replace("format=1","").replace("expect=1","").toString().getBytes(), Base64.NO_WRAP);
	}

	public final String getPlayUrl(){
		// With port 21990 this gives the loopback host on that port, path /play, enc=base64,
		// url=<encoded>, then a doubled ampersand (mediaParams starts with one), mediatype=m3u8
		// and an empty params value.
		playUrl = String.format(this.urlTemplate, "play", this.encodedUrl, this.mediaParams);
		Log.d("cdeapi", "paly url:" + playUrl);
		return playUrl;
	}
	
	public final String getStopUrl(){
		stopUrl = String.format(this.urlTemplate, "play/stop", this.encodedUrl, this.mediaParams);
		Log.d("cdeapi", "stop url:" + stopUrl);
		return stopUrl;
	}
	

 }
