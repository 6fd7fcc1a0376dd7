/*
 * Bridge exposed to page scripts as "Android". It lets the page drive the shared MusicPlayer, post
 * events to WebViewPage.execEventHandler, read device and page info, hash strings and go back.
 * Music state lives in WebViewPage's package-private musicPlay and musicPlauUrl fields, so the
 * page can stop playback in onStop and onDestroy.
 */
package com.quadarix.page;

import android.app.Activity;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.quadarix.core.AppConfig;
import com.quadarix.helper.ChannelSettings;
import com.quadarix.helper.DeviceInfoHelper;
import com.quadarix.helper.LogUtil;
import com.quadarix.helper.MusicPlayer;
import com.quadarix.middleware.util.Md5Helper;

public class WebAppInterface {
	
	final WebViewPage webViewPage;

    /** Instantiate the interface */
    WebAppInterface(WebViewPage webViewPage, Activity activity) {
    	// The activity argument is not kept.
    	this.webViewPage = webViewPage;
    }



    /**
	 * 执行公共事件接口
	 * 
	 * @param action由apk与页面协议约定
	 * @param value
	 * @return 0
	 */
	@JavascriptInterface
	public String execCommonEvent(int action, String value) {
			LogUtil.debug(webViewPage.logTitle, "execCommonEvent:" + action + " value:" + value);
		// Every action, including unknown ones, is posted with what set to the action, and only
		// action 4 carries value as obj.
		Message msg = new Message();
		msg.what = action;
		switch (action) {
		case 1:
			webViewPage.musicPlay = true;
			// The source URL is set only when it changes. Action 3 clears it, so the next play
			// always sets it again.
			if(webViewPage.musicPlauUrl.equals(value) == false)
			{
				webViewPage.musicPlauUrl = value;
				MusicPlayer.getInstance().setUrl(webViewPage.musicPlauUrl);
			}
			MusicPlayer.getInstance().play();
			break;
		case 2:
			MusicPlayer.getInstance().pause();
			break;
		
		case 3:
			webViewPage.musicPlay = false;
			webViewPage.musicPlauUrl = "";
			MusicPlayer.getInstance().stop();
			break;
		case 4:
			msg.obj = value;
			break;
		default:
			break;
		}
		webViewPage.execEventHandler.sendMessage(msg);
		return "0";
	}

	/**
	 * 获取通用信息
	 * 
	 * @param action由apk与页面协议约定
	 * @return 通用信息
	 */
	@JavascriptInterface
	public String getCommonInfo(String value) {
		if(value == null || value.length()<=0)
		{
			return "";
		}
		// Non-numeric text makes parseInt throw NumberFormatException. Codes other than 1 to 4
		// return an empty string.
		switch (Integer.parseInt(value)) {
		case 1:
			return DeviceInfoHelper.getPackageName();
		case 2:
			return ChannelSettings.getInstance().getChannelCode();
		case 3:
			return DeviceInfoHelper.getDeviceId(AppConfig.getContext());
		case 4:
			if(webViewPage.keyWord != null)
				return webViewPage.keyWord;
			else return "";
		default:
			break;
		}

		return "";
	}
	
	@JavascriptInterface
	public void log(String log)
	{
		LogUtil.debug(webViewPage.logTitle, log);
	}
	
	@JavascriptInterface
	public String md5Encrypt(String value)
	{
		// A fixed suffix is appended before hashing. A null value is concatenated as the text
		// "null".
		String md5Pwd = value + "MD5_SALT_PLACEHOLDER";

		md5Pwd = Md5Helper.md5(md5Pwd);
		
		LogUtil.debug(webViewPage.logTitle,md5Pwd);
		
		return md5Pwd;
	}
	
	@JavascriptInterface
	public void back()
	{
		// Script interface calls arrive off the UI thread, so the back action is posted to the
		// activity's UI thread.
		AppConfig.getActivity().runOnUiThread(new BackRunnable(this));
	}

}
