/*
 * Shows the on-demand loading page: a gradient background, a title, speed text with animated dots,
 * a definition icon and a key hint, plus a smaller loading layout with a spinning progress view
 * placed over the play rect. setScaleViewVisibility switches between these two presentations.
 * onShow starts a one-second handler loop that cycles the dots until setSpeed puts a speed value
 * in their place. onHide and onCreate stop the loop and clear the content. Key-ups for back, menu,
 * up and down become exit or menu messages.
 */
package com.hm.playsdk.viewModule.preload.vod;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.util.DefinitionUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.base.FocusCallback;
import com.hm.playsdk.viewModule.baseview.AbstractPlayRelativeLayout;
import com.hm.playsdk.viewModule.baseview.PlayProgressView;

/**
 * 点播预启动页面
 */

public class VodPreloadView extends AbstractPlayRelativeLayout implements Handler.Callback, FocusCallback {
	
	/**
	 * The what code for the one-second dot animation driven through handleMessage.
	 */
	private final static int MSG_REFRESH = 10012;
	
	private FocusImageView backgroundView;
	private FocusTextView titleView;
	private PlayProgressView loadingProgress;
	private FocusRelativeLayout loadingLayout;
	private FocusImageView definitionIcon;
	private FocusTextView speedText;
	private FocusTextView unitText;
	private FocusTextView hintText;
	/**
	 * Created in onShow and set to null in onCreate. While it is null, scheduleRefresh and
	 * cancelRefresh do nothing.
	 */
	private Handler handler;
	/**
	 * The last definition passed to setDefinition. When it is empty, setScaleViewVisibility keeps
	 * the icon hidden.
	 */
	private String definition;

	@Override
	public void onShow(){
		// The handler is recreated here because onCreate, reached through onHide, sets it to null.
		if(null == handler){
			handler = new Handler(this);
		}
		speedText.setText("正在加载");
		// The dot cycle in handleMessage only advances strings of length 1 to 3, so it has to
		// start from a single dot.
		unitText.setText(".");
		scheduleRefresh(MSG_REFRESH,1000);
		setVisibility(VISIBLE);
		// Play params are dereferenced without a null check, so they must be set before the view
		// is shown.
		setScaleViewVisibility(!PlayInfoCenter.getPlayParams().isShowControls());
	}

	@Override
	public void onHide(){
		// onHide ends by calling onCreate, which stops the progress spinner, drops the handler
		// and nulls loadingProgress, so the spinner is not recreated on a later show.
		setVisibility(INVISIBLE);
		definitionIcon.setVisibility(INVISIBLE);
		definitionIcon.setBackgroundDrawable(null);
		titleView.setText("");
		onCreate();
	}

	@Override
	public View getDefaultFocueView() {
		return this;
	}

	@Override
	public void onCreate() {
		if (backgroundView != null) {
			backgroundView.setBackgroundDrawable(null);
		}
		if(loadingProgress != null ){
			loadingProgress .cancelRotation();
			loadingProgress =null;
		}
		if (loadingLayout != null) {
			loadingLayout.setBackgroundDrawable(null);
		}
		// Pending refreshes are removed before handler is set to null. In the reverse order,
		// cancelRefresh would find no handler and a queued MSG_REFRESH would still fire.
		cancelRefresh(MSG_REFRESH);
		clearContent();
		handler = null;
	}

	public void setData(VodPreloadController.PreloadData data){
		if(null != data){
			titleView.setText(data.text);
		}
	}

	/**
	 * A null data, an empty definition, or one with no display name hides the icon and clears its
	 * drawable. A display name that has no asset below leaves the previous image in place but
	 * still sets the visibility.
	 */
	public void setDefinition(VodPreloadController.PreloadData data){
		if(null == data){
			definition = "";
			definitionIcon.setVisibility(FocusRelativeLayout.INVISIBLE);
			definitionIcon.setBackgroundDrawable(null);
		}else{
			definition = data.definition;
			if(TextUtils.isEmpty(definition)){
				definitionIcon.setVisibility(FocusRelativeLayout.INVISIBLE);
				definitionIcon.setBackgroundDrawable(null);
				return;
			}

			String des = DefinitionUtil.toDisplayName(definition);
			if(TextUtils.isEmpty(des)){
				definitionIcon.setVisibility(FocusRelativeLayout.INVISIBLE);
				definitionIcon.setBackgroundDrawable(null);
			}else{
				if("4K".equals(des)){
					DrawableUtil.setImageFromAssets(definitionIcon.getContext(), definitionIcon, "playing_definition_4k_large.png");
				}else if("蓝光".equals(des)){
					DrawableUtil.setImageFromAssets(definitionIcon.getContext(), definitionIcon, "playing_definition_bd_large.png");
				}else if("超清".equals(des)){
					DrawableUtil.setImageFromAssets(definitionIcon.getContext(), definitionIcon, "playing_definition_fhd_large.png");
				}else if("高清".equals(des)){
					DrawableUtil.setImageFromAssets(definitionIcon.getContext(), definitionIcon, "playing_definition_hd_large.png");
				}else if("标清".equals(des)){
					DrawableUtil.setImageFromAssets(definitionIcon.getContext(), definitionIcon, "playing_definition_sd_large.png");
				}else if("流畅".equals(des)){
					DrawableUtil.setImageFromAssets(definitionIcon.getContext(), definitionIcon, "playing_definition_msd_large.png");
				}
				// The icon is hidden while controls are not shown. When play params are null it is
				// made visible.
				PlayStateHolder param = PlayInfoCenter.getPlayParams();
				if(param!=null && !param.isShowControls()){
					definitionIcon.setVisibility(FocusRelativeLayout.INVISIBLE);
				}else{
					definitionIcon.setVisibility(FocusRelativeLayout.VISIBLE);
				}
			}
		}
	}

	public void setSpeed(long nowSpeed){
		// A zero reading while the initial loading text is still up is ignored, so the dot
		// animation keeps running until a real value arrives.
		if(nowSpeed == 0  && speedText.getText().equals("正在加载")){
			return;
		}
		// The first non-ignored reading stops the dot loop for good, and unitText then holds a
		// unit, not dots.
		cancelRefresh(MSG_REFRESH);
		String speed ="正在缓冲";
		String unit = "";
		speed+= " ";
		// Example: nowSpeed 512 gives speedK 0, so the text reads the raw 512 with KB/S. nowSpeed
		// 2048 gives speedK 2 with MB/S. nowSpeed 2 097 152 gives speedK 2048, which shows 2 with
		// GB/S.
		long speedK = nowSpeed/1024;

		 if(0>=speedK){
			unit = "KB/S";
			speed += nowSpeed;
		}else if(speedK < 1024 ){
			unit = "MB/S";
			speed += speedK;
		}else if(speedK < 1024*1024){
			unit = "GB/S";
			speed += speedK/1024;
		}else{
			unit = "GB/S";
			speed += speedK/(1024*1024);
		}
		speedText.setText(speed+" ");
		unitText.setText(unit);
		// Visibility follows the controls flag each time, so a reading that arrives in scaled mode
		// does not show the texts over the small view.
		PlayStateHolder param = PlayInfoCenter.getPlayParams();
		if(param!=null && !param.isShowControls()){
			speedText.setVisibility(android.widget.RelativeLayout.INVISIBLE);
			unitText.setVisibility(android.widget.RelativeLayout.INVISIBLE);
		}else{
			speedText.setVisibility(android.widget.RelativeLayout.VISIBLE);
			unitText.setVisibility(android.widget.RelativeLayout.VISIBLE);
		}

	}
	

	public VodPreloadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public VodPreloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public VodPreloadView(Context context) {
		super(context);
		initViews(context);
	}
	
	private void initViews(Context context){

		clearFocusDrable();

		setFocusable(true);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		loadingLayout = new FocusRelativeLayout(context);
		loadingLayout.setVisibility(View.GONE);

		// The loading layout is sized and placed from the play rect as it is at construction time.
		// Later rect changes do not move it.
		Rect bounds = PlayInfoCenter.getPlayParams().getRect();
		// Without a rect, loadingProgress is never created and stays null. setScaleViewVisibility
		// and onCreate check for that.
		if(bounds != null){
			LayoutParams lp = new LayoutParams(bounds.right - bounds.left, bounds.bottom - bounds.top);
			lp.setMargins(bounds.left, bounds.top, 0, 0);
			addView(loadingLayout, lp);

			loadingProgress = new PlayProgressView(context);
			DrawableUtil.setImageFromAssets(context, loadingProgress, "playing_loading_progress.png");
			LayoutParams progressLp = new LayoutParams(ScaleUtil.scale(90), ScaleUtil.scale(90));
			progressLp.addRule(CENTER_IN_PARENT);
			loadingLayout.addView(loadingProgress, progressLp);
		}


		backgroundView = new FocusImageView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(backgroundView, lp);

		FocusLinearLayout speedLayout = new FocusLinearLayout(context);
		speedLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams speedLayoutLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		speedLayoutLP.addRule(CENTER_HORIZONTAL);
		speedLayoutLP.topMargin = ScaleUtil.scale(405);
		addView(speedLayout, speedLayoutLP);


		speedText = DrawableUtil.createTextView(context, ColorPalette.colorWhite40, "正在加载", ScaleUtil.scale(30));
		LinearLayout.LayoutParams  nameLP = new  LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		speedLayout.addView(speedText,nameLP);
		unitText =  DrawableUtil.createTextView(context, ColorPalette.colorWhite40,"", ScaleUtil.scale(30));
		speedLayout.addView(unitText, new  LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		titleView = DrawableUtil.createTextView(context, ColorPalette.colorWhite80, "", ScaleUtil.scale(54));
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		lp = new LayoutParams(ScaleUtil.scale(1440), LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, ScaleUtil.scale(487), 0, 0);
		lp.addRule(CENTER_HORIZONTAL);
		addView(titleView, lp);

		definitionIcon = new FocusImageView(context);
		lp = new LayoutParams(ScaleUtil.scale(84), ScaleUtil.scale(40));
		lp.addRule(CENTER_HORIZONTAL);
		lp.setMargins(0, ScaleUtil.scale(588), 0 , 0);
		addView(definitionIcon, lp);
		definitionIcon.setVisibility(INVISIBLE);

		hintText = DrawableUtil.createTextView(context, ColorPalette.colorWhite40,
				"按『上』、『下』键选集，按『菜单』键切换清晰度", ScaleUtil.scale(30));
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_HORIZONTAL);
		lp.setMargins(0, ScaleUtil.scale(958),0,0);
		addView(hintText,lp);
	}


	@Override
	public boolean onGetKeyUp(final int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			PlayData pdd = PlayInfoCenter.getPlayData();
			// Back is handled only when there is no play data or it has no rect. In that case
			// overlays are hidden, the frame layout is emptied and made transparent, and a user
			// exit is sent. Otherwise back is not consumed and super is not called.
			if (pdd == null || pdd.getRect() == null) {
				ViewMessageSender.showWatermask(false, null);
				ViewMessageSender.showLoadingTip(false);
				PlayStateHolder param = PlayInfoCenter.getPlayParams();
				if (param != null && null != param.getFrameLayout()){
					param.getFrameLayout().removeAllViews();
					param.getFrameLayout().setBackgroundColor(0);
				}
				WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.exit, "userexit"));
				consumed = true;
			}
		}else if(KeyEvent.KEYCODE_MENU == keyCode){
			ViewMessageSender.showUniversalMenuWith(true, Integer.valueOf(3));
			consumed = true;
		} else if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
			ViewMessageSender.showUniversalMenuWith(true, Integer.valueOf(1));
			consumed = true;
		} else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
			ViewMessageSender.showUniversalMenuWith(true, Integer.valueOf(2));
			consumed = true;
		} else {
			consumed = super.onGetKeyUp(keyCode, event);
		}
		return consumed;
	}
	

	/**
	 * speedText is not reset here. onShow puts the loading text back the next time the page is
	 * shown.
	 */
	public void clearContent() {
		titleView.setText("");
		unitText.setText("");
		// Also resets definition to an empty string and hides the icon.
		setDefinition(null);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_REFRESH:
				// The dots cycle by length, 1 to 2 to 3 and back to 1. Any other length, such as
				// empty after clearContent, is left unchanged, but the loop is still rescheduled.
				String text = unitText.getText().toString();
				if(".".length() == text.length()){
					unitText.setText("..");
				}else if("..".length() == text.length()){
					unitText.setText("...");
				}else if("...".length() == text.length()){
					unitText.setText(".");
				}
				scheduleRefresh(MSG_REFRESH,1000);
				break;
		}
		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}



	/**
	 * 取消message
	 */
	private void cancelRefresh(int msgid) {
		if (null != handler) {
			handler.removeMessages(msgid);
		}
	}

	/**
	 * 触发刷新
	 * 
	 * @param msgid
	 *            消息
	 * @param delay
	 *            延迟多少毫秒后触发
	 */
	private void scheduleRefresh(int msgid, long delay) {
		if (null != handler) {
			handler.sendEmptyMessageDelayed(msgid, delay);
		}
	}


	/**
	 * When true, the full page parts are hidden and the small loading layout over the play rect
	 * gets the gradient and a spinning progress view. When false, the gradient moves to the full
	 * background and the spinner stops. A fresh gradient is built on each call and used by only
	 * one of the two views.
	 */
	public void setScaleViewVisibility(boolean allInvisible){
		GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ColorPalette.colorDarkBlue, ColorPalette.colorNavy});
		backgroundView.setBackgroundDrawable(allInvisible ? null : grad);
		backgroundView.setVisibility(allInvisible ? INVISIBLE : VISIBLE);
		titleView.setVisibility(allInvisible ? INVISIBLE : VISIBLE);
		speedText.setVisibility(allInvisible ? INVISIBLE : VISIBLE);
		unitText.setVisibility(allInvisible ? INVISIBLE : VISIBLE);
		definitionIcon.setVisibility(allInvisible ? INVISIBLE : VISIBLE);
		hintText.setVisibility(allInvisible ? INVISIBLE : VISIBLE);
		loadingLayout.setVisibility(allInvisible ? VISIBLE : INVISIBLE);
		loadingLayout.setBackgroundDrawable(allInvisible ? grad : null);
		// This runs after the general toggle, so an empty definition keeps the icon hidden in
		// either mode.
		if(TextUtils.isEmpty(definition)){
			definitionIcon.setVisibility(INVISIBLE);
		}
		if(null != loadingProgress){
			if(allInvisible){
				loadingProgress.startRotation();
			}else{
				loadingProgress .cancelRotation();
			}
		}
	}

}
