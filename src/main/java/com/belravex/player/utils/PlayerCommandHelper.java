/*
 * Serialises player commands onto one daemon HandlerThread. Each public method posts a Message to
 * EventHandler, which calls the matching WappedPlayerCommand method on that thread in posting
 * order. setDataSourceAndPlay, stop and destroy first remove queued set-source, resume, pause and
 * seek messages, so commands issued before them do not run after them. stop also leaves at most
 * one pending stop. Once a destroy message is handled the looper quits, and later commands never
 * run.
 */
package com.belravex.player.utils;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.belravex.log.PlayerLog;

public class PlayerCommandHelper {
    private HandlerThread mHandlerThread;

    private final static String TAG = "PlayerCommandHelper";

    private static final String KEY_URL = "key-url";

    private static final String KEY_OFFSET = "key-offset";

    static final int EVENT_SETDATASOURCE = 0;
    static final int EVENT_RESUME = 1;
    static final int EVENT_PAUSE = 2;
    static final int EVENT_SEEK = 3;
    static final int EVENT_STOP = 4;
    static final int EVENT_DESTROY = 5;
    static final int EVENT_GETTIME = 6;

    private EventHandler mEventHandler;

    /**
     * Read on the handler thread as each message is handled, so messages queued before a
     * setRealCommand call reach the new target.
     */
    private WappedPlayerCommand realCommand;

    public static interface WappedPlayerCommand {
        void doSetDataSourceAndPlay(String url, long offset);

        void doResume();

        void doPause();

        void doSetTime(long time);

        void doStop();

        void doDestroy();
    }

    public void setRealCommand(WappedPlayerCommand realCommand) {
        this.realCommand = realCommand;
    }

    /**
     * getLooper waits until the started thread has prepared its looper, so the handler is bound to
     * that thread. The daemon flag keeps the thread from keeping the JVM alive.
     */
    public PlayerCommandHelper(String handlerThreadName, WappedPlayerCommand wrappedPlayer) {
        realCommand = wrappedPlayer;

        mHandlerThread = new HandlerThread(handlerThreadName);
        mHandlerThread.setDaemon(true);
        mHandlerThread.start();
        mEventHandler = new EventHandler(PlayerCommandHelper.this, mHandlerThread.getLooper());
    }

    public void setDataSourceAndPlay(String url, long offset) {


        // A stop or destroy that is already queued is not removed, so it still runs before the new
        // source.
        if (mEventHandler.hasMessages(EVENT_SETDATASOURCE)) {
            mEventHandler.removeMessages(EVENT_SETDATASOURCE);
        }
        if (mEventHandler.hasMessages(EVENT_RESUME)) {
            mEventHandler.removeMessages(EVENT_RESUME);
        }
        if (mEventHandler.hasMessages(EVENT_PAUSE)) {
            mEventHandler.removeMessages(EVENT_PAUSE);
        }
        if (mEventHandler.hasMessages(EVENT_SEEK)) {
            mEventHandler.removeMessages(EVENT_SEEK);
        }

        Bundle data = new Bundle();
        data.putString(KEY_URL, url);
        data.putLong(KEY_OFFSET, offset);

        Message msg = Message.obtain();
        msg.what = EVENT_SETDATASOURCE;
        msg.setData(data);

        mEventHandler.sendMessage(msg);
    }

    public void getTime() {
        mEventHandler.sendEmptyMessage(EVENT_GETTIME);
    }

    public void stop() {

        if (mEventHandler.hasMessages(EVENT_SETDATASOURCE)) {
            mEventHandler.removeMessages(EVENT_SETDATASOURCE);
        }
        if (mEventHandler.hasMessages(EVENT_RESUME)) {
            mEventHandler.removeMessages(EVENT_RESUME);
        }
        if (mEventHandler.hasMessages(EVENT_PAUSE)) {
            mEventHandler.removeMessages(EVENT_PAUSE);
        }
        if (mEventHandler.hasMessages(EVENT_SEEK)) {
            mEventHandler.removeMessages(EVENT_SEEK);
        }
        // Removing and then re-sending leaves a single pending stop, placed after any destroy or
        // gettime messages already queued.
        if (mEventHandler.hasMessages(EVENT_STOP)) {
            mEventHandler.removeMessages(EVENT_STOP);
        }

        mEventHandler.sendEmptyMessage(EVENT_STOP);
    }

    public void resume() {
        mEventHandler.sendEmptyMessage(EVENT_RESUME);
    }

    public void pause() {
        mEventHandler.sendEmptyMessage(EVENT_PAUSE);
    }

    /**
     * Zero is replaced with 1000, so setTime(0) reaches doSetTime(1000). Other values, including
     * negative ones, pass unchanged, and seeks are not deduplicated.
     */
    public void setTime(long time) {
        if (time == 0) {
            time = 1000;
        }
        Bundle data = new Bundle();
        data.putLong(KEY_OFFSET, time);

        Message msg = Message.obtain();
        msg.what = EVENT_SEEK;
        msg.setData(data);

        mEventHandler.sendMessage(msg);
    }

    /**
     * A pending stop is left in the queue, so it runs before doDestroy.
     */
    public void destroy() {

        if (mEventHandler.hasMessages(EVENT_SETDATASOURCE)) {
            mEventHandler.removeMessages(EVENT_SETDATASOURCE);
        }
        if (mEventHandler.hasMessages(EVENT_RESUME)) {
            mEventHandler.removeMessages(EVENT_RESUME);
        }
        if (mEventHandler.hasMessages(EVENT_PAUSE)) {
            mEventHandler.removeMessages(EVENT_PAUSE);
        }
        if (mEventHandler.hasMessages(EVENT_SEEK)) {
            mEventHandler.removeMessages(EVENT_SEEK);
        }

        mEventHandler.sendEmptyMessage(EVENT_DESTROY);

    }

    private static class EventHandler extends WeakHandler<PlayerCommandHelper> {

        public EventHandler(PlayerCommandHelper owner, Looper looper) {
            super(owner, looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // When getOwner returns null, the message is logged and dropped without calling the
            // player.
            PlayerCommandHelper owner = getOwner();
            if (owner == null) {
                PlayerLog.e(TAG, "owner is null");
                return;
            }
            if (owner.realCommand == null) {
                PlayerLog.e(TAG, "owner.realCommand is null");
                return;
            }
            Bundle data = null;
            switch (msg.what) {
                case EVENT_SETDATASOURCE:
                    data = msg.getData();
                    owner.realCommand.doSetDataSourceAndPlay(data.getString(KEY_URL), data.getLong(KEY_OFFSET));
                    break;
                case EVENT_RESUME:
                    owner.realCommand.doResume();
                    break;
                case EVENT_PAUSE:
                    owner.realCommand.doPause();
                    break;
                case EVENT_SEEK:
                    data = msg.getData();
                    owner.realCommand.doSetTime(data.getLong(KEY_OFFSET));
                    break;
                case EVENT_STOP:
                    owner.realCommand.doStop();
                    break;
                case EVENT_DESTROY:
                    owner.realCommand.doDestroy();
                    // Quitting discards any messages still queued, and messages sent to a quit
                    // looper are not delivered, so doDestroy is the last command this helper runs.
                    owner.mHandlerThread.getLooper().quit();
                    break;
            }
        }
    }
}
