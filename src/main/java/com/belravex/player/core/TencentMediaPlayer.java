/*
 * Adapts the KTTV player SDK to the app's MediaPlayerInterface. The constructor gets a video view
 * and a media player from the SDK's proxy factory, adds the view to the given FrameLayout and
 * registers each listener field on the player. Playback starts through setIdAndPlay or
 * setDataSourceAndPlay. From then on, SDK callbacks move the integer mPlayerState and are
 * forwarded to MediaEventCallback as EVENT_MEDIA_* codes with Bundle extras. Logo and watermark
 * updates are posted to PlayerHandler with a 90 ms delay instead of being sent at once. After
 * destroy, mMediaPlayer is null and the methods that check it do nothing.
 */
package com.belravex.player.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belravex.log.PlayerLog;
import com.belravex.player.helper.PlayDataDefine;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IMediaPlayer;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IProxyFactory;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IVideoViewBase;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_NetVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_PlayerVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_SDKMgr;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_UserInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class TencentMediaPlayer implements MediaPlayerInterface {
	private static final String TAG = "TencentPlayer";
	
	/**
	 * Message codes for PlayerHandler. Both are always posted with a 90 ms delay, and destroy
	 * drops any still queued.
	 */
	private static final int MSG_LOGO_WATER_INFO = 112;
	private static final int MSG_SHOW_LOGO_WATER = 113;
	
	
	private Context mContext = null;
	/**
	 * View returned by translateView(). It is the child added to mViewHolder and the view whose
	 * layout params setVideoRegion rewrites.
	 */
	private View mDrawImgSurface = null;
	
	private KTTV_IVideoViewBase mVideoView = null;
	private KTTV_IMediaPlayer mMediaPlayer = null;
	
	/**
	 * Factory from the SDK manager. If it is null, the constructor returns early and mMediaPlayer
	 * stays null.
	 */
	private KTTV_IProxyFactory mfactory = null;
	private KTTV_SDKMgr sdkMgr;
	
	private FrameLayout mViewHolder = null;
	
	private MediaEventCallback mediaEventCallback = null;
	
	/**
	 * Playable length in ms. A value of 0 means unknown, so getLength falls back to the SDK
	 * duration. It is reset to 0 on each open and set by onNetVideoInfo.
	 */
	private long mDuration = 0;


	/**
	 * Current video region. A width and height of -1 mean no region was given, which matches the
	 * MATCH_PARENT layout the constructor uses. setVideoRegion compares against these values to
	 * skip repeated calls.
	 */
	private int region_x = 0;
	private int region_y = 0;
	private int region_w = -1;
	private int region_h = -1;

	/**
	 * Display mode from setDisplayMode. setVideoRegion passes 0 to setXYaxis when this is 0, and 1
	 * for any other value.
	 */
	private int mCurrentSize = 0;
	
	/**
	 * True between buffering-start info 21 and buffering-end info 22. While it is set,
	 * onVideoPrepared holds back EVENT_MEDIA_PREPARED and marks skipOnprepareNotifyWhileBuffering,
	 * so the buffering-end info sends the event instead.
	 */
	private boolean isBuffering = false;
	private boolean skipOnprepareNotifyWhileBuffering = false;
	/**
	 * Read only by onCompletion. See stop for when it is set and cleared.
	 */
	private boolean skip_complete_message = false;
	
	// 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed, 7 released, -1 error
	private volatile int mPlayerState;
	/**
	 * When true, onVideoPrepared starts playback at once. resume sets it; pause clears it only
	 * when the state is none of 1 to 5.
	 */
	private boolean mStartWhenPrepared = true;
	/**
	 * Set by a user pause, and onVideoPrepared does not autostart while it is true. Opening a
	 * video clears it, and so does a resume that starts playback.
	 */
	private boolean mIsUserPause;
	/**
	 * Set when a pre-roll ad starts playing. The next onVideoPreparing then reports
	 * EVENT_MEDIA_PREAD_COMPLETED once and clears it.
	 */
	private boolean isCallbackedMediaPreadStartplay;
	/**
	 * SDK definition code of the current stream, derived in onNetVideoInfo and updated by
	 * switchDefinition. It is null until the first video info arrives, and while null any switch
	 * request goes through.
	 */
	private String mCurDefinition = null;

	private KTTV_UserInfo userinfo = null;
	private KTTV_PlayerVideoInfo videoInfo = null;
	
	private long mAdStartTime = 0;
	/**
	 * Requested start offset in ms from setIdAndPlay. onNetVideoInfo compares it with the trailer
	 * length.
	 */
	private long mStartPositionMilSec = 0;
	
	/**
	 * Set after a trailer replay so that the next non-replay trailer status is not sent. That next
	 * call clears it.
	 */
	private  boolean skipTrailerMessage = false;
	
	private String mCid = ""; // 腾讯videoinfo的COVER_ID
	
	/**
	 * Created in the constructor only once the factory is non-null. Every delayed logo message
	 * goes through it.
	 */
	private PlayerHandler playerHandler;
	
	private KTTV_IMediaPlayer.OnLogoPositonlistener mOnLogoPositonlistener = new KTTV_IMediaPlayer.OnLogoPositonlistener() {
		@Override
		public void onOriginalLogoPosition(KTTV_IMediaPlayer tvkmediaplayer, int x, int y, int h, int w,
				boolean bfull) {
			PlayerLog.d(TAG, "onOriginalLogoPosition isShow: " + bfull + ",x: " + x + ",y: " + y + " ,h: "
					+ h + " ,w: " + w);
			// Only the original logo position is forwarded. Its coordinates and the bfull flag go
			// into the Bundle, and sendLogoInfo later adds the video size before sending it on.
			Message msg = Message.obtain();
			msg.what = MSG_LOGO_WATER_INFO;  
			msg.obj = tvkmediaplayer;
			Bundle logobundle = new Bundle();
			logobundle.putInt("Xaxis", x);
			logobundle.putInt("Yaxis", y);
			logobundle.putInt("height", h);
			logobundle.putInt("width", w);
			logobundle.putBoolean("isShow", bfull);
			msg.setData(logobundle);
			playerHandler.sendMessageDelayed(msg, 90);
		}

		@Override
		public void onLogoPosition(KTTV_IMediaPlayer tvkmediaplayer, int x, int y, int h, int w,
				boolean bfull) {
			// This position callback only logs and posts nothing.
			PlayerLog.d(TAG, "onLogoPosition isShow: " + bfull + ",x: " + x + ",y: " + y + " ,h: "
					+ h + " ,w: " + w);
		}
	};
	
	 private KTTV_IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new KTTV_IMediaPlayer.OnVideoSizeChangedListener(){
		@Override
		public void onVideoSizeChanged(KTTV_IMediaPlayer player, int width, int height) {
			PlayerLog.i(TAG, "onVideoSizeChanged, width: " + width + ", heigth: " + height);
			// Posts an empty Bundle, so sendLogoInfo reports only the video width and height.
			Message msg = Message.obtain();
			msg.what = MSG_LOGO_WATER_INFO;  
			msg.obj = player;
			Bundle logobundle = new Bundle();
			msg.setData(logobundle);
			playerHandler.sendMessageDelayed(msg, 90);
		}
		 
	 };
	
	private KTTV_IMediaPlayer.OnVideoPreparingListener mOnVideoPreparingListener = new KTTV_IMediaPlayer.OnVideoPreparingListener() {
		@Override
		public void onVideoPreparing(KTTV_IMediaPlayer player) {
			PlayerLog.i(TAG, "onVideoPreparing", "");
			// A pre-roll ad was started earlier, so the main video starting to prepare marks the
			// ad's end. Clearing the flag makes this fire once per ad.
			if (isCallbackedMediaPreadStartplay){
				isCallbackedMediaPreadStartplay = false;
				mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PREAD_COMPLETED, new Bundle());
			}
			// The watermark show event goes out 90 ms later through PlayerHandler.
			Message msg = Message.obtain();
			msg.what = MSG_SHOW_LOGO_WATER;  
			playerHandler.sendMessageDelayed(msg, 90);
		}
	};

	private KTTV_IMediaPlayer.OnPreAdListener mOnPreAdPreparedListener = new KTTV_IMediaPlayer.OnPreAdListener() {
		@Override
		public void onPreAdPreparing(KTTV_IMediaPlayer player) {
			PlayerLog.i(TAG, "onPreAdPreparing");

		}

		@Override
		public void onPreAdPrepared(KTTV_IMediaPlayer player, long adDuration) {
			PlayerLog.i(TAG, "onPreAdPrepared", "arg1 : " + adDuration);
			// The ad is started here without waiting for a caller. State 3 lets pause act on it.
			mMediaPlayer.start();
			mPlayerState = 3;
			isCallbackedMediaPreadStartplay = true;
			mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PREAD_STARTPLAY, new Bundle());
		}
	};

	KTTV_IMediaPlayer.OnMidAdListener mOnMidAdListener = new KTTV_IMediaPlayer.OnMidAdListener() {

		@Override
		public void onMidAdStartCountdown(KTTV_IMediaPlayer player, long countDownMilsec,
				long adDuration) {
			PlayerLog.i(TAG, "onMidAdStartCountdown", "countDownMilsec=" + countDownMilsec + " adDuration=" + adDuration);
			Bundle bundle = new Bundle();
			// The SDK gives times in ms; they are reported in whole seconds by integer division,
			// e.g. 15999 ms becomes 15.
			bundle.putLong("countDownMilsec", countDownMilsec/1000);
			bundle.putLong("adDuration", adDuration/1000);
			mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_MIDAD_START_COUNTDOWN, bundle);
		}

		@Override
		public void onMidAdPlayCompleted(KTTV_IMediaPlayer player) {
			PlayerLog.i(TAG, "onMidAdPlayCompleted", "");
			mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_MIDAD_PLAY_COMPLETED, new Bundle());
		}

		@Override
		public void onMidAdEndCountdown(KTTV_IMediaPlayer player, long adDuration) {
			PlayerLog.i(TAG, "onMidAdEndCountdown", "adDuration=" + adDuration);
			Bundle bundle = new Bundle();
			bundle.putLong("adDuration", adDuration/1000);
			mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_MIDAD_END_COUNTDOWN, bundle);
		}

		@Override
		public void onMidAdCountdown(KTTV_IMediaPlayer player, long countDownMilsec) {
			PlayerLog.i(TAG, "onMidAdCountdown", "countDownMilsec=" + countDownMilsec);
			Bundle bundle = new Bundle();
			bundle.putLong("countDownMilsec", countDownMilsec/1000);
			mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_MIDAD_COUNTDOWN, bundle);
		}

		@Override
		public boolean onMidAdRequest(KTTV_IMediaPlayer player) {
			return false;
		}

	};

	KTTV_IMediaPlayer.OnPostrollAdListener mOnPostrollAdListener = new KTTV_IMediaPlayer.OnPostrollAdListener() {

	
		@Override
		public void onPostrollAdPreparing(KTTV_IMediaPlayer player) {
			mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_POSTROLLAD_PREPARING, new Bundle());
			PlayerLog.i(TAG, "onPostrollAdPreparing", "");
		}

		@Override
		public void onPostrollAdPrepared(KTTV_IMediaPlayer player, long adDuration) {
			// As with the pre-roll ad, the post-roll ad starts as soon as it is prepared and the
			// state becomes 3.
			mMediaPlayer.start();
			mPlayerState = 3;
			mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_POSTROLLAD_STARTPLAY, new Bundle());
			PlayerLog.i(TAG, "onPostrollAdPrepared", "adDuration: " + adDuration);
		}

	};

	KTTV_IMediaPlayer.OnAdClickedListener mOnAdClickedListener = new KTTV_IMediaPlayer.OnAdClickedListener() {

		// Each click callback in this listener only logs.
		@Override
		public void onLandingViewClosed(KTTV_IMediaPlayer player) {
			PlayerLog.i(TAG, "onLandingViewClosed");
		}

		@Override
		public void onAdWarnerTipClick(KTTV_IMediaPlayer player) {
			PlayerLog.i(TAG, "onAdWarnerTipClick");
		}

		@Override
		public void onAdSkipClick(KTTV_IMediaPlayer player, boolean skip) {
			PlayerLog.i(TAG, "onAdSkipClick");
		}

		@Override
		public void onAdReturnClick(KTTV_IMediaPlayer player) {
			PlayerLog.i(TAG, "onAdReturnClick");
		}

		@Override
		public void onAdFullScreenClick(KTTV_IMediaPlayer player) {
			PlayerLog.i(TAG, "onAdFullScreenClick");
		}

		@Override
		public void onAdExitFullScreenClick(KTTV_IMediaPlayer player) {
			PlayerLog.i(TAG, "onAdExitFullScreenClick");
		}
	};

	private KTTV_IMediaPlayer.KttvAdServiceHandler mKttvAdServiceHandler = new KTTV_IMediaPlayer.KttvAdServiceHandler() {

		@Override
		public void onTadStatusUpdate(String tadStatus) {
			PlayerLog.i(TAG, "onTadStatusUpdate", "tadStatus = " + tadStatus);
			Bundle bundle = new Bundle();
			bundle.putString("tadStatus", tadStatus);
			mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_TENCENT_AD_STATUS, bundle);
		}

	};
	
	private KTTV_IMediaPlayer.OnVideoPreparedListener mOnVideoPreparedListener = new KTTV_IMediaPlayer.OnVideoPreparedListener() {
		@Override
		public void onVideoPrepared(KTTV_IMediaPlayer player) {
			PlayerLog.i(TAG, "onVideoPrepared", "mStartWhenPrepared = " + mStartWhenPrepared);
			// Marks the video prepared. resume starts playback directly from this state, and stop
			// and switchDefinition accept it.
			mPlayerState = 2;

			mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_SIZE_CHANGED, new Bundle());

			// If buffering began before preparation finished, EVENT_MEDIA_PREPARED waits for the
			// buffering-end info 22 instead of going out now.
			if (isBuffering) {
				skipOnprepareNotifyWhileBuffering = true;
			} else {
				mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PREPARED, new Bundle());
			}
			// Autostart happens only when no caller asked to hold off and the user has not paused.
			// The logo info is then posted with the SDK player as msg.obj and an empty Bundle.
			if (mStartWhenPrepared && !mIsUserPause) {
				mMediaPlayer.start();
				Message msg = Message.obtain();
				msg.what = MSG_LOGO_WATER_INFO;  
				msg.obj = mMediaPlayer;
				Bundle logobundle = new Bundle();
				msg.setData(logobundle);
				playerHandler.sendMessageDelayed(msg, 90);
				mPlayerState = 3;
				mIsUserPause = false;
				mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_STARTPLAY, new Bundle());
			}
		}
	};

	private KTTV_IMediaPlayer.OnInfoListener mOnInfoListener = new KTTV_IMediaPlayer.OnInfoListener() {
		public boolean onInfo(KTTV_IMediaPlayer player, int model, Object paramObject) {
			// Only codes 21, 22 and 23 change state or send events. Codes 33 and 34 only log, any
			// other code is ignored, and false is returned in every case.
			switch (model) {
			case 22:
				PlayerLog.i(TAG, "onInfo", "buffering end");
				isBuffering = false;
				mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_BUFFERING_END, new Bundle());
				// Sends the EVENT_MEDIA_PREPARED that onVideoPrepared held back while buffering.
				if (skipOnprepareNotifyWhileBuffering) {
					mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PREPARED, new Bundle());
					skipOnprepareNotifyWhileBuffering = false;
				}
				break;
			case 21:
				PlayerLog.i(TAG, "onInfo", "buffering start");
				isBuffering = true;
				mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_BUFFERING_START, new Bundle());
				break;
			case 23:
				PlayerLog.i(TAG, "onInfo", "start rendering");
				// Rendering start sends EVENT_MEDIA_STARTPLAY again, after the one onVideoPrepared
				// may already have sent on autostart.
				mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_STARTPLAY, new Bundle());
				break;
			case 33:
				PlayerLog.i(TAG, "onInfo", "KTTV_PlayerMsg.PLAYER_INFO_START_GET_VINFO");
				break;
			case 34:
				PlayerLog.i(TAG, "onInfo", "KTTV_PlayerMsg.PLAYER_INFO_END_GET_VINFO");
				break;
			default:
				break;
			}

			return false;
		}
	};

	private KTTV_IMediaPlayer.OnCompletionListener mOnCompletionListener = new KTTV_IMediaPlayer.OnCompletionListener() {
		public void onCompletion(KTTV_IMediaPlayer player) {
			PlayerLog.i(TAG, "onCompletion", "");
			// stop操作会调用onCompletion信息，skip此回调给app
			if ((mPlayerState != -1) && !skip_complete_message) {
				mPlayerState = 5;
				mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PLAY_COMPLETE, new Bundle());
			} else { 
				PlayerLog.i(TAG, "onCompletion", "skip onCompletion");
			}
		}
	};

	private KTTV_IMediaPlayer.OnErrorListener mOnErrorListener = new KTTV_IMediaPlayer.OnErrorListener() {
		public boolean onError(KTTV_IMediaPlayer player, int model, int what, int extra, String errMsg, Object object) {
			// Setting state -1 first makes a later onCompletion skip its event, and makes
			// switchDefinition refuse to switch.
			mPlayerState = -1;
			PlayerLog.e(TAG, "onError", "model : " + model + " what : " + what + " extra : "
					+ extra + " paramString : " + errMsg);

			// The download info here always holds the fixed values from
			// getMediaPlayerDownloawInfo.
			Bundle extInfo = getMediaPlayerDownloawInfo();
			int lastDownloadedNum = extInfo.getInt("lastDownloadNum");
			String boss_id = String.valueOf(MediaEventCallback.ERROR_PLAYER_TENCENT);
			Bundle downloadBundle = new Bundle();
			downloadBundle.putInt("type", MediaEventCallback.ERROR_PLAYER_TENCENT);
			downloadBundle.putInt("what", model);
			downloadBundle.putInt("extra", what);
			// The BI string joins the error type, model and what with underscores, e.g. type T,
			// model 101 and what 2 give T_101_2.
			String errorBI = boss_id + "_" + model + "_" + what;
			downloadBundle.putString("BIString", errorBI);
			downloadBundle.putString("lastUrl", extInfo.getString("lastUrl"));
			downloadBundle.putInt("lastDownloadNum", lastDownloadedNum);
			mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PLAY_ERROR, downloadBundle);
			
			PlayerLog.w(TAG, "onError", errorBI);

			return true;
		}
	};
	
	private KTTV_IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new KTTV_IMediaPlayer.OnSeekCompleteListener() {
		public void onSeekComplete(KTTV_IMediaPlayer player) {
			PlayerLog.i(TAG, "onSeekComplete", "");
		}
	};
	
	 private KTTV_IMediaPlayer.OnNetVideoInfoListener mOnNetVideoInfoListener = new KTTV_IMediaPlayer.OnNetVideoInfoListener() {
	        @Override
	        public void onNetVideoInfo(KTTV_IMediaPlayer mediaPlayer, KTTV_NetVideoInfo videoInfo) {                    
	            // For status 8, the pre-play time, given in seconds, becomes the playable length,
	            // e.g. 360 gives 360000 ms. A trailer status event is also sent.
	            if (videoInfo.getSt() == 8) {
	                mDuration = videoInfo.getPrePlayTime() * 1000L;
	                Bundle bundle = new Bundle();
	                bundle.putLong("trailerTime", mDuration);
					// A start offset past the trailer end is dropped: playback seeks to 0 and the
					// event carries trailerReplay true. For example, a start of 400000 ms with a
					// 360000 ms trailer restarts at 0.
					if (mStartPositionMilSec > mDuration) {
						mStartPositionMilSec =0;
						bundle.putBoolean("trailerReplay", true);
						setTime(0);
						if (mediaEventCallback!=null) {
							mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_TRAILER_STATUS, bundle);
						}
						skipTrailerMessage=true;
					}else{
						bundle.putBoolean("trailerReplay", false);
						// After a replay, the next non-replay status is suppressed once. The flag
						// is cleared either way.
						if (!skipTrailerMessage && mediaEventCallback!=null) {
							mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_TRAILER_STATUS, bundle);
						}
						skipTrailerMessage=false;
					}
	                PlayerLog.e(TAG, "onNetVideoInfo", "verify fail and preplaytime is " + mDuration);
	            } else {
	                PlayerLog.i(TAG, "onNetVideoInfo", "verify success  and preplaytime will be set 0 , and duration is " + mediaPlayer.getDuration());
					// Any other status takes the SDK's own duration as the length.
					mDuration = mMediaPlayer.getDuration();
	            }
	            PlayerLog.i(TAG, "onNetVideoInfo", "real duration is " + mDuration);

	            // callback definitions
	            ArrayList<KTTV_NetVideoInfo.DefnInfo> multiBit = videoInfo.getDefinitionList();
	            KTTV_NetVideoInfo.DefnInfo current = videoInfo.getCurDefinition();
	            ArrayList<Integer> definitions = new ArrayList<>();
	            // Each available definition code is mapped to its number, and the numbers are then
	            // sorted ascending for defList.
	            for(KTTV_NetVideoInfo.DefnInfo d: multiBit) {
	                String videoDefinition = d.getmDefn() + ":" + d.getmDefnName();
	                PlayerLog.i(TAG, "onNetVideoInfo", "videoDefinition: " + videoDefinition);
					definitions.add(PlayDataDefine.getDefinitionNumByCode(d.getmDefn()));
	            }
	            Collections.sort(definitions);
				// The current definition is mapped to a number for curDef and back to an SDK code
				// for mCurDefinition. switchDefinition compares against that code.
				int defCode1 = PlayDataDefine.getDefinitionNumByCode(current.getmDefn());
				mCurDefinition = PlayDataDefine.getTencentDefiCodeByNum(defCode1);
	            Bundle bundle = new Bundle();
	            bundle.putInt("curDef", defCode1);
	            bundle.putIntegerArrayList("defList", definitions);
	            mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_DEFINATION, bundle);
	            PlayerLog.i(TAG, "onNetVideoInfo", "current videoDefinition: " + current.getmDefn());
	        }
	    };

	    /**
		 * 截图结果回调
		 */
		private KTTV_IMediaPlayer.OnCaptureImageListener captureListener = new KTTV_IMediaPlayer.OnCaptureImageListener() {
		@Override
		public void onCaptureImageSucceed(KTTV_IMediaPlayer player, int id, int width, int height,
				Bitmap bm) {
			// Capture results are only logged.
			PlayerLog.i(TAG, "onCaptureImageSucceed", "id " + id + " width " + width + " height " + height);
		}

		@Override
		public void onCaptureImageFailed(KTTV_IMediaPlayer player, int id, int errCode) {
			PlayerLog.i(TAG, "onCaptureImageFailed", "arg1 : " + id + " arg2 : " + errCode);
		}
	};

	public TencentMediaPlayer(Context context, FrameLayout viewHolder, 
			MediaEventCallback callback, Rect rect) {
		PlayerLog.i(TAG, "TencentMediaPlayer", "consturctor");
		mContext = context;
		mViewHolder = viewHolder;
		mediaEventCallback = callback;
		// Each early return below leaves mMediaPlayer null, so the guarded methods do nothing. A
		// null factory also leaves playerHandler null.
		sdkMgr = TvTencentSdk.getmInstance().getPlayerObj();
		mfactory = sdkMgr.getProxyFactory();
		if (mfactory == null) {
			PlayerLog.e(TAG, "TencentMediaPlayer", "TVK_SDKMgr.getProxyFactory null");
			return;
		}
		mVideoView = mfactory.createVideoView(context);
		playerHandler = new PlayerHandler(this);
		mMediaPlayer = mfactory.createMediaPlayer(context, mVideoView);
		if (mMediaPlayer == null) {
			PlayerLog.e(TAG, "TencentMediaPlayer", "TVK_MediaPlayerFactory.createMediaPlayer null");
			return;
		}
		mDrawImgSurface = mVideoView.translateView();
		
		FrameLayout.LayoutParams layerPlayParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The rect is treated as inclusive on both edges, so width is right minus left plus one,
		// e.g. left 0 and right 1919 give 1920. Without a rect, the view fills the holder.
		if (rect != null) {
			region_x = rect.left;
			region_y = rect.top;
			region_w = rect.right - rect.left + 1;
			region_h = rect.bottom - rect.top + 1;
			layerPlayParam.leftMargin = region_x;
			layerPlayParam.topMargin = region_y;
			layerPlayParam.rightMargin = 0;
			layerPlayParam.bottomMargin = 0;
			layerPlayParam.width = region_w;
			layerPlayParam.height = region_h;
		}
		mViewHolder.addView(mDrawImgSurface, layerPlayParam);
		// Registers each listener field on the SDK player before any open call.
		mMediaPlayer.setOnVideoPreparingListener(mOnVideoPreparingListener);
		mMediaPlayer.setOnPreAdListener(mOnPreAdPreparedListener);
		mMediaPlayer.setOnVideoPreparedListener(mOnVideoPreparedListener);
		mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
		mMediaPlayer.setOnInfoListener(mOnInfoListener);
		mMediaPlayer.setOnNetVideoInfoListener(mOnNetVideoInfoListener);
		mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
		mMediaPlayer.setOnErrorListener(mOnErrorListener);
		mMediaPlayer.setOnCaptureImageListener(captureListener);
		mMediaPlayer.setOnPostrollAdListener(mOnPostrollAdListener);
		mMediaPlayer.setOnMidAdListener(mOnMidAdListener);
		mMediaPlayer.setOnAdClickedListener(mOnAdClickedListener);
		mMediaPlayer.setKttvAdServiceHandler(mKttvAdServiceHandler);
		mMediaPlayer.setOnLogoPositonlistener(mOnLogoPositonlistener);
		mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
		
		mStartWhenPrepared = true;
		mPlayerState = 0;
		mIsUserPause = false;
		isCallbackedMediaPreadStartplay = false;
	}

	@Override
	public void destroy(boolean noSurface) {
		if (mMediaPlayer != null) {
			PlayerLog.i(TAG, "destroy", "begin");
			// Pending logo messages are dropped first, so none is handled after release.
			playerHandler.removeCallbacksAndMessages(null);
			 // stop sets the completion-skip flag and moves to state 0 before release. The view is
			 // then detached and the player reference cleared, so a second destroy does nothing.
			 stop();
			 mMediaPlayer.release();
			
			mViewHolder.removeView(mDrawImgSurface);
			mViewHolder = null;
			mMediaPlayer = null;
			// State 7 makes switchDefinition refuse to switch.
			mPlayerState = 7;
			
			PlayerLog.d(TAG, "destroy", "done");
		}
	}

	@Override
	public void setDataSourceAndPlay(String path, long position) {
		if (mMediaPlayer != null) {
			mStartWhenPrepared = true;
			mIsUserPause = false;
			PlayerLog.i(TAG, "setDataSourceAndPlay", "url=" + path + " offset=" + position);
			mDuration = 0;
			// A path starting with http is opened as a URL. Any other path is used as both cid and
			// vid, with definition hd and play type 2, the same type setIdAndPlay uses for
			// non-live video. A null path throws NullPointerException here.
			if (path.startsWith("http")) {
				mMediaPlayer.openMediaPlayerByUrl(mContext, path, position, 0);
			} else {
				userinfo = new KTTV_UserInfo();
				userinfo.setLoginCookie("");
				userinfo.setUin("");
				videoInfo = new KTTV_PlayerVideoInfo();
				videoInfo.setCid(path);
				videoInfo.setVid(path);
				videoInfo.setPlayType(2);
				mMediaPlayer.openMediaPlayer(mContext, userinfo, videoInfo, "hd", position, 0);
			}
			// The completion-skip flag left by an earlier stop is cleared after the open call, and
			// the state becomes preparing.
			skip_complete_message = false;
			mPlayerState = 1;
		}
	}

	@Override
	public void setIdAndPlay(String id, String cid, String defenition, long startPositionMilSec, long skipEndMilSec,boolean isLive) {
		if (mMediaPlayer != null) {
			PlayerLog.i(TAG, "setIdAndPlay", "id " + id + " cid " + cid + " definition " + defenition + " startPostionMilsec " + startPositionMilSec
					  + " skipEndMisec " + skipEndMilSec);
			mCid  = cid;
			mStartWhenPrepared = true;
			mIsUserPause = false;
			mStartPositionMilSec = startPositionMilSec;
			mDuration = 0;
			userinfo = new KTTV_UserInfo();
			userinfo.setUin("");
			videoInfo = new KTTV_PlayerVideoInfo();
			videoInfo.setCid(cid);
			videoInfo.setVid(id);
			videoInfo.setNeedCharge(false);
			userinfo.setLoginCookie("");
			
			// Passes a player config that turns check_buffer_by_position off.
			videoInfo.addConfigMap("playerconfig", "{ \"player_config\": { \"check_buffer_by_position\": \"false\" } }");
			
			// Play type is 1 for live and 2 otherwise. startPositionMilSec and skipEndMilSec are
			// passed to the SDK unchanged.
			videoInfo.setPlayType(isLive ? 1 : 2);
			mMediaPlayer.openMediaPlayer(mContext, userinfo, videoInfo, defenition, startPositionMilSec, skipEndMilSec);
			skip_complete_message = false;
			mPlayerState = 1;
		}
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
	}

	@Override
	public boolean isPaused() {
		return mMediaPlayer == null ? false : mMediaPlayer.isPauseing();
	}

	@Override
	public boolean isSeekable() {
		// Any existing player counts as seekable, whatever it is playing.
		return mMediaPlayer == null ? false : true;
	}

	@Override
	public void resume() {
		if (mMediaPlayer != null) {
			PlayerLog.d(TAG, "resume", "player state " + mPlayerState);
			// From prepared, paused or completed, the SDK is started directly. In any other state,
			// such as preparing, only mStartWhenPrepared is set, so onVideoPrepared starts
			// playback later.
			if (mPlayerState == 2
					|| mPlayerState == 4
					|| mPlayerState == 5) {
				mMediaPlayer.start();
				mPlayerState = 3;
				mIsUserPause = false;
			} else {
				mStartWhenPrepared = true;
			}
		}
	}

	@Override
	public void pause() {
		if (mMediaPlayer != null) {
			PlayerLog.i(TAG, "pause", "player state " + mPlayerState);
			// Already paused does nothing. Playing or completed pauses through onClickPause and
			// marks a user pause, while preparing or prepared changes nothing. Any other state,
			// such as idle, error or released, clears mStartWhenPrepared so a later prepare does
			// not autostart.
			if (mPlayerState != 4) {
				if (mPlayerState == 3
						|| mPlayerState == 5) {
					mMediaPlayer.onClickPause();
					mPlayerState = 4;
					mIsUserPause = true;
				} else if (mPlayerState == 1 ||
						mPlayerState == 2){
				} else {
					mStartWhenPrepared = false;
				}
			}
		}
	}
	
	@Override
	 public void pauseWithoutAD() {
		if (mMediaPlayer != null) {
			// Unlike pause, this calls the SDK's pause rather than onClickPause and sets state 4
			// whatever the current state.
			PlayerLog.i(TAG, "pauseWithoutAD", "player state " + mPlayerState);
			mMediaPlayer.pause();
			mPlayerState = 4;
			mIsUserPause = true;
		}
	 }
	
	@Override
	public void stop() {
		if (mMediaPlayer != null) {
			PlayerLog.i(TAG, "stop", "player state " + mPlayerState);
			// Only states 1 to 5 are stopped, and idle, error and released are left alone. An
			// IllegalStateException or IllegalArgumentException from the SDK sets state -1 instead
			// of propagating.
			try{
				if (mPlayerState == 2
						|| mPlayerState == 1 
						|| mPlayerState == 3 
						|| mPlayerState == 4 
						|| mPlayerState == 5) {
					// Set before stop() because stopping makes the SDK fire onCompletion; the flag
					// makes that callback skip the 110 completion event, and it is cleared only
					// when setIdAndPlay or setDataSourceAndPlay opens a new video.
					skip_complete_message = true;
					mMediaPlayer.stop();
					mPlayerState = 0;
				}
			} catch (IllegalStateException e){
				e.printStackTrace();
				mPlayerState = -1;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				mPlayerState = -1;
			}
			PlayerLog.i(TAG, "stop", "end in state "+ mPlayerState);
		}
	}

	@Override
	public long getTime() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPostion();
	}

	@Override
	public void setTime(long ms) {
		if (mMediaPlayer != null) {
			PlayerLog.i(TAG, "setTime", "seek to " + ms);
			// The position is narrowed to int for the SDK's seekTo.
			mMediaPlayer.seekTo((int)ms);
		}
	}

	@Override
	public long getLength() {
		// Prefers the length from onNetVideoInfo, which for status 8 is the pre-play time. While
		// that length is 0, it falls back to the SDK duration.
		return mMediaPlayer == null ? 0 : mDuration > 0 ? mDuration : mMediaPlayer.getDuration();
	}

	@Override
	public int getVideoWidth() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getVideoHeight();
	}

	@Override
	public void setVideoRegion(int x, int y, int width, int height) {
		PlayerLog.d(TAG, "setVideoRegion x " + x + " y " + y + " w " + width + " h " + height);
		if (mMediaPlayer == null) {
			return;
		}
		// A repeated call with an unchanged region returns without touching the layout.
		if (this.region_x == x && region_y == y && region_w == width && region_h == height) {
			PlayerLog.d(TAG, "setVideoRegion same return");
			return ;
		} else {
			this.region_x = x;
			this.region_y = y;
			this.region_w = width;
			this.region_h = height;
			FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) mDrawImgSurface.getLayoutParams();
			// a region covering the whole holder falls back to match_parent
			if (width == mViewHolder.getWidth() && height == mViewHolder.getHeight()) {
				// For example, a 1920 by 1080 region in a 1920 by 1080 holder is stored as 1920 by
				// 1080 but laid out as -1, which is MATCH_PARENT.
				width = height = -1;
			}
			layoutparams.width = width;
			layoutparams.height = height;
			layoutparams.leftMargin = x;
			layoutparams.topMargin = y;
			mDrawImgSurface.setLayoutParams(layoutparams);
			// After each region change, the SDK gets 0 for display mode 0 and 1 for any other
			// mode.
			if (mCurrentSize == 0) {
				mMediaPlayer.setXYaxis(0);
			} else {
				mMediaPlayer.setXYaxis(1);
			}
		}
	}

	@Override
	public void setDisplayMode(int aspectSize, boolean isReloadScale) {
		// Only stored here. It takes effect at the next setVideoRegion call that changes the
		// region.
		mCurrentSize = aspectSize;
	}

	@Override
	public int getDisplayMode() {
		return mCurrentSize;
	}

	@Override
	public MediaPlayerType getType() {
		return MediaPlayerType.INSTANCE_TENCENT;
	}

	@Override
	public void switchDefinition(String definition) {
		PlayerLog.i(TAG, "switchDefinition", "from definition: " + mCurDefinition + " to definition: " + definition);
		// A switch is attempted when mCurDefinition is null or differs from the request, ignoring
		// case. In idle, error or released state the request is only logged. A constructor whose
		// player creation failed leaves the state at 0, so that case also only logs.
		if (mCurDefinition == null || !mCurDefinition.equalsIgnoreCase(definition)) {
			if (mPlayerState == 0 
					|| mPlayerState == -1 
					|| mPlayerState == 7) {
				PlayerLog.i(TAG, "switchDefinition", "IllegalState " + mPlayerState);
			} else {
				mMediaPlayer.switchDefinition(definition);
				mCurDefinition = definition;
			}
		}
	}

	public Bundle getMediaPlayerDownloawInfo() {
		// Returns a new Bundle with the same fixed lastUrl and a lastDownloadNum of 0 on every
		// call. onError copies both into its error event.
		Bundle bundle = new Bundle();
		bundle.putString("lastUrl", "");
		bundle.putInt("lastDownloadNum", 0);
		return bundle;
	}
	
	@Override
    public boolean onAdKeyEvent(int keyCode, KeyEvent event) {
		// Keys go to the SDK only while an ad is playing, and the SDK's result is returned.
		// Otherwise this returns false.
		if (mMediaPlayer != null && mMediaPlayer.isPlayingAD()) {
			return mMediaPlayer.onKeyEvent(event);
		}
		return false;
    }
	
	/**
	 * Holds the player weakly, so a queued delayed message does not keep it reachable. It is built
	 * with the constructing thread's Looper, so messages are handled on that thread. A message
	 * that arrives after the player was collected is dropped, and unknown what codes are ignored.
	 */
	private static class PlayerHandler extends Handler { 
		private WeakReference<TencentMediaPlayer> playerRef;  
	  
		public PlayerHandler(TencentMediaPlayer player) {  
			playerRef = new WeakReference<TencentMediaPlayer>(player);  
		}  
  
		@Override  
		public void handleMessage(Message msg) { 
			TencentMediaPlayer player = playerRef.get();  
			if (player != null) {
				switch (msg.what) {
					case MSG_LOGO_WATER_INFO:
						player.sendLogoInfo(msg);
						break;
					case MSG_SHOW_LOGO_WATER:
						player.sendShowLogoMsg();
						break;
				}
			}
		} 
	} 
	

	private void sendShowLogoMsg() {
		PlayerLog.i(TAG, "PlayerHandler", "Logo is show");
		// Sends EVENT_MEDIA_WATER_SHOW with an empty Bundle.
		mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_WATER_SHOW, new Bundle());
	}
	
	private void sendLogoInfo(Message msg) {
		if (msg == null || msg.getData() == null) {
			PlayerLog.i(TAG, "sendLogoInfo", "msg is null or msg's data is null");
			return;
		}
		Bundle bundle = msg.getData();
		KTTV_IMediaPlayer player = (KTTV_IMediaPlayer) msg.obj;
		// A message with no player object is dropped when no SDK player exists either.
		if (player == null && mMediaPlayer == null) {
			return;
		}
		if (player == null) {
			player = mMediaPlayer;
		}
		// Adds the current video size to whatever the posting listener put in the Bundle. The
		// logo-position message so carries coordinates plus size, while the size-changed and
		// prepared messages carry only the size.
		int videoWidth = getVideoWidth();
		int videoHeight = getVideoHeight();
		bundle.putInt("videoWidth", videoWidth);
		bundle.putInt("videoHeight", videoHeight);
		mediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_WATER_POSTION, bundle);
		PlayerLog.i(TAG, "sendLogoInfo", "LogoPosition info is " + bundle.toString());
	}

	@Override
	public void setPlayerOnActionADScene(boolean bActionADScene) {
		// Only logs the flag.
		PlayerLog.i(TAG, "setPlayerOnActionADScene", "bActionADScene " + bActionADScene);
	}
}
