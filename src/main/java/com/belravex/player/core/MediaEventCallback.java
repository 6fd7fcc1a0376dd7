package com.belravex.player.core;

import android.os.Bundle;

/**
 * Player events and error codes go to onPlayEvent, along with a Bundle that holds any extra
 * values.
 */
public interface MediaEventCallback {
	/**
	 * Event ids fall into groups: 1xx is playback state, 2xx–4xx are ad URL, skip and preload, 5xx
	 * is size and start, 6xx is position and mid/post ads, 7xx is definition and trailer, 8xx is
	 * watermark, 9xx is pre-ad, and 10xx is pre-ad requests. New ids must stay different from the
	 * ones already in use.
	 */
	public static final int EVENT_PRE_LOADING = 400;
	public static final int EVENT_SKIP_TITLE = 300;
	public static final int EVENT_SKIP_TAIL = 301;
	public static final int EVENT_ADURL_EMPTY = 202;

	public static final int EVENT_MEDIA_DEFINATION = 700;

	/**
	 * play duration of Media Event
	 */
	public static final int EVENT_MEDIA_POSITION_CHANGED = 600;
	
	/**
	 * preparing of post aderver
	 */
	public static final int EVENT_MEDIA_POSTROLLAD_PREPARING = 620;

	/**
	 * start play of post aderver
	 */
	public static final int EVENT_MEDIA_POSTROLLAD_STARTPLAY = 621;	
	/**
	 * complete of aderver
	 */
	public static final int EVENT_MEDIA_PREAD_COMPLETED = 902;	
	/**
	 * error of aderver
	 */
	public static final int EVENT_MEDIA_PREAD_ERROR = 903;	
	
	/**
	 * prepared of aderver
	 */
	public static final int EVENT_MEDIA_PREAD_PREPARED = 900;
	/**
	 * preparing of aderver
	 */
	public static final int EVENT_MEDIA_PREAD_PREPARING = 901;
	
	/**
	 * start play of Aderver
	 */
	public static final int EVENT_MEDIA_PREAD_STARTPLAY = 604;	
	
	
	/**
	 * count down start of middle aderver
	 */
	public static final int EVENT_MEDIA_MIDAD_START_COUNTDOWN = 608;	
	
	/**
	 * count down end of middle aderver
	 */
	public static final int EVENT_MEDIA_MIDAD_END_COUNTDOWN = 609;	
	
	/**
	 * count down of middle aderver
	 */
	public static final int EVENT_MEDIA_MIDAD_COUNTDOWN = 610;
	
	/**
	 * complete of middle aderver
	 */
	public static final int EVENT_MEDIA_MIDAD_PLAY_COMPLETED = 611;
	
	/**
	 * ad status of tencent
	 */
	public static final int EVENT_MEDIA_TENCENT_AD_STATUS = 602;

	/**
	 * buffering of play
	 */
	public static final int EVENT_MEDIA_BUFFERING = 104;

	/**
	 * buffering end of play
	 */
	public static final int EVENT_MEDIA_BUFFERING_END = 105;

	/**
	 * buffering start of play
	 */
	public static final int EVENT_MEDIA_BUFFERING_START = 103;

	/**
	 * media is not seekable
	 */
	public static final int EVENT_MEDIA_NOT_SEEKABLE = 111;
	
	/**
	 * complete of play
	 */
	public static final int EVENT_MEDIA_PLAY_COMPLETE = 110;
	
	/**
	 * error of play
	 */
	public static final int EVENT_MEDIA_PLAY_ERROR = 109;
	
	/**
	 * paused of play
	 */
	public static final int EVENT_MEDIA_PLAY_PAUSED = 107;
	
	/**
	 * prepared of play
	 */
	public static final int EVENT_MEDIA_PREPARED = 112;
	
	/**
	 * complete of seek
	 */
	public static final int EVENT_MEDIA_SEEK_COMPLETE = 113;
	
	
	/**
	 * size of play
	 */
	public static final int EVENT_MEDIA_SIZE_CHANGED = 500;
	
	/**
	 * start play of play
	 */
	public static final int EVENT_MEDIA_STARTPLAY = 106;	
	
	/**
	 * stop play of play
	 */
	public static final int EVENT_MEDIA_PLAY_STOP = 108;
	
	/**
	 * request of pre ad
	 */
	public static final int EVENT_MEDIA_PRE_AD_REQUEST = 1000;
	
	/**
	 * Pre-ad event number 1001. It sits between the request (1000) and the play action (1002).
	 */
	public static final int EVENT_MEDIA_PRE_AD_CAST = 1001;
	/**
	 * trigger when ad play action needed
	 */
	public static final int EVENT_MEDIA_PRE_AD_PLAYACTION	= 1002;
	
	/**
	 * Pre-ad monitor event number 1003. It comes last in the pre-ad series.
	 */
	public static final int EVENT_MEDIA_PRE_AD_MONITOR	= 1003;
	
	/**
	 * status of trailer video
	 */
	public static final int EVENT_MEDIA_TRAILER_STATUS = 705;
	/**
	 * 
	 * EVENT_MEDIA_WATER_POSTION : water mark display position
	 */
	public static final int EVENT_MEDIA_WATER_POSTION = 800;
	/**
	 * 
	 * EVENT_MEDIA_WATER_SHOW :hide or show water mark
	 */
	public static final int EVENT_MEDIA_WATER_SHOW = 801;
	
	/**
	 * Event id 506, for when the player starts. It is in the same group as size changed (500).
	 */
	public static final int EVENT_MEDIA_PLAYER_START = 506;
	/**
	 * 无效的URL
	 */
	public static final int ERROR_CUSTOM_INVALID_PLAY_URL = 304305;
	
	/**
	 * 缓冲超过限制
	 */
	public static final int ERROR_CUSTOM_BUFFER_LIMIT_OVER = 304307;
	/**
	 * 各种直接返回的错误信息
	 */
	public static final int ERROR_CUSTOM_TIMEOUT_GENERAL = 304301;

	/**
	 * 系统错误
	 */
	public static final int ERROR_PLAYER_SYS = 304302;
	/**
	 * 腾讯播放器的错误
	 */
	public static final int ERROR_PLAYER_TENCENT = 304303;
	
	/**
	 *  1.setDatasource failed 
	 *  2.player stopped/timeout 
	 */
	public static final int ERROR_CUSTOM_TIMEOUT_PREPARE = 300302;

	/**
	 * buffer time is up to limit
	 */
	public static final int ERROR_CUSTOM_TIMEOUT_BUFFERING = 300303;
	/**
	 * 播放内部逻辑错误，由各个播放内核自己决定由哪种错误引起
	 */
	public static final int ERROR_PLAYER_INTERNAL = 300203;

	/**
	 * 播放文件IO错误
	 */
	public static final int ERROR_PLAYER_IO = 300202;
	
	/**
	 * OpenGL ES 初始化失败
	 */
	public static final int ERROR_PLAYER_EGL_INIT_FAIL = 300204;
	/**
	 * 播放未知错误，由各个播放内核自己决定是否有错误引起
	 */
	public static final int ERROR_PLAYER_UNKOWN = 300201;

	/**
	 * 
	 * onPlayEvent
	 * 
	 * @param eventId
	 *            player event
	 * @param arg1
	 *            Bundle param
	 */
	public abstract void onPlayEvent(int eventId, Bundle arg1);
	 
	
}
