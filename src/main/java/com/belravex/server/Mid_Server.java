/*
 * Runs one local HTTP server and routes each request to a callback registered under an action
 * name. getInstance creates the single instance, whose HTTPServer delivers requests to
 * httpRequestRecieved; init stores the Context, creates the action map and opens the server on a
 * port counting down from 12580. A request without parameters goes to the "index" callback, and
 * any other request is routed by its "Action" parameter through GetResponse; the response is then
 * posted back. The action map and Context are static, and isOnLineNet needs init to have run
 * first.
 */
package com.belravex.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.belravex.http.HTTPRequest;
import com.belravex.http.HTTPRequestListener;
import com.belravex.http.HTTPResponse;
import com.belravex.http.HTTPServer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Mid_Server implements HTTPRequestListener  {	
	private static final String TAG = "Mid_Server";
	private static final String INDEX_ACTION = "index";
	private static final String BODY_404 = "<h1>Warnning : 404 File Not Found</h1>";
	//server
	private HTTPServer httpServer_ = null;
	private static Mid_Server instance = null;
	/**
	 * Start tries this port first and then the ports below it.
	 */
	private static int defaultBindPort = 12580;
	/**
	 * Holds the port HTTPServer reports after a successful start, and stays 0 until then.
	 */
	public static int bindPort_ = 0;
	private String bindIp_ = "";
	/**
	 * Sets how many ports are tried: with 12580 the attempts are 12580, 12579, … down to 12561.
	 */
	private static int retryOpenCount_ = 20;
	private static Map<String, HttpRequestCallback> mRequests;
	private static Context mContext;
	private boolean isStart=false;
	
	/* http post消息定义
	 * 
	 */
	public static final int HTPPMSG_PLAY_SID = 1;
	public static final int HTPPMSG_PLAY_URL = 2;
	public static final int HTPPMSG_KEYDOWN = 3;

	
	private Mid_Server(){		
		httpServer_ = new HTTPServer("Mid_Server");
		httpServer_.addRequestListener(Mid_Server.this);
	}
	public static synchronized Mid_Server getInstance() {
		if (instance == null) {
			instance = new Mid_Server();
		}
		return instance;
	}
	public void init(Context context){
		mContext = context;
		if(null == mRequests){
			mRequests = new HashMap<String, HttpRequestCallback>();
		}
		
		if(!IsOpen()){
			Log.i(TAG, "Server start ...");
			Start(defaultBindPort);
		}
	}
	
	private boolean Start(int iport) {
		Log.i(TAG, "Start At =======>" + iport);
		
		// i runs 0, -1, …, -19, so ports are tried downward from iport until one both opens and
		// starts.
		for(int i=0;i>-retryOpenCount_;i--){
			int port_ = iport+i;
			if(isStart){
				Log.i(TAG, "already Start At =======> Ip[" + bindIp_+"]: port["+bindPort_+"]");
				break;
			}
			else{
				// start is attempted only after open succeeds; a failure leaves isStart false, so
				// the next port is tried.
				isStart = httpServer_.open(port_);
				if(isStart){
					isStart = httpServer_.start();
				}
				if(isStart){
					bindPort_ = httpServer_.getBindPort();
					bindIp_ = "127.0.0.1";
					Log.i(TAG, "Start At =======> Ip[" + bindIp_+"]: port["+bindPort_+"]"+"... :Success");
					break;
				}else{
					Log.i(TAG, "Start At =======> Ip[" + bindIp_+"]: port["+bindPort_+"]"+"... :Fail then will retry next port");
				}		
			}
		}
		// false means none of the retryOpenCount_ ports could be opened and started.
		return isStart;
	}
	private void Stop() {
		if(isStart){
			Log.i(TAG, "Server Stop");
			httpServer_.stop();
			isStart = false;
		}
	}
		
	public boolean IsOpen(){
		return isStart;
	}
	
	public void unInit(){
		// isOnLineNet reads mContext, so init must have run before this; the server is stopped
		// only while an active network is reported.
		if(!isOnLineNet()) return;
		if(IsOpen())
			Stop();
	}

	public String GetMyAddr(){
		String addr = "http://" + bindIp_ + ":" + bindPort_ + "/";
		return addr;
	}
	
    //http消息请求
	@Override
	public void httpRequestRecieved(HTTPRequest httpRequest) {
		LogDug.d(TAG, "httpRequestRecieved start ======================= ");
		HTTPResponse httpResponse = null;		
		httpResponse = GetResponse(httpRequest);		
		
		if (httpResponse != null) {
			httpRequest.post(httpResponse);
		
			// After the response is posted, its content stream, if there is one, is closed here.
			InputStream in = httpResponse.getContentInputStream();
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} else {
			// A null response (no "index" callback, or a callback that returned null) is answered
			// with 404 and BODY_404.
			HTTPResponse hResp = new HTTPResponse();
			hResp.setStatusCode(404);
			hResp.setContent(BODY_404);
			httpRequest.post(hResp);
		}
		LogDug.d(TAG, "httpRequestRecieved end ======================= ");
	}
	
	private static HTTPResponse GetResponse(HTTPRequest httpRequest) {
		HTTPResponse httpResponse = null;
		// mRequests is created by init or regiestAction.
		if(httpRequest.getParameterList().size() == 0){
			if(mRequests.containsKey(INDEX_ACTION))
				httpResponse = mRequests.get(INDEX_ACTION).getResponse(httpRequest);
			return httpResponse;
		}
		

		String action = httpRequest.getParameterValue("Action");	
		LogDug.d(TAG, "GetResponse && get action is " + action);
		
		// A request that has parameters but no "Action" gets a 400.
		if(action == null){
			httpResponse = new HTTPResponse();
			httpResponse.setStatusCode(400);
			httpResponse.setContent("No Action Received");
			return httpResponse;
		}
		
		if(mRequests.containsKey(action))
			httpResponse = mRequests.get(action).getResponse(httpRequest);
		else {
			// An unregistered action gets status 403 with the 404 body text.
			httpResponse = new HTTPResponse();
			httpResponse.setStatusCode(403);
			httpResponse.setContent(BODY_404);
		}
		return httpResponse;
	}
	
	public interface HttpRequestCallback{

		HTTPResponse getResponse(HTTPRequest httpRequest);
	}
		
	/**
	 * Returns -1 for a null or empty action, 1 when the action is already registered (the existing
	 * callback is kept), and 0 once the callback is stored.
	 */
	public int regiestAction(String action, HttpRequestCallback call){
		
		int result;
		
		if(null == mRequests){
			mRequests = new HashMap<String, HttpRequestCallback>();
		}
		if (null == action || action.equals("")) {
			result = -1;
		}else if(mRequests.containsKey(action)){
			result = 1;
		}
		else {
			mRequests.put(action, call);
			Log.d(TAG, "regiest result is success");
			result = 0;
		}
		
		return result;
	}	
	
	public void unRegiestAction(String action){
		
		if(null != action && mRequests.containsKey(action)){
			mRequests.remove(action);
		}
	}
	/**
	 * True only when the system reports an active network that is available.
	 */
	public static boolean isOnLineNet() {
	    ConnectivityManager  manage = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo  info = manage.getActiveNetworkInfo();
	    if (info == null || !info.isAvailable()){
	        return false;
	    }
	    else {
	        return true;
	    }
	}
}
