/*
 * Sets the contract every playback engine meets: starting by URL or by id, transport control,
 * position and length, display mode and region, and ad hooks. MediaListPlayer implements it and
 * also drives one engine through it.
 */
package com.belravex.player.core;

import android.view.KeyEvent;

public
interface MediaPlayerInterface {
	/**
	 * Lifecycle state codes, running from error (-1) through idle, playing and paused to destroyed
	 * (7).
	 */
	public final static int PlayerStates_Error = -1;
	public final static int PlayerStates_Idle = 0;
	public final static int PlayerStates_Preparing = 1;
	public final static int PlayerStates_Prepared = 2;
	public final static int PlayerStates_Playing = 3;
	public final static int PlayerStates_Paused = 4;
	public final static int PlayerStates_PlaybackCompleted = 5;
	public final static int PlayerStates_Stopping = 6;
	public final static int PlayerStates_Destroyed = 7;
	
	public void destroy(boolean releaseResource);
	public void setDataSourceAndPlay(String url, long seekTime);
	public void setIdAndPlay(String albumId,String sectionId,String key, long opentime,long endtime,boolean forceLimitFreePlay);
	public void setTime(long timeMs);
	public boolean isPlaying();
	public boolean isPaused();
	public boolean isSeekable();
	public void resume();
	public void pause();
	public void stop();
	public long getTime();
	public long getLength();
	/**
	 * MediaListPlayer always passes false here and applies the geometry itself through
	 * setVideoRegion.
	 */
	public void setDisplayMode(int mode, boolean updateNow);
	public int getDisplayMode();
	public MediaPlayerType getType();
	public void setVideoRegion(int x, int y, int width, int height);
	 public int getVideoWidth();
	 public int getVideoHeight();
	 public void switchDefinition(String definition);
	 public boolean onAdKeyEvent(int keyCode, KeyEvent event);
	 public void pauseWithoutAD();
	 public void setPlayerOnActionADScene(boolean inScene);
}
