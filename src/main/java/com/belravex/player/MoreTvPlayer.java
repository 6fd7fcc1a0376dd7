package com.belravex.player;

import android.app.Activity;
import android.view.KeyEvent;

import com.belravex.agent.MoreTvAgent;
import com.belravex.player.info.PlayInfo;
import com.belravex.videoParser.result.ParsedResultInfo;

/**
 * Holds the playback calls for one player instance; MoreTvPlayerStore.getPlayer creates the
 * instances.
 */
public interface MoreTvPlayer {

	public enum PlayerTypes {
		NATIVE_PLAYER, TENCENT_PLAYER, 
	}

	public static final int SURFACE_BEST_FIT = 0;
	public static final int SURFACE_FILL = 1;
	public static final int SURFACE_16_9 = 2;
	public static final int SURFACE_4_3 = 3;
	public static final int SURFACE_ORIGINAL = 4;
	public static final int SURFACE_235_100 = 5;
	
	/**
	 * The display modes run without gaps from 0 to 5, so a mode can be range-checked against MIN
	 * and MAX; a new mode needs MAX moved along with it.
	 */
	public static final int SURFACE_ASPECT_MIN = SURFACE_BEST_FIT;
	public static final int SURFACE_ASPECT_MAX = SURFACE_235_100;

	/**
	 * play start by urlInfo 
	 * @param urlInfo  @PlayInfo
	 * @param parseInfo @ParsedResultInfo
	 */
	public void startPlayByParse(PlayInfo urlInfo, ParsedResultInfo parseInfo);

	/**
	 * start play by url
	 * @param urlInfo
	 * @param decodeMode
	 */
	public void startPlayByUrl(String urlInfo, long decodeMode);
	
	/**
	 * start play by urlInfo
	 * @param urlInfo
	 * @param playTime
	 * @param isAd
	 * @param bUseAgent
	 */
	public void playVideoSource(String urlInfo, long playTime,boolean isAd, boolean bUseAgent);
	
	/**
	 * Switches to another player kind; the boolean reports whether the switch was made.
	 */
	public boolean switchType(PlayerTypes types);
	
	public PlayerTypes getType();
	
	public void setCurrentActivity(Activity act);
	
	/**
	 * set play boundary in current implements
	 * @param Left
	 * @param top
	 * @param right
	 * @param botom
	 */
	public void setBoundary(int Left, int top, int right, int botom);
	
	/**
	 * set play window show model
	 * @param mode
	 * @param isFloating
	 */
	public void setDisplayMode(int mode, boolean isFloating);
	
	/**
	 * get current display mode
	 * @return
	 */
	public int getDisplayMode();
	
	/**
	 * enable skip title and tail 
	 */
	public void enableSkipTitleTail(boolean enable);
	/**
	 * player resume
	 */
	public void resume();
	
	/**
	 * player pause
	 */
	public void pause();
	
	/**
	 * Pauses playback in the same way as pause(), but without an ad.
	 */
	public void pauseWithoutAD();
	
	/**
	 * player set seek
	 */
	public void seekTo(long playTime);
	
	/**
	 * skip the ad
	 */
	public void skipAd();
	
	/**
	 * player stop
	 * 
	 */
	public void stop();
	
	/**
	 * get player instance play status
	 */
	public boolean isPlaying();
	
	/**
	 * release player resources
	 */
	public void destroy();

	/**
	 * get current playe position
	 */
	public long getCurrentTime();

	/**
	 * get player total time
	 */
	public long getTotalTime();
	
	/**
	 * get speed jitter
	 */
	public double getSpeedJitter();
	
	/**
	 * get current net-speed
	 * 
	 */
	public long getSpeed();
	
	/**
	 * play tencent video 
	 */
	public void playTencentVideo(PlayInfo urlInfo);
	
	/**
	 * download and play
	 */
	public void playAndDownload(String url,MoreTvAgent.OnDownloadListener listener, String filePath);
	
	/**
	 * get really download speed 
	 * 
	 */
	public long getAverageSpeed();
	
	/**
	 * switch video definition by definitionId
	 * 
	 * @param definitionId
	 */
	public void switchDefinition(int definitionId);
	
	
	/**
	 * set player's buffer limit
	 * 
	 * @param buffermS
	 */
	public void setPlayButtferLimit(int buffermS);
	
	/**
	 * 
	 * set Play Timeout and buffering timeout
	 * 
	 * @param playTimeout
	 * @param bufferTimeout
	 */
	public void setPlayTimeout(long playTimeout, long bufferTimeout);

	/**
	 * handle key event during ad
	 * @param keyCode
	 * @param event
	 * @return whether the event was handled
	 */
	public boolean onAdKeyEvent(int keyCode, KeyEvent event);

}
