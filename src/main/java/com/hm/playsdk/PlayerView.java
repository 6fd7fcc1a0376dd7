/*
 * A layout that hosts a PlayManager and turns view lifecycle, key events and focus into play
 * commands. Play state itself lives in static PlayInfoCenter data, so resume, store and canResume
 * choose between resuming, pausing and restarting from that shared state. Full-screen (scale mode)
 * is entered through setPlayStatus, which moves focus onto this view and limits focus search to
 * it. It is left through clearPlayerFocus, which restores the earlier focused view and search
 * root. Once finishPlay has nulled the manager, each manager call here is skipped.
 */
package com.hm.playsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.hm.playsdk.base.IPlayerEventListener;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.base.IPlayInfoRequest;
import com.hm.playsdk.info.impl.cycle.define.CyclePlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.stats.BIActionManager;
import com.hm.playsdk.stats.PlayReport;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewConfigManager;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.base.IPlayViewKeyEventListener;
import com.hm.playsdk.viewModule.base.PlayView;
import com.hm.playsdk.define.PlayDefine;
import com.lib.ota.OtaUpdateManager;

/**
 * 播放器统一封装View
 */
@Keep
public class PlayerView extends FocusRelativeLayout implements IPlayViewKeyEventListener{

	/**
	 * Created in each constructor and set to null by finishPlay; isAlive reports whether it is
	 * still held.
	 */
	private PlayManager mPlayManager;

	private boolean mPlayerViewNeedHide;//播放器是否需要被隐藏，初始化&显示设置为false;隐藏设置为true。内部使用

	/**
	 * Small-screen area and its background, drawn under the children in dispatchDraw. mRect is
	 * also the frame area used by the three-argument setFocusStatus.
	 */
	private Rect mRect;
	private Drawable mRectDrawable;
	private FocusDrawable mFocusDrawable;
	private Rect mFocusDrawablePadding;
	/**
	 * Focus frame state pushed in through setFocusStatus. The frame is drawn only when the
	 * drawable and padding are set and alpha is above zero.
	 */
	private float mFocusFrameAlpha;
	private Rect mFocusRect;
	/**
	 * Set by a key down on the non-manager path. A key up without a prior down is swallowed, so a
	 * stray release triggers nothing.
	 */
	private boolean mHasGetKeyDown;
	private boolean mHasGainFocus;
	/**
	 * Search root and focused view from before full-screen, kept so clearPlayerFocus can restore
	 * them.
	 */
	private View mLastSearchRootView;
	private View mLastFocusView;

	public PlayerView(Context context) {
		super(context);
		mPlayManager = new PlayManager();
		init(context);
	}

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPlayManager = new PlayManager();
		init(context);
	}

	public PlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPlayManager = new PlayManager();
		init(context);
	}

	/**
	 * Uses the context itself when it is an Activity; otherwise it asks PlaySDK, which throws
	 * unless an ActivityProvider was registered. The view then starts unfocusable, with unclipped
	 * children, and is bound to the manager.
	 */
	private void init(Context context) {
		Activity activity;
		if(context instanceof  Activity){
			activity = (Activity)context;
			((Activity) context).getWindow().setFormat(PixelFormat.TRANSPARENT);
		}else {
			activity =  PlaySDK.getCurrentActivity();
		}

		activity.getWindow().setFormat(PixelFormat.TRANSPARENT);

		clearFocusDrable();
		setFocusable(false);
		setClipChildren(false);
		mPlayerViewNeedHide = false;
		mPlayManager.bindView(activity, this);
		PlayInfoCenter.creatDisPlayID();
	}

	protected void clearFocusDrable(){
		mFocusParams = new FocusParams(1f, 1f, 0, 0);
		mFocusParams.setFocusDrawable(new FocusDrawable(new ColorDrawable(Color.TRANSPARENT)));
		setFocusPadding(0, 0, 0, 0);
	}

	/**
	 * 创建播放
	 */
	public void startPlay(PlayData data){
		PlayUtil.debugLog("playerview start play");
		if(mPlayManager != null){
			// Clearing the hide flag before posting mShowRunnable lets that task make the view
			// visible. ViewConfigManager is initialised here only if it is not initialised yet.
			mPlayerViewNeedHide = false;
			//初始化viewConfig配置
			if(!ViewConfigManager.isInitialized()){
				PlayUtil.debugLog("PlayerView initViewConfig");
				ViewConfigManager.init(getContext());
			}
			mPlayManager.play(data);
			post(mShowRunnable);
		}
	}
	
	/**
	 * 设置事件监听器
	 */
	public void setPlayEventListener(IPlayerEventListener listener){
		if(mPlayManager != null){
			mPlayManager.setEventListener(listener);
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		mHasGainFocus = gainFocus;
		// Unless play info is released, only a small-screen player (scale mode false) reports
		// focus changes to the manager.
		if (!PlayInfoCenter.isRelease()) {
			Object property = getPlayStatus(PlayDefine.PLAY_STATUS.GET_SCALEMODE);
			if(property instanceof Boolean && !(Boolean) property && mPlayManager != null) {
				mPlayManager.onFocusChange(gainFocus, direction);
			}
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//如果按了console的音量键就不再分发播放器的事件了
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE) {
			// Returning false leaves volume keys to other handlers.
			return false;
		}
		boolean consumedFlag = false;
		if (PlayInfoCenter.isRelease()) {
			consumedFlag = false;
		} else {
			PlayInfoCenter.getPlayParams();
			// The manager gets the first chance, but its consumption counts only while neither the
			// list nor the exit view is shown.
			if (mPlayManager != null && mPlayManager.onKeyEvent(event)
					&& !PlayUtil.viewIsShow("list")
					&& !PlayUtil.viewIsShow("exit")) {
				IPlayInfo playInfo = PlayInfoCenter.getPlayInfo();
				if (PlayInfoCenter.getPlayParams().isStarted()) {
					// For a started cycle play, releasing center or enter opens the list. Every
					// other key the manager consumed is reported as consumed.
					if (event.getAction() == KeyEvent.ACTION_UP
							&& (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
							&& playInfo instanceof CyclePlayInfo) {
						ViewMessageSender.showList(true);
						return true;
					}
				}
				return true;
			} else {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					mHasGetKeyDown = true;
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					if (!mHasGetKeyDown) {
						PlayUtil.debugLog("has not catch keyDown for this event,return");
						return true;
					} else {
						mHasGetKeyDown = false;
					}
				}
				// In scale mode while playing, back is first offered to the children. If none take
				// it, the key up leaves full-screen and restores focus; the key counts as consumed
				// either way. Other keys pin focus search to this view before normal dispatch.
				Object property = getPlayStatus(PlayDefine.PLAY_STATUS.GET_SCALEMODE);
				if (property instanceof Boolean && ((Boolean) property)) {
					if (isScaleAble()) {//全屏模式
						if (KeyUtil.getKeyCode(event) == 4) {//back键
							if (!super.dispatchKeyEvent(event)) {
								if (event.getAction() == KeyEvent.ACTION_UP) {
									setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, false);
									clearPlayerFocus();
								}
							}
							return true;
						} else {

							FocusManagerLayout manager = KeyUtils.findFocusManagerLayout(this);
							if (manager != null) {
								manager.setRootViewOfFocusSearch(this);
							}
						}
					}
					return super.dispatchKeyEvent(event);
				} else {
					// In small-screen mode the event skips child dispatch and goes straight to
					// onKeyUp or onKeyDown.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						return onKeyUp(event.getKeyCode(), event);
					} else {
						return onKeyDown(event.getKeyCode(), event);
					}
				}
			}
		}
		return consumedFlag;
	}

	private boolean dispatchKeyEventToChildren(KeyEvent event) {
		View childView = getFocusedChild();
		if (childView != null) {
			return childView.dispatchKeyEvent(event);
		}
		return false;
	}

	/**
	 * Puts back the search root saved by setFullPlayMode and forgets it, so a second call does
	 * nothing.
	 */
	private void restoreRootSearchView() {
		FocusManagerLayout manager = DrawableUtil.getManagerLayout();
		if (mLastSearchRootView != null && manager != null) {
			manager.setRootViewOfFocusSearch(mLastSearchRootView);
			mLastSearchRootView = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return onGetKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return onGetKeyUp(keyCode, event);
	}

	/**
	 * In scale mode, a started play with a non-back key and no list or exit view sends the event
	 * as message 21 and is consumed. Otherwise the key command handler decides through
	 * dispatchMsg. If it declines, PlayUtil.consumeBaseKeyEvent gets a last chance, so the key
	 * does not travel further.
	 */
	@Override
	public boolean onGetKeyDown(int keyCode, KeyEvent event) {
		boolean consumedFlg = false;
		Object property = getPlayStatus(PlayDefine.PLAY_STATUS.GET_SCALEMODE);
		// Only an actual false returns early; a null status, as after finishPlay, goes through the
		// scale-mode handling.
		if(property instanceof Boolean && !(Boolean)property) {

			return false;
		} else {
			consumedFlg = PlayInfoCenter.getPlayParams().isStarted()
					&& KeyUtil.getKeyCode(event) != 4//back不传递
					&& !PlayUtil.viewIsShow("list")
					&& !PlayUtil.viewIsShow("exit");
					
			if (consumedFlg) {
				MsgControllerWithObj msg = new MsgControllerWithObj(21, "playAd", event);
				WorkMsgCenter.getInstance().sendMsg(msg);
			} else {
				MsgControllerWithObj msg = new MsgControllerWithObj(CommandIds.KEY_ID, "onKeyDown", event);
				Object obj = WorkMsgCenter.getInstance().dispatchMsg(msg);
				consumedFlg = obj instanceof Boolean && ((Boolean)obj).booleanValue();
			}
			if (!consumedFlg) {
				consumedFlg = PlayUtil.consumeBaseKeyEvent(event);//消化其它按键，防止向后传递
			}
		}
		return consumedFlg;
	}

	/**
	 * In small-screen mode, a center or enter release while focused switches scale mode on and is
	 * consumed. In scale mode, a back release while playing marks the view focused and refocuses
	 * the view saved before full-screen. The same message routing as onGetKeyDown follows, falling
	 * back to the layout's own onKeyUp.
	 */
	@Override
	public boolean onGetKeyUp(int keyCode, KeyEvent event) {
		if (PlayInfoCenter.isRelease()) {
			return false;
		}

		boolean consumedFlg = false;
		Object property = getPlayStatus(PlayDefine.PLAY_STATUS.GET_SCALEMODE);
		if(property instanceof Boolean && !(Boolean)property) {
			if (mHasGainFocus && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
					|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, true);
				consumedFlg = true;
			}
			return consumedFlg;
		} else {
			if (KeyUtil.getKeyCode(event) == 4) {
				if (isScaleAble()) {
					mHasGainFocus = true;
					if (DrawableUtil.getManagerLayout() != null && mLastFocusView != null) {
						DrawableUtil.getManagerLayout().setFocusedView(mLastFocusView, -1);
					}
				}
			}
			consumedFlg = PlayInfoCenter.getPlayParams().isStarted()
					&& 4 != KeyUtil.getKeyCode(event)
					&& !PlayUtil.viewIsShow("list")
					&& !PlayUtil.viewIsShow("exit");
			if (consumedFlg) {
				MsgControllerWithObj msg = new MsgControllerWithObj(21, "playAd", event);
				WorkMsgCenter.getInstance().sendMsg(msg);
			} else {
				MsgControllerWithObj msg = new MsgControllerWithObj(CommandIds.KEY_ID, "onKeyUp", event);
				Object obj = WorkMsgCenter.getInstance().dispatchMsg(msg);
				consumedFlg = obj instanceof Boolean && ((Boolean)obj).booleanValue();
			}
			if (!consumedFlg) {
				consumedFlg = super.onKeyUp(keyCode, event);
			}
			return consumedFlg;
		}
	}
	
	private boolean isScaleAble(){
		return mPlayManager != null && mPlayManager.isPlaying();
	}
	
	public Object getPlayStatus(int controllerType){
		if(mPlayManager != null){
			return mPlayManager.getProperty(controllerType);
		}
		// Null once the manager is released; callers test instanceof Boolean, so null matches
		// neither their true nor their false checks.
		return null;
	}
	
	public void setPlayStatus(int controllerType, Object property){
		if(mPlayManager != null){
			// Scale mode changes need the focus manager layout; without one the change is dropped
			// entirely. Entering saves the focused view, takes focus, sets the property, then
			// posts mResumeRunnable. Leaving restores focus before the property is set.
			if(PlayDefine.PLAY_STATUS.SET_SCALEMODE == controllerType && property instanceof Boolean){
				FocusManagerLayout manager = DrawableUtil.getManagerLayout();
				if(manager != null){
					if((Boolean)property){
						mLastFocusView = manager.getFocusedView();
						setFullPlayMode();
						mPlayManager.setProperty(controllerType, property);
						post(mResumeRunnable);
					}else{
						clearPlayerFocus();
						mPlayManager.setProperty(controllerType, property);
					}
				}
			}else{
				mPlayManager.setProperty(controllerType, property);
			}
			
		}
	}

	/**
	 * Returns early without a focus manager layout. The focused view and the search root are each
	 * saved only if none is held yet, so repeated calls keep the state from before the first
	 * entry.
	 */
	private void setFullPlayMode() {
		FocusManagerLayout manager = DrawableUtil.getManagerLayout();
		if (manager == null) {
			return;
		}
		this.setFocusable(true);
		//播放器获得焦点时，不显示升级弹框
		OtaUpdateManager.getInstance().setShowDialog(false);
		if(mLastFocusView == null){
			mLastFocusView = DrawableUtil.getManagerLayout().getFocusedView();
		}
		manager.setFocusedView(this, -1);
		if (mLastSearchRootView == null) {
			mLastSearchRootView = manager.getRootSearchView();
			manager.setRootViewOfFocusSearch(this);
		}
	}
	
	private void clearPlayerFocus(){
		// The update dialog is re-enabled only when a view had been saved. Focus returns to that
		// view only if it is still focusable and shown, and the saved reference is cleared in
		// every case.
		setFocusable(false);
		restoreRootSearchView();
		if(mLastFocusView != null){
			//焦点离开播放器时，恢复升级弹框显示
			OtaUpdateManager.getInstance().setShowDialog(true);
			if(mLastFocusView.isFocusable() && mLastFocusView.isShown()){
				FocusManagerLayout manager = DrawableUtil.getManagerLayout();
				if(manager != null){
					manager.setFocusedView(mLastFocusView, -1);
				}
			}
			mLastFocusView = null;
		}
	}
	
	/**
	 * 显示提示
	 */
	public void showTip(String showTime,final boolean isAd){
		if(mPlayManager != null){
			mPlayManager.showTip(showTime, isAd);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching releases the manager through finishPlay; after that isAlive returns false and
		// later play calls do nothing.
		if(mPlayManager != null){
			PlayUtil.debugLog("PlayerView.onDetachedFromWindow", "finish player ....!!!");
			finishPlay();
		}
	}
	
	/**
	 * 直接播放视频
	 */
	public void resume(){
		PlayUtil.debugLog("playerview resume play");
		// A restart is needed when there is no play data or requester, or when the request is
		// live. A started play only gets SET_PLAYPAUSE true. Otherwise a restart, a missing
		// current item, or a latest BI record that is not resumable or not loading leads to
		// startPlay. Only a resumable record while loading gets SET_PLAYPAUSE true instead.
		if(!PlayInfoCenter.isRelease()){
			IPlayInfoRequest request = PlayInfoCenter.getRequester();
			boolean restart = PlayInfoCenter.getPlayData() == null ||
					request == null || request.isLive();
			if(PlayInfoCenter.getPlayParams().isStarted()){
				setPlayStatus(PlayDefine.PLAY_STATUS.SET_PLAYPAUSE, true);
			}else{
				if(restart){
					startPlay(PlayInfoCenter.getPlayData());
				}else{
					if(PlayInfoCenter.getPlayParams().getCurrentItem() == null){
						startPlay(PlayInfoCenter.getPlayData());
					}else{
						PlayReport report = BIActionManager.getInstance().getLatestRecord();
						if(report != null && report.currentCase().resumable && PlayInfoCenter.getPlayParams().isLoading()){
							setPlayStatus(PlayDefine.PLAY_STATUS.SET_PLAYPAUSE, true);
						}else{
							startPlay(PlayInfoCenter.getPlayData());
						}

					}
				}
			}
			mPlayerViewNeedHide = false;
			post(mShowRunnable);
		}
	}
	
	/**
	 * 直接播放视频
	 */
	public void resume(PlayData data){
		// Null data is ignored; after a release, any data starts a new play.
		if(data != null){
			if(PlayInfoCenter.isRelease()){
				startPlay(data);
			}else{
				PlayData d = PlayInfoCenter.getPlayData();
				// Identity, not equals: an equal but distinct PlayData object starts a new play.
				if(d != null && d == data){//数据一致，直接resume 
					resume();
				}else{
					startPlay(data);
				}
			}
		}
	}
	
	/**
	 * 播放器是否可以恢复播放
	 */
	public boolean canResume(){
		// Same decision as resume(), except that missing play data does not count toward a restart
		// here; a null PlayStateHolder gives false.
		IPlayInfoRequest request = PlayInfoCenter.getRequester();
		boolean restart = request == null || request.isLive();
		PlayStateHolder params = PlayInfoCenter.getPlayParams();
		if(params != null){
			if(params.isStarted()){
				return true;
			}else{
				if(!restart && params.getCurrentItem() != null){
					PlayReport report = BIActionManager.getInstance().getLatestRecord();
					if(report != null && report.currentCase().resumable && params.isLoading()){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 停止播放
	 */
	public void store(){
		PlayUtil.debugLog("playerview store play");
		if(!PlayInfoCenter.isRelease()){
			IPlayInfoRequest request = PlayInfoCenter.getRequester();
			boolean restart = PlayInfoCenter.getPlayData() == null ||
					request == null || request.isLive();
			// A started play, or a non-live one with data and requester, gets SET_PLAYPAUSE false;
			// only a play that would restart anyway is stopped. Either way the view is hidden and
			// flagged, so a pending mShowRunnable does not show it again.
			if(PlayInfoCenter.getPlayParams().isStarted() || !restart){
				setPlayStatus(PlayDefine.PLAY_STATUS.SET_PLAYPAUSE, false);
			}else{
				stopPlay();
			}
			mPlayerViewNeedHide = true;
			setVisibility(View.INVISIBLE);
		}
	}
	
	public void stopPlay(){
		setPlayStatus(PlayDefine.PLAY_STATUS.SET_STOPPLAY, true);
	}

	/**
	 * 销毁播放器
	 */
	public void finishPlay(){
		// Focus is restored first, then the manager is released and nulled, so a second call
		// repeats only the focus step.
		if(DrawableUtil.getManagerLayout() != null){
			clearPlayerFocus();
		}
		if(mPlayManager != null){
			mPlayManager.release();
			mPlayManager = null;
		}
		mPlayerViewNeedHide = false;
	}
	
	/**
	 * Sends the stop command, stops the manager, then hides and flags the view as store() does.
	 */
	public void clearPlay(){
		stopPlay();
		if(mPlayManager != null){
			mPlayManager.stop();
		}
		mPlayerViewNeedHide = true;
		setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Each call records fullscreen as visibility other than VISIBLE in the play params, even
		// when nothing changed. Only a real change reruns focus logic: becoming visible re-enters
		// full-screen when controls are shown, and anything else leaves it.
		int preVisible = getVisibility();
		super.setVisibility(visibility);
		
		if (!PlayInfoCenter.isRelease()) {
			PlayStateHolder params = PlayInfoCenter.getPlayParams();
			if (params != null) {
				params.setFullscreen(visibility != View.VISIBLE);
			}
		}
		
		if(preVisible != visibility){
			if(visibility == View.VISIBLE){
				mPlayerViewNeedHide = false;
				PlayStateHolder holder = PlayInfoCenter.getPlayParams();
				if(holder != null){
					if(holder.isShowControls()){
						setFullPlayMode();
						post(mResumeRunnable);
					}
				}
			}else{
				mPlayerViewNeedHide = true;
				clearPlayerFocus();
			}
		}
	}

	/**
	 * Posted by startPlay and resume. It reads the flag when it runs, so a store or clearPlay in
	 * between keeps the view hidden.
	 */
	private Runnable mShowRunnable = new Runnable() {
		
		@Override
		public void run() {
		    if(!mPlayerViewNeedHide){
		        setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Posted after entering full-screen, so the view module is shown after the current message; it
	 * does nothing once the manager is released.
	 */
	private Runnable mResumeRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(mPlayManager != null){
				PlayView view = mPlayManager.getViewModule();
				if(view != null){
					view.show(null);
				}
			}
		}
	};

	public void setSmallBackground(Rect rect){
		setSmallRect(rect, new ColorDrawable(Color.BLACK));
	}

	/**
	 * 小屏展示Rect以及相应Drawable
	 */
	public void setSmallRect(Rect rect, Drawable background){
		mRect = rect;
		mRectDrawable = background;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The small-screen background goes under the children, while the focus frame goes over
		// them and is skipped in scale mode.
		if(mRectDrawable != null && mRect != null){
			mRectDrawable.setBounds(mRect);
			mRectDrawable.draw(canvas);
		}

		super.dispatchDraw(canvas);

		//画焦点
		Object property = getPlayStatus(PlayDefine.PLAY_STATUS.GET_SCALEMODE);
		if (((property instanceof Boolean) && (Boolean) property)) {
			return;
		}

		if(mFocusDrawable != null && mFocusDrawablePadding != null && mFocusFrameAlpha > 0){
			// The frame grows outward by the scaled padding. With area (100,50,500,350), padding
			// 10 on each side and a scale of 1, the bounds are (90,40,510,360); an alpha of 0.6
			// becomes 153.
			mFocusDrawable.setBounds(new Rect(mFocusRect.left - ScaleUtil.scale(mFocusDrawablePadding.left),
					mFocusRect.top - ScaleUtil.scale(mFocusDrawablePadding.top),
					mFocusRect.right + ScaleUtil.scale(mFocusDrawablePadding.right),
					mFocusRect.bottom + ScaleUtil.scale(mFocusDrawablePadding.bottom)));
			mFocusDrawable.setAlpha((int)(mFocusFrameAlpha * 255));
			mFocusDrawable.draw(canvas);
		}
	}

	public void setFocusStatus(Rect displayRect, float alpha, FocusDrawable focusDrawable, Rect focusPadding){
		this.mFocusFrameAlpha = alpha;
		this.mFocusDrawable = focusDrawable;
		this.mFocusDrawablePadding = focusPadding;
		mFocusRect = displayRect;
		this.postInvalidate();
	}

	/**
	 * Uses the rect from setSmallRect as the frame area; postInvalidate schedules the redraw, so
	 * callers need not be on the UI thread.
	 */
	public void setFocusStatus(float alpha, FocusDrawable focusDrawable, Rect focusPadding){
		this.mFocusFrameAlpha = alpha;
		this.mFocusDrawable = focusDrawable;
		this.mFocusDrawablePadding = focusPadding;
		mFocusRect = mRect;
		this.postInvalidate();
	}
	
	public boolean isAlive(){
		return mPlayManager != null;
	}


}
