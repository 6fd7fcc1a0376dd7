/*
 * Hosts a video player inside a relative layout and switches it between a small window at given
 * bounds and a full-screen layout. The first play() inflates a layout and creates a render helper
 * and player pair, picked from the play info's type and subtype. Later calls reuse that pair,
 * reset it and start playback into the bounds rectangle. setScaleMode resizes the layout params
 * and display rect, and saves the play mode when shrinking so it can be restored when enlarging.
 * Most getters and setters forward to the player and fall back to a default when there is no
 * player yet; queryPlayer and setPlayerText act only while full screen.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quadarix.data.PlayInfo;
import com.quadarix.data.VoiceParams;
import com.quadarix.baseView.play.PlayItem;
import com.quadarix.config.AppConfig;
import com.quadarix.player.render.DanmuRender;
import com.quadarix.player.render.KidLiveRender;
import com.quadarix.player.render.RenderHelper;
import com.quadarix.player.control.DanmuPlayer;
import com.quadarix.player.control.KidLivePlayer;
import com.quadarix.player.control.PlayerController;
import com.quadarix.player.control.PlayerEventListener;
import com.quadarix.player.control.PlayerStateListener;
import com.quadarix.helper.DimenUtil;
import com.quadarix.helper.LogUtil;
import com.quadarix.kids.R;

public class ScalePlayView extends RelativeLayout {	

	
	/**
	 * Kept from the constructor; init() uses it to create the inflater, and play() uses it to
	 * scale the inflated layout.
	 */
	private Context context = null;
	
	/**
	 * Stays null until the first play(), which creates it together with renderHelper; this is why
	 * most methods check it first.
	 */
	PlayerController player = null;
	
	private FrameLayout playFrame = null;
	private RenderHelper renderHelper = null;
	
	private View playView = null;
	
	private boolean scaleFlag = false;
	ScalePlayCallback callback = null;
	
	/**
	 * Stored by play() and read by setScaleMode(false) to size the layout params and the display
	 * rect of the small window.
	 */
	private PlayItem playBounds = null;
	/**
	 * True means full screen; play() clears it, setScaleMode sets it, and queryPlayer and
	 * setPlayerText act only while it is true.
	 */
	private boolean large = true;
	
	private LayoutParams layoutParams = null;

	/**
	 * Filled by play() from the bounds as inclusive corners, then passed to player.play().
	 */
	private Rect displayRect = null;
	
	// 缩小时保存的模式，放大时恢复
	private int savedMode = 2;
	
	private LayoutInflater inflater = null;
	
	/**
	 * The listeners are built with this view at construction; play() hands them to the render
	 * helper and the player.
	 */
	PlayerEventListener playerEventListener = new ScalePlayEventListener(this);
	
	private Handler handler = new ScalePlayHandler(this);

	private PlayerStateListener playerStateListener = new ScalePlayStateListener(this);

	private VoiceParams voiceParams = null;
	
	
	public ScalePlayView(Context context)
	{
		super(context);
		this.context = context;
		init();
	}
	
	public ScalePlayView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		this.context = context;
		init();
	}
	
	public ScalePlayView(Context context,AttributeSet attrs,int defStyle)
	{
		super(context,attrs,defStyle);
		this.context = context;
		init();
	}
	
	/**
	 * Runs from every constructor, so the inflater and the rect exist before play() fills them.
	 */
	private void init()
	{
		inflater = LayoutInflater.from(context);
		displayRect = new Rect();
	}
	
	/**
	 * Shrinks back to the small window first, then reports event code 1; callback may be null, for
	 * example after release().
	 */
	final void resetScale()
	{
		// 退出全屏
		setScaleMode(false);
		if(callback != null){
			callback.onEvent(1);
		}
	}
	
	/**
	 * 查询播放器，仅在全屏时有效
	 * @param para1
	 * @param para2
	 * @return
	 */
	public String queryPlayer(int para1,Object para2)
	{
		// An empty string comes back when there is no player or when the view is not full screen.
		String result = "";
		if(player != null && this.large)
		{
			result = player.query(para1, para2);
		}
		return result;
	}
	
	public void exitScaleMode()
	{
		resetScale();
	}
	
	/**
	 * 全屏时向播放器发送文本
	 * 
	 * @param para1
	 */
	public void setPlayerText(String para1){
		if(player != null && large){
			player.setText(para1);
		}
	}
	
	/**
	 * true sends option 9 to the player and false sends option 10.
	 */
	public void setOption(boolean status){
		if(player != null){
			if(status){
				player.setOption(9);
			}else{
				player.setOption(10);
			}
		}
	}
	
	/**
	 * 开始播放
	 */
	public void play(boolean loop,PlayInfo playInfo,PlayItem bounds)
	{
		// An existing player is reset before the new bounds and info are applied; on the first
		// call there is no player yet.
		if(player != null){
			player.reset();
		}
		
		this.playBounds = bounds;
		
		if(bounds != null)
		{
			// Right and bottom are inclusive, so left 100 with width 640 gives right 739. Null
			// bounds keep the previous rect.
			displayRect.left = bounds.left;
			displayRect.top = bounds.top;
			displayRect.right  = bounds.width + bounds.left -1;
			displayRect.bottom = bounds.height + bounds.top -1;
		}
		
		// The pair is chosen only once: once renderHelper is set, later calls reuse it even if the
		// play info's type changes.
		if(renderHelper == null)
		{
			// Type 4 with subtype 7 selects the kid-live layout, render helper and player; any
			// other info gets the danmu ones.
			if(playInfo.type == 4 && playInfo.subType == 7)
			{
				playView = inflater.inflate(R.layout.view_play_kidlive, this,true);
				DimenUtil.getInstance(context).scaleView(playView,true);
				playFrame = (FrameLayout) playView.findViewById(R.id.play_framelayout);

				renderHelper = new KidLiveRender();
				player = new KidLivePlayer();
			}
			else
			{
				playView = inflater.inflate(R.layout.view_play_danmu, this,true);
				DimenUtil.getInstance(context).scaleView(playView,true);
				playFrame = (FrameLayout) playView.findViewById(R.id.play_framelayout);
				renderHelper = new DanmuRender();
				player = new DanmuPlayer();
				
			}
			
		}

		// 初始化播放器相关，这里一开始就注册了监听器
		renderHelper.init(AppConfig.getContext(), playView, playerStateListener);
		
		if(!playInfo.hasSubtitle){
			LogUtil.getInstance().write("");
		}
		
		player.setRepeat( true );
		
		// The application context from AppConfig is passed here, not this view's context, along
		// with the frame, the inclusive rect and the event listener.
		player.play(AppConfig.getContext(),playInfo,renderHelper,playFrame,displayRect,playerEventListener);
		
		// play() always starts in the non-full-screen state even though large starts out true, so
		// clear large to bring the two back in step.
		player.setFullScreen(false);
		this.large = false;
	}
	
	public void stopPlayback() 
	{
		if(player != null){
			player.stopPlayback();
		}
	}
	
	/**
	 * Releases the player and the helper but keeps both references, so later calls still find a
	 * non-null player. Only the callback is cleared.
	 */
	public void release()
	{
		if(null != player)	
		{
			LogUtil.debug("ScalePlayView", "scalePlayView release");
			player.release();
		}
		if(null != renderHelper)
		{
			renderHelper.release();
		}
		
		this.callback = null;
	}

	/**
	 * Reads value key 29 and unboxes it as a Boolean; false when there is no player.
	 */
	public boolean isPlayingNow()
	{
		boolean playing = false;
		if(player != null)
			playing = (Boolean)player.getValue(29);
		
		return playing;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// With no player every key is reported as consumed, so keys stop here.
		boolean result = true;
		if(player != null)
			result = player.dispatchKeyEvent(event);
		return result;
	}
	
	/**
	 * Value key 32 is unboxed as an Integer; 0 when there is no player.
	 */
	public int getCurPlayTime()
	{
		int result = 0;
		if(player != null)
		{
			result = (Integer)player.getValue(32);
		}
		
		return result;
	}
	
	public boolean getIsLarge()
	{
		return this.large;
	}
	
	public boolean getPlayCycleMode()
	{
		boolean mode = false;
		if(player != null)
			mode = player.getCycleMode();
		return mode;
	}
	
	/**
	 * Call only after play(), because player is read here without a check. A null value for key 23
	 * gives 0.
	 */
	public int getPlayIndex()
	{
		int result = 0;
		Object index = player.getValue(23);
		if(index != null)
		{
			result = (Integer)index;
		}
		
		return result;
	}
	
	public PlayInfo getPlayInfo()
	{
		PlayInfo playInfo = null;
		if(player != null)
		{
			playInfo = player.getPlayInfo();
		}
		
		return playInfo;
	}
	
	public int getPlaySourceIndex()
	{
		int result = 0;
		// Same pattern as getPlayIndex, with value key 24.
		Object index = player.getValue(24);
		if(index != null)
		{
			result = (Integer)index;
		}
		
		return result;
	}
	
	
	
	public int getTotlePlayTime()
	{
		int result = 0;
		if(player != null)
		{
			// Value key 33 is unboxed as an Integer; 0 when there is no player.
			result = (Integer)player.getValue(33);
		}
		
		return result;
	}
	
	public VoiceParams getVoiceParams()
	{
		
		if(player != null)
			return player.getVoiceParams();
		else
			return new VoiceParams();
	}
	
	public void setCallback(ScalePlayCallback cb)
	{
		this.callback = cb;
	}
	
	public void setPlayCycleMode(boolean arg0)
	{
		if(player != null){
			player.setCycleMode(arg0);
		}
	}
	
	public void setPlayPause(boolean pause)
	{
		if(player != null)
		{
			if(pause)
			{
				player.pause();
			}
			else
			{
				player.resume(false);
			}
		}
	}
	
	
	public void setScaleMode(boolean large)
	{
		// The params object is created once and then mutated on every call.
		if(layoutParams == null)
		     layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		

		// Full screen sets the params to match_parent with no margins, passes -1 for all four
		// display rect values and restores the saved mode.
		if(large)
		{
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.MATCH_PARENT;
			layoutParams.setMargins(0, 0, 0, 0);
			
			player.setDisplayRect(-1, -1, -1, -1);

			player.setPlayMode(savedMode);
		}
		else
		{			
			// Small mode needs play() to have stored playBounds. The display rect gets left, top,
			// width and height here, not the inclusive corners that play() builds.
			layoutParams.width = playBounds.width;
			layoutParams.height = playBounds.height;
			layoutParams.setMargins(playBounds.left, playBounds.top, 0, 0);
			
			player.setDisplayRect(playBounds.left, playBounds.top, playBounds.width, playBounds.height);

			// The mode is saved before mode 2 is forced; in the other order the saved value would
			// always be 2.
			savedMode = player.getPlayMode();
			player.setPlayMode(2);
		}
		player.setLayoutParams(layoutParams);

		// The player's full-screen flag and the large field are updated last, so they stay in
		// step.
		player.setFullScreen(large);
		this.large = large;
		
		LogUtil.debug("Menu_Debug", "ScalePlayView->setScaleMode:" + large);
	}
	
	public void setSeek(int seekTo)
	{
		if(player != null)
		{ 
			player.seekTo(seekTo);
		}
	}
	
}
