/*
 * Bridges MRAID ad creatives in a web view to native code in both directions. Methods marked with
 * AdJavascriptInterface are registered through initDelegate and called from page script. Each one
 * either forwards straight to the Handler, or first parses a JSON argument and reports parse
 * failures back to the page with sendErrorMessage. The fire methods go the other way: they build a
 * call on window.mraidview and pass it to injectJavaScript. handleInterceptRequest serves the
 * bundled mraid.js asset when the page requests the import key, and every call shares the Handler
 * given at construction.
 */
package com.tencent.adcore.mraid;

import android.text.TextUtils;
import android.view.MotionEvent;

import com.tencent.adcore.js.AdCoreJsBridge;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.view.AdCoreServiceHandler;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * JavaScript bridge exposing the MRAID calls of a web view to its Handler.
 */
public class AdCoreMraidJsBridge extends AdCoreJsBridge {

	/**
	 * Typed as the MRAID Handler so the bridge can reach the MRAID-specific calls; it is never
	 * null once the constructor returns.
	 */
	private final Handler handler;

	public AdCoreMraidJsBridge(String screenshotKey, boolean isSafe, Handler handler,
			AdCoreServiceHandler serviceHandler) {
		super(screenshotKey, isSafe, handler, serviceHandler);
		// The check can only come after super(...), because Java requires the base constructor
		// call first; a null handler still makes construction fail with IllegalArgumentException.
		if (handler == null) {
			throw new IllegalArgumentException("handler null");
		}
		this.handler = handler;
	}

	/**
	 * Any URL whose text ends with the import key gets the asset js/mraid.js, wherever the rest of
	 * the URL points. Every other URL, and any failure to open the asset, falls through to the
	 * base implementation.
	 */
	@Override
	public InputStream handleInterceptRequest(String url) {
		InputStream streamResponse = null;
		// A null or empty import key never matches, so pages without one always go to the base
		// implementation.
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(getImportKey())) {
			if (url.endsWith(getImportKey())) {
				try {
					// A failed open is only logged; streamResponse stays null and the base class
					// handles the URL instead.
					streamResponse = handler.getActivity().getAssets()
							.open("js/mraid.js");
				} catch (IOException e) {
					AdLog.error("AdCoreMraidJsBridge", e);
				}
			}
		}
		if (streamResponse == null) {
			return super.handleInterceptRequest(url);
		}
		return streamResponse;
	}

	@Override
	protected void initDelegate() {
		initJsMap(isSafe, AdJavascriptInterface.class);
	}

	/**
	 * Both arguments go through JSONObject.quote, which wraps them in double quotes and escapes
	 * quotes, backslashes and control characters, so a message containing a quote or newline still
	 * yields one valid string literal in the injected call.
	 */
	public void sendErrorMessage(String errorMsg, String action) {
		String js = "mraidview.fireErrorEvent(" + JSONObject.quote(errorMsg) + ","
				+ JSONObject.quote(action) + ");";
		injectJavaScript(js);
	}

	public void fireStateChange(String state) {
		String js = "window.mraidview.fireEvent('stateChange', " + JSONObject.quote(state) + ");";
		injectJavaScript(js);
	}

	/**
	 * The boolean and the numbers in the next fire methods are concatenated unquoted, so script
	 * receives real true/false and numeric values; fireSizeChange(320, 480) injects
	 * fireEvent('sizeChange', 320, 480).
	 */
	public void fireViewableChange(boolean viewable) {
		String js = "window.mraidview.fireEvent('viewableChange', " + viewable
				+ ");";
		injectJavaScript(js);
	}

	public void fireSizeChange(int width, int height) {
		String js = "window.mraidview.fireEvent('sizeChange', " + width + ", "
				+ height + ");";
		injectJavaScript(js);
	}

	public void fireVideoDurationChange(int duration) {
		String js = "window.mraidview.fireEvent('durationChange', " + duration
				+ ");";
		injectJavaScript(js);
	}

	/**
	 * These events pass only the event name, so listeners get no payload.
	 */
	public void fireLandingPageDismiss(){
		String js = "window.mraidview.fireEvent('landingPageDismiss');";
		injectJavaScript(js);
	}
	
	public void fireApplicationResignActive() {
		String js = "window.mraidview.fireEvent('applicationResignActive');";
		injectJavaScript(js);
	}

	public void fireApplicationBecomeActive() {
		String js = "window.mraidview.fireEvent('applicationBecomeActive');";
		injectJavaScript(js);
	}
	
	/**
	 * String payloads such as the network status and the play api are quoted the same way as the
	 * error message, so any text stays a single literal.
	 */
	public void fireNetworkStatusChanged(String networkStatus) {
		String js = "window.mraidview.fireEvent('networkStatusChange'," + JSONObject.quote(networkStatus) + ");";
		injectJavaScript(js);
	}
	
	public void fireStartPlay(final String api){
		String js = "window.mraidview.fireEvent('startPlay'," + JSONObject.quote(api) + ");";
		injectJavaScript(js);
	}
	
	/**
	 * The calls from here on are entry points for page script; the simple ones forward their
	 * arguments to the Handler unchanged.
	 */
	@AdCoreJsBridge.AdJavascriptInterface
	public void close() {
		handler.mraidClose();
	}

	@AdCoreJsBridge.AdJavascriptInterface
	public void open(String url) {
		handler.mraidOpen(url);
	}

	@AdCoreJsBridge.AdJavascriptInterface
	public void useCustomClose(boolean shouldUseCustomClose) {
		handler.mraidUseCustomClose(shouldUseCustomClose);
	}

	/**
	 * properties in JSON string
	 */
	@AdCoreJsBridge.AdJavascriptInterface
	public void expand(String json, String url) {
		// All four keys are required. A missing key, or a value that cannot be read as an int or
		// boolean, throws JSONException; mraidExpand is then skipped and one error is reported for
		// the expand action. url is passed through as given.
		try {
			JSONObject properties = new JSONObject(json);
			int width = properties.getInt("width");
			int height = properties.getInt("height");
			boolean useCustomClose = properties.getBoolean("useCustomClose");
			boolean isModal = properties.getBoolean("isModal");

			handler.mraidExpand(width, height, useCustomClose, isModal, url);
		} catch (JSONException e) {
			String numberFormatErrorString = "Error occured when parsing expandProperties";
			sendErrorMessage(numberFormatErrorString, "expand");
		}
	}

	/**
	 * properties in JSON string
	 */
	@AdCoreJsBridge.AdJavascriptInterface
	public void resize(String json) {
		// Parsing is all-or-nothing as in expand: all six keys must be present. The handler
		// receives the offsets before customClosePosition, which differs from the order they are
		// read here.
		try {
			JSONObject properties = new JSONObject(json);

			int width = properties.getInt("width");
			int height = properties.getInt("height");
			String customClosePosition = properties
					.getString("customClosePosition");
			int offsetX = properties.getInt("offsetX");
			int offsetY = properties.getInt("offsetY");
			boolean allowOffscreen = properties.getBoolean("allowOffscreen");

			handler.mraidResize(width, height, offsetX, offsetY,
					customClosePosition, allowOffscreen);
		} catch (JSONException e) {
			String numberFormatErrorString = "Error occured when parsing resizeProperties";
			sendErrorMessage(numberFormatErrorString, "resize");
		}
	}

	/**
	 * properties in JSON string
	 */
	@AdCoreJsBridge.AdJavascriptInterface
	public void setOrientationProperties(String json) {
		// Both keys are required; forceOrientation is handed over as raw text, so the handler
		// decides what its values mean.
		try {
			JSONObject properties = new JSONObject(json);

			boolean allowOrientationChange = properties
					.getBoolean("allowOrientationChange");
			String forceOrientation = properties
					.getString("forceOrientation");

			handler.mraidSetOrientationProperties(allowOrientationChange,
					forceOrientation);
		} catch (JSONException e) {
			String errorString = "Error occured when parsing orientationProperties";
			sendErrorMessage(errorString, "setOrientationProperties");
		}
	}

	@AdCoreJsBridge.AdJavascriptInterface
	public void storePicture(String url) {
		handler.mraidStorePicture(url);
	}

	@AdCoreJsBridge.AdJavascriptInterface
	public void playVideo(String url) {
		handler.mraidPlayVideo(url);
	}

	/**
	 * description, summary and location default to an empty string when absent, while start and
	 * end are required and forwarded as raw strings. start is checked first, so JSON with neither
	 * key reports only Missing start time; text that isn't JSON at all gives the generic parse
	 * error.
	 */
	@AdCoreJsBridge.AdJavascriptInterface
	public void createCalendarEvent(String json) {
		try {
			JSONObject properties = new JSONObject(json);

			String description = properties.has("description") ? properties
					.getString("description") : "";
			String summary = properties.has("summary") ? properties
					.getString("summary") : "";
			String location = properties.has("location") ? properties
					.getString("location") : "";
			String start = properties.has("start") ? properties
					.getString("start") : null;
			String end = properties.has("end") ? properties.getString("end")
					: null;

			if (null == start) {
				sendErrorMessage("Missing start time", "createCalendarEvent");
			} else if (null == end) {
				sendErrorMessage("Missing end time", "createCalendarEvent");
			} else {
				handler.mraidCreateCalendarEvent(description, summary, location,
						start, end);
			}
		} catch (JSONException e) {
			String errorString = "Error occured when parsing calendar event properties";
			sendErrorMessage(errorString, "createCalendarEvent");
		}
	}

	/**
	 * Whatever the base class does on load has already run by the time the Handler is told.
	 */
	@Override
	@AdCoreJsBridge.AdJavascriptInterface
	public void mraidLoaded() {
		super.mraidLoaded();
		handler.mraidLoaded();
	}
	
	/**
	 * Simulates a tap on the web view at the given position.
	 */
	@AdCoreJsBridge.AdJavascriptInterface
	public void callForMotionEvent(int x, int y) {
		// Both events use down and event times of 0 and the same point, so the web view sees an
		// immediate tap at (x, y) in its own coordinates, with no move events in between.
		MotionEvent down = MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0);  
		MotionEvent up = MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0);
        webView.onTouchEvent(down);
        webView.onTouchEvent(up);
  
        // Obtained events come from a shared pool, so they are recycled only after both dispatches
        // and must not be touched afterwards.
        down.recycle();
        up.recycle();
	}
	
	@AdCoreJsBridge.AdJavascriptInterface
	public void videoSeek(int time) {
		handler.adVideoSeek(time);
	}
	
	@AdCoreJsBridge.AdJavascriptInterface
	public float getProgress() {
		return handler.adGetProgress();
	}
	
	@AdCoreJsBridge.AdJavascriptInterface
	public int getPlayedPosition() {
		return handler.adGetPlayedPosition();
	}
	
	@AdCoreJsBridge.AdJavascriptInterface
	public void pause() {
		handler.adPauseVideo();
	}

	@AdCoreJsBridge.AdJavascriptInterface
	public void resume() {
		handler.adResumeVideo();
	}
	
	@AdCoreJsBridge.AdJavascriptInterface
	public void viewMore(String url) {
		handler.viewMore(url);
	}
	
	@AdCoreJsBridge.AdJavascriptInterface
	public void removeRichAd() {
		handler.adRemoveRichAd();
	}
	
	@AdCoreJsBridge.AdJavascriptInterface
	public void getUrlsForVids(String[] vids, String callback){
		handler.adGetUrlsForVids(vids, callback);
	}
	@AdCoreJsBridge.AdJavascriptInterface
	public void richMediaViewPing(){
		handler.mraidRichMediaViewPing();
	}
	/**
	 * The no-argument form counts as a mandatory click ping, the same as richMediaClickPing(true).
	 */
	@AdCoreJsBridge.AdJavascriptInterface
	public void richMediaClickPing(){
		handler.mraidRichMediaClickPing(true);
	}
	
	@AdCoreJsBridge.AdJavascriptInterface
	public void richMediaClickPing(boolean mandatory){
		handler.mraidRichMediaClickPing(mandatory);
	}
	
	@AdCoreJsBridge.AdJavascriptInterface
	public void stageReady(){
		handler.mraidStageReady();
	}
	
	@AdCoreJsBridge.AdJavascriptInterface
	public void richMediaArea(String properties){
		// All four keys must be present, or the JSONException path reports an error and the
		// handler is not called. Each value is read as text and parsed separately, so one
		// unparsable value leaves only that coordinate at 0: x "10", y "abc", w "5", h "5" yields
		// 10, 0, 5, 5.
		try {
			JSONObject jsonObject = new JSONObject(properties);
			float x, y, w, h;
			x = y = w = h = 0;
			
			try {
				x = Float.valueOf(jsonObject.getString("x"));
			} catch (NumberFormatException e) {
				//noop
			}
			try {
				y = Float.valueOf(jsonObject.getString("y"));
			} catch (NumberFormatException e) {
				//noop
			}
			try {
				w = Float.valueOf(jsonObject.getString("w"));
			} catch (NumberFormatException e) {
				//noop
			}
			try {
				h = Float.valueOf(jsonObject.getString("h"));
			} catch (NumberFormatException e) {
				//noop
			}
			handler.mraidRichMediaArea(x, y, w, h);
		} catch (JSONException e) {
			String errorString = "Error occured when parsing richMediaAreaProperties";
			sendErrorMessage(errorString, "richMediaArea");
		}
	}
	
	@AdCoreJsBridge.AdJavascriptInterface
	public void skipAd(){
		handler.mraidSkipAd();
	}
	
	@AdCoreJsBridge.AdJavascriptInterface
	public void cancelSplashAdCountdown() {
		handler.mraidCancelSplashAdCountdown();
	}
	
	@AdCoreJsBridge.AdJavascriptInterface
	public void adSetRichmediaVideoPlaying(boolean playing){
		handler.adSetRichmediaVideoPlaying(playing);
	}
	
	@AdCoreJsBridge.AdJavascriptInterface
	public boolean isFullScreen() {
		return handler.isFullScreen();
	}
	
	/**
	 * Keyboard form: no key-code filter is sent, only the followedKeyboard flag.
	 */
	@AdCoreJsBridge.AdJavascriptInterface
	public void requestDeliverKeyEvent(String callback, boolean followedKeyboard) {
		handler.requestDeliverKeyEvent(callback, followedKeyboard, null);
	}
	
	/**
	 * Key-code form: followedKeyboard is always false here, and a null array is passed on as null
	 * rather than as an empty array.
	 */
	@AdCoreJsBridge.AdJavascriptInterface
	public void requestDeliverKeyEvent(String callback, long[] keycodes) {
		if (keycodes != null) {
			// The Handler takes Long[], so each primitive is boxed one at a time, keeping the
			// order of the codes.
			Long[] keycodeBoxed = new Long[keycodes.length];
			for (int i = 0; i < keycodes.length; i++) {
			    keycodeBoxed[i] = keycodes[i];
			}
			handler.requestDeliverKeyEvent(callback, false, keycodeBoxed);
		} else {
			handler.requestDeliverKeyEvent(callback, false, null);
		}
	}

	/**
	 * Native side of the bridge: implementations receive every page-script call above, and the
	 * values returned by adGetProgress, adGetPlayedPosition and isFullScreen go straight back to
	 * the calling script.
	 */
	public interface Handler extends AdCoreJsBridge.Handler {

		public void adVideoSeek(int time);
		
		public float adGetProgress();
		
		public void adSetRichmediaVideoPlaying(boolean playing);

		public void adResumeVideo();

		public void adPauseVideo();
		
		public int adGetPlayedPosition();
		
		public void adRemoveRichAd();
		
		public void adGetUrlsForVids(String[] vids, String callback);

		public void mraidClose();

		public void mraidOpen(String url);

		/**
		 * Takes a boxed Boolean; this bridge passes a primitive, which Java autoboxes, so from
		 * here it is never null.
		 */
		public void mraidUseCustomClose(Boolean shouldUseCustomClose);

		public void mraidExpand(int width, int height, boolean useCustomClose,
				boolean isModal, String url);

		public void mraidResize(int width, int height, int offsetX, int offsetY,
				String customClosePosition, boolean allowOffscreen);

		public void mraidSetOrientationProperties(boolean allowOrientationChange,
				String forceOrientation);

		public void mraidStorePicture(String url);

		public void mraidPlayVideo(String url);

		public void mraidCreateCalendarEvent(String description, String summary,
				String location, String start, String end);

		public void mraidLoaded();
		
		public void mraidRichMediaViewPing();
		
		public void mraidRichMediaClickPing(boolean mandatory);
		
		public void mraidStageReady();
		
		/**
		 * x, y, w, h as float or 0 for undefined
		 */
		public void mraidRichMediaArea(float x, float y, float w, float h);
		
		public void mraidSkipAd();
		
		public void mraidCancelSplashAdCountdown();
		
		public boolean isFullScreen();
		
		public void requestDeliverKeyEvent(String callback, boolean followedKeyboard, Long[] keycodes);
	}
}
