/*
 * Touch listener that reports every event as consumed, so the view it is attached to handles no
 * touches of its own.
 */
package com.tencent.adcore.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * 消费所有Touch事件
 */
class TouchConsumer implements View.OnTouchListener {
	final AdCorePageView page;

	TouchConsumer(AdCorePageView browser) {
		this.page = browser;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return  true;
	}
}
