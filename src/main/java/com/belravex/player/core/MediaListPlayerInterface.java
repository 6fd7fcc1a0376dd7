/*
 * Adds playlist control to the single-engine contract: list playback, index navigation, engine
 * switching, injected events, ad state and locking of seek and pause.
 */
package com.belravex.player.core;

import android.os.Bundle;

public interface MediaListPlayerInterface extends MediaPlayerInterface{
	public static final int PLAY_STRATEGY_ONE_BY_ONE = 1;
	public static final int PLAY_STRATEGY_HTTP_M3U8 = 2;
	public static final int PLAY_STRATEGY_LOCAL_M3U8 = 3;
	public void playMediaList(MediaList list);
	public boolean switchType(MediaPlayerType playerType);
	public void simulateMessage(int eventType, Bundle data);
	public boolean isAd();
	public MediaList getPlayList();
	public int  getCurrentIndex();
	public MediaItem  getCurrentItem();
	public void playPrevious();
	public void playNext();
	public void playLastIndex();
	public void playFirstIndex();
	public void disableSeekAndPause();
	public void enableSeekAndPause();
	/**
	 * Receives the events raised while an ad item of a list is playing.
	 */
	public void setAdMediaEventCallback(MediaEventCallback mediaEventCallback);
}
