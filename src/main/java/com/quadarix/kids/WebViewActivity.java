/*
 * Shows the page at the play-params link in a WebView and turns D-pad presses into calls to the
 * page's JavaScript function dispatchKeyEvent. The initial zoom scales a 1280-pixel-wide design to
 * the real screen width. JavaScript objects are registered under "localObj" and "Android" before
 * the page loads. The back key goes to the page or finishes the activity, depending on canGoBack
 * and backLocked.
 */
package com.quadarix.kids;

import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.quadarix.b.PlayParams;
import com.quadarix.baseView.BaseActivity;
import com.quadarix.helper.PageManager;

public class WebViewActivity extends BaseActivity{
	WebView webView;
	/**
	 * Both flags are read only by the back-key branch; back is passed to the page only while
	 * canGoBack is true and backLocked is false.
	 */
	boolean canGoBack = false;
	boolean backLocked = false;
	
	private ProgressBar loadingBar = null;
	
    /**
     * loadingBar is assigned in onCreate, so calling this before then, or after onCreate finished
     * early, dereferences null.
     */
    private void setLoadingVisible( boolean value ){
    	if( value ){
    		loadingBar.setVisibility( View.VISIBLE );
    	}else{
    		loadingBar.setVisibility( View.INVISIBLE );
    	}
    }
    
    /**
     * Fixed reference size that serves as the divisor in getScalePercent.
     */
    public static Point getDispatchMode(){
		Point point = new Point( 1280 , 720 );
		return point;
	}
    
	private Point getDisplaySize(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Point point = new Point( dm.widthPixels, dm.heightPixels );
		return point;
	}
	

	void sendKeyToPage(int keyCode){
		// Builds a javascript: URL with the number inlined; keyCode 3, for example, loads
		// "javascript:dispatchKeyEvent(3)".
		webView.loadUrl( "javascript:"+ "dispatchKeyEvent"+ "(" + keyCode + ")" );
	}
	
	
	@Override
 public boolean dispatchKeyEvent(KeyEvent event) {
	 // Only ACTION_DOWN is translated: left 1, up 2, right 3, down 4, center or enter 5, back 6.
	 // Every event returns true, key-ups included, so no key reaches default handling.
	 int action = event.getAction();
	 int keyCode = event.getKeyCode();
	 
	 if(action==KeyEvent.ACTION_DOWN){
		 switch(keyCode){
			 case KeyEvent.KEYCODE_DPAD_LEFT:
				 
				 	 this.sendKeyToPage(1);
				 
				 return true;
			 case KeyEvent.KEYCODE_DPAD_UP:
				 this.sendKeyToPage(2);
				 return true;
			 case KeyEvent.KEYCODE_DPAD_RIGHT:
				 this.sendKeyToPage(3);
				 return true;
			 case KeyEvent.KEYCODE_DPAD_DOWN:
				 this.sendKeyToPage(4);
				 return true;	
			 case KeyEvent.KEYCODE_DPAD_CENTER:
			 case KeyEvent.KEYCODE_ENTER:
				 this.sendKeyToPage(5);
				 return true;
			 case KeyEvent.KEYCODE_BACK:
				
				 if(this.canGoBack && !this.backLocked){
					 this.sendKeyToPage(6);
				 }else{
					 PageManager.getInstance().finishPage( this );
				 }
				 return true;
			 default:
				 return true;
		 }
	 }
	 return true;
 }
	
	/**
	 * 计算应该将页面缩放到多少百分比，才能显示全
	 */
	public int getScalePercent(){
		// Integer percentage of screen width over 1280; a width of 1920 gives 150, and 1366 gives
		// 136600/1280 = 106 after truncation.
		Point actualSize = getDisplaySize();
		Point adjustSize = getDispatchMode();
		return (actualSize.x*100)/adjustSize.x;
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        PlayParams playInfo = PageManager.getInstance().getPlayParams();
        if( playInfo == null ){
        	// Without parameters the page finishes before any layout is set, so webView and
        	// loadingBar stay null.
        	PageManager.getInstance().finishPage( this );
        }else{
        	setContentView(R.layout.activity_webview);
        	
        	loadingBar = (ProgressBar)findViewById( R.id.list_loading );
        	contentView = findViewById(R.id.webview_activity_layout);
        	
        	webView = (WebView)findViewById( R.id.webview );
        	// The WebView starts GONE; nothing in this class makes it visible again.
        	this.webView.setVisibility(View.GONE);
        	WebSettings settings = webView.getSettings();
        	settings.setJavaScriptEnabled(true);
        	//允许DOMStorage
        	settings.setDomStorageEnabled(true);
        	//允许appcache
        	settings.setAppCacheEnabled(true);
        	// 5 * 1024 * 1024 = 5242880 bytes.
        	settings.setAppCacheMaxSize(1024 * 1024 * 5);
        	//设置文件访问
        	settings.setAllowFileAccess(true);
        	//appcache存储地址
        	String appcachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
        	settings.setAppCachePath(appcachePath);
        	//设置缓存模式
        	settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        	// The database path and the app cache path both point at the same cache directory.
        	settings.setDatabasePath(appcachePath);
        	int sp = this.getScalePercent();  //设置显示成合适比例
        	// Applied before loadUrl, so the first render already uses the computed scale.
        	this.webView.setInitialScale(sp);
        	
        	webView.setWebViewClient( new WebPageClient(this) );
        	webView.addJavascriptInterface( new LocalJsBridge(this), "localObj" );//定义Android js代理  
        	webView.addJavascriptInterface( new AndroidJsBridge( this , this ), "Android" );//定义Android js代理  
        	webView.loadUrl( playInfo.link );
        }
    }
    
}
