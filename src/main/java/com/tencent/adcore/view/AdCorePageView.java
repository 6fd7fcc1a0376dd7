/*
 * Shows an ad landing page: a top bar (close, back, title, share-or-refresh icon and a thin
 * progress strip) above a container that holds a WebView, which `loadUrl` creates anew on each
 * call. Callers build the view, may set ids and quality tracking, call `attachToActivity`, and
 * then call `loadUrl`; `loadUrl` sets cookies, the user agent, the clients and a download listener
 * before it loads. A JS bridge, made only when a utility flag is on, calls back into the `Handler`
 * methods here. Closing goes from `finishPage` or `onPageClosed` to `removePage`, which tears the
 * page down once. Results go to the `PageStateListener`, or to local broadcasts when there is no
 * listener and broadcasting is enabled.
 */
package com.tencent.adcore.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.adcore.data.AdShareInfo;
import com.tencent.adcore.js.AdCoreJsBridge;
import com.tencent.adcore.js.JsWebChromeClient;
import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.service.AdCookieManager;
import com.tencent.adcore.service.AdCoreQuality;
import com.tencent.adcore.service.UserInfoService;
import com.tencent.adcore.utility.AdCoreSetting;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.ShareInfoHelper;
import com.tencent.tads.main.AppAdConfig;

import java.io.File;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class AdCorePageView extends RelativeLayout implements View.OnClickListener, AdCoreJsBridge.Handler {

	protected Context context;

	/**
	 * Sent to the web page as the `soid` cookie on `.l.qq.com` by `syncCookies`, but only when it
	 * is non-empty.
	 */
	protected String sessionId;
	protected String shareAdKey;
	protected String pageId;
	protected LinearLayout errorLayout;
	protected TextView loadingText;
	protected ImageView progressBar;
	protected View shareOrRefreshButton;
	protected View backButton;
	/**
	 * Holds the constructor's `removeOnClose` flag. When it is true, no enter or exit animation
	 * runs, closing calls `removePage` directly, and a failure finishes the host Activity instead
	 * of calling `finishPage`.
	 */
	protected boolean activityMode;
	/**
	 * When this is non-null it gets the page callbacks. When it is null, the same moments are
	 * reported as local broadcasts, provided `broadcastEnabled` is set.
	 */
	protected PageStateListener listener;
	PageContainer webContainer;
	protected AdCoreWebView webView;
	private ImageView errorIcon;
	private LayoutParams webLayoutParams;
	AdCoreQuality quality;
	private String adRequestId;
	private String currentUrl;
	boolean flag;
	/**
	 * Selects the look of the error page: 1 is the default, with a network error icon and an empty
	 * title; 2 is set when the URL is blocked, and adds the intercept icon, a fixed title and a
	 * visible back button.
	 */
	int errorType = 1;
	/**
	 * Set only by `finishPage`, so that `removePage` calls `listener.onPageError` after a
	 * programmatic finish but not after other closes.
	 */
	private boolean finishPending = false;
	/**
	 * Makes `removePage` run its teardown once. `attachToActivity` clears it so that a page
	 * attached again can be removed again.
	 */
	private boolean removed = false;
	protected AdCoreJsBridge jsBridge = null;
	protected AdShareInfo shareInfo = null;
	private boolean broadcastEnabled = true;

	private AdCoreServiceHandler serviceHandler;

	/**
	 * `refresh` sends message 1000 here; the page reload itself happens in `PageHandler`.
	 */
	Handler handler = new PageHandler(this);

	/**
	 * The JS bridge exists only when `AdCoreUtils.isTh5Enabled()` is true, so later code must
	 * allow `jsBridge` to be null. The bridge is registered as a login status listener here and is
	 * unregistered in `onPageClosed`.
	 */
	public AdCorePageView(Context context, PageStateListener listener, boolean removeOnClose, boolean enableFinishActivity, AdCoreServiceHandler serviceHandler) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.activityMode = removeOnClose;
		this.serviceHandler = serviceHandler;
		if (AdCoreUtils.isTh5Enabled()) {
			jsBridge = new AdCoreJsBridge("mraid", enableFinishActivity, this, serviceHandler);
			if (serviceHandler != null) {
				serviceHandler.registerLoginStatusListener(jsBridge);
			}
		}
		init();
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	/**
	 * The quality label is updated only when a quality object already exists. If `initQuality`
	 * runs later, it copies `adRequestId` itself, so either call order leaves the label set.
	 */
	public void setAdRequestId(String adRequestId) {
		this.adRequestId = adRequestId;
		if (!TextUtils.isEmpty(adRequestId) && quality != null) {
			quality.label = adRequestId;
		}
	}

	/**
	 * A non-null share info turns the top-right icon into share; null turns it into refresh. The
	 * icon is made visible in both cases.
	 */
	public void setShareInfo(AdShareInfo shareInfo) {
		this.shareInfo = shareInfo;
		updateShareButton(shareInfo != null, shareOrRefreshButton, true);
	}

	public AdCoreQuality getQuality() {
		return quality;
	}

	public void setBroadcastEnabled(boolean enabled) {
		broadcastEnabled = enabled;
	}

	/**
	 * Replaces any earlier quality object, so timing started by an earlier `loadUrl` on the old
	 * object is lost.
	 */
	public void initQuality(long createPageTime, int alreadyTouchSize) {
		quality = new AdCoreQuality();
		quality.setCostSeconds(createPageTime);
		quality.count = alreadyTouchSize;
		quality.label = adRequestId;
	}

	private void init() {
		AdCoreUtils.init(context);
		setupView();
	}

	/**
	 * The top bar must get id 99 before the container is added, because the container and the
	 * stored `webLayoutParams` are both placed BELOW id 99.
	 */
	private void setupView() {
		setBackgroundColor(AppAdConfig.getInstance().getLandingPageBackgroundColor());

		setOnTouchListener(new TouchConsumer(this));
		buildTopBar();

		addWebContainer();
		if (AdCoreSetting.getApp() == AdCoreSetting.APP.TV) {
			addTvClickTip();
		}

		// These params are kept for `showErrorPage`, so the error layout covers the same area as
		// the web container, under the bar.
		webLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webLayoutParams.addRule(RelativeLayout.BELOW, 99);
	}

	private void addTvClickTip() {
		Bitmap bitmap = AdCoreUtils.loadBitmapFromAssets("images/ad_tv_web_click_tip.png");
		ImageView imageView = new ImageView(this.context);
		imageView.setImageBitmap(bitmap);
		// Scales the tip image, which is sized for a 1080 px short screen side. For example, a 720
		// px short side gives a ratio of about 0.667, so a 300×90 bitmap is laid out at 200×60.
		float ratio = 1.0F * AdCoreUtils.screenShortSide / 1080.0F;
		LayoutParams lp = new LayoutParams((int) (bitmap.getWidth() * ratio), (int) (bitmap.getHeight() * ratio));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.setMargins(0, 0, 0, AdCoreUtils.scaleByWidth(AdCoreUtils.screenShortSide, 50));
		addView(imageView, lp);
	}

	/**
	 * The context must be an Activity: a failed cast or a failed add is caught and reported to
	 * `pageListener` as "attachToCurrentActivity". The view is first taken from any current
	 * parent, because a view can have only one parent. The enter animation runs even if attaching
	 * failed.
	 */
	public void attachToActivity() {
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		removed = false;

		try {
			Activity activity = (Activity) context;
			if (getParent() != null) {
				((ViewGroup) getParent()).removeView(this);
			}

			activity.addContentView(this, lp);

			if (listener != null) {
				listener.onPageReady();
			}
		} catch (Exception e) {
			if (pageListener != null) {
				pageListener.onError(e, "attachToCurrentActivity");
			}
		}

		if (!activityMode) {
			startEnterAnimation();
		}
	}

	/**
	 * Sizes are in dp multiplied by `AdCoreUtils.density`: a 45 dp white bar, a 1 dp divider and a
	 * 2 dp progress strip. The bar has id 99 and the close container has id 105, and
	 * RelativeLayout rules elsewhere refer to both ids.
	 */
	protected void buildTopBar() {
		RelativeLayout barLayout = new RelativeLayout(context);
		barLayout.setId(99);
		barLayout.setBackgroundColor(-1);
		LayoutParams barLayoutParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (45F * AdCoreUtils.density));
		barLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(barLayout, barLayoutParam);

		TextView topLine = new TextView(context);
		LayoutParams layoutLineParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1F * AdCoreUtils.density));
		layoutLineParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		topLine.setBackgroundColor(0x21000000);
		barLayout.addView(topLine, layoutLineParam);

		progressBar = new ImageView(context);
		progressBar.setBackgroundColor(0xffff7000);
		// The strip starts at zero width; `setProgress` makes it wider as a fraction of the page
		// width.
		LayoutParams pbParam = new LayoutParams(0, (int) (2.0F * AdCoreUtils.density));
		pbParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		barLayout.addView(progressBar, pbParam);

		ImageButton closeBtnImage = createIconButton("adcore/images/ad_close.png");
		closeBtnImage.setClickable(false); // The whole container is clickable.
		LayoutParams closeBtnImageParam = new LayoutParams((int) (24F * AdCoreUtils.density), (int) (24F * AdCoreUtils.density));
		closeBtnImageParam.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout closeBtnContainer = new RelativeLayout(context);
		closeBtnContainer.addView(closeBtnImage, closeBtnImageParam);
		closeBtnContainer.setId(105);
		closeBtnContainer.setOnClickListener(new CloseClickListener(this));

		// 12 dp is used both as the edge margin and as half the side of the close touch area,
		// which is 24 dp square around the 24 dp icon.
		int leftPadding = (int) (12F * AdCoreUtils.density);

		LayoutParams closeParam = new LayoutParams(leftPadding * 2, leftPadding * 2);
		closeParam.leftMargin = leftPadding;
		closeParam.addRule(RelativeLayout.CENTER_VERTICAL);
		closeParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		barLayout.addView(closeBtnContainer, closeParam);

		FrameLayout titleLoadingLayout = new FrameLayout(context);
		loadingText = new TextView(context);
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0F);
		loadingText.getPaint().setFakeBoldText(true);
		loadingText.setSingleLine();
		loadingText.setEllipsize(TextUtils.TruncateAt.END);
		loadingText.setGravity(Gravity.CENTER);
		loadingText.setText("正在载入...");
		loadingText.setTextColor(-14540254);
		FrameLayout.LayoutParams ttMsgParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ttMsgParam.gravity = Gravity.CENTER;
		titleLoadingLayout.addView(loadingText, ttMsgParam);

		LayoutParams tlParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 88 dp margins on both sides keep the centred title clear of the buttons on the left
		// and right.
		tlParam.leftMargin = (int) (88F * AdCoreUtils.density);
		tlParam.rightMargin = (int) (88F * AdCoreUtils.density);
		tlParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		barLayout.addView(titleLoadingLayout, tlParam);

		shareOrRefreshButton = createIconButton("adcore/images/ad_refresh.png");
		shareOrRefreshButton.setVisibility(View.GONE);
		shareOrRefreshButton.setOnClickListener(this);
		// The tag tells `onClick` what the button does: false means refresh and true means share.
		// `updateShareButton` keeps the tag and the icon in step.
		shareOrRefreshButton.setTag(false);
		LayoutParams shareOrRefreshBtnParam = new LayoutParams((int) (24F * AdCoreUtils.density), (int) (24F * AdCoreUtils.density));
		shareOrRefreshBtnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		shareOrRefreshBtnParam.addRule(RelativeLayout.CENTER_VERTICAL);
		shareOrRefreshBtnParam.setMargins(0, 0, leftPadding, 0);
		barLayout.addView(shareOrRefreshButton, shareOrRefreshBtnParam);

		backButton = createIconButton("adcore/images/ad_back.png");
		int wh = (int) (24F * AdCoreUtils.density);
		LayoutParams backBtnParam = new LayoutParams(wh, wh);
		backBtnParam.addRule(RelativeLayout.CENTER_VERTICAL);
		backBtnParam.addRule(RelativeLayout.RIGHT_OF, 105);
		backBtnParam.setMargins(leftPadding, 0, 0, 0);
		barLayout.addView(backButton, backBtnParam);
		backButton.setOnClickListener(new NavBackClickListener(this));
		// Stays hidden during normal browsing; `showErrorPage` shows it only for a blocked URL.
		backButton.setVisibility(View.GONE);
	}

	private void addWebContainer() {
		webContainer = new PageContainer(context);
		LayoutParams webContainerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webContainerParams.addRule(RelativeLayout.BELOW, 99);
		addView(webContainer, webContainerParams);
	}

	/**
	 * Clamps the value to 0..100 and sets the strip width to page width × progress / 100 with
	 * integer division. For example, width 1080 at 37 gives 399. The strip is hidden once progress
	 * reaches 100 and shown again below that.
	 */
	public void setProgress(int newProgress) {
		AdLog.debug("AdCorePage", "newProgress: " + newProgress);
		if (progressBar != null) {
			if (newProgress < 0)
				newProgress = 0;

			if (newProgress > 100)
				newProgress = 100;

			ViewGroup.LayoutParams wlp = progressBar.getLayoutParams();
			wlp.width = getWidth() * newProgress / 100;
			progressBar.setLayoutParams(wlp);
			invalidate();
			if (newProgress >= 100) {
				progressBar.setVisibility(View.INVISIBLE);
			} else
				progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Swaps the icon and stores `isShare` as the tag. `changeVisibility` true shows the view and
	 * false hides it; `isShown` also checks ancestors, so the visibility call can fire even when
	 * the view itself is already in the wanted state.
	 */
	protected void updateShareButton(boolean isShare, View shareOrRefreshView, boolean changeVisibility) {
		if (shareOrRefreshView != null) {
			shareOrRefreshView.setBackgroundDrawable(AdCoreUtils.loadDrawable(isShare ? "adcore/images/ad_share.png" : "adcore/images/ad_refresh.png", 1.0F));
			shareOrRefreshView.setTag(Boolean.valueOf(isShare));
			if (changeVisibility) {
				if (!shareOrRefreshView.isShown()){
					shareOrRefreshView.setVisibility(View.VISIBLE);
				}
			} else {
				if (shareOrRefreshView.isShown()){
					shareOrRefreshView.setVisibility(View.GONE);
				}
			}
		}
	}

	private ImageButton createIconButton(String assetPath) {
		ImageButton button = new ImageButton(context);
		button.setBackgroundColor(0);
		Drawable drawable = AdCoreUtils.loadDrawable(assetPath, 1.0F);
		button.setBackgroundDrawable(drawable);
		return button;
	}

	/**
	 * Reported only when a page id is set and an event listener is installed.
	 */
	final void reportClickEvent() {
		if (!TextUtils.isEmpty(pageId) && pageListener != null) {
			pageListener.onEvent(pageId, "16001");
		}
	}

	/**
	 * True only when the `tadmindclick` URL parameter is exactly the string "true".
	 */
	final boolean isTadmindClick(String url) {
		return "true".equals(AdCoreUtils.getUrlParam(url, "tadmindclick"));
	}

	/**
	 * A blocked URL switches the error page to type 2 and stops `loadUrl` before any WebView is
	 * created, so `webView` may still be null afterwards.
	 */
	private boolean tryShowErrorPage(String url) {
		boolean result = false;
		if (AdCoreUtils.isUrlBlocked(url)) {
			errorType = 2;
			showErrorPage();
			result = true;
		}

		return result;
	}

	/**
	 * Matches `qq.com` itself and any subdomain of it. For example, `v.qq.com` matches but
	 * `notqq.com` does not, because a subdomain has to end with the dotted suffix.
	 */
	private boolean isQQDomain(String url) {
		String domain = getUrlHost(url);
		AdLog.debug("AdCorePage", "isQQDomain domain: " + domain);

		// getUrlHost returns "" for an empty URL and may return null from Uri.getHost, so both are
		// treated as not matching.
		return (domain != null) && (domain.equals("qq.com") || domain.endsWith(".qq.com"));
	}

	/**
	 * Returns "" for a null or empty URL; otherwise it returns whatever `Uri.getHost` gives.
	 */
	final String getUrlHost(String url) {
		String host = "";
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			host = uri.getHost();
		}

		return host;
	}

	/**
	 * `currentUrl` is stored before anything else because `updateLoginCookie` checks it. If the
	 * WebView cannot be built, the page closes: in activity mode the Activity is finished,
	 * otherwise `finishPage` runs. `setupCookies` reads `webView` settings, so it has to come
	 * after the WebView is created.
	 */
	public void loadUrl(String url) {
		this.currentUrl = url;
		AdLog.debug("AdCorePage", "loadWebView url: " + url);
		if (tryShowErrorPage(url)) {
			return;
		}

		if (quality != null) {
			quality.startTiming();
		}

		setProgress(0);
		try {
			webView = new AdCoreWebView(context, true);
			webView.setBackgroundColor(AppAdConfig.getInstance().getLandingPageBackgroundColor());
		} catch (Throwable e) {
			AdLog.debug("AdCorePage", "init AdWebView failed: " + e.toString());
			if (activityMode) {
				if ((context instanceof Activity)) {
					((Activity) context).finish();
				}
			} else {
				finishPage();
			}
			return;
		}

		LayoutParams wvParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if ((webContainer != null) && (webView != null)) {
			webContainer.addView(webView, wvParams);
		}
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		setupCookies(currentUrl);
		setWebViewClient();
		setChromeClient();
		webView.setDownloadListener(new PageDownloadListener(this));
		// Only on API level 19, a blank page is loaded before the real URL.
		if (Build.VERSION.SDK_INT == 19) {
			webView.loadUrl("about:blank");
		}
		webView.loadUrl(url);
		if (webContainer != null) {
			webContainer.setSourceText("网页由 " + getUrlHost(url) + " 提供");
		}
	}

	/**
	 * Turns on cookies, including third-party cookies on API 21 and later. It then extends the
	 * user agent to "<ua> TadChid/<chid>", adding " AppVersion/<versionName>" when the host
	 * package gives one; a context that is not an Activity is caught and only logged. Login
	 * cookies are added only for qq.com hosts, the stored ad cookies follow, and a final sync
	 * flushes them.
	 */
	private void setupCookies(String url) {
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (webView != null) {
			if (Build.VERSION.SDK_INT >= 21) {
				CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
			}
		}
		cookieSyncManager.startSync();

		StringBuffer uaSb = new StringBuffer();
		uaSb.append(webView.getSettings().getUserAgentString());
		uaSb.append(" TadChid/");
		uaSb.append(AdCoreSetting.getChid());

		PackageManager pkgManager = getContext().getPackageManager();
		try {
			String realPlatName = ((Activity) getContext()).getApplication().getPackageName();
			PackageInfo pkgInfo = pkgManager.getPackageInfo(realPlatName, 0);
			if (!TextUtils.isEmpty(pkgInfo.versionName)) {
				uaSb.append(" AppVersion/");
				uaSb.append(pkgInfo.versionName);
			}
		} catch (Throwable e) {
			AdLog.error("AdCorePage", e.getMessage());
		}
		webView.getSettings().setUserAgentString(uaSb.toString());

		if (isQQDomain(url)) {
			updateLoginCookie(UserInfoService.getInstance().getLoginCookie());
		}
		syncCookies(cookieManager);

		cookieSyncManager.sync();
	}

	/**
	 * Copies each stored ad cookie for `.l.qq.com` into the WebView cookie store as "name=value;".
	 * Any failure, such as a URI syntax error, is swallowed, so cookie problems never stop the
	 * page from loading.
	 */
	private void syncCookies(CookieManager cookieManager) {
		try {
			List<HttpCookie> list = AdCookieManager.getInstance().getCookies(new URI("http://.l.qq.com"));
			if (!AdCoreUtils.isEmptyCollection(list)) {
				for (HttpCookie cookie : list) {
					if (cookie != null) {
						cookieManager.setCookie(".l.qq.com", new StringBuilder(String.valueOf(cookie.getName())).append("=").append(cookie.getValue()).append(";").toString());
					}
				}
			}
			if (!TextUtils.isEmpty(sessionId)) {
				cookieManager.setCookie(".l.qq.com", "soid=" + sessionId + ";");
			}
		} catch (Throwable e) {

		}
	}

	private void setWebViewClient() {
		PageWebViewClient webClient = new PageWebViewClient(this, jsBridge);
		webView.setWebViewClient(webClient);
	}

	public boolean isAllowJump(String jumpUrl) {
		boolean result = false;
		if (!TextUtils.isEmpty(jumpUrl)) {
			if (!AdCoreConfig.getInstance().isLandingViewBlockAppJump()) {
				result = true;
				AdLog.info("AdCorePage", "isAllowJump -> allow app jump(block config is close): " + jumpUrl);
			} else {
				String enableJumpSchemes = AdCoreConfig.getInstance().getLandingWhiteSchemes();

				AdLog.info("AdCorePage", "isAllowJump -> enableJumpSchemes: " + enableJumpSchemes);
				if (!TextUtils.isEmpty(enableJumpSchemes)) {
					String[] list = enableJumpSchemes.split(",");
					for (String schemes : list) {
						if (jumpUrl.startsWith(schemes)) {
							result = true;
							AdLog.info("AdCorePage", "isAllowJump -> allow app jump(block scheme - '" + schemes + "'): " + jumpUrl);
							break;
						}
					}
				}
			}
		}

		return result;
	}

	final String filterScheme(String url) {
		if (!isAllowJump(url)) {
			url = null;
		} else {
			if ((url.startsWith("txvideo")) || (url.startsWith("tenvideo2")) || (url.startsWith("qqlive"))) {
				if (!url.contains("sender=self")) {
					url += "&sender=self";
				}
			}
		}
		return url;
	}

	private void setChromeClient() {
		AdCoreWebChromeClient webChromeClient = new AdCoreWebChromeClient(jsBridge);
		webView.setJsWebChromeClient(jsBridge, webChromeClient);
	}

	/**
	 * Forwards loading progress to the top bar, and handles file uploads by starting a system
	 * chooser whose result comes back to the host Activity with request code 1002.
	 */
	private class AdCoreWebChromeClient extends JsWebChromeClient {
		public AdCoreWebChromeClient(AdCoreJsBridge jsBridge) {
			super(jsBridge);
		}

		public void onProgressChanged(WebView view, int newProgress) {
			setProgress(newProgress);
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			if (fileCallbacks != null) {
				return false;
			}
			fileCallbacks = filePathCallback;

			try {
				Intent intent = createFileChooserIntent("*/*");
				((Activity) context).startActivityForResult(intent, 1002);
			} catch (Throwable e) {
			}

			if ((serviceHandler != null) && (!serviceHandler.checkPermission(context, "android.permission.CAMERA"))) {
				Toast.makeText(context, "无相机权限，请在系统设置中为应用打开", Toast.LENGTH_SHORT).show();
			}
			return true;
		}

		/**
		 * Wraps an openable GET_CONTENT intent in a chooser whose initial intents are the capture
		 * intents, so the user can pick an existing file or record a new one.
		 */
		private Intent createFileChooserIntent(String format) {
			Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.addCategory("android.intent.category.OPENABLE");

			if (TextUtils.isEmpty(format)) {
				format = "*/*";
			}

			intent.setType(format);
			Intent chooser = createChooserIntent(buildCaptureIntents(format));
			chooser.putExtra("android.intent.extra.INTENT", intent);
			return chooser;
		}

		private Intent createChooserIntent(Intent[] captureIntents) {
			Intent chooser = new Intent("android.intent.action.CHOOSER");
			chooser.putExtra("android.intent.extra.INITIAL_INTENTS", captureIntents);
			return chooser;
		}

		/**
		 * Aims the camera at DCIM/browser-photos/<current millis>.jpg and records that path in
		 * `cameraImagePath` for whoever handles the result. When the public DCIM directory is
		 * null, the path is cleared and the intent has no output extra.
		 */
		private Intent createCameraIntent() {
			Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File file = null;
			if (path != null) {
				File wrapper = new File(path.getAbsolutePath() + File.separator + "browser-photos");
				wrapper.mkdirs();
				cameraImagePath = wrapper.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
				file = new File(cameraImagePath);
				cameraIntent.putExtra("output", Uri.fromFile(file));
			} else {
				cameraImagePath = null;
			}

			return cameraIntent;
		}

		private Intent[] buildCaptureIntents(String accept) {
			Intent[] result;
			if (accept.equals("image/*")) {
				result = new Intent[1];
				result[0] = createCameraIntent();
			} else if (accept.equals("video/*")) {
				result = new Intent[1];
				result[0] = createVideoIntent();
			} else if (accept.equals("audio/*")) {
				result = new Intent[1];
				result[0] = createAudioIntent();
			} else {
				result = new Intent[3];
				result[0] = createCameraIntent();
				result[1] = createVideoIntent();
				result[2] = createAudioIntent();
			}
			return result;
		}

		private Intent createVideoIntent() {
			return new Intent("android.media.action.VIDEO_CAPTURE");
		}

		private Intent createAudioIntent() {
			return new Intent("android.provider.MediaStore.RECORD_SOUND");
		}

		/**
		 * On API 24 and later a null poster is replaced by a 1×1 RGB_565 bitmap. Below API 24 the
		 * superclass result is returned as is, even when it is null.
		 */
		public Bitmap getDefaultVideoPoster() {
			Bitmap result = null;
			if (Build.VERSION.SDK_INT >= 24) {
				result = super.getDefaultVideoPoster();
				if (result == null) {
					return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
				}
			} else {
				result = super.getDefaultVideoPoster();
			}

			return result;
		}
	}

	/**
	 * Upload state shared with the host Activity: the chooser above sets `fileCallbacks` and
	 * `cameraImagePath`, and the public getters and `clearUploadCallbacks` let the code that
	 * handles result 1002 read and reset them.
	 */
	private ValueCallback<Uri> fileCallback;
	private ValueCallback<Uri[]> fileCallbacks;
	private String cameraImagePath;

	public ValueCallback<Uri> getUploadCallback() {
		return fileCallback;
	}

	public ValueCallback<Uri[]> getUploadCallbacks() {
		return fileCallbacks;
	}

	/**
	 * Must be called after an upload result is delivered. Otherwise `onShowFileChooser` keeps
	 * refusing new choosers because `fileCallbacks` is still set.
	 */
	public void clearUploadCallbacks() {
		fileCallback = null;
		cameraImagePath = null;
		fileCallbacks = null;
	}

	public String getCameraImagePath() {
		return cameraImagePath;
	}

	/**
	 * The error layout is built once and reused. The icon and title are chosen again on every call
	 * from `errorType`. The 75 margin and the 36 text size are raw pixels, not dp.
	 */
	final void showErrorPage() {
		if (errorLayout == null) {
			errorLayout = new LinearLayout(context);
			errorLayout.setGravity(Gravity.CENTER);
			errorLayout.setOrientation(LinearLayout.VERTICAL);

			errorIcon = new ImageView(context);
			TextView errorMessage = new TextView(context);
			errorMessage.setGravity(Gravity.CENTER);
			errorMessage.setText("该页面无法正常访问");
			errorMessage.setTextColor(Color.rgb(103, 110, 117));
			errorMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36.0F);
			LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			errorLayout.addView(errorIcon, ip);
			LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tvp.topMargin = 75;
			errorLayout.addView(errorMessage, tvp);

			addView(errorLayout, webLayoutParams);
		}

		if (errorType == 1) {
			loadingText.setText(null);
			Drawable errorImage = AdCoreUtils.loadDrawable("images/ad_network_error.png", 1.0F);
			errorIcon.setBackgroundDrawable(errorImage);
		} else {
			loadingText.setText("推广页面");
			if (webView != null) {
				webView.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
			}
			Drawable errorImage = AdCoreUtils.loadDrawable("images/ad_intercept_error.png", 1.0F);
			errorIcon.setBackgroundDrawable(errorImage);
		}

		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Type 1 is Animation.RELATIVE_TO_SELF, so the page slides up from one full height below its
	 * place to its final position over 200 ms and stays there.
	 */
	private void startEnterAnimation() {
		TranslateAnimation anim = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 1.0F, 1, 0.0F);
		anim.setDuration(200L);
		anim.setFillAfter(true);
		startAnimation(anim);
	}

	/**
	 * Notifies the listener, or sends broadcast type 3 when there is none, and then unregisters
	 * and destroys the JS bridge. In activity mode `removePage` runs directly. Otherwise the page
	 * slides down one full height over 200 ms with an `AnimationEndListener` attached.
	 */
	private void onPageClosed() {
		if (listener != null) {
			listener.onPageClosed();
		} else if (broadcastEnabled) {
			Intent intent = new Intent();
			intent.putExtra("landing_broadcast_notify_type", 3);
			intent.putExtra("landing_broadcast_notify_ad_requestid", adRequestId);
			sendLocalBroadcast(intent);
		}

		if (serviceHandler != null) {
			serviceHandler.unregisterLoginStatusListener(jsBridge);
		}

		if (jsBridge != null) {
			jsBridge.destory();
		}
		if (!activityMode) {
			TranslateAnimation anim = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, 1.0F);
			anim.setDuration(200L);
			anim.setFillAfter(true);
			startAnimation(anim);
			anim.setAnimationListener(new AnimationEndListener(this));
		} else {
			removePage();
		}
	}

	/**
	 * Marks the close as a finish, so that `removePage` calls `onPageError` on the listener.
	 */
	public void finishPage() {
		this.finishPending = true;
		onPageClosed();
	}

	/**
	 * All notifications share one action and differ only in the `landing_broadcast_notify_type`
	 * extra: 3 is sent on close, 2 carries the quality data, and 1 is sent when removal is done.
	 * They are delivered only inside this process.
	 */
	private void sendLocalBroadcast(Intent intent) {
		intent.setAction("landing_broadcast_action");
		LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
		mgr.sendBroadcast(intent);
	}

	/**
	 * Teardown order: finish timing and send broadcast type 2 with the quality object; detach from
	 * the parent; take the WebView out of its container; blank and destroy the WebView; stop
	 * cookie sync; then send the final callback or broadcast type 1. Each view removal is wrapped
	 * in its own try, so one failure does not skip the later steps.
	 */
	final void removePage() {
		if (!removed) {
			AdLog.debug("AdCorePage", "doRemove");

			removed = true;
			if (quality != null) {
				quality.finishTiming();
				if (listener == null && broadcastEnabled) {
					Intent intent = new Intent();
					intent.putExtra("landing_broadcast_notify_type", 2);
					intent.putExtra("landing_broadcast_notify_ad_requestid", adRequestId);
					intent.putExtra("landing_broadcast_quality", quality);
					sendLocalBroadcast(intent);
				}
			}

			if (getParent() != null) {
				try {
					((ViewGroup) getParent()).removeView(this);
				} catch (Throwable e) {
				}
			}
			if ((webContainer != null) && (webView != null)) {
				try {
					webContainer.removeView(webView);
				} catch (Throwable e) {
				}
			}
			try {
				removeView(errorLayout);
			} catch (Throwable e) {
			}
			if (webView != null) {
				webView.removeAllViews();
				webView.clearHistory();
				webView.loadUrl("about:blank");
				webView.destroy();
			}
			try {
				CookieSyncManager.getInstance().stopSync();
			} catch (Throwable e) {
			}

			if (listener != null && this.finishPending) {
				listener.onPageError();
			}

			if (listener == null && broadcastEnabled) {
				Intent intent = new Intent();
				intent.putExtra("landing_broadcast_notify_type", 1);
				intent.putExtra("landing_broadcast_notify_ad_requestid", adRequestId);
				sendLocalBroadcast(intent);
			}
		}
	}

	/**
	 * Ignores any view whose tag is not a Boolean. For share, it falls back to share info built
	 * from the bridge and the page when none was set; the panel opens only if a bridge exists.
	 * Otherwise the page refreshes.
	 */
	public void onClick(View v) {
		if ((v.getTag() == null) || (!(v.getTag() instanceof Boolean))) {
			return;
		}
		boolean isShare = ((Boolean) v.getTag()).booleanValue();
		if (isShare) {
			AdShareInfo shareTmpInfo = shareInfo;
			if (shareTmpInfo == null) {
				shareTmpInfo = ShareInfoHelper.createShareInfo(jsBridge, shareAdKey, webView);
			}

			if (shareTmpInfo == null) {
				AdLog.verbose("AdCorePage", "share info is null while share button is clicked.");
			} else if (jsBridge != null) {
				AdLog.verbose("AdCorePage", "shareImgBtn onClick");
				jsBridge.showSharePanel(shareTmpInfo.getTitle(), shareTmpInfo.getDescription(), shareTmpInfo.getImageUrl(), shareTmpInfo.getLink(), true, null);
			}
		} else {
			AdLog.verbose("refreshImgBtn onClick");
			refresh();
		}
	}

	/**
	 * Also brings back the share icon when share info exists, or the refresh icon when it does
	 * not, after the reload is queued.
	 */
	public void refresh() {
		handler.sendEmptyMessage(1000);
		updateShareButton(shareInfo != null, shareOrRefreshButton, true);
	}

	public String getUserKey() {
		return AdCoreUtils.buildRequestParams(adRequestId);
	}

	public android.app.Activity getActivity() {
		Context contextTmp = context;
		return (contextTmp instanceof android.app.Activity) ? (android.app.Activity) contextTmp : (android.app.Activity) getRootView().getContext();
	}

	/**
	 * For share panel clicks, the refresh item reloads the page and every other item is reported
	 * as event "10233". Other share actions are ignored.
	 */
	public void callbackShareStatus(AdServiceListener.ShareAction shareAction, AdServiceListener.ShareItem shareItem) {
		switch (shareAction) {
			case shareClicked:
				switch (shareItem) {
					case refresh:
						refresh();
						break;
					default:
						if (!TextUtils.isEmpty(pageId) && pageListener != null) {
							pageListener.onEvent(pageId, "10233");
						}
						break;
				}
				break;
			default:
				break;
		}

	}

	public void openCanvasAd(String digest) {

	}

	/**
	 * Has an effect only while the current URL is on qq.com. Each ";"-separated item is stored for
	 * the current URL with ".qq.com" as domain and "/" as path. For example, "a=1;b=2" becomes
	 * "a=1;domain=.qq.com;path=/" and "b=2;domain=.qq.com;path=/". The cookies are synced even
	 * when the login cookie is empty.
	 */
	public void updateLoginCookie(String loginCookie) {
		if (isQQDomain(currentUrl)) {
			if (!TextUtils.isEmpty(loginCookie)) {
				String[] cookieItems = loginCookie.split(";");
				for (String cookieItem : cookieItems) {
					CookieManager.getInstance().setCookie(currentUrl, new StringBuilder(String.valueOf(cookieItem)).append(";domain=.qq.com;path=/").toString());
				}
			}
			CookieSyncManager.getInstance().sync();
		}
	}

	public void setObjectViewable(int uiNum, boolean isViewable) {
		AdLog.debug("AdCorePage", "mraid uiNumber:" + uiNum + " viewable:" + isViewable);
	}

	/**
	 * Posts the load to the WebView's thread and checks `webView` again when the runnable runs.
	 */
	public void viewMore(final String url) {
		if (webView != null) {
			webView.post(new Runnable() {
				public void run() {
					if (webView != null) {
						webView.loadUrl(url);
					}
				}
			});
		}
	}

	/**
	 * Closes the page first, the same way a WebView creation failure does, and then passes the URI
	 * to the service handler. Returns false when there is no handler.
	 */
	public boolean handleIntentUri(String url) {
		if (activityMode) {
			if ((context instanceof Activity)) {
				((Activity) context).finish();
			}
		} else {
			finishPage();
		}

		boolean result = false;
		if (serviceHandler != null) {
			result = serviceHandler.handleIntentUri(getContext(), url);
		}

		return result;
	}

	public String getParams() {
		return null;
	}

	/**
	 * Switches the top-right icon to share only when the bridge reports a share type of 0 or more,
	 * the button already has a tag, and the page yields share info with a title and an image URL.
	 */
	public void notifyPageReady() {
		AdLog.debug("AdCorePage", "notifyPageReady");
		if (jsBridge != null) {
			int shareType = jsBridge.getShareType();
			AdLog.debug("AdCorePage", "notifyPageReady, shareType: " + shareType);
			if (shareType > -1) {
				AdLog.debug("AdCorePage", "notifyPageReady, " + shareOrRefreshButton.getTag());
				if (shareOrRefreshButton != null && shareOrRefreshButton.getTag() != null && hasShareInfo()) {
					updateShareButton(true, shareOrRefreshButton, true);
				}
			}
		}
	}

	public void onGetWechatCoupon() {
		if (this.pageListener != null) {
			this.pageListener.onEvent(pageId, "100624");
		}
	}

	/**
	 * Builds share info from the bridge and the page each time it is called. Both the title and
	 * the image URL must be non-empty; the description and link are not checked.
	 */
	final boolean hasShareInfo() {
		AdShareInfo aai = ShareInfoHelper.createShareInfo(jsBridge, shareAdKey, webView);
		return (aai != null) && (!TextUtils.isEmpty(aai.getTitle())) && (!TextUtils.isEmpty(aai.getImageUrl()));
	}

	/**
	 * Turns off JavaScript in the WebView when the view leaves the window. Errors from the
	 * settings call are only logged, so the superclass detach still runs.
	 */
	protected void onDetachedFromWindow() {
		if (webView != null) {
			try {
				webView.getSettings().setJavaScriptEnabled(false);
			} catch (Exception e) {
				AdLog.error("AdCorePage", e.getMessage());
			}
		}

		super.onDetachedFromWindow();
	}

	/**
	 * Receives page event ids, such as the "16001", "10233" and "100624" strings sent in this
	 * class, together with errors labelled by the operation that failed.
	 */
	public static abstract interface PageEventListener {
		public abstract void onEvent(String pageId, String eventId);

		public abstract void onError(Throwable error, String operation);
	}

	private PageEventListener pageListener;
	public void setPageListener(PageEventListener listener) {
		pageListener = listener;
	}
}
