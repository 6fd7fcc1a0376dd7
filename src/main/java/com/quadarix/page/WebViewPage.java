/*
 * Page that hosts a web app in a WebView and bridges it to native code. onCreate takes the URL
 * from saved state or from the page info, configures the WebView, and registers the localObj,
 * Android and PlayController script interfaces. Remote keys go to the script's dispatchKeyEvent
 * unless the play controller claims them. Mobile sync transfers go to transferParse. webLoadFlag
 * and webLoadErrorFlag decide whether BACK closes the page or goes to the script.
 */
package com.quadarix.page;

import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.quadarix.model.JumpResult;
import com.quadarix.model.PlayInfo;
import com.quadarix.baseView.ScalePlayView;
import com.quadarix.baseView.controller.PlayController;
import com.quadarix.core.AppConfig;
import com.quadarix.core.BasePage;
import com.quadarix.helper.AppHelper;
import com.quadarix.helper.DimenUtil;
import com.quadarix.helper.LogUtil;
import com.quadarix.helper.MusicPlayer;
import com.quadarix.kids.R;

import java.net.URLDecoder;

public class WebViewPage extends BasePage{
	
	String logTitle = "acmeweb";//打印
	
	WebView mWebView;
	
	boolean webLoadFlag = false;//true:web已加载，false：web没有加载,或者加载失败
	boolean webLoadErrorFlag = false;//true:web请求发生错误
	
	
	private ScalePlayView mPlayer; 
	
	private View view;
	
	private  ProgressBar loadingBar = null;
	
	private PlayInfo jumpActivityInfo = null;	//记录跳转页携带的数据
	
	PlayController mPlayController;
	
	private String webLoadUrl = "";
	
	String keyWord ="";
	
	boolean musicPlay = false;
	
	String musicPlauUrl = "";
	
	/**
	 * 逻辑分辨率
	 */
	public static Point getPageSize() {
		// Fixed 1280x720 design size; its width is the reference for getScale.
		return new Point(1280, 720);
	}
	
	private Point getSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		AppConfig.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}
	
	private int parseJumpParams(String childStr) {
		JumpResult result = AppHelper.parseJumpInfo(childStr);
		jumpActivityInfo = result.info;
		return result.pageId;
	}

	/**
	 * params arrive URL-encoded. Decoding happens before AppHelper.parseJumpInfo splits them into
	 * a page id and a PlayInfo.
	 */
	final void setJumpPage(String params) {
		//模板转发参数转码
		String childStr = URLDecoder.decode(params);
		
		// parseJumpParams also stores jumpActivityInfo, which jumpToPage reads below, so this call
		// must come first. A result of -1 means no valid target, and nothing happens.
		int curViemId = parseJumpParams(childStr);
		
		if(curViemId == -1) {
			LogUtil.debug(logTitle,"jumpPage page error");
			return;
		}
		else {
			AppConfig.jumpToPage(curViemId, jumpActivityInfo);
		}
	}
	
	
	final void showLoading(boolean flag)
	{
		if(flag == true)
			loadingBar.setVisibility(View.VISIBLE);
		else loadingBar.setVisibility(View.INVISIBLE);
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean ret = true;
		
		// While playing with parameter 3 equal to "1", the controller gets every key, both down
		// and up, and its result is returned. Otherwise the event is always reported as handled.
		if(mPlayController.isPlaying() == true && mPlayController.getParam(3).equals("1"))
		{
			ret = mPlayController.dispatchKeyEvent(event);
		}
		else
		{
			int keyCode = event.getKeyCode();
			// Only key-down events act; key-up events are consumed silently.
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				switch(keyCode)
				{
				case KeyEvent.KEYCODE_BACK:
					// BACK closes the page natively when the web app never loaded or failed, since
					// its script handler may be missing. Otherwise it is sent as code 6.
					if(webLoadFlag == false || webLoadErrorFlag == true)
					{
						AppConfig.finishPage();
					}
					else {
						dispatchKeyEventToWebView(6);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					// Script codes: left 1, up 2, right 3, down 4, center 5, back 6.
					dispatchKeyEventToWebView(2);
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					dispatchKeyEventToWebView(4);
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					dispatchKeyEventToWebView(1);
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					dispatchKeyEventToWebView(3);
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
					dispatchKeyEventToWebView(5);
					break;
				default :
					break;
				}
			}
		}
		
		return ret;
	}
	
	
	
    void dispatchKeyEventToWebView(int keyCode)
	{
		mWebView.loadUrl("javascript:dispatchKeyEvent("+keyCode+")");
	}
    
    public int getScale()
	{
		Point point = getSize();
		Point pagedPoint = getPageSize();
		// Percent of screen width over the 1280 design width. A 1920-pixel display gives
		// 1920*100/1280 = 150, and integer division makes 1366 give 106.
		return (int)(point.x*100/pagedPoint.x);
	}
	
	@Override
	public void mobileSyncEvent(int action, String key, Object value) {
		
		// value must be a String here, or the cast throws.
		if ( value!=null && action == 104 && key.equals("transfer")){
			String transferJsonStr = (String)value;
			 if(webLoadFlag == true && webLoadErrorFlag == false )
				{
					LogUtil.debug(logTitle,"mobileSyncEvent:"+transferJsonStr);
					// 转义后放入脚本的单引号字符串中
					String escapedStr = transferJsonStr.replace("\\", "\\\\").replace("'", "\\'");
					mWebView.loadUrl("javascript:transferParse('"+escapedStr+"')");
				}
		}
	}
	
	 /**
	  * Receives the messages posted by WebAppInterface.execCommonEvent, with what set to the
	  * action code.
	  */
	 Handler execEventHandler = new ExecEventHandler(this);
	
	/**
	 * Activity创建时回调此方法
	 */
	@Override
	public void onCreate() {
		
		// Saved state wins: the URL stored by onStop under "page_webPage" is reused, and keyWord
		// keeps its empty default.
		if(AppConfig.hasSavedState())
		{
			webLoadUrl = (String)AppConfig.getSavedValue("page_webPage");
		}
		else
		{
			PlayInfo playInfo = AppConfig.getPageInfo();
			if(playInfo == null)
			{
				// Without page info there is no URL, so the page closes before any view is built.
				AppConfig.finishPage();
				return;
			}
			else
			{
				webLoadUrl = playInfo.url;
				keyWord = playInfo.keyWord;
			}
		}
		LayoutInflater inflate = LayoutInflater.from(AppConfig.getContext());
		view = inflate.inflate(R.layout.activity_webview,null);
		DimenUtil.getInstance(AppConfig.getContext()).adaptView(view);
		AppConfig.setContentView(view);
		loadingBar = (ProgressBar)AppConfig.findViewById(R.id.list_loading);
		mPlayer = (ScalePlayView)AppConfig.findViewById(R.id.trailer);
		mWebView = (WebView)AppConfig.findViewById(R.id.webview);
		mWebView.setVisibility(View.GONE);
		
		//激活webview 中的javascript
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		
		settings.setAppCacheEnabled(true);
		// 5 MB app cache in the app's cache directory, which also holds the database path.
		settings.setAppCacheMaxSize(1024*1024*5);
		settings.setAllowFileAccess(true);
		String appCachePath = AppConfig.getContext().getCacheDir().getAbsolutePath();
		settings.setAppCachePath(appCachePath);
		// -1 is WebSettings.LOAD_DEFAULT.
		settings.setCacheMode(-1);
		settings.setDatabasePath(appCachePath);
		
		int scale = getScale();
		
		mWebView.setInitialScale(scale);

		mWebView.setWebViewClient(new PageWebViewClient(this));
	    
	    // All interfaces are registered before loadUrl, so the first page load can already call
	    // them.
	    mWebView.addJavascriptInterface(new JavaScriptLocalObj(this), "localObj");
	    
	    mWebView.addJavascriptInterface(new WebAppInterface(this,AppConfig.getActivity()), "Android");
	    
	    mPlayController = new PlayController(AppConfig.getActivity(),mPlayer);
	    
	    mWebView.addJavascriptInterface(mPlayController, "PlayController");
	    
	    mWebView.loadUrl(webLoadUrl);
	}

	/**
	 * Activity销毁时回调此方法
	 */
	@Override
	public void onDestroy() {
		// Stops only music that the page started through action 1, and resets the URL.
		if(musicPlay)
		{
			musicPlay = false;
			musicPlauUrl = "";
			MusicPlayer.getInstance().stop();
		}
	}

	/**
	 * Activity获得焦点时回调此方法
	 */
	@Override
	public void onResume() {

	}

	/**
	 * Activity失去焦点时回调此方法
	 */
	@Override
	public void onStop() {
		if(musicPlay)
		{
			musicPlay = false;
			musicPlauUrl = "";
			MusicPlayer.getInstance().stop();
		}
		// This saved URL is what onCreate reads back when AppConfig reports saved state.
		AppConfig.saveValue("page_webPage", webLoadUrl);
	}

	

}
