/*
 * Wraps one lazily created MediaPlayer. The start methods reset it, set a source and prepare it in
 * the background, and onPrepared then starts playback and tells the PlayerListener. Completion and
 * error events reach that listener through the callbacks set in initPlayer. stop releases the
 * player and clears the listener, so the next start builds a new player.
 */
package com.lib.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;

import com.lib.service.Logger;

public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, OnPreparedListener {

    /**
     * Null until the first start call and again after stop.
     */
    public MediaPlayer player;
    private final String logTag = "MusicPlayer --> ";
    private static MusicPlayer instance;
    private PlayerListener listener;

    public void startPlayUrl(String url) {
        Logger.getInstance().info(logTag, "musicPlayer startPlayUrl:" + url);

        if (player == null)
            initPlayer();

        try {
            // setDataSource is valid only in the idle state, and reset returns a used player to
            // idle so it can take a new source.
            player.reset();
            player.setDataSource(url);
            // Returns at once; playback begins later in onPrepared.
            player.prepareAsync();
        } catch (Exception e) {
            Logger.getInstance().info(logTag, "startPlayUrl Exception error:" + e.toString());

            if (listener != null) {
                // Failures report what and extra as 0, then onCompletion, so a caller waiting for
                // completion still finishes. The listener is whichever was set earlier.
                listener.onError(player, 0, 0);
                listener.onCompletion();
            }
        }
    }

    public void startPlayUri(Context context, Uri uri) {
        Logger.getInstance().info(logTag, "musicPlayer startPlayUrl:" + uri);

        if (player == null)
            initPlayer();

        try {
            player.reset();
            player.setDataSource(context, uri);
            player.prepareAsync();
        } catch (Exception e) {
            Logger.getInstance().info(logTag, "startPlayUrl Exception error:" + e.toString());

            if (listener != null) {
                listener.onError(player, 0, 0);
                listener.onCompletion();
            }
        }
    }

    private void initPlayer() {
		try {
			player = new MediaPlayer();
	        // The stream type must be set before prepare to take effect.
	        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnBufferingUpdateListener(this);
	        player.setOnPreparedListener(this);
	        // This anonymous listener, not the class's own onCompletion override, is what the
	        // player calls on completion, and it forwards to listener.
	        player.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if(listener!=null)
						listener.onCompletion();
				}
			});
			player.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false, including when no listener is set, makes MediaPlayer call
					// the completion listener after the error.
					if(listener!=null)
						return listener.onError(mp, what, extra);
					else
						return false;
				}
			});
		} catch (Exception e) {
			Logger.getInstance().info(logTag, "musicPlayer initPlayer error:" + e.toString());
		}
    }

    public void pause() {
        Logger.getInstance().debug(logTag, "musicPlayer pause");

        if(player!=null)
            player.pause();
    }

    /**
     * The listener is stored even when no player exists yet, but nothing starts until a start
     * method has created one.
     */
    public void play(PlayerListener listener) {
        Logger.getInstance().debug(logTag, "musicPlayer play");

        this.listener = listener;

        if(player!=null)
            player.start();
    }

    public void stop() {
        Logger.getInstance().debug(logTag, "musicPlayer stop");

        if(player!=null) {
            // stop throws IllegalStateException in states where stopping is invalid, such as idle
            // after reset; catching it lets release still run.
            try {
                player.stop();
            } catch (IllegalStateException e) {
                Logger.getInstance().info(logTag, "musicPlayer stop error:" + e.toString());
            }
            // Release frees the native player, and nulling makes the next start create a fresh one
            // through initPlayer.
            player.release();
            player = null;
        }

        // Cleared even when no player exists, so later callbacks reach no one until play or
        // setListener sets a new listener.
        listener = null;
    }

    /**
     * Drops the track in progress but keeps the player and its listener for the next source.
     */
    public void reset() {
        if(player!=null)
            player.reset();
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.getInstance().debug(logTag, "musicPlayer onPrepared");

        // Playback starts before the listener is told, so onPrepared sees a player already
        // running.
        if(mp!=null)
            mp.start();

        if(listener!=null)
            listener.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.getInstance().debug(logTag, "musicPlayer onCompletion");
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent ranges from 0 to 100.
        Logger.getInstance().debug(logTag, "musicPlayer onBufferingUpdate:" + percent);

    }

    public interface PlayerListener {
        void onCompletion();

        /**
         * The returned value goes back to MediaPlayer as the handled flag of its error callback.
         */
        boolean onError(MediaPlayer mp, int what, int extra);

        void onPrepared();
    }

    public MusicPlayer() {

    }
    /**
     * Creates the shared instance on first call and returns that same one afterwards; the public
     * constructor can still make separate players.
     */
    public static MusicPlayer getInstance() {
        if(instance==null){
            instance=new MusicPlayer();
        }
        return instance;
    }
}
