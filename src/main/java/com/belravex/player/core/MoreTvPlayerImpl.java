/*
 * Wraps a MediaListPlayer with the playback control the app needs. startPlayByParse picks a url
 * entry by definition number, playElement turns it into one url or a segment list, and play arms
 * the prepare watchdog before starting it. Player events come back through EventReceiver onto the
 * main thread, where handle updates the watchdog, the pending seek and the one-second ticker
 * before deliver forwards them to the callback and to the store's listener. The ticker reports the
 * position and, when title and tail skipping is on, ends playback at the tail. destroy stops all
 * of this and turns every later event into a no-op.
 */
package com.belravex.player.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.belravex.agent.HttpAgent;
import com.belravex.agent.MoreTvAgent;
import com.belravex.log.PlayerLog;
import com.belravex.player.MoreTvPlayer;
import com.belravex.player.MoreTvPlayerStore;
import com.belravex.player.PlayerStateListener;
import com.belravex.player.helper.PlayDataDefine;
import com.belravex.player.info.PlayInfo;
import com.belravex.player.tools.LoadAction;
import com.belravex.player.tools.SpeedCounter;
import com.belravex.prepare.parse.UrlParseHelper;
import com.belravex.videoParser.result.ParsedResultInfo;
import com.belravex.videoParser.result.UrlElement;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The player that MoreTvPlayerStore hands out: it picks the url of the wanted definition from a parse
 * result, plays it on a MediaListPlayer (system or Tencent), reports the position every second,
 * skips title and tail when asked, and turns a start or buffering that takes too long into an error.
 * Events reach the caller's callback on the main thread.
 */
public class MoreTvPlayerImpl implements MoreTvPlayer {
    private static final String TAG = "MoreTvPlayerImpl";
    private static final long TICK_MS = 1000;

    /**
     * May be null; deliver then informs only the store's listener.
     */
    private final MediaEventCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SpeedCounter speedCounter = new SpeedCounter();
    /**
     * One watchdog serves both start and buffering. timeoutError records which one armed it last,
     * and that code is what a timeout reports.
     */
    private final LoadAction loadAction;
    private MediaListPlayer listPlayer;
    private PlayerTypes type;
    private Activity activity;

    private ParsedResultInfo parseInfo;
    private PlayInfo playInfo;
    /**
     * The url entry playing from a parse result; it is null for plain urls and Tencent ids, which
     * turns off the definition event.
     */
    private UrlElement playingUrl;
    private boolean skipTitleTail;
    /**
     * Tail position in milliseconds; 0 means no tail check.
     */
    private long tailMs;
    /**
     * Start position held for a segment list until the player reports start, because playMediaList
     * takes no position.
     */
    private long pendingSeekMs;
    /**
     * True from the first start event until stop, completion, error, a tail skip or a new source.
     * It gates the ticker so that only one tick chain runs.
     */
    private boolean started;
    private boolean destroyed;
    /**
     * Watchdog limits in milliseconds; 0, the default, arms no watchdog.
     */
    private long playTimeoutMs;
    private long bufferTimeoutMs;
    private int bufferLimitMs;
    private int timeoutError;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // A stopped or released player ends the chain here, since the tick is reposted only at
            // the end of a run.
            if (listPlayer == null || !started) {
                return;
            }
            long time = listPlayer.getTime();
            long total = listPlayer.getLength();
            // Tail skip: with a tail at 5,400,000 ms, a tick at 5,400,300 stops the player and
            // reports completion instead of a position, and no further tick is posted.
            if (skipTitleTail && tailMs > 0 && time >= tailMs) {
                PlayerLog.i(TAG, "skip tail at " + time);
                started = false;
                listPlayer.stop();
                deliver(MediaEventCallback.EVENT_MEDIA_PLAY_COMPLETE, new Bundle());
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putLong("time", time);
            bundle.putLong("totaltime", total);
            deliver(MediaEventCallback.EVENT_MEDIA_POSITION_CHANGED, bundle);
            mainHandler.postDelayed(this, TICK_MS);
        }
    };

    public MoreTvPlayerImpl(Context context, FrameLayout videoLayout, MediaEventCallback callback,
                            Rect surfacePosition, PlayerTypes types) {
        this.callback = callback;
        // A null type means the system player.
        this.type = types == null ? PlayerTypes.NATIVE_PLAYER : types;
        // Events of the list player go to EventReceiver, not straight to the caller.
        listPlayer = new MediaListPlayer(toMediaType(type), context, videoLayout, new EventReceiver(), surfacePosition);
        loadAction = new LoadAction(new LoadAction.TimeoutCallback() {
            @Override
            public void loadTimeoutCallback() {
                // A timeout is reported as a play error whose what and extra are the code of the
                // watchdog that fired.
                Bundle bundle = new Bundle();
                bundle.putInt("what", timeoutError);
                bundle.putInt("extra", timeoutError);
                bundle.putString("BIString", "timeout " + timeoutError);
                deliver(MediaEventCallback.EVENT_MEDIA_PLAY_ERROR, bundle);
            }
        });
        speedCounter.Start();
    }

    private static MediaPlayerType toMediaType(PlayerTypes types) {
        return types == PlayerTypes.TENCENT_PLAYER ? MediaPlayerType.INSTANCE_TENCENT : MediaPlayerType.INSTANCE_SYS;
    }

    /** Events of the list player: kept in step with, then handed to the caller on the main thread. */
    private class EventReceiver implements MediaEventCallback {
        @Override
        public void onPlayEvent(final int eventId, final Bundle bundle) {
            // Handling always takes place on the main thread, so handle and the ticker never run
            // at the same time.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                handle(eventId, bundle);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handle(eventId, bundle);
                    }
                });
            }
        }
    }

    private void handle(int eventId, Bundle bundle) {
        // Events posted before destroy that run after it are dropped.
        if (destroyed) {
            return;
        }
        switch (eventId) {
            case MediaEventCallback.EVENT_MEDIA_STARTPLAY:
                loadAction.setActionStop();
                // A pending seek exists only for segment lists. It is applied once and then
                // cleared, so a later start event does not seek again.
                if (pendingSeekMs > 0 && listPlayer != null) {
                    listPlayer.setTime(pendingSeekMs);
                }
                pendingSeekMs = 0;
                // The started flag keeps a repeated start event from launching a second tick
                // chain.
                if (!started) {
                    started = true;
                    mainHandler.removeCallbacks(ticker);
                    mainHandler.postDelayed(ticker, TICK_MS);
                }
                break;
            case MediaEventCallback.EVENT_MEDIA_BUFFERING_START:
                // Armed only when a buffering limit is set; switching the code first makes a
                // timeout report as a buffering timeout.
                if (bufferTimeoutMs > 0) {
                    timeoutError = MediaEventCallback.ERROR_CUSTOM_TIMEOUT_BUFFERING;
                    loadAction.startLoad(bufferTimeoutMs);
                }
                break;
            case MediaEventCallback.EVENT_MEDIA_BUFFERING_END:
                loadAction.setActionStop();
                break;
            case MediaEventCallback.EVENT_MEDIA_PLAY_COMPLETE:
            case MediaEventCallback.EVENT_MEDIA_PLAY_ERROR:
                loadAction.setActionStop();
                // Completion and errors stop the ticker; the next play arms it again.
                started = false;
                mainHandler.removeCallbacks(ticker);
                break;
            default:
                break;
        }
        // Every event is forwarded, including those handled above.
        deliver(eventId, bundle);
        // While a parse entry plays, PREPARED is followed at once by the definition list.
        if (eventId == MediaEventCallback.EVENT_MEDIA_PREPARED && playingUrl != null) {
            deliver(MediaEventCallback.EVENT_MEDIA_DEFINATION, definitionBundle());
        }
    }

    private void deliver(final int eventId, final Bundle bundle) {
        // Calls off the main thread are reposted to it, so the callback only ever runs there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(eventId, bundle);
                }
            });
            return;
        }
        // Checked on the main thread after any repost, so nothing reaches the caller once destroy
        // has run.
        if (destroyed) {
            return;
        }
        if (callback != null) {
            callback.onPlayEvent(eventId, bundle);
        }
        // The store's listener also hears every event id, after the callback.
        PlayerStateListener listener = MoreTvPlayerStore.getPlayerStateReciver();
        if (listener != null) {
            listener.onPlayerStateChanged(eventId);
        }
    }

    private Bundle definitionBundle() {
        ArrayList<Integer> defList = new ArrayList<>();
        // Each definition number is listed once, in url-list order: entries mapping to 1, 2, 1
        // give [1, 2].
        for (UrlElement element : parseInfo.getUrllist()) {
            int num = PlayDataDefine.getDefinitionNumByCode(element.bittype);
            if (!defList.contains(num)) {
                defList.add(num);
            }
        }
        Bundle bundle = new Bundle();
        // Needs parseInfo and playingUrl, which holds because handle calls this only while a parse
        // entry plays.
        bundle.putInt(PlayDataDefine.KEY_CUR_DEFINITION, PlayDataDefine.getDefinitionNumByCode(playingUrl.bittype));
        bundle.putIntegerArrayList(PlayDataDefine.KEY_DEFINITION_LIST, defList);
        return bundle;
    }

    /** Arms the start watchdog and starts the url (or segments) at the given position. */
    private void play(String url, MediaList list, long startMs) {
        if (listPlayer == null) {
            return;
        }
        // A new source clears started, so its own start event begins a fresh tick chain.
        started = false;
        mainHandler.removeCallbacks(ticker);
        // The code is set before arming, so a timeout here reports as a prepare timeout.
        if (playTimeoutMs > 0) {
            timeoutError = MediaEventCallback.ERROR_CUSTOM_TIMEOUT_PREPARE;
            loadAction.startLoad(playTimeoutMs);
        }
        if (list != null) {
            // playMediaList takes no position, so the start waits in pendingSeekMs for the start
            // event. A single url takes the position directly and clears any leftover seek.
            pendingSeekMs = startMs;
            listPlayer.playMediaList(list);
        } else {
            pendingSeekMs = 0;
            listPlayer.setDataSourceAndPlay(url, startMs);
        }
    }

    private long startPosition(PlayInfo info) {
        long start = info.seekTime;
        // Skipping the title raises an earlier start to the title's end: seekTime 0 with a title
        // end of 90,000 starts at 90,000, while a seekTime of 120,000 stays as it is.
        if (skipTitleTail && start < info.startPostionMilsec) {
            start = info.startPostionMilsec;
        }
        return start;
    }

    private void playElement(UrlElement element, long startMs) {
        playingUrl = element;
        // A missing entry or one with no parts is reported as an invalid-url error, and nothing
        // plays.
        if (element == null || element.dullist.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putInt("what", MediaEventCallback.ERROR_CUSTOM_INVALID_PLAY_URL);
            bundle.putInt("extra", MediaEventCallback.ERROR_CUSTOM_INVALID_PLAY_URL);
            bundle.putString("BIString", "no play url");
            deliver(MediaEventCallback.EVENT_MEDIA_PLAY_ERROR, bundle);
            return;
        }
        // One part plays as a plain url; several become a media list, each item with its url and
        // its duration cast to int.
        if (element.dullist.size() == 1) {
            play(element.dullist.get(0).url, null, startMs);
        } else {
            MediaList list = new MediaList();
            for (UrlElement.DurationUrl part : element.dullist) {
                MediaItem item = new MediaItem();
                item.url = part.url;
                item.duration = (int) part.duration;
                list.addItem(item);
            }
            play(null, list, startMs);
        }
    }

    private UrlElement pick(int definition) {
        String expect = "";
        // Each matching entry overwrites expect, so the last one wins: wanting 2 among entries
        // mapping to 1, 2, 2 takes the third entry's bittype, and no match leaves "".
        for (UrlElement element : parseInfo.getUrllist()) {
            if (PlayDataDefine.getDefinitionNumByCode(element.bittype) == definition) {
                expect = element.bittype;
            }
        }
        // Without an exact match the helper falls back to the entry of the best definition.
        return UrlParseHelper.getInstance().getPlayUrlByParseResult(parseInfo, expect, false);
    }

    @Override
    public void startPlayByParse(PlayInfo urlInfo, ParsedResultInfo parseInfo) {
        PlayerLog.i(TAG, "startPlayByParse " + urlInfo);
        this.playInfo = urlInfo;
        // A null result is replaced by a new ParsedResultInfo, so later code reads an object
        // rather than null.
        this.parseInfo = parseInfo == null ? new ParsedResultInfo() : parseInfo;
        // Parse results play on the system player, so a Tencent player is switched back first.
        if (type == PlayerTypes.TENCENT_PLAYER) {
            switchType(PlayerTypes.NATIVE_PLAYER);
        }
        // The tail is set whether or not skipping is on; the ticker uses it only while skipping is
        // on.
        tailMs = urlInfo.endPostionMilsec;
        playElement(pick(urlInfo.definition), startPosition(urlInfo));
    }

    @Override
    public void startPlayByUrl(String urlInfo, long decodeMode) {
        // With parse state cleared there is no definition event and no tail skip, and
        // switchDefinition goes to the list player.
        parseInfo = null;
        playingUrl = null;
        tailMs = 0;
        play(urlInfo, null, 0);
    }

    @Override
    public void playVideoSource(String urlInfo, long playTime, boolean isAd, boolean bUseAgent) {
        parseInfo = null;
        playingUrl = null;
        tailMs = 0;
        if (listPlayer != null) {
            // Ads lock seek and pause on the player; any other source unlocks them.
            if (isAd) {
                listPlayer.disableSeekAndPause();
            } else {
                listPlayer.enableSeekAndPause();
            }
        }
        // The agent url carries the port HttpAgent bound, so the agent must be started for this
        // url to load.
        play(bUseAgent ? HttpAgent.getInstance().getAgentUrl(urlInfo) : urlInfo, null, playTime);
    }

    @Override
    public boolean switchType(PlayerTypes types) {
        // type changes only when the list player accepts the switch.
        if (listPlayer != null && listPlayer.switchType(toMediaType(types))) {
            type = types;
            return true;
        }
        return false;
    }

    @Override
    public PlayerTypes getType() {
        return type;
    }

    @Override
    public void setCurrentActivity(Activity act) {
        activity = act;
    }

    /** Left, top, width and height of the picture in the frame; a width or height of -1 fills it. */
    @Override
    public void setBoundary(int left, int top, int right, int botom) {
        if (listPlayer != null) {
            listPlayer.setVideoRegion(left, top, right, botom);
        }
    }

    @Override
    public void setDisplayMode(int mode, boolean isFloating) {
        if (listPlayer != null) {
            listPlayer.setDisplayMode(mode, true);
        }
    }

    @Override
    public int getDisplayMode() {
        return listPlayer == null ? SURFACE_BEST_FIT : listPlayer.getDisplayMode();
    }

    @Override
    public void enableSkipTitleTail(boolean enable) {
        skipTitleTail = enable;
    }

    @Override
    public void resume() {
        if (listPlayer != null) {
            listPlayer.resume();
        }
    }

    @Override
    public void pause() {
        if (listPlayer != null) {
            listPlayer.pause();
        }
    }

    @Override
    public void pauseWithoutAD() {
        if (listPlayer != null) {
            listPlayer.pauseWithoutAD();
        }
    }

    @Override
    public void seekTo(long playTime) {
        if (listPlayer != null) {
            listPlayer.setTime(playTime);
        }
    }

    /** Leaves the ads of the list for its last item, the programme. */
    @Override
    public void skipAd() {
        // Acts only while the current item is an ad; otherwise nothing happens.
        if (listPlayer != null && listPlayer.isAd()) {
            listPlayer.playLastIndex();
        }
    }

    @Override
    public void stop() {
        // Watchdog and ticker stop with playback; events that arrive later are still forwarded.
        loadAction.setActionStop();
        started = false;
        mainHandler.removeCallbacks(ticker);
        if (listPlayer != null) {
            listPlayer.stop();
        }
    }

    @Override
    public boolean isPlaying() {
        return listPlayer != null && listPlayer.isPlaying();
    }

    @Override
    public void destroy() {
        // A second destroy does nothing.
        if (destroyed) {
            return;
        }
        // stop runs first, while listPlayer still exists.
        stop();
        // Marked destroyed before the queue is cleared, so a runnable already running drops its
        // event.
        destroyed = true;
        loadAction.unInit();
        speedCounter.Stop();
        // Clears the ticker and every queued delivery and download result.
        mainHandler.removeCallbacksAndMessages(null);
        if (listPlayer != null) {
            listPlayer.destroy(true);
            // Later calls find no player and return defaults or do nothing.
            listPlayer = null;
        }
        activity = null;
    }

    @Override
    public long getCurrentTime() {
        return listPlayer == null ? 0 : listPlayer.getTime();
    }

    @Override
    public long getTotalTime() {
        return listPlayer == null ? 0 : listPlayer.getLength();
    }

    @Override
    public double getSpeedJitter() {
        return speedCounter.getJitter();
    }

    @Override
    public long getSpeed() {
        return speedCounter.getSpeed();
    }

    @Override
    public void playTencentVideo(PlayInfo urlInfo) {
        this.playInfo = urlInfo;
        // With no parse state, switchDefinition goes to the player's own definition switch.
        parseInfo = null;
        playingUrl = null;
        if (type != PlayerTypes.TENCENT_PLAYER) {
            switchType(PlayerTypes.TENCENT_PLAYER);
        }
        if (listPlayer != null) {
            // started is reset so that this playback's start event starts the ticker again.
            started = false;
            if (playTimeoutMs > 0) {
                timeoutError = MediaEventCallback.ERROR_CUSTOM_TIMEOUT_PREPARE;
                loadAction.startLoad(playTimeoutMs);
            }
            // The tail position goes to the Tencent player only while skipping is on; otherwise it
            // gets 0.
            listPlayer.setIdAndPlay(urlInfo.vid, urlInfo.cid, PlayDataDefine.getTencentDefiCodeByNum(urlInfo.definition),
                    startPosition(urlInfo), skipTitleTail ? urlInfo.endPostionMilsec : 0, urlInfo.isLive);
        }
    }

    /** Saves the file of the url on a pool thread, then plays the saved file. */
    @Override
    public void playAndDownload(final String url, final MoreTvAgent.OnDownloadListener listener, final String filePath) {
        new Thread("Thread-playAndDownload") {
            @Override
            public void run() {
                // The copy runs on a new thread, and success turns true only after both streams
                // are closed.
                boolean success = false;
                try {
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(filePath);
                    byte[] buf = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    success = true;
                } catch (Exception e) {
                    PlayerLog.e(TAG, "playAndDownload failed: " + e);
                }
                final boolean saved = success;
                // The result returns on the main thread. The listener hears it even after destroy,
                // but the saved file plays only if the copy worked and the player is still alive.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDownload(saved, filePath);
                        }
                        if (saved && !destroyed) {
                            startPlayByUrl(filePath, 0);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public long getAverageSpeed() {
        return speedCounter.getAverygeSpeed();
    }

    /** Plays the url of another definition from the current position. */
    @Override
    public void switchDefinition(int definitionId) {
        if (listPlayer == null) {
            return;
        }
        // Tencent playback and plain urls switch inside the player, using the Tencent definition
        // code.
        if (type == PlayerTypes.TENCENT_PLAYER || parseInfo == null) {
            listPlayer.switchDefinition(PlayDataDefine.getTencentDefiCodeByNum(definitionId));
            return;
        }
        // The new entry replays from the current position, and its PREPARED event brings a fresh
        // definition list; playInfo keeps the new number.
        long position = listPlayer.getTime();
        if (playInfo != null) {
            playInfo.definition = definitionId;
        }
        playElement(pick(definitionId), position);
    }

    @Override
    public void setPlayButtferLimit(int buffermS) {
        bufferLimitMs = buffermS;
    }

    @Override
    public void setPlayTimeout(long playTimeout, long bufferTimeout) {
        // 0 turns the matching watchdog off; new values take effect the next time a watchdog is
        // armed.
        playTimeoutMs = playTimeout;
        bufferTimeoutMs = bufferTimeout;
    }

    @Override
    public boolean onAdKeyEvent(int keyCode, KeyEvent event) {
        // False once the player is released.
        return listPlayer != null && listPlayer.onAdKeyEvent(keyCode, event);
    }
}
