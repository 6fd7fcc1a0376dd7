/*
 * Draws a fixed-size loading square with a background image, a rotating progress image that fills
 * it, and a centred text line for a speed or a message. The square is either centred in its parent
 * or centred on a given rectangle. Its layout params are cached, so repeated calls with an equal
 * rectangle reuse one object. Rotation follows visibility: VISIBLE starts it and any other value
 * cancels it, while onCreate stops it and empties the text.
 */
package com.hm.playsdk.viewModule.tips.loading;

import android.content.Context;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.viewModule.base.FocusCallback;
import com.hm.playsdk.viewModule.baseview.PlayProgressView;

public class LoadingView extends FocusRelativeLayout implements FocusCallback {

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context, null);
	}

	public LoadingView(Context context) {
		super(context);
		setup(context, null);
	}

	/**
	 * A null bounds centres the square in the parent; otherwise it is centred on bounds.
	 */
	public LoadingView(Context context, Rect bounds) {
		super(context);
		setup(context, bounds);
	}

	private PlayProgressView progressView;
	private FocusTextView messageText;

	
	/**
	 * The input is read as KB, and temp is the value in MB by integer division. Example: 512 gives
	 * temp 0, so the text is "512KB/S"; 2048 gives temp 2 and "2MB/S".
	 */
	public void setSpeed(long speedKb){
		String type = "KB/S";

		long temp = speedKb/1024;
		if (0 >= temp) {			
			temp = speedKb;
		} else if (temp < 1024) {			
			type = "MB/S";
		} else if (temp < 1024*1024) {
			temp = temp / 1024;			
			type = "GB/S";
		} else{
			temp = temp / (1024*1024);			
			type = "GB/S";
		}
		
		String tmp = ""+temp+type;
		SpannableString spanString = new SpannableString(tmp);
		RelativeSizeSpan span = new RelativeSizeSpan(0.78f);
		// Shrinks the unit suffix to 78% of the number's size. The span starts at the digit count,
		// so for "512KB/S" it covers indices 3 to 7.
		spanString.setSpan(span, String.valueOf(temp).length(), spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		messageText.setText(spanString);
	}
	
	
	public void setLoadMessage(String msg) {
		messageText.setText(msg);
	}

	/**
	 * Background and layout params come first. The progress view is added before the text, so the
	 * text draws on top of it.
	 */
	private void setup(Context context, Rect bounds) {
		initBackground(context, bounds);
		initProgress(context);
		initText(context);
	}

	private void initBackground(Context context, Rect bounds) {
		setBounds(bounds);
		DrawableUtil.setImageFromAssets(context, this, "playing_loading_bg.png");
	}

	private void initProgress(Context context) {
		progressView = new PlayProgressView(context);
		DrawableUtil.setImageFromAssets(context, progressView, "playing_loading_progress.png");
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		addView(progressView, params);
	}
	
	
	
	private void initText(Context context) {
		messageText = DrawableUtil.createTextView(context, ColorPalette.textWhite, "", ScaleUtil.scale(36));

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		addView(messageText, layoutParams);
	}

	private Rect bounds;

	public void setBounds(Rect bounds) {
		if (bounds == null)
			applyFullScreen();
		else
			applyBounds(bounds);
	}

	private RelativeLayout.LayoutParams boundsLayoutParams;

	// Centres the indicator inside the given area.
	private void applyBounds(Rect bounds) {
		// Rebuilds the params only on the first call or when the rectangle is not equal to the
		// stored one; otherwise the cached object is reused.
		if (this.bounds == null || boundsLayoutParams == null || !this.bounds.equals(bounds)) {
			boundsLayoutParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(180), ScaleUtil.scale(180));
			// Centres the 180-unit square. With left 100, right 500 and scale(90) as 90, x is 100
			// + 200 - 90 = 210.
			int x = bounds.left + (bounds.right - bounds.left) / 2 - ScaleUtil.scale(90);
			int y = bounds.top + (bounds.bottom - bounds.top) / 2 - ScaleUtil.scale(90);
			boundsLayoutParams.setMargins(x, y, 0, 0);
		}
		this.bounds = bounds;
		setLayoutParams(boundsLayoutParams);
	}

	private RelativeLayout.LayoutParams fullLayoutParams;

	private void applyFullScreen() {
		if (fullLayoutParams == null)
			fullLayoutParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(180), ScaleUtil.scale(180));
		// The rule is added on every call, but it is the same rule on the same cached object.
		fullLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		setLayoutParams(fullLayoutParams);
	}

	@Override
	public void onShow() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public View getDefaultFocueView() {
		return null;
	}

	@Override
	public void onHide() {
		// GONE also cancels the rotation through the setVisibility override below.
		setVisibility(GONE);
	}

	@Override
	public void onCreate() {
		if (progressView != null)
			progressView.stopRotationAndClear();
		if (messageText != null)
			messageText.setText("");
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// The null check covers calls that arrive before initProgress has created the progress
		// view.
		if (progressView != null) {
			if (visibility == VISIBLE)
				progressView.startRotation();
			else {
				progressView.cancelRotation();
			}
		}
	}

	
}
