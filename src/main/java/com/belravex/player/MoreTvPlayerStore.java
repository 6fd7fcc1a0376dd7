/*
 * Static entry point for the player module. initPlayerModule sets up security and the URL parse
 * helper, then starts the local HTTP agent on a pooled thread. The other methods hand out new
 * player instances, the auth parser singleton, the agent and a shared player-state listener.
 * Module state lives in static fields shared by all callers.
 */
package com.belravex.player;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.belravex.agent.HttpAgent;
import com.belravex.agent.MoreTvAgent;
import com.belravex.executor.BaseExecutorService;
import com.belravex.log.AgentLog;
import com.belravex.player.core.MediaEventCallback;
import com.belravex.player.core.MoreTvPlayerImpl;
import com.belravex.prepare.AuthParserImpl;
import com.belravex.prepare.AuthParserInterface;
import com.belravex.prepare.parse.UrlParseHelper;
import com.belravex.security.Security;

public class MoreTvPlayerStore {
	private static boolean isPlayerInited = false;
	private static PlayerStateListener stateSyncReciver = null;
	private static Context mContext = null;
	
	public static MoreTvPlayer getPlayer(Context context, FrameLayout videoLayout, MediaEventCallback callback, Rect surfacePosition, MoreTvPlayer.PlayerTypes types)
	{
		// A null context returns null instead of a player, so callers must check the result.
		if(null == context) return null;
		return new MoreTvPlayerImpl(context, videoLayout, callback, surfacePosition, types);
	}
	public static AuthParserInterface getAuthParser(){
		return AuthParserImpl.getInstance();
	}
	public static void setPlayerStateReciver(PlayerStateListener recv)
	{
		stateSyncReciver = recv;
	}
	
	public static PlayerStateListener getPlayerStateReciver()
	{
		return stateSyncReciver;
	}
	
	public static void initPlayerModule(Context context, String userId){
		// Only the first call does any work. Later calls are ignored, even with a different
		// context or user id.
		if(!isPlayerInited){
			isPlayerInited = true;
			mContext = context;
			initSecurity(mContext, userId);
			UrlParseHelper.getInstance().setContext(mContext);
			UrlParseHelper.getInstance().init();
			BaseExecutorService.getMiniThreadPoolExecutor().execute(new Thread("Thread-agent") {
				
				@Override
				public void run() {
					AgentLog.i("MoreTvPlayerStore", "server not start background & use local agent");
					// Skips start when the agent is already open, so a running agent is not
					// started twice.
					if (!HttpAgent.getInstance().isOpen()) {
						AgentLog.i("MoreTvPlayerStore", "Agent start");
						HttpAgent.getInstance().start(
								PlayerConfigure.HTTPSERVER_PORT_AGENT);
					}
				}
			});
		}
	}
	
	private static void initSecurity(Context context, String userId) {
		Security.GetInstance().InitModule(context, 0);
		Security.GetInstance().SetUserID(userId);
	}
	
	public static MoreTvAgent getMoreTvAgent(){
		return HttpAgent.getInstance();
	}
}
