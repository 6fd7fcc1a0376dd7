/*
 * Plays either one URL or a MediaList through a single underlying engine, the system or Tencent
 * player, which is chosen at construction and can be swapped by switchType. Every engine event
 * enters WrapperMediaEventCallback, which may consume it to move through the list before the
 * caller's callback sees it. A list whose first item is not an ad is shown as one continuous file:
 * times are offset by playeditemtime and item changes appear as buffering events. A list that
 * starts with an ad plays its items separately and sends ad-item events to adMediaEventCallback.
 * Size changes, and all events from the Tencent engine, are posted to VideoPlayerEvnetHandler
 * instead of being delivered inline.
 */
package com.belravex.player.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.belravex.log.PlayerLog;
import com.belravex.player.utils.WeakHandler;

class MediaListPlayer implements MediaListPlayerInterface {
	/**
	 * The current engine. It is null after destroy, and most methods then do nothing or return a
	 * default.
	 */
	private MediaPlayerInterface mPlayer = null;
	/**
	 * Null for single-URL or id playback. A non-null list switches the event handling and the time
	 * arithmetic into list mode.
	 */
	private MediaList curList = null;
	private int playIndex = 0;
	/**
	 * In single-file mode, the summed length of the items before playIndex, added to the engine's
	 * time. For items of length 30 and 45 with index 2 playing, this is 75000.
	 */
	private long playeditemtime = 0;
	private boolean playlistAsSingleFile = false;
	private FrameLayout mViewHolder = null;
	private Context mContext = null;
	/**
	 * Handed to the engine, so every engine event passes through the list logic first.
	 */
	private MediaEventCallback wapperMediaEventCallback = null;
	/**
	 * The caller's callback. It receives only the events that the list logic does not consume.
	 */
	private MediaEventCallback wapperedMediaEventCallback = null;
	private VideoPlayerEvnetHandler videoEventHandler = null;

	/**
	 * Stored with inclusive corners (right = x + width - 1). Null means changeVideoSize fills the
	 * whole view holder.
	 */
	private Rect videoRect = null;
	private int mCurrentSize = 0;
	private String lastPlayURl = null;
	private boolean isdetectOpenGLES20 = true;
	/**
	 * Set by setTime when a seek jumps to another item. It is consumed once at that item's
	 * EVENT_MEDIA_STARTPLAY to pause it again.
	 */
	private boolean mIsPaused = false;
	private boolean allowSeek = true;
	private boolean allowPause = true;
	private MediaEventCallback adMediaEventCallback = null;

	private static final String TAG = "MediaListPlayer";

	/**
	 * The wrapper callback and the handler are built before the engine, because the engine is
	 * given the wrapper and the wrapper posts to the handler.
	 */
	MediaListPlayer(MediaPlayerType preferPlayerType, Context context,
			FrameLayout mViewHolder, MediaEventCallback mediaEventCallback,
			Rect videoRegion) {
		mContext = context;
		this.mViewHolder = mViewHolder;
		wapperedMediaEventCallback = mediaEventCallback;
		wapperMediaEventCallback = new WrapperMediaEventCallback();
		videoEventHandler = new VideoPlayerEvnetHandler(this);
		// The result is only logged; construction goes on either way.
		isdetectOpenGLES20 = detectOpenGLES20(context);
		if (!isdetectOpenGLES20) {
			PlayerLog.e(TAG, "MediaListPlayer",
					"this device do not support opengl es 2.0");
		}
		mPlayer = createPlayer(preferPlayerType, mContext, this.mViewHolder,
				wapperMediaEventCallback, videoRegion);
	}

	/**
	 * Returns null only when playerType is null. A null engine then makes most public methods
	 * no-ops.
	 */
	private MediaPlayerInterface createPlayer(MediaPlayerType playerType,
			Context context, FrameLayout mViewHolder,
			MediaEventCallback mediaEventCallback, Rect videoRegion) {
		MediaPlayerInterface player = null;
		if (playerType == MediaPlayerType.INSTANCE_SYS) {
			player = new SysMediaPlayer(context, this.mViewHolder,
					mediaEventCallback, videoRegion);
			PlayerLog.i(TAG, "createPlayer", "SYS_INSTANCE MediaPlayer");
		} else if (playerType == MediaPlayerType.INSTANCE_TENCENT) {
			player = new TencentMediaPlayer(context, this.mViewHolder,
					mediaEventCallback, videoRegion);
			PlayerLog.i(TAG, "createPlayer", "INSTANCE_TENCENT MediaPlayer");
		}

		return player;
	}

	private boolean detectOpenGLES20(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 means OpenGL ES
		// 2.0.
		return (info.reqGlEsVersion >= 0x20000);
	}

	static class VideoPlayerEvnetHandler extends WeakHandler<MediaListPlayer> {
		public VideoPlayerEvnetHandler(MediaListPlayer Owner) {
			super(Owner);
		}

		@Override
		public void handleMessage(Message msg) {
			// The owner is held weakly, so queued messages can outlive it.
			MediaListPlayer player = getOwner();
			if (player == null) // the owning player was already collected
				return;

			// A size change recomputes the layout and a player-start message resumes the engine.
			// Anything else is forwarded to the caller's callback on the handler's thread.
			switch (msg.what) {
			case MediaEventCallback.EVENT_MEDIA_SIZE_CHANGED:
				if (player.mPlayer != null)
					player.changeVideoSize();
				break;
			case MediaEventCallback.EVENT_MEDIA_PLAYER_START:
				if (player.mPlayer != null) {
					player.resume();
				}
				break;
			default:
				player.wapperedMediaEventCallback
						.onPlayEvent(msg.what, msg.getData());
			}
		}
	};

	private class WrapperMediaEventCallback implements MediaEventCallback {

		@Override
		public void onPlayEvent(int eventType, Bundle bundle) {
			if (mPlayer == null)
				return;

			// Size changes always go to the handler and never reach the list logic or the caller.
			if (eventType == MediaEventCallback.EVENT_MEDIA_SIZE_CHANGED) {
				final Message msg = Message.obtain();
				msg.what = eventType;
				msg.setData(bundle);
				if (videoEventHandler != null)
					videoEventHandler.sendMessage(msg);
				return;
			} else if (eventType == MediaEventCallback.EVENT_MEDIA_STARTPLAY) {
				if (mIsPaused) {
					PlayerLog
							.i(TAG, "MediaEventCallback",
									"pause player in EVENT_MEDIA_STARTPLAY");
					// The flag is cleared before pausing, so the item is paused again only once.
					mIsPaused = false;
					pause();
				}
			} else if (eventType == MediaEventCallback.EVENT_MEDIA_PLAY_ERROR) {
				PlayerLog.i(TAG, "MediaEventCallback", "EVENT_MEDIA_PLAY_ERROR");
			}
			// The list logic returns true when it has handled the event itself, and the caller
			// must then not see it.
			if (curList != null) {
				if (playlistAsSingleFile) {
					if (processMultiItemAsSingfile(eventType)) {
						PlayerLog.i(TAG, "MediaEventCallback", "ignore eventType "
								+ eventType);
						return;
					}
				}else{
					if(processMultiItem(eventType,bundle)){
						PlayerLog.i(TAG, "MediaEventCallback", "ignore eventType "
								+ eventType);
						return;
					}
				}
			}

			// Tencent engine events are re-posted through the handler; system engine events are
			// delivered inline.
			if (mPlayer.getType() == MediaPlayerType.INSTANCE_TENCENT) {
				final Message msg = Message.obtain();
				msg.what = eventType;
				msg.setData(bundle);
				if (videoEventHandler != null)
					videoEventHandler.sendMessage(msg);
			} else
				wapperedMediaEventCallback.onPlayEvent(eventType, bundle);
		}
	}

	/**
	 * Makes a list look like one file. On error or completion it starts the next item from 0,
	 * sends a synthetic BUFFERING_START and adds the finished item's length to the offset. The
	 * later PREPARED becomes BUFFERING_END and STARTPLAY is hidden. For lengths [30,45],
	 * completing item 0 gives playIndex 1 and offset 30000. After the last item, playIndex moves
	 * past the end and the event passes through.
	 */
	private boolean processMultiItemAsSingfile(int eventType) {
		boolean ignore = false;
		switch (eventType) {
		case MediaEventCallback.EVENT_MEDIA_PLAY_ERROR:
		case MediaEventCallback.EVENT_MEDIA_PLAY_COMPLETE:
			++playIndex;
			if (curList != null && curList.size() > playIndex) {
				PlayerLog
						.i(TAG, "processMultiFileAsSingfile", "play next item: "
								+ playIndex);
				playUrlInternal(curList.get(playIndex).url, 0);
				PlayerLog
						.i(TAG, "processMultiFileAsSingfile",
								"simulate EVENT_MEDIA_BUFFERING_START");
				videoEventHandler
						.sendEmptyMessage(MediaEventCallback.EVENT_MEDIA_BUFFERING_START);

				// playIndex was already advanced, so playIndex - 1 is the item that just finished.
				playeditemtime += curList.get(playIndex - 1).duration * 1000L;
				ignore = true;
			}
			break;
		case MediaEventCallback.EVENT_MEDIA_PREPARED:
			if (playIndex > 0) {
				PlayerLog.i(TAG, "processMultiFileAsSingfile",
						"simulate EVENT_MEDIA_BUFFERING_END");
				videoEventHandler
						.sendEmptyMessage(MediaEventCallback.EVENT_MEDIA_BUFFERING_END);
				ignore = true;
			}
			break;
		case MediaEventCallback.EVENT_MEDIA_STARTPLAY:
			if (playIndex > 0) {
				ignore = true;
			}
			break;
		}
		return ignore;
	}

	/**
	 * curItem is read before playIndex changes, so the routing at the end follows the item that
	 * raised the event. Ad-item events go to adMediaEventCallback and are consumed; other events
	 * pass through.
	 */
	private boolean processMultiItem(int eventType, Bundle bundle) {
		boolean ignore = true;
		MediaItem curItem = curList.get(playIndex);
		if (eventType == MediaEventCallback.EVENT_MEDIA_PLAY_ERROR) {
			if(curItem!= null && curItem.isAd){
				// A failed ad skips straight to the last item, which plays at its own seekTime.
				playIndex = curList.size() - 1;
				PlayerLog.i(TAG, "onPlayEvent", "notify UI pre advertisement error");
				wapperedMediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PREAD_ERROR, bundle);
				playUrlInternal(curList.get(playIndex).url, curList.get(playIndex).seekTime);
			}else{
				++playIndex;
				if (curList.size() > playIndex) {
					playUrlInternal(curList.get(playIndex).url, curList.get(playIndex).seekTime);
				}
			}
			
		} else if (eventType == MediaEventCallback.EVENT_MEDIA_PLAY_COMPLETE) {
			playIndex++;
			// A finished ad that leads to the final item marks the end of the pre-roll ads.
			if(curItem.isAd && (curList.size()-1 == playIndex)){
				PlayerLog.i(TAG, "onPlayEvent", "notify UI pre advertisement complete");
				bundle.putBoolean("pread_completed", true);
				wapperedMediaEventCallback.onPlayEvent(MediaEventCallback.EVENT_MEDIA_PREAD_COMPLETED, bundle);
			}
			if (curList.size() > playIndex) {
				playUrlInternal(curList.get(playIndex).url, curList.get(playIndex).seekTime);
			}
		} 
		
		if(curItem!= null && curItem.isAd){
			// The new index goes to the ad callback, so it can tell which item is now playing.
			bundle.putInt("playIndex", playIndex);
			PlayerLog.i(TAG, "processMultiItem", "adMediaEventCallback handle eventType " + eventType);
			adMediaEventCallback.onPlayEvent(eventType, bundle);
		}else{
			PlayerLog.i(TAG, "processMultiItem", "uiMediaEventCallback handle eventType:" + eventType);
			ignore = false;
		}
		return ignore;
	}

	public void destroy(boolean sysMediaStop) {
		// Queued messages are dropped first, so no event reaches the caller after the engine is
		// torn down.
		if (videoEventHandler != null)
			videoEventHandler.removeCallbacksAndMessages(null);

		if (mPlayer != null) {
			mPlayer.destroy(sysMediaStop);
			mPlayer = null;
		}
		wapperMediaEventCallback = null;
		videoEventHandler = null;
		mViewHolder = null;
		lastPlayURl = null;
	}

	public void setDataSourceAndPlay(String url, long seekTime) {
		// Leaves list mode, so events pass straight through and times are the engine's own.
		playlistAsSingleFile = false;
		curList = null;
		playUrlInternal(url, seekTime);
	}

	public void playMediaList(MediaList list) {
		if (list == null)
			simulateMessage(MediaEventCallback.EVENT_MEDIA_PLAY_ERROR, null);
		else {
			playeditemtime = 0;
			curList = list;
			playIndex = 0;
			// The first item picks the mode: an ad means item-by-item playback, anything else
			// means single-file.
			MediaItem item = curList.get(playIndex);
			if(item.isAd)
				playlistAsSingleFile = false;
			else
				playlistAsSingleFile = true;
			playUrlInternal(item.url, item.seekTime);
		}
	}

	public boolean isPlaying() {
		return mPlayer != null ? mPlayer.isPlaying() : false;
	}

	public boolean isAd() {
		// Bounds-checked because playIndex can run past the end after the last item completes.
		return curList != null && curList.size()>playIndex ? curList.get(playIndex).isAd : false;
	}
	
	public boolean isPaused() {
		return mPlayer != null ? mPlayer.isPaused() : false;
	}

	public boolean isSeekable() {
		return mPlayer != null ? mPlayer.isSeekable() : false;
	}

	public void resume() {
		if (mPlayer != null)
			mPlayer.resume();
	}

	public void pause() {
		if (!allowPause || mPlayer == null)
			return;
		
		if (mPlayer != null)
			mPlayer.pause();
	}

	public void stop() {
		if (mPlayer != null)
			mPlayer.stop();
	}

	private class SeekInfo {
		public int index = -1;
		public long seektime = -1;

		SeekInfo(int _index, long _time) {
			index = _index;
			seektime = _time;
		}

		public String toString() {
			return "SeekInfo index " + index + "seektime " + seektime;
		}
	}

	/**
	 * Walks the cumulative item ends and returns the first item whose end reaches the time. For
	 * lengths [30,45] and a time of 40000, item 0 ends at 30000 and item 1 ends at 75000, giving
	 * index 1 and offset 10000. A time of exactly 30000 picks item 0 at its end. Returns null when
	 * the time is past every item.
	 */
	private SeekInfo getSeekInfo(long time) {
		SeekInfo info = null;
		PlayerLog.i(TAG, "getSeekInfo", "seekto : " + time);

		long itemtime = 0;
		long seektime = 0;
		for (int i = 0; i < curList.size(); i++) {
			if (itemtime + curList.get(i).duration * 1000 >= time) {
				seektime = time - itemtime;
				PlayerLog.i(TAG, "getSeekInfo", "item:" + i + ",itemtime:"
						+ itemtime + ", seektime:" + seektime);
				info = new SeekInfo(i, seektime);
				break;
			}
			itemtime += curList.get(i).duration * 1000;
		}

		return info;
	}

	public long getTime() {
		if (mPlayer == null)
			return 0;
		if (curList != null)
			return !playlistAsSingleFile ? mPlayer.getTime() : playeditemtime
					+ mPlayer.getTime();
		else
			return mPlayer.getTime();
	}

	/**
	 * Does nothing while seeking is disabled.
	 */
	public void setTime(long time) {
		if (mPlayer == null)
			return;
		if (!allowSeek)
			return;
		
		PlayerLog.i(TAG, "setTime", "time : " + time);
		if (curList != null) {
			if (!playlistAsSingleFile)
				mPlayer.setTime(time);
			else {
				// In single-file mode, a seek within the current item is passed to the engine. A
				// seek into another item restarts that item at the offset and remembers whether
				// playback was paused.
				if (time <= curList.getDuration()) {
					SeekInfo info = getSeekInfo(time);
					if (info != null) {
						if (playIndex == info.index)
							mPlayer.setTime(info.seektime);
						else {
							playIndex = info.index;
							// This is the start of the target item, so getTime stays continuous.
							playeditemtime = time - info.seektime;
							mIsPaused = mPlayer.isPaused();
							PlayerLog.i(TAG, "setTime", "mIsPaused:"
									+ mIsPaused);
							PlayerLog.i(TAG, "setTime", "index:" + info.index
									+ " time:" + info.seektime);
							playUrlInternal(curList.get(playIndex).url,
									info.seektime);
						}
					}
				}
			}
		} else
			mPlayer.setTime(time);

	}

	public long getLength() {
		if (mPlayer == null)
			return -1;
		// A single URL uses the engine length. In item mode the item's duration is scaled by 1000,
		// falling back to the engine when the duration is 0 or the index is out of range. In
		// single-file mode the whole list's duration is returned.
		return curList != null ? !playlistAsSingleFile ? (playIndex < curList
				.size() ? (curList.get(playIndex).duration > 0 ? curList
				.get(playIndex).duration * 1000L : mPlayer.getLength()) : mPlayer
				.getLength()) : curList.getDuration() : mPlayer.getLength();
	}

	public void setDisplayMode(int mode, boolean resize) {
		if (mPlayer == null) {
			PlayerLog.e(TAG, "setDisplayMode",
					"invalid setDisplayMode: mPlayer null");
			return;
		}

		// Modes 0 to 5 are accepted. changeVideoSize handles modes 0 and 2 to 5, and mode 1 keeps
		// the full region.
		if (mode < 0 || mode > 5) {
			PlayerLog.e(TAG, "setDisplayMode", "invalid setDisplayMode: "
					+ mode);
			return;
		}
		mCurrentSize = mode;

		PlayerLog.i(TAG, "setDisplayMode", "mode : " + mode);
		// The engine is never asked to update itself; the geometry comes only from
		// changeVideoSize.
		mPlayer.setDisplayMode(mode, false);
		if (resize)
			changeVideoSize();
	}

	public int getDisplayMode() {
		return mCurrentSize;
	}

	public MediaPlayerType getType() {
		return mPlayer == null ? MediaPlayerType.INSTANCE_SYS : mPlayer
				.getType();
	}

	public void setVideoRegion(int x, int y, int width, int height) {
		// A negative value in any argument clears the stored region, but it is still passed on to
		// the engine.
		if (x >= 0 && y >= 0 && width >= 0 && height >= 0) {
			videoRect = new Rect(x, y, x + width - 1, y + height - 1);
		} else
			videoRect = null;

		if (mPlayer != null) {
			mPlayer.setVideoRegion(x, y, width, height);
		}
	}

	/**
	 * Fits the video into the stored region, or the whole view holder, for the current mode, then
	 * centers it. In mode 2 with a 1920x800 region, the ratio 2.4 is at least 16/9, so the width
	 * becomes 1422 and margin_x becomes left + 249.
	 */
	private void changeVideoSize() {
		if (mPlayer != null) {

			int top = 0;
			int left = 0;
			int dw = 0;
			int dh = 0;
			if (videoRect != null) {
				left = videoRect.left;
				top = videoRect.top;
				// The region is stored with inclusive corners, so 1 is added back to recover the
				// width and height.
				dw = videoRect.right - videoRect.left + 1;
				dh = videoRect.bottom - videoRect.top + 1;
			} else {
				dw = mViewHolder.getWidth();
				dh = mViewHolder.getHeight();
			}
			// full region size, used to center the scaled video
			int viewWidth = dw;
			int viewHeight = dh;
			int videoWidth = mPlayer.getVideoWidth();
			int videoHeight = mPlayer.getVideoHeight();
			PlayerLog.i(TAG, "changeVideoSize", "dw " + dw + " dh " + dh
					+ " mode=" + mCurrentSize + " videoWidth "
					+ videoWidth + ", videoHeight " + videoHeight);

			// A zero-sized area, such as an unlaid-out view, would divide by zero below.
			if (dw * dh == 0) {
				PlayerLog.e("MediaListPlayer", "changeVideoSize",
						"Invalid surface size");
				return;
			}
			
			// Ads always fill the entire region, whatever mode is set.
			if(isAd()){
				PlayerLog.i(TAG, "changeVideoSize", "force SURFACE_FILL when AD");
				mPlayer.setDisplayMode(1, false);
				mPlayer.setVideoRegion(left,top,dw,dh);
				return;
			}
			
			double multiple = (double) dw / dh;
			switch (mCurrentSize) {
			case 0: // keep the video's aspect ratio
				if (videoWidth > 0 && videoHeight > 0) {
					double videoRatio = (double) videoWidth / videoHeight;
					if (multiple < videoRatio) {
						dh = (int) (dw / videoRatio);
					} else {
						dw = (int) (dh * videoRatio);
					}
				}
				break;
			case 2: // 16:9
				if (multiple < 16.0 / 9) {
					dh = (int) (dw / (16.0 / 9));
				} else {
					dw = (int) (dh * (16.0 / 9));
				}
				break;
			case 3: // 4:3
				if (multiple < 4.0 / 3) {
					dh = (int) (dw / (4.0 / 3));
				} else {
					dw = (int) (dh * (4.0 / 3));
				}
				break;
			// Mode 4 may exceed the region, which gives negative margins.
			case 4: // original video size
				if (videoWidth > 0 && videoHeight > 0) {
					dh = videoHeight;
					dw = videoWidth;
				}
				break;
			case 5: // 2.35:1
				if (multiple < 2.35) {
					dh = (int) (dw / 2.35);
				} else {
					dw = (int) (dh * 2.35);
				}
				break;
			default:
				break;
			}

			int margin_x = left + (viewWidth - dw) / 2;
			int margin_y = top + (viewHeight - dh) / 2;

			PlayerLog.i(TAG, "changeVideoSize", "changeSurfaceSizeInternal final width/height="
					+ dw
					+ "/"
					+ dh
					+ "margin_x/margin_y="
					+ margin_x
					+ "/"
					+ margin_y);

			mPlayer.setDisplayMode(mCurrentSize, false);
			mPlayer.setVideoRegion(margin_x, margin_y, dw, dh);
		}

	}

	public int getVideoWidth() {
		return mPlayer != null ? mPlayer.getVideoWidth() : -1;
	}

	public int getVideoHeight() {
		return mPlayer != null ? mPlayer.getVideoHeight() : -1;
	}

	public void simulateMessage(int what, Bundle data) {
		// A null bundle sends an empty message with only what set.
		if (videoEventHandler != null) { // the handler is cleared on destroy
			if (data == null)
				videoEventHandler.sendEmptyMessage(what);
			else {
				final Message msg = Message.obtain();
				msg.what = what;
				msg.setData(data);
				videoEventHandler.sendMessage(msg);
			}
		}
	}

	public boolean switchType(MediaPlayerType playerType) {
		PlayerLog.i(TAG, "switchType", "type : " + playerType);
		if (mPlayer == null)
			return false;

		if (mPlayer.getType() == playerType) {
			PlayerLog.w(TAG, "switchType", "the same type, switch failed");
			return false;
		}

		// The position is captured before the old engine is stopped and destroyed.
		long seekTime = mPlayer.getTime();
		mPlayer.stop();
		mPlayer.destroy(true);

		// The new engine reuses the wrapper callback and the stored region. The list state is
		// kept, so any single-file offset still applies to the replayed item.
		mPlayer = createPlayer(playerType, mContext, mViewHolder,
				wapperMediaEventCallback, videoRect);
		changeVideoSize();

		// This replays the last URL passed to playUrlInternal at the captured time.
		if (lastPlayURl != null && lastPlayURl.length() > 0) {
			playUrlInternal(lastPlayURl, seekTime);
			if (videoEventHandler != null)
				videoEventHandler
						.sendEmptyMessage(MediaEventCallback.EVENT_MEDIA_BUFFERING_START);
		}
		return true;
	}

	/**
	 * Every URL start goes through here, which keeps lastPlayURl current for switchType.
	 */
	private void playUrlInternal(String url, long seekTime) {
		if (mPlayer != null) {
			PlayerLog.i(TAG, "playUrlInternal", "url : " + url
					+ " offset is " + seekTime);
			lastPlayURl = url;
			mPlayer.setDataSourceAndPlay(url, seekTime);
		}
	}

	@Override
	public void switchDefinition(String definition) {
		if (mPlayer != null)
			mPlayer.switchDefinition(definition);
	}

	@Override
	public void setIdAndPlay(String albumId, String sectionId, String key,
			long opentime, long endtime, boolean forceLimitFreePlay) {
		if (mPlayer != null) {
			// Leaves list mode, so the list logic stops running for later events.
			curList = null;
			mPlayer.setIdAndPlay(albumId, sectionId, key, opentime, endtime,
					forceLimitFreePlay);
		}
	}

	@Override
	public boolean onAdKeyEvent(int keyCode, KeyEvent event) {
		return mPlayer == null? false : mPlayer.onAdKeyEvent(keyCode, event);
	}

	@Override
	public void pauseWithoutAD() {
		if(mPlayer != null)
			mPlayer.pauseWithoutAD();
		
	}

	@Override
	public MediaList getPlayList() {
		return curList;
	}

	@Override
	public int getCurrentIndex() {
		return playIndex;
	}

	@Override
	public MediaItem getCurrentItem() {
		return curList != null ? curList.get(playIndex) : null;
	}

	@Override
	public void playPrevious() {
		if(curList != null){
			// Clamped to the first item; playNext clamps to the last in the same way. On an empty
			// list, playNext ends with playIndex(-1), which is rejected.
			--playIndex;
			if(playIndex < 0)
				playIndex = 0;
			playIndex(playIndex);
		}
	}

	@Override
	public void playNext() {
		if(curList != null){
			++playIndex;
			if(playIndex >= curList.size())
				playIndex = curList.size() -1;
			playIndex(playIndex);
		}
	}

	@Override
	public void playLastIndex() {
		if(curList != null){
			playIndex(curList.size()-1);
		}
	}

	@Override
	public void playFirstIndex() {
		// Does nothing when no list is set, because playIndex checks curList.
		playIndex(0);
	}

	public void playIndex(int index){
		if(curList != null){
			if(0<= index && index<curList.size())
				playIndex = index;
			else{
				PlayerLog.e(TAG, "playIndex", "invalid index: "+index);
				return;
			}
			
			// The current item is stopped before the chosen item starts at its own seekTime.
			stop();
			playUrlInternal(curList.get(playIndex).url, curList.get(playIndex).seekTime);
			
			if(playlistAsSingleFile){
				if (videoEventHandler != null)
					videoEventHandler
						.sendEmptyMessage(MediaEventCallback.EVENT_MEDIA_BUFFERING_START);
				// The offset becomes the start of the chosen item: the summed lengths of the
				// items before it.
				playeditemtime = 0;
				for (int i = 0; i < playIndex; i++)
					playeditemtime += curList.get(i).duration * 1000L;
			}
		}
	}
	@Override
	public void disableSeekAndPause() {
		// setTime and pause become no-ops; resume is unaffected.
		allowSeek = false;
		allowPause = false;
	}

	@Override
	public void enableSeekAndPause() {
		allowSeek = true;
		allowPause = true;
	}

	@Override
	public void setAdMediaEventCallback(MediaEventCallback adCallback) {
		this.adMediaEventCallback = adCallback;
		
	}

	@Override
	public void setPlayerOnActionADScene(boolean inScene) {
		if(mPlayer != null)
			mPlayer.setPlayerOnActionADScene(inScene);
	}
}
