/*
 * An ad landing page view that hosts a web view, acts as handler for its JavaScript bridge and
 * shows an error panel when a page cannot be shown. Title-bar and panel clicks arrive in onClick
 * and are dispatched by their view tag. Reloads go out as messages on the shared handler. Closing
 * runs in a fixed order: recycleImages, then dismiss notifies the callback and tears down the
 * bridge, then release detaches and destroys the views, either at once or after a 200 ms
 * slide-down. loadState decides which image and title the error panel shows. The removed flag
 * makes release run only once.
 */
package com.tencent.ads.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.adcore.js.AdCoreJsBridge;
import com.tencent.adcore.js.JsWebChromeClient;
import com.tencent.adcore.utility.AdCoreSetting;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.view.AdServiceListener;
import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.AdShareInfo;
import com.tencent.ads.service.AdMonitorService;
import com.tencent.ads.service.AdQuality;
import com.tencent.tads.main.ICommonLPTitleBar;
import com.tencent.tads.utility.ImageUtil;
import com.tencent.tads.view.TadServiceHandler;

import java.io.File;

public class AdPage extends RelativeLayout implements
		View.OnClickListener, AdCoreJsBridge.Handler {
	private String pageUrl;
	String customTitle;
	private String shareReportUrl;
	AdCoreJsBridge jsBridge;
	Context context;
	AdWebView webView;
	LinearLayout errorView;
	private RelativeLayout.LayoutParams errorLayoutParams;
	private ScrollView scrollView;
	AdQuality adQuality;
	private ImageView errorImage;
	private TextView errorText;
	View backButton;
	private boolean animated;
	String pageTitle;
	boolean loadError;
	TextView titleView;
	private boolean closing;
	ImageView imageView;
	private TadServiceHandler serviceHandler;
	private PageCallback pageCallback;
	TitleBarHolder titleBarHolder;
	private AdItem adItem;
	private String userKeyText;
	private boolean removed;
	private AdShareInfo shareInfo;
	private boolean syncCookies;
	private static final String TAG = "AdPage";
	/**
	 * Values for loadState: ERROR selects the network-error panel in showErrorPage, and OK lets
	 * reload delay while the panel is visible.
	 */
	static final int LOAD_STATE_ERROR = 1;
	static final int LOAD_STATE_OK = 2;
	int loadState;

	/**
	 * Message code that reload posts for an immediate reload when the delayed path does not apply.
	 */
	static final int MSG_RELOAD = 1000;
	Handler handler;

	/**
	 * Reports event code "16001" for the current ad id, and does nothing when no ad item is set.
	 */
	final void reportAdEvent() {
		if (adItem != null) {
			AdMonitorService.reportEvent(
					String.valueOf(adItem.getAdId()), "16001");
		}
	}

	/**
	 * Returns true only when the tadmindclick query parameter is exactly "true". Comparing from
	 * the literal side means a null lookup result yields false instead of throwing.
	 */
	final boolean isTadMindClick(String url) {
		return "true".equals(AdCoreUtils.getUrlParam(url,
				"tadmindclick"));
	}

	/**
	 * On the TV app this only hides the web view and shows no panel. Elsewhere it builds the panel
	 * once, fills it according to loadState and makes it visible.
	 */
	final void showErrorPage() {
		if (AdCoreSetting.getApp() == AdCoreSetting.APP.TV) {
			webView.setVisibility(View.GONE);
		} else {
			if(titleBarHolder != null && titleBarHolder.getTitleBar() != null) {
				titleBarHolder.getTitleBar().onProcess(ICommonLPTitleBar.WEBVIEW_STATUS.DISMISS_LOADING_VIEW);
			}
			// The panel, errorImage and errorText are created only here and reused on later calls,
			// so both branches below rely on this block having run at least once.
			if (errorView == null) {
				errorView = new LinearLayout(
				context);
				errorView.setGravity(Gravity.CENTER);
				errorView.setOrientation(LinearLayout.VERTICAL);
				errorView.setTag(ICommonLPTitleBar.VIEW_TAG.ERROR_REFRESH);
				errorView.setOnClickListener(this);
				errorImage = new ImageView(context);
				errorText = new TextView(context);
				errorText.setGravity(Gravity.CENTER);
				errorText.setText("该页面无法正常访问");
				errorText.setTextColor(Color.rgb(0x67, 0x6e, 0x75));
				// Text size 36 is in raw pixels, so it is not scaled by screen density.
				errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);

				LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				errorView.addView(errorImage, ip);

				LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tp.topMargin = 75;
				errorView.addView(errorText, tp);

				addView(errorView, this.errorLayoutParams);
			}
			// Network error: the title is cleared and the text is hidden. The image is scaled by
			// two thirds of density, so a density of 3.0 gives a factor of 2.0.
			if (loadState == LOAD_STATE_ERROR) {
				if (titleView != null) {
					titleView.setText(null);
				}
				errorImage.setBackgroundDrawable(ImageUtil.loadDrawable("images/network_error.png", 2.0F * AdCoreUtils.density / 3.0F));
				errorText.setVisibility(View.GONE);

				if(titleBarHolder != null && titleBarHolder.getTitleBar() != null) {
					titleBarHolder.getTitleBar().onProcess(ICommonLPTitleBar.WEBVIEW_STATUS.ERROR);
				}
			} else {
				// Any other state shows a fixed title and an intercept image. It also swaps the
				// web view for the back button, so that BACK can later dismiss the panel.
				if (titleView != null) {
					titleView.setText("推广页面");
				}
				if (webView != null && backButton != null) {
					webView.setVisibility(View.GONE);
					backButton.setVisibility(View.VISIBLE);
					if(titleBarHolder != null && titleBarHolder.getTitleBar() != null) {
						titleBarHolder.getTitleBar().onProcess(ICommonLPTitleBar.WEBVIEW_STATUS.BACK_BUTTON_VISIBLE);
					}
				}
				errorImage.setBackgroundDrawable(ImageUtil.loadDrawable("images/ad_intercept_error.png", 1.0F));
			}
			errorView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Recycles bitmaps first, then sets closing so that release reports onRemoved to the callback.
	 */
	private void close() {
		recycleImages();
		closing = true;
		dismiss();
	}

	/**
	 * Notifies the callback and unregisters the bridge from login updates before destroying the
	 * bridge, so no login change reaches a destroyed bridge.
	 */
	private void dismiss() {
		if (pageCallback != null) {
			pageCallback.onDismiss();
		}
		if (serviceHandler != null) {
			serviceHandler
					.unregisterLoginStatusListener(this.jsBridge);
		}
		if (this.jsBridge != null) {
			this.jsBridge.destory();
		}
		// Slides the page down by its own full height over 200 ms. fillAfter keeps it off-screen
		// until release removes it when the animation ends.
		if (animated) {
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1);
			animation.setDuration(200);
			animation.setFillAfter(true);
			startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					release();
				}
			});
		} else {
			release();
		}
	}

	/**
	 * Guarded by removed, so a second call does nothing, for example when both the animation end
	 * and another caller trigger it.
	 */
	final void release() {
		if (removed) {
			return;
		}
		AdLog.debug(TAG, "doRemove");
		removed = true;

		// destroy quality
		if (adQuality != null) {
			adQuality.destroy();
		}
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		removeView(webView);
		removeView(errorView);
		removeView(scrollView);
		if (webView != null) {
			webView.destroy();
		}

		// Failures while stopping cookie sync are ignored so that the rest of the teardown still
		// runs.
		if (syncCookies) {
			try {
				CookieSyncManager.getInstance().stopSync();
			} catch (Throwable t) {
			}
		}
		// onRemoved fires only for the close() path. A release reached without close() leaves
		// closing false.
		if (pageCallback != null && closing) {
			pageCallback.onRemoved();
		}
	}

	/**
	 * Looks only at the scroll view's first child, and only when that child is not the error
	 * panel. Each direct ImageView child whose tag holds a Bitmap has its tag and image cleared
	 * before the bitmap is recycled, so the view never draws a recycled bitmap.
	 */
	private void recycleImages() {
		if (scrollView != null && scrollView.getChildCount() >= 1) {
			View view = scrollView.getChildAt(0);
			if (view instanceof ViewGroup && view != errorView) {
				ViewGroup ll = (ViewGroup) view;
				int count = ll.getChildCount();
				for (int i = 0; i < count; i++) {
					view = ll.getChildAt(i);
					if (view instanceof ImageView) {
						ImageView imageView = (ImageView) view;
						Object tag = imageView.getTag();
						if (tag instanceof Bitmap) {
							imageView.setTag(null);
							imageView.setImageBitmap(null);
							((Bitmap) tag).recycle();
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The preprocessor sees every click. Only views tagged with a VIEW_TAG trigger an action
		// below.
		if (titleBarHolder != null && titleBarHolder.getPreprocessor() != null) {
			titleBarHolder.getPreprocessor().onPreprocess(view);
		}
		if (view.getTag() != null && view.getTag() instanceof ICommonLPTitleBar.VIEW_TAG) {
			switch ((ICommonLPTitleBar.VIEW_TAG) view.getTag()) {
				case CLOSE:
					// When the page is not animated and a callback exists, closing is left to the
					// callback. Otherwise the page closes itself.
					if (!animated && pageCallback != null) {
						pageCallback.onCloseClicked();
					} else {
						close();
					}
					break;
				case REFRESH:
					AdLog.verbose("AdPage", "refreshImgBtn onClick");
					loadError = false;
					reload();
					break;
				case SHARE:
					// Opens the share panel only when both share info and a bridge are present;
					// otherwise it just logs.
					if (shareInfo != null && jsBridge != null) {
						AdLog.verbose("AdPage", "shareImgBtn onClick");
						jsBridge.showSharePanel(
								shareInfo.getTitle(),
								shareInfo.getSubtitle(),
								shareInfo.getImageUrl(),
								shareInfo.getUrl(), true, null);
					} else {
						AdLog.verbose("AdPage",
								"share info is null while share button is clicked.");

					}
					break;
				case BACK:
					if (webView == null) {
						return;
					}
					// With no error panel showing, BACK navigates the web history. Otherwise it
					// dismisses the panel, restores the web view and title, and hides the back
					// button only when there is no history to go back to.
					if (errorView == null || !errorView.isShown()) {
						webView.goBack();
					} else {
						errorView.setVisibility(View.GONE);
						if (!webView.canGoBack() && backButton != null) {
							backButton.setVisibility(View.GONE);
							if(titleBarHolder != null && titleBarHolder.getTitleBar() != null) {
								titleBarHolder.getTitleBar().onProcess(ICommonLPTitleBar.WEBVIEW_STATUS.BACK_BUTTON_GONE);
							}
						}
						if (titleView != null) {
							// An empty customTitle falls back to the page's own title.
							titleView.setText(TextUtils.isEmpty(customTitle) ? pageTitle
									: customTitle);
						}
						webView.setVisibility(View.VISIBLE);
					}
					break;
				case ERROR_REFRESH:
					AdLog.verbose("AdPage", "errorRefreshBtn onClick");
					loadError = false;
					reload();
					break;
			}
		}
	}

	private void reload() {
		// If the panel is visible in the OK state, it shows the loading view and posts message
		// 1003 after 2000 ms. In every other case it posts MSG_RELOAD at once.
		if (errorView != null && errorView.isShown() && loadState == LOAD_STATE_OK) {
			if(titleBarHolder != null && titleBarHolder.getTitleBar() != null) {
				titleBarHolder.getTitleBar().onProcess(ICommonLPTitleBar.WEBVIEW_STATUS.SHOW_LOADING_VIEW);
			}
            handler.sendEmptyMessageDelayed(1003, 2000);
        } else {
            handler.sendEmptyMessage(MSG_RELOAD);
        }
	}

	/**
	 * Serves web file-input requests through a system chooser. Only one request can be pending,
	 * held in fileChooserCallback.
	 */
	private class AdWebChromeClient extends JsWebChromeClient {
		private static final String IMAGE_MIME_TYPE = "image/*";
		private static final String VIDEO_MIME_TYPE = "video/*";
		private static final String AUDIO_MIME_TYPE = "audio/*";

		public AdWebChromeClient(AdCoreJsBridge jsBridge) {
			super(jsBridge);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// While one request is pending, later requests are ignored and their callbacks are
			// never invoked.
			if (fileChooserCallback != null) {
				return;
			}

			fileChooserCallback = uploadMsg;
			// Requires the context to be an Activity. A failed cast or launch clears the pending
			// callback so that the next request can proceed. The request code is 1.
			try {
				Intent intent = createDefaultOpenableIntent(acceptType);
				((Activity) context).startActivityForResult(intent, 1);
			} catch (Throwable t) {
				fileChooserCallback = null;
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "*/*");
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

		private Intent createDefaultOpenableIntent(String acceptType) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			if (TextUtils.isEmpty(acceptType)) {
				acceptType = "*/*";
			}
			intent.setType(acceptType);

			Intent chooser = createChooserIntent(createCaptureIntent(acceptType));
			chooser.putExtra(Intent.EXTRA_INTENT, intent);
			return chooser;
		}

		private Intent createChooserIntent(Intent[] captureIntents) {
			Intent chooser = new Intent(Intent.ACTION_CHOOSER);
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, captureIntents);
			return chooser;
		}

		private Intent createCameraIntent() {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The photo target is DCIM/browser-photos/<millis>.jpg and is remembered in
			// cameraImagePath. That path is null when no public directory is available.
			File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			if (externalDataDir != null) {
				File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
				cameraDataDir.mkdirs();
				cameraImagePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
			} else {
				cameraImagePath = null;
			}
			return cameraIntent;
		}

		private Intent[] createCaptureIntent(String acceptType) {
			// Matching is exact, so "image/png" falls to the last branch and offers camera,
			// camcorder and recorder together.
			if (acceptType.equals(IMAGE_MIME_TYPE)) {
				return new Intent[] { createCameraIntent() };
			} else if (acceptType.equals(VIDEO_MIME_TYPE)) {
				return new Intent[] { createCamcorderIntent() };
			} else if (acceptType.equals(AUDIO_MIME_TYPE)) {
				return new Intent[] { createSoundRecorderIntent() };
			} else {
				return new Intent[] { createCameraIntent(), createCamcorderIntent(),  createSoundRecorderIntent() };
			}
		}

		private Intent createCamcorderIntent() {
			return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		}

		private Intent createSoundRecorderIntent() {
			return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		}
	}

	private ValueCallback<Uri> fileChooserCallback;
	private String cameraImagePath;

	@Override
	public String getUserKey() {
		return AdCoreUtils.buildRequestParams(userKeyText);
	}

	/**
	 * Falls back to the root view's context and returns null when neither context is an Activity.
	 */
	@Override
	public Activity getActivity() {
		if (context instanceof Activity) {
			return (Activity) context;
		}
		Context context = getRootView().getContext();
		if (context instanceof Activity) {
			return (Activity) context;
		}
		return null;
	}

	@Override
	public void callbackShareStatus(
			AdServiceListener.ShareAction shareAction,
			AdServiceListener.ShareItem shareItem) {
		// Only shareClicked is handled. The refresh item reloads, and any other item reports
		// "10233" to shareReportUrl when that URL is non-empty.
		switch (shareAction) {
		case shareClicked:
			switch (shareItem) {
			case refresh:
				reload();
				break;
			default:
				if (!TextUtils.isEmpty(shareReportUrl)) {
					AdMonitorService.reportEvent(
							shareReportUrl, "10233");
				}
				break;
			}
			break;
		}
	}

	/**
	 * Matches the host "qq.com" or any host ending in ".qq.com". So "m.qq.com" is true,
	 * "notqq.com" is false, and an empty or hostless URL is false.
	 */
	private boolean isQQDomain(String url) {
		if (!TextUtils.isEmpty(url)) {
			String host = Uri.parse(url).getHost();
			AdLog.debug(TAG, "isQQDomain host: " + host);
			if (host != null && (host.equals("qq.com") || host.endsWith(".qq.com"))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void updateLoginCookie(String cookies) {
		// Acts only when the page URL is on a qq.com host. Each ";"-separated item is stored as
		// its own cookie for domain .qq.com and path /. Empty cookies clear every stored cookie,
		// not only qq.com ones, and a sync follows either way.
		if (isQQDomain(pageUrl)) {
			if (!TextUtils.isEmpty(cookies)) {
				String[] cookieItems = cookies.split(";");
				for (String cookieItem : cookieItems) {
					CookieManager.getInstance().setCookie(pageUrl, cookieItem + ";domain=.qq.com;path=/");
				}
			} else {
				CookieManager.getInstance().removeAllCookie();
			}
			CookieSyncManager.getInstance().sync();
		}
	}
	@Override
	public String getParams() {
		return "";
	}
	@Override
	public void notifyPageReady() {
	}

	@Override
	public void openCanvasAd(String payload) {
	}

	@Override
	public void onGetWechatCoupon() {

	}

	@Override
	public boolean handleIntentUri(String uri) {
		return false;
	}

	@Override
	public void setObjectViewable(int uiNumber, final boolean viewable) {
		//mraid
		AdLog.debug(TAG,"mraid uiNumber:"+uiNumber + " viewable:"+viewable);
		// Acts only for uiNumber 3. The posted task drops the hardware layer while the view is
		// viewable and uses one while it is not.
		if(uiNumber == 3) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (webView != null) {
						webView.setLayerType(viewable ? View.LAYER_TYPE_NONE : View.LAYER_TYPE_HARDWARE, null);
					}
				}
			});
		}
	}
	@Override
	public void viewMore(String url) {
		if(webView != null) {
			// The argument is used as a CSS class name. It is escaped before being placed inside
			// single quotes, and every element with that class is set to display block.
			final String js = "var list = document.getElementsByClassName('" + escapeJsString(url) + "');"
					+ " for (var i = 0; i < list.length; i++) { list[i].style.display = \"block\"; "
					+ " } ";
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:" + js);
				}
			});
		}

	}
	private static String escapeJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Passes a null Context and sets no fields, so context, handler and every view are null after
	 * this constructor alone.
	 */
	protected AdPage() {
		super(null);
	}
}
