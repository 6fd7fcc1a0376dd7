/*
 * Delivers play messages to per-type handlers on the main thread and runs posted tasks on a
 * dedicated HandlerThread. The single instance lives in PlayInfoCenter, so getInstance reuses
 * whatever center it holds and creates, stores and starts a new one when none is there. Queued
 * messages are ignored once PlayInfoCenter reports the player released, and release tears down the
 * handlers, both queues and the worker thread. Uncaught errors on the worker thread come back to
 * the main thread as an error controller message.
 */
package com.hm.playsdk.message;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.hm.playsdk.define.msg.IPlayMsg;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.define.msg.MsgDefine;
import com.hm.playsdk.define.msg.MsgHandler;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.util.PlayLog;
import com.hm.playsdk.util.PlayUtil;

import java.util.HashMap;

/**
 * 播放器消息中心：消息在主线程分发，任务在独立的工作线程执行
 */
public class WorkMsgCenter {

    private Handler workHandler;
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            IPlayMsg playMsg = (IPlayMsg) msg.obj;
            handlePlayMsg(playMsg);
        }
    };
    private HashMap<MsgDefine.MsgType, MsgHandler<IPlayMsg>> msgHandlers = new HashMap<MsgDefine.MsgType, MsgHandler<IPlayMsg>>();

    private WorkMsgCenter() {
        // msgThread is declared further down, but field initializers run before the constructor
        // body, so it already exists here.
        msgThread.start();
    }

    public static WorkMsgCenter getInstance() {
        WorkMsgCenter instance = PlayInfoCenter.getMsgCenter();
        if (instance == null) {
            instance = new WorkMsgCenter();
            PlayInfoCenter.setMsgCenter(instance);
        }
        return instance;
    }

    public void registerHandler(MsgHandler handler, MsgDefine.MsgType msgType) {
        msgHandlers.put(msgType, handler);
    }

    public void sendMsg(IPlayMsg msg) {
        if (mainHandler != null){
            Message message = Message.obtain();
            message.obj = msg;
            mainHandler.sendMessage(message);
        }
    }

    /**
     * Calls the handler synchronously on the caller's thread and, unlike queued messages, does not
     * check the release state.
     */
    public Object dispatchMsg(IPlayMsg msg) {
        return (msgHandlers.get(msg.getMsgType()) != null) ? msgHandlers.get(msg.getMsgType()).handle(msg) : null;
    }

    private void handlePlayMsg(IPlayMsg msg) {
        // Messages queued before release may still arrive; they are discarded here.
        if (PlayInfoCenter.isRelease()) {
            PlayUtil.debugLog("PlayMsgCenter.onHandPlayMsg", "has release ,ignore msg");
            return;
        }
        if (msgHandlers.get(msg.getMsgType()) != null) {
            msgHandlers.get(msg.getMsgType()).handle(msg);
        }
    }

    public void removeTask(Runnable runnable) {
        if (workHandler != null) {
            workHandler.removeCallbacks(runnable);
        }
    }

    public void postTask(Runnable runnable) {
        postTaskDelayed(runnable, 0);
    }

    public void postTaskDelayed(Runnable runnable, long delayMillis) {
        // Created on first post; getLooper on the started HandlerThread waits until its looper is
        // ready.
        if (workHandler == null) {
            workHandler = new Handler(msgThread.getLooper());
        }
        PlayLog.verbose("runnable : " + runnable);
        // Zero or negative delays are posted to run as soon as possible.
        if (delayMillis <= 0) {
            workHandler.post(runnable);
        } else {
            workHandler.postDelayed(runnable, delayMillis);
        }
    }

    public Looper getLooper() {
        return msgThread != null ? msgThread.getLooper() : null;
    }

    private HandlerThread msgThread = new HandlerThread("player_thread_msg") {
        @Override
        public void run() {
            Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    // Errors after release are only logged; otherwise an error controller message
                    // is queued to the main thread for the handler registered for its type.
                    if (PlayInfoCenter.isRelease()) {
                        PlayUtil.errorLog("player is release,ignore error");
                    } else {
                        PlayUtil.errorLog("playthread", "taskerror", e);
                        MsgController msg = new MsgController(MsgController.onError, 10);
                        WorkMsgCenter.getInstance().sendMsg(msg);
                    }
                }
            });
            super.run();
        }
    };


    public void release() {
        if (msgHandlers != null) {
            msgHandlers.clear();
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (msgThread != null) {
            // quit discards pending work; with the field null, getLooper then returns null.
            msgThread.quit();
            msgThread = null;
        }
        removeMainCallbacks();
        if (mainHandler != null){
            // With mainHandler null, later sendMsg calls are silently ignored.
            mainHandler = null;
        }
    }

    public void removeMainCallbacks() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }
}
