/*
 * Lays out a single line of tip text near the bottom left, with an OK-key icon drawn to its left.
 * The view holds focus itself so the controller can route keys through it. Only Enter goes to the
 * inherited key handling; every other key is passed on through notifyKeyDown or notifyKeyUp, and
 * dispatchKey chooses between those two by the event's action. When shown, visibility follows the
 * play params' controls flag.
 */
package com.hm.playsdk.viewModule.tips.noticetip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.viewModule.base.FocusCallback;
import com.hm.playsdk.viewModule.baseview.AbstractPlayRelativeLayout;

public class NoticeTipView extends AbstractPlayRelativeLayout implements FocusCallback {

	private FocusTextView tipText;

	public NoticeTipView(Context context) {
		super(context);
		initView();
	}

	public NoticeTipView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public NoticeTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Fixed scaled offsets: 46 units from the left and 990 from the top of the parent.
		params.leftMargin = ScaleUtil.scale(46);
		params.topMargin = ScaleUtil.scale(990);

		setLayoutParams(params);
		clearFocusDrable();
		setFocusable(true);

		tipText = DrawableUtil.createTextView(getContext(), ColorPalette.colorWhite60, "", ScaleUtil.scale(30));
		tipText.setGravity(Gravity.CENTER_VERTICAL);
		tipText.setShadowLayer(ScaleUtil.scale(5), 0, ScaleUtil.scale(3), ColorPalette.colorBlack8);
		tipText.setCompoundDrawablePadding(ScaleUtil.scale(14));
		Drawable drawable = DrawableUtil.loadDrawable(getContext(), "tip_icon_okkey.png");
		// setCompoundDrawables uses the drawable's own bounds, so they must be set first, here to
		// 38 by 44 scaled units.
		drawable.setBounds(0, 0, ScaleUtil.scale(38), ScaleUtil.scale(44));
		tipText.setCompoundDrawables(drawable, null, null, null);
		tipText.setFocusable(true);
		FocusParams fparms = new FocusParams(1.0F, 1.0F, 0.0F, 0.0F);
		FocusDrawable fdrw = new FocusDrawable(new ColorDrawable(Color.TRANSPARENT));
		fparms.setFocusDrawable(fdrw);
		tipText.setFocusPadding(0, 0, 0, 0);
		addView(tipText);
	}

	@Override
	public void onShow() {

		PlayStateHolder state = PlayInfoCenter.getPlayParams();
		// Unlike the controller's onShow, a missing state still makes the view visible here.
		if (state == null || state.isShowControls())
			setVisibility(VISIBLE);
	}

	@Override
	public void onHide() {
		setVisibility(GONE);
	}

	@Override
	public void onCreate() {

	}

	@Override
	public View getDefaultFocueView() {
		// Returns the container itself, not the inner text, as the default focus target.
		return this;
	}

	public void setTip(String msg) {
		// A null message is shown as empty text.
		if (msg == null)
			msg = "";
		tipText.setText(msg);
	}

	@Override
	public boolean onGetKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			// Only Enter keeps the inherited handling; every other key is handed on through
			// notifyKeyDown.
			return super.onGetKeyDown(keyCode, event);

		default:
			return notifyKeyDown(keyCode, event);

		}

	}

	@Override
	public boolean onGetKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			return super.onGetKeyUp(keyCode, event);

		default:
			return notifyKeyUp(keyCode, event);

		}
	}

	public boolean dispatchKey(int keyCode, KeyEvent event) {
		// Any action other than ACTION_DOWN, including ACTION_MULTIPLE, is treated as a key-up.
		return event.getAction() == KeyEvent.ACTION_DOWN ? notifyKeyDown(keyCode, event) : notifyKeyUp(keyCode, event);
	}

}
