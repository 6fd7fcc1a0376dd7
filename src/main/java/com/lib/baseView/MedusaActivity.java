/*
 * Base activity that ties the page lifecycle to shared app state. On creation it logs the page for
 * statistics: a new page is pushed, while a page restored from saved state pops its uuid. When the
 * page is ready, it fires the one-shot ready callback held by AppShareManager and paints the
 * window background. Back presses also go through ExtraBackRouter, and on destroy the app exits
 * when AppShareManager is not enabled. A released OK key can redirect to the linkType 100003 page
 * while the forbidden state holds.
 */
package com.lib.baseView;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.lib.bilog.BiLogHelper;
import com.lib.common.R;
import com.lib.control.PageManager;
import com.lib.control.PageRecord;
import com.lib.control.page.PageActivity;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.ExtraBackRouter;
import com.lib.service.Logger;
import com.lib.share.AppShareManager;
import com.lib.share.ForbiddenTimeManager;
import com.lib.util.DefaultValues;
import com.lib.util.DeviceInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.plugin.res.ResManager;

public abstract class MedusaActivity extends PageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AppShareManager.getInstance().isAvailable()) {
			ImageLoader.getInstance().stop();
			ImageLoader.getInstance().resume();
			
		}

		//页面统计: 对新打开的页面或恢复展示的页面做 PageRecord
		PageRecord pageRecord = getPageRecord();
		// getPageRecord may return null, in which case nothing is logged for this page.
		if (pageRecord != null) {
			String pageName = pageRecord.pageClass.getSimpleName();
			//通过判断 savedInstanceState 是否为null值来判断是新页面还是恢复展示的页面
			if (savedInstanceState != null) {
				Logger.getInstance().i("MedusaActivity", "onCreate reStore : " + pageName);
				BiLogHelper.getInstance().popPage(pageRecord.uuid);
			}else{
				Logger.getInstance().i("MedusaActivity", "onCreate : " + pageName);
				BiLogHelper.getInstance().pushPage(pageRecord);
			}
		}
	}

	@Override
	protected void onPageReady() {
		super.onPageReady();
		// isAvailable works as a one-shot flag. It is cleared before the ready callback runs, so
		// later pages that reach onPageReady neither fire the callback nor reset the background.
		if (AppShareManager.getInstance().isAvailable()) {
			AppShareManager.getInstance().setAvailable(false);
			AppShareManager.getInstance().getReadyCallback().onReady();
			// Both ends of the gradient use the same theme color, so the window gets a single flat
			// theme color.
			getSingleActivity().getWindow().setBackgroundDrawable(DefaultValues.createGradientDrawable(
					ResManager.getInstance().getColor(
							R.color.color_theme), ResManager.getInstance()
							.getColor(R.color.color_theme)));
		}
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// exitAppIfDefault is tried only when handleExtraReturnMode reports that it did not handle
		// the return, and only after super has already run.
		if (!ExtraBackRouter.handleExtraReturnMode()) {
			ExtraBackRouter.exitAppIfDefault();
		}
	}

	@Override
	protected void onDestroyPage() {
		super.onDestroyPage();
		onActivityFinish();
	}

	/** Called once when the page is destroyed, after its page manager. */
	protected void onActivityFinish() {
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		if (!AppShareManager.getInstance().isEnabled()) {
			AppShareManager.getInstance().exitApp();
		}
	}

	/**
	 * 在MedusaActivity按遥控器的OK键的时候，若处于禁看模式则跳转到提示页面
	 * */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the ACTION_UP of the enter key is checked, so key-down events and other keys always
		// go straight to super.
		if( KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
			//处于某些界面不需要处理禁看，这里要传过去
			try {
				// If there is no top record, or linkType is not numeric so that parseInt throws,
				// the catch below swallows the error and the key is dispatched normally.
				Uri uri = PageManager.getInstance().getTopRecord().getUri();
				if (uri != null) {
					Logger.getInstance().d("MeKeyEvent", "uri:"+uri);
					String linkType = uri.getQueryParameter("linkType");
					Logger.getInstance().d("MeKeyEvent", "linkType:"+linkType);
					if (!TextUtils.isEmpty(linkType)) {
						int type = Integer.parseInt(linkType);
						// Pages already of type 100003, the redirect target used below, skip the
						// check, so the redirect page does not redirect to itself.
						if (type != 100003 && type != 100033){
								//如果看过之后又禁看，显示禁看页面
							if( ForbiddenTimeManager.getInstance().isForbidden() && ForbiddenTimeManager.getInstance().getSeeAgain()){
								//如果正处于禁看状态，跳转到禁看页面
								AppRouterUtil.routerTo(DeviceInfo.getAppContext(), new BasicRouterInfo.RouterInfoBuilder().setLinkType(100003).build());
								// Returning true consumes the key, so super never sees it once the
								// redirect has been made.
								return true;
							}
						}

					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}


		}
		return super.dispatchKeyEvent(event);
	}
}
