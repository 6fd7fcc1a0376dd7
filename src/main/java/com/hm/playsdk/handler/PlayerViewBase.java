/*
 * Base class for player components: it holds the listener, the container view and the stream being
 * played, and relays player events to the listener. Events posted to handler carry the event type
 * in what and a Bundle in obj, and they reach sendEvent. sendEvent drops them once PlayInfoCenter
 * reports the player released, or when playStream no longer equals the current item in the play
 * params, so events from a stream that has been switched away are not delivered.
 */
package com.hm.playsdk.handler;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.handler.listener.PlayEventListener;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.util.PlayUtil;

/**
 * 框架播放器组件
 *
 */
public abstract class PlayerViewBase implements PlayerControl {

    protected PlayEventListener listener; //事件监听
    protected FrameLayout container;
    protected PlaySource playStream;

    /**
     * 添加事件监听
     */
    @Override
    public void addEventListener(PlayEventListener listener) {
        this.listener = listener;
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the subclass; msg.obj must be a Bundle or null, or the cast throws.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sendEvent(msg.what, (Bundle)msg.obj);
        }
    };

    @Override
    public void sendEvent(int type, Bundle params) {
        PlayUtil.criticalLog("onReceivePlayEvent event:" + type);
        if(PlayInfoCenter.isRelease()){
            PlayUtil.criticalLog("player is release , ignore event : " + type);
            return;
        }
        //播放地址是否切换
        if(playStream != null && playStream.equals(PlayInfoCenter.getPlayParams().getCurrentItem())){
            if(listener != null){
                listener.handleEvent(this, getLastMessage().mapCodeToValue(type), params);
            }
        }else{
            PlayUtil.errorLog("play url has change,ignore");
        }
    }

    /**
     * visible为true时容器背景透明，否则为黑色
     */
    protected void setBackgroundVisible(boolean visible) {
        // With no container nothing changes, including the black-background flag in the play
        // params.
        if(container != null) {
            if(visible) {
                container.setBackgroundColor(Color.TRANSPARENT);
                PlayInfoCenter.getPlayParams().setBlackBackground(false);
            }
            else {
                container.setBackgroundColor(Color.BLACK);
                PlayInfoCenter.getPlayParams().setBlackBackground(true);
            }
        }
    }

    /**
     * 获取播放器失败，发送错误消息
     */
    protected void reportPlayerError(){
        PlayUtil.errorLog(" get player error ");
        WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, 1));
    }
}
