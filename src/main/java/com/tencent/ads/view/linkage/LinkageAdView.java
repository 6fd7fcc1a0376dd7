/*
 * Ad view that pairs each ad item with a LinkageView overlay. When the base view starts or
 * switches to an item, adSwitch posts a SwitchAdRunnable to the main thread, which builds the
 * overlay with makeLinkageView and hands it to a LinkageAdListener. Skips and normal ends first
 * call onFinishAd and then the base handling. Download taps in the overlay come back through
 * DownloadClickListener to doLinkageViewDownloadClick.
 */
package com.tencent.ads.view.linkage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.adcore.utility.AdLog;
import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.LinkageInfo;
import com.tencent.ads.service.AdMonitorService;
import com.tencent.ads.service.AdResponse;
import com.tencent.ads.view.AdView;

/**
 * 包含浮层的广告View
 */
public class LinkageAdView extends AdView {
	
	//---- constants ----
	private static final String TAG = "LinkageAdView";
	//---- constants ----	
	
	//---- fields ----
	private Handler handler = new Handler(Looper.getMainLooper());
	//---- fields ----		
	
	//---- constructor ----
	public LinkageAdView(Context context) {
		super(context);
	}
	//---- constructor ----

	//---- private methods ----
	/**
	 * 执行广告切换的操作
	 */
	private void adSwitch(int index) {
		//判断索引是否在广告数组范围内
        int size = mAdResponse.getAdItems().length;
        // Out-of-range indices are ignored: with three items, index 3 or -1 returns without
        // notifying anyone.
        if (index < 0 || index >= size) {
        	return;
        }
        
        //获取广告
        AdItem item = mAdResponse.getAdItems()[index];
        if (item == null) {
        	return;
        }
        
        //回调通知page切换广告
        LinkageInfo info = item.getLinkageInfo();
        if (handler != null) {
        	// Posting to the main looper runs the listener callback, and the overlay view it
        	// creates, on the UI thread, whatever thread called onStartAd or onSwitchAd.
        	handler.post(new SwitchAdRunnable(this, mAdListener, item, info));
        } else {
    		AdLog.warn(TAG, "onSwitchAd callback error. because handler is null.");
    	}
	}
	//---- private methods ----	

	//---- methods ----
	@Override
	protected void onStartAd(int index) {
		AdLog.debug(TAG, "onStartAd, index:" + index);
		//执行广告切换的操作
		adSwitch(index);
	}
	
	@Override
	protected void onSwitchAd(int index) {
		AdLog.debug(TAG, "onSwitchAd, index:" + index);
		//执行广告切换的操作
		adSwitch(index);
	}
	
	@Override
	public void informAdSkipped(SkipCause skipCause) {
		//广告画面关闭
		finishAd();
		
		// The listener hears about the finish before the base class processes the skip.
		super.informAdSkipped(skipCause);
	}		

	@Override
	public void informAdFinished() {
		//广告画面关闭
		finishAd();
		
		super.informAdFinished();
	}	
	
	/**
	 * 广告画面关闭
	 */
	public void finishAd() {
		AdLog.debug(TAG, "finishAd");
		if (mAdListener != null && mAdListener instanceof LinkageAdListener) {
			AdLog.debug(TAG, "call onFinishAd");
			((LinkageAdListener)mAdListener).onFinishAd(mAdType);
		} else {
    		AdLog.warn(TAG, "onFinishAd callback error.");
    	}		
	}
	
	final void doLinkageViewDownloadClick(String from, AdResponse adResponse, int adItemIndex) {
		// Base click handling runs first; reporting then needs mCurrentAdItemIndex inside
		// mAdResponse's item array, both read from this view.
		doClick();
		
		//获取广告
		int size = mAdResponse.getAdItems().length;
        if (mCurrentAdItemIndex < 0 || mCurrentAdItemIndex >= size) {
        	return;
        }        
        AdItem item = mAdResponse.getAdItems()[mCurrentAdItemIndex];
        long oid = item.getOid();
        String oidString = String.valueOf(oid);
        
        //ping mind
        if (!TextUtils.isEmpty(oidString)) {
        	AdLog.debug(TAG, "ping mind, oid: " + oid);
        	// Reports the item's oid, as a string, with a fixed event code.
        	AdMonitorService.reportEvent(oidString, "10841");
        }
	}	

	final LinkageView makeLinkageView(LinkageInfo linkageInfo) {
		LinkageView linkageView = null;
		// Returns null when there is no context or no linkage data, so the listener can receive a
		// null overlay.
		if (mContext != null && linkageInfo != null) {
			linkageView = new LinkageView(mContext);
			linkageView.setInternalListener(new DownloadClickListener(this, linkageInfo));
			linkageView.fillViewWithData(linkageInfo);
		}
		return linkageView;
	}	
	//---- methods ----
}
