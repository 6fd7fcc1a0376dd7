/*
 * Starts a local P2P streaming service and maps source URLs to loopback play and stop URLs. One
 * shared instance holds the port, context and activity. setContext and setActivity must be called
 * before initP2P, and initP2P before getPlayUrl. getStopUrl uses the helper built by the latest
 * getPlayUrl.
 */
package com.letv.pp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elinkway.base.BaseActivity;
import com.letv.pp.d.LetvUtil;
import com.letv.pp.service.LeService;

public class LetvP2P {
	
	
	private static final String TAG = "com.quadarix.p2p.LetvP2P";

	private static LetvP2P instance = null;
	
	private int port = 21990;

	private Context ctx = null;
	
	private LeService leService = null;
	
	private Activity act = null;
	
	private BaseActivity base = null;
	
	private LetvUtil letvUtil = null;
	
	/**
	 * Both %d slots receive the same port, so port and http_port are equal.
	 */
	private String prarm_fmt =  "&port=%d&http_port=%d&cache.max_size=30M&downloader.pre_download_size=10M&enable_keep_alive=off&pp.enable_upnp=on&downloader.urgent_slice_num=3&m3u8_target_duration=3&app_id=1000&app_version=";
	
	LetvP2P(){
		this.leService = new LeService();
	}
	
	public static LetvP2P GetInstance(){
		if(instance == null)
			instance = new LetvP2P();
		return instance;
	}
	
	public void initP2P(){
		
		Log.i(TAG,"start p2p module....");
		
		String params = String.format(prarm_fmt, port, port);
		
		Log.i(TAG,"init p2p module, local port: " + port);
		
		// The three service calls run in this fixed order; b receives the stored Context and the
		// formatted parameter string.
		leService.a();
		
		leService.b(ctx,params);
		
		leService.c();
		
	
		base = new BaseActivity(act);
		
		base.initLinkShell();

		
	}
	
	public String getPlayUrl(String url){
		letvUtil = new LetvUtil(port, base.getURLFromLinkShell(url), "");
		return letvUtil.getPlayUrl();
	}
	
	/**
	 * The url argument is not used.
	 */
	public String getStopUrl(String url){
		return letvUtil.getStopUrl();
	}
	
	public void setContext(Context ctx){
		this.ctx = ctx;
	}
	
	public void setActivity(Activity act){
		this.act = act;
	}
	
	public int getPort(){
		return port;
	}

    

}
