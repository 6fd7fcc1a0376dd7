/*
 * Routes play messages to one handler per message type, either later on the main thread through
 * sendMsg or at once on the calling thread through dispatchMsg, which returns the handler's
 * result. Registering a type again replaces its handler, and messages whose type has no handler
 * are dropped. clear removes the handlers while removeMainCallbacks only drops queued messages.
 */
package com.hm.playsdk.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hm.playsdk.define.msg.IPlayMsg;
import com.hm.playsdk.define.msg.MsgDefine;
import com.hm.playsdk.define.msg.MsgHandler;

import java.util.HashMap;

/**
 * 在主线程分发消息的消息中心
 */
public class MainMsgCenter {

    private static MainMsgCenter instance;

    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            IPlayMsg playMsg = (IPlayMsg) msg.obj;
            handlePlayMsg(playMsg);
        }
    };
    private HashMap<MsgDefine.MsgType, MsgHandler<IPlayMsg>> msgHandlers = new HashMap<MsgDefine.MsgType, MsgHandler<IPlayMsg>>();

    private MainMsgCenter() {
    }

    public static MainMsgCenter getInstance() {
        // Created lazily on first use and never reset here, so every caller shares one set of
        // handlers.
        if (instance == null) {
            instance = new MainMsgCenter();
        }

        return instance;
    }

    public void registerHandler(MsgHandler handler, MsgDefine.MsgType msgType) {
        msgHandlers.put(msgType, handler);
    }

    public void unregisterHandler(MsgDefine.MsgType msgType) {
        msgHandlers.remove(msgType);
    }

    public void sendMsg(IPlayMsg msg) {
        Message message = Message.obtain();
        message.obj = msg;
        mainHandler.sendMessage(message);
    }

    public Object dispatchMsg(IPlayMsg msg) {
        // Runs on the caller's thread; returns null when no handler is registered for the type.
        return (msgHandlers.get(msg.getMsgType()) != null) ? msgHandlers.get(msg.getMsgType()).handle(msg) : null;
    }

    private void handlePlayMsg(IPlayMsg msg) {
        if (msgHandlers.get(msg.getMsgType()) != null) {
            msgHandlers.get(msg.getMsgType()).handle(msg);
        }
    }


    public void clear() {
        if (msgHandlers != null) {
            msgHandlers.clear();
        }
    }

    /**
     * Drops queued messages that were not handled yet; registered handlers stay.
     */
    public void removeMainCallbacks() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

}
